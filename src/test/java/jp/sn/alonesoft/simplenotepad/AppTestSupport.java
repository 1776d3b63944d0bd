/*
 * Gives Robolectric tests one place to open screens, move between them, and read what they show. A
 * test starts with launchMain. Each later screen is reached through follow, which takes the Intent
 * the previous screen fired and builds the next activity from it, and returnTo brings the earlier
 * screen back once one has finished. One writable database connection is opened when first needed
 * and shared for seeding notes and reading columns. Helpers that act on a screen run the main
 * looper with idle afterwards, so work they posted is done before the test asserts.
 */
package jp.sn.alonesoft.simplenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.sn.alonesoft.simplenotepad.activity.EditActivity;
import jp.sn.alonesoft.simplenotepad.activity.MainActivity;
import jp.sn.alonesoft.simplenotepad.dataclass.DialogMenuData;
import jp.sn.alonesoft.simplenotepad.db.MySOH;

/** Drives the app's screens as a user would, and reads what they show. */
public abstract class AppTestSupport {

    protected Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns an editor, so the caller must apply or commit its changes before they reach the
     * app's default preferences.
     */
    protected SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context()).edit();
    }

    private SQLiteDatabase db;

    /**
     * The connection is opened on first use and kept for the rest of the test, so seeding and
     * later reads use the same database file the app opens through MySOH.
     */
    protected SQLiteDatabase db() {
        if (db == null) {
            db = new MySOH(context()).getWritableDatabase();
        }
        return db;
    }

    /** Stores a note with the given dates; returns its id. */
    protected int note(String text, String updateDate, String createDate) {
        ContentValues value = new ContentValues();
        value.put("text_body", text);
        value.put("update_date", updateDate);
        value.put("create_date", createDate);
        // insert returns the new row id as a long, or -1 if the insert fails. sort_number is left
        // unset here, so the note keeps whatever the table gives new rows.
        return (int) db().insert("note_table", null, value);
    }

    protected List<String> column(String table, String column, String orderBy) {
        List<String> values = new ArrayList<>();
        // Every value comes back as a string, whatever the column type. A null orderBy leaves the
        // row order to SQLite.
        try (Cursor cursor = db().query(table, new String[]{column}, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    protected ActivityController<MainActivity> launchMain() {
        // setup runs the activity through create, start, post-create, resume and visible, and the
        // idle that follows lets the work it posted finish.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** Opens the screen that {@code from} started, and checks that it is the expected one. */
    protected <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> screen) {
        // getNextStartedActivity also takes that Intent off the queue, so each started screen can
        // be followed only once.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The old screen is paused and stopped first, so it sits in the background while the new
        // one runs.
        from.pause().stop();
        ActivityController<T> next = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return next;
    }

    /** The screen has finished itself: it goes away and {@code back} comes to the front again. */
    protected void returnTo(ActivityController<?> finished, ActivityController<?> back) {
        // Only a screen that has called finish is taken down; a screen still open fails the test
        // with its class name.
        if (!finished.get().isFinishing()) {
            fail(finished.get().getClass().getSimpleName() + " did not close");
        }
        // The finished screen pauses, the screen behind it restarts and resumes, and only then is
        // the finished one stopped and destroyed. Its onPause therefore runs with isFinishing
        // true, which is where SortActivity writes the order.
        finished.pause();
        back.restart().start().resume();
        finished.stop().destroy();
        idle();
    }

    protected void pressBack(Activity activity) {
        // Activity acts on the back key when it is released after a tracked press, so both the
        // down and up events are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    protected void menu(Activity activity, int itemId) {
        // clickMenuItem reaches the activity's onOptionsItemSelected with the given id, so passing
        // android.R.id.home presses the up arrow.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; other threads may be needed to get there. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The ten-second limit is wall-clock time. Each pass sleeps 10 ms so other threads can
        // progress, then idles so their posted results reach the main thread before the condition
        // is checked again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** The editor's text field, which EditActivity adds to text_body_area. */
    protected static EditText editor(ActivityController<EditActivity> edit) {
        // The first child of text_body_area is taken as the text field, so the editor must already
        // have been added there.
        return (EditText) ((ViewGroup) edit.get().findViewById(R.id.text_body_area)).getChildAt(0);
    }

    protected RecyclerView noteList(ActivityController<MainActivity> main) {
        RecyclerView list = main.get().findViewById(R.id.note_recycler_view);
        // A tall 480 × 4000 px box lets the RecyclerView lay out as many rows as a test stores,
        // because only laid-out rows become its children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Measures and lays out the view at a phone's size, 480 × 800 px. */
    protected static <V extends View> V layOutAtPhoneSize(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** The note rows as they show: body, update date and creation date, one string each. */
    protected List<String> rows(ActivityController<MainActivity> main) {
        return rows(noteList(main));
    }

    protected static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only the rows now laid out as children are read, top to bottom, so the caller must lay
        // the list out first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes body|update date|create date, for example "second|2024/03/04
            // 05:06|2024/01/02 10:00".
            rows.add(text(row, R.id.text_note_body) + "|" + text(row, R.id.update_date) + "|" + text(row, R.id.create_date));
        }
        return rows;
    }

    /** The bodies of the note rows as they show. */
    protected List<String> bodies(ActivityController<MainActivity> main) {
        List<String> bodies = new ArrayList<>();
        for (String row : rows(main)) {
            // The body is the text up to the first '|', so "idea|2022/02/02 02:02|2022/01/01
            // 01:01" gives "idea".
            bodies.add(row.substring(0, row.indexOf('|')));
        }
        return bodies;
    }

    protected View row(ActivityController<MainActivity> main, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the position must be one of the rows noteList has bound.
        return noteList(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the row away as ItemTouchHelper does when a finger flings it aside. */
    protected void swipe(ActivityController<MainActivity> main, int position) throws Exception {
        RecyclerView list = noteList(main);
        // The swipe handler is looked for among the list's item decorations, because
        // ItemTouchHelper registers itself as one when it is attached.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // mCallback is ItemTouchHelper's private field that holds the callback given to
                // it. Calling that callback's onSwiped directly skips the fling animation and runs
                // what the app does once a row is flung toward START.
                java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
                field.setAccessible(true);
                ((ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.START);
                idle();
                return;
            }
        }
        fail("the list has no swipe handler");
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the entry with the given title in the menu dialog now on screen. */
    protected void chooseInDialog(String title) {
        ListView list = menuDialogList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched on their exact title, and the first match is tapped.
            // performItemClick with a null view still reaches the list's item click listener, with
            // the position also passed as the id.
            if (title.equals(((DialogMenuData) list.getAdapter().getItem(i)).getMenuTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no menu entry " + title);
    }

    protected ListView menuDialogList() {
        // Takes the most recently shown dialog and searches its view tree for a ListView.
        return findListView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ListView findListView(View view) {
        // The search is depth-first: a ListView is returned at once, otherwise the children are
        // searched in order and the first hit wins, and a leaf that is not a ListView gives null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    protected String string(int id) {
        // Resolves the string the same way the screens do, so tests compare against the text
        // actually shown.
        return context().getString(id);
    }
}
