/*
 * Launches whatever activity the manifest marks as the launcher, using the launch intent a device
 * would use, and prints the action bar title followed by each note row's body, update date and
 * creation date. When the note list has no child rows it prints "(no notes)" instead.
 */
package jp.sn.alonesoft.simplenotepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity as a device would and prints what its
 * screen shows. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package manager, so it is not named here; the cast
        // below requires it to be an AppCompatActivity with a support action bar.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + activity.getSupportActionBar().getTitle() + " ==");
        RecyclerView list = activity.findViewById(R.id.note_recycler_view);
        // Only rows the list has laid out are its children, so this prints what the list shows.
        if (list.getChildCount() == 0) {
            System.out.println("(no notes)");
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            System.out.println(text(row, R.id.text_note_body));
            System.out.println("  updated " + text(row, R.id.update_date) + ", created " + text(row, R.id.create_date));
        }
    }

    private static CharSequence text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
