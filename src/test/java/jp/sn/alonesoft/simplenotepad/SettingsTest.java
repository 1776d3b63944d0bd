/*
 * Drives the screens through Robolectric to check that each preference changes what the screens
 * show and each settings entry opens its target. Tests launch MainActivity, reach the other
 * screens through menu items and follow(), and read results from views, the window's soft-input
 * mode, the intents started, or DrawRecorder, which stands in for the editor's canvas. Preferences
 * are written with prefs() before opening the screen that is checked, and clearing them brings
 * back the defaults, which the editor test compares against the chosen values.
 */
package jp.sn.alonesoft.simplenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.sn.alonesoft.simplenotepad.activity.BackupGoogleDriveActivity;
import jp.sn.alonesoft.simplenotepad.activity.EditActivity;
import jp.sn.alonesoft.simplenotepad.activity.MainActivity;
import jp.sn.alonesoft.simplenotepad.activity.MyPreferenceActivity;
import jp.sn.alonesoft.simplenotepad.activity.SortActivity;
import jp.sn.alonesoft.simplenotepad.activity.TrashBoxActivity;
import jp.sn.alonesoft.simplenotepad.constant.MyConst;

/** Every setting takes effect and every settings entry does its job. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

    /** Records what the editor draws. */
    private static class DrawRecorder extends Canvas {
        /**
         * Counts drawLines calls: one is expected with ruled lines on and none with them off.
         */
        int lineCalls;
        /**
         * Paint colour of the most recent drawLines call, i.e. the ruled line colour.
         */
        int lineColor;
        /**
         * Last colour given to drawColor, which the editor test treats as its background.
         */
        int background;

        DrawRecorder() {
            // A 480x800 bitmap gives the canvas a surface; the overrides below record their
            // arguments and skip drawing.
            super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawLines(float[] pts, Paint paint) {
            lineCalls++;
            lineColor = paint.getColor();
        }

        @Override
        public void drawColor(int color) {
            background = color;
        }
    }

    private PreferenceFragment openSettings(ActivityController<MainActivity> main) {
        menu(main.get(), R.id.menu_preference);
        ActivityController<MyPreferenceActivity> settings = follow(main, MyPreferenceActivity.class);
        // The settings screen hosts its PreferenceFragment in android.R.id.content, so that is
        // where it is looked up.
        return (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment settings, int keyId) {
        // performClick needs the fragment's preference screen; idling afterwards lets the dialog
        // or started activity appear before the caller inspects it.
        settings.findPreference(settings.getString(keyId)).performClick(settings.getPreferenceScreen());
        idle();
    }

    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs true makes value.data the final colour rather than a reference to a colour
        // resource.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    private void setPreference(String key, int valueId) {
        // Storing the resource string keeps the test on the exact value the app compares against.
        prefs().putString(key, string(valueId)).commit();
    }

    @Test
    public void chosenThemeIsSavedAndEveryScreenOpensInIt() {
        ActivityController<MainActivity> main = launchMain();
        int green = ContextCompat.getColor(context(), R.color.theme_green_primary);
        PreferenceFragment settings = openSettings(main);

        click(settings, R.string.common_preference_key_theme);
        // Item 1 of the theme dialog is expected to store the green primary colour.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(green, PreferenceManager.getDefaultSharedPreferences(context())
                .getInt(string(R.string.common_preference_key_theme), 0));

        pressBack(settings.getActivity());
        // Stopping and restarting after leaving settings must recreate MainActivity, so its
        // primary colour is read from the new instance.
        main.pause().stop();
        main.restart().start().resume();
        idle();
        MainActivity recreated = main.get();
        assertEquals(green, primaryColor(recreated));
        // A second restart with no theme change must keep that same instance, i.e. no needless
        // recreation.
        main.pause().stop().restart().start().resume();
        assertSame(recreated, main.get());

        for (Class<? extends Activity> screen : new Class[]{EditActivity.class, TrashBoxActivity.class,
                SortActivity.class, MyPreferenceActivity.class}) {
            assertEquals(screen.getSimpleName(), green, primaryColor(Robolectric.buildActivity(screen).setup().get()));
        }
    }

    @Test
    public void editorFollowsFontColourLineCursorAndKeyboardSettings() {
        // "hello world" is 11 characters, so the cursor-last setting puts the selection at 11.
        note("hello world", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        ActivityController<MainActivity> main = launchMain();
        setPreference("key_font_size", R.string.common_preference_value_font_size_large);
        setPreference("key_editor_color", R.string.common_preference_value_editor_color_dark);
        setPreference("key_cursor_position", R.string.common_preference_value_cursor_position_last);
        prefs().putBoolean("key_note_draw_line", true).putBoolean("key_keyboard_auto_open", false).commit();

        row(main, 0).performClick();
        ActivityController<EditActivity> edit = follow(main, EditActivity.class);
        EditText editor = editor(edit);
        float sp = context().getResources().getDisplayMetrics().scaledDensity;
        // The large setting means 24 sp; multiplying by scaledDensity gives the pixel size
        // getTextSize returns.
        assertEquals(24 * sp, editor.getTextSize(), 0.01);
        assertEquals(ContextCompat.getColor(context(), R.color.note_text_color_dark), editor.getCurrentTextColor());
        assertEquals(11, editor.getSelectionStart());
        // Only the state bits of softInputMode are compared, so the adjust bits do not matter.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                edit.get().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        DrawRecorder canvas = draw(editor);
        assertEquals(1, canvas.lineCalls);
        assertEquals(ContextCompat.getColor(context(), R.color.note_line_color_dark), canvas.lineColor);
        assertEquals(ContextCompat.getColor(context(), R.color.note_background_color_dark), canvas.background);
        menu(edit.get(), android.R.id.home);
        returnTo(edit, main);
        // A null body must open as an empty editor.
        db().execSQL("update note_table set text_body = null");
        row(main, 0).performClick();
        edit = follow(main, EditActivity.class);
        assertEquals("", editor(edit).getText().toString());
        menu(edit.get(), android.R.id.home);
        returnTo(edit, main);

        prefs().clear().commit();
        row(main, 0).performClick();
        edit = follow(main, EditActivity.class);
        editor = editor(edit);
        // With preferences cleared the defaults apply: 16 sp, white text, cursor at 0, no
        // soft-input state, no ruled lines and a white background.
        assertEquals(16 * sp, editor.getTextSize(), 0.01);
        assertEquals(ContextCompat.getColor(context(), R.color.note_text_color_white), editor.getCurrentTextColor());
        assertEquals(0, editor.getSelectionStart());
        assertEquals(0, edit.get().getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        canvas = draw(editor);
        assertEquals(0, canvas.lineCalls);
        assertEquals(ContextCompat.getColor(context(), R.color.note_background_color_white), canvas.background);
    }

    private static DrawRecorder draw(View editor) {
        DrawRecorder canvas = new DrawRecorder();
        // The editor is laid out at phone size first so it has a size and lines to draw.
        layOutAtPhoneSize(editor).draw(canvas);
        return canvas;
    }

    @Test
    public void startUpScreenOpensANewNoteOrKeepsTheList() {
        setPreference("key_start_up_add_note", R.string.common_preference_value_start_up_add_note);
        ActivityController<MainActivity> main = launchMain();
        // With the add-note choice, launching MainActivity moves straight on to an editor with no
        // text.
        ActivityController<EditActivity> edit = follow(main, EditActivity.class);
        assertEquals("", editor(edit).getText().toString());

        setPreference("key_start_up_add_note", R.string.common_preference_value_start_up_show_list);
        // With the show-list choice, launching MainActivity starts nothing else.
        assertNull(shadowOf(launchMain().get()).getNextStartedActivity());
    }

    @Test
    public void settingsEntriesOpenBackupStoreLicenceAndShowTheVersion() throws Exception {
        PreferenceFragment settings = openSettings(launchMain());
        Activity screen = settings.getActivity();

        // Each entry is clicked in turn and checked by the activity it starts, the view intent it
        // sends, or the dialog it shows.
        click(settings, R.string.common_preference_key_google_drive_backup);
        assertEquals(BackupGoogleDriveActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        click(settings, R.string.common_preference_key_rate);
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MyConst.APP_URL, rate.getDataString());

        click(settings, R.string.common_preference_key_recommended_apps);
        Intent recommended = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, recommended.getAction());
        assertEquals("market://search?q=pub:Sample Apps", recommended.getDataString());

        click(settings, R.string.common_preference_key_license);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.license_web);
        assertEquals("file:///android_asset/license.html", shadowOf(web).getLastLoadedUrl());
        // The asset must exist and begin with a nonzero byte, so the web view has a real page to
        // load.
        assertTrue(context().getAssets().open("license.html").read() > 0);

        Preference version = settings.findPreference(string(R.string.common_preference_key_app_version));
        // The version entry shows the version name as its summary.
        assertEquals("1.0.0", version.getSummary());
    }
}
