/*
 * Tests the Google Drive backup screen from end to end. Before each test, the screen is reached
 * from the main list through the settings. A test then presses export or import and waits for the
 * toast and the closing of the progress dialog that the screen shows. The Drive files appear under
 * files/drive in the app's storage, named 1, 2 and so on, with a .meta properties file giving the
 * title and type of each. Notes are seeded and checked through the database, and notes() returns
 * every column, including sort_number, in id order.
 */
package jp.sn.alonesoft.simplenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceFragment;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import jp.sn.alonesoft.simplenotepad.activity.BackupGoogleDriveActivity;
import jp.sn.alonesoft.simplenotepad.activity.MainActivity;
import jp.sn.alonesoft.simplenotepad.activity.MyPreferenceActivity;
import jp.sn.alonesoft.simplenotepad.util.EncryptUtil;

/** Backup to the Drive stand-in and restore from it, from the settings' backup screen. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTestSupport {

    private ActivityController<BackupGoogleDriveActivity> backup;
    /**
     * Holds the progress dialog caught at the last press; waits and asserts use it to know when
     * the screen's work has ended.
     */
    private Dialog spinner;

    @Before
    public void openBackupScreen() {
        ActivityController<MainActivity> main = launchMain();
        menu(main.get(), R.id.menu_preference);
        ActivityController<MyPreferenceActivity> settings = follow(main, MyPreferenceActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        fragment.findPreference(string(R.string.common_preference_key_google_drive_backup))
                .performClick(fragment.getPreferenceScreen());
        backup = follow(settings, BackupGoogleDriveActivity.class);
    }

    private void grant() {
        // Without this grant the screen asks for GET_ACCOUNTS instead of going on, which the
        // refused-permission test relies on.
        shadowOf(context()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    private void press(int buttonId) {
        backup.get().findViewById(buttonId).performClick();
        // A press must show a progress dialog at once, and the latest dialog is kept so later
        // checks see that same one close.
        spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
    }

    private void export() throws Exception {
        // Toasts from earlier steps are cleared, so only a toast from this export can end the
        // wait.
        ShadowToast.reset();
        press(R.id.button_backup_export);
        // The export may finish on another thread, so waitUntil keeps idling until the success
        // toast has shown and the spinner is gone.
        waitUntil(() -> ShadowToast.showedToast(string(R.string.message_export_success)) && !spinner.isShowing());
    }

    /** Presses import, confirms, and returns the DriveIds that the picker offers. */
    private List<DriveId> importUpToThePicker() {
        press(R.id.button_backup_import);
        idle();
        // The confirm dialog comes first; only its positive button leads on to the file picker.
        assertEquals(string(R.string.message_import_conf),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(context()).getNextStartedActivity();
        // The picker is an ACTION_PICK_FILE Intent whose EXTRA_DRIVE_IDS lists the files it
        // offers, and a test hands one of these back as the picked file.
        assertEquals(OpenFileActivityBuilder.ACTION_PICK_FILE, picker.getAction());
        return picker.getParcelableArrayListExtra(OpenFileActivityBuilder.EXTRA_DRIVE_IDS);
    }

    private void pick(DriveId file, String toast) throws Exception {
        ShadowToast.reset();
        // Answers the picker with RESULT_OK and the picked DriveId under response_drive_id, which
        // starts the import.
        shadowOf(backup.get()).callOnActivityResult(BackupGoogleDriveActivity.REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT,
                Activity.RESULT_OK, new Intent().putExtra("response_drive_id", file));
        waitUntil(() -> ShadowToast.showedToast(toast) && !spinner.isShowing());
    }

    private List<String> notes() {
        List<String> notes = new ArrayList<>();
        // Each row joins all five columns with '|', for example "1|backed up|2020-01-02
        // 03:04:05|2020-01-01 00:00:00|1000000", so one comparison checks a whole restore.
        try (Cursor c = db().rawQuery("select _id, text_body, update_date, create_date, sort_number from note_table order by _id", null)) {
            while (c.moveToNext()) {
                notes.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getInt(4));
            }
        }
        return notes;
    }

    private File drive(String name) {
        return new File(new File(context().getFilesDir(), "drive"), name);
    }

    @Test
    public void exportWritesEveryNoteEncryptedIntoANewDriveFileEachTime() throws Exception {
        grant();
        note("first", "2020-01-02 03:04:05", "2020-01-01 00:00:00");
        int second = note("second", "2021-01-02 03:04:05", "2021-01-01 00:00:00");
        // The second note gets sort number 7, so the export can be seen to carry each note's own
        // order; the first note keeps the value it was stored with.
        db().execSQL("update note_table set sort_number = 7 where _id = ?", new Object[]{second});

        export();

        Properties meta = new Properties();
        // The .meta properties hold the title and MIME type of the body file "1".
        meta.load(Files.newInputStream(drive("1.meta").toPath()));
        assertEquals("simplenotepad.backup", meta.getProperty("title"));
        assertEquals("text/plain", meta.getProperty("mimeType"));
        List<String> lines = new ArrayList<>();
        // The body is read line by line and each line is decrypted on its own, because every line
        // of the backup is a separate encrypted record.
        for (String line : Files.readAllLines(drive("1").toPath(), StandardCharsets.UTF_8)) {
            lines.add(EncryptUtil.decryptDatabase(line.getBytes()));
        }
        String c = "#jpsnalonesoftcolumnsplit#";
        // Decrypted, the file holds a leading "1" and then a field separator. Next comes one line
        // per note: id, body, update date, create date and sort number, joined by the column
        // separator. A second field separator closes the file. The untouched first note carries
        // 1000000.
        assertEquals(Arrays.asList("1", "#jpsnalonesoftfieldsplit#",
                "1" + c + "first" + c + "2020-01-02 03:04:05" + c + "2020-01-01 00:00:00" + c + "1000000",
                "2" + c + "second" + c + "2021-01-02 03:04:05" + c + "2021-01-01 00:00:00" + c + "7",
                "#jpsnalonesoftfieldsplit#"), lines);
        // The raw bytes are checked too, so no note body can appear as plain text in the stored
        // file.
        assertFalse(new String(Files.readAllBytes(drive("1").toPath())).contains("first"));

        // A second export writes file "2" instead of overwriting "1".
        export();
        assertTrue(drive("2").isFile());
    }

    @Test
    public void importReplacesNotesFromTheChosenFileAndRefusesAnotherFile() throws Exception {
        grant();
        note("backed up", "2020-01-02 03:04:05", "2020-01-01 00:00:00");
        export();
        note("added later", "2022-01-01 00:00:00", "2022-01-01 00:00:00");
        // notes.txt also sits in the folder, yet the picker must offer exactly one file.
        Files.write(drive("notes.txt").toPath(), "just\nsome\ntext\n".getBytes());

        List<DriveId> offered = importUpToThePicker();
        assertEquals(1, offered.size());
        pick(offered.get(0), string(R.string.message_import_success));
        // The import replaces the whole table: "added later" is gone, and the backed-up note
        // returns with id 1 and its sort number.
        assertEquals(Arrays.asList("1|backed up|2020-01-02 03:04:05|2020-01-01 00:00:00|1000000"), notes());

        note("added again", "2023-01-01 00:00:00", "2023-01-01 00:00:00");
        // The state before each refused import is kept, so every failure can be shown to leave the
        // notes untouched.
        List<String> kept = notes();
        importUpToThePicker();
        // notes.txt is readable text but not encrypted backup lines, so the import must report
        // failure.
        pick(new DriveId("notes.txt"), string(R.string.message_import_failed));
        assertEquals(kept, notes());
        Files.write(drive("line.txt").toPath(), "just some text\n".getBytes());
        Files.write(drive("empty.txt").toPath(), new byte[0]);
        // A one-line file, an empty file and an id with no file behind it must each fail the same
        // way and change nothing.
        for (String other : new String[]{"line.txt", "empty.txt", "deleted meanwhile"}) {
            importUpToThePicker();
            pick(new DriveId(other), string(R.string.message_import_failed));
            assertEquals(kept, notes());
        }

        importUpToThePicker();
        // A cancelled picker returns no data, and the spinner must still close.
        shadowOf(backup.get()).callOnActivityResult(BackupGoogleDriveActivity.REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT,
                Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(spinner.isShowing());

        press(R.id.button_backup_import);
        idle();
        // Declining the confirm dialog here, and dismissing it with back next, must also close the
        // spinner and leave the notes as they were.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(spinner.isShowing());

        press(R.id.button_backup_import);
        idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(spinner.isShowing());
        assertEquals(kept, notes());
    }

    @Test
    public void importGoesOnOnceAConnectionProblemIsResolved() throws Exception {
        grant();
        // A plain file where the drive folder belongs makes the connection fail, so the screen
        // takes its resolution path.
        File blocked = new File(context().getFilesDir(), "drive");
        assertTrue(blocked.createNewFile());
        press(R.id.button_backup_import);
        idle();
        // The user has put the problem right, and the resolution screen answers OK.
        assertTrue(blocked.delete());
        // After that failure, a RESULT_OK under the import request code makes the import go on to
        // its confirm dialog.
        shadowOf(backup.get()).callOnActivityResult(BackupGoogleDriveActivity.REQUEST_CODE_GOOGLE_DRIVE_BACKUP_IMPORT,
                Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(string(R.string.message_import_conf),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void refusedPermissionOnlyClosesTheSpinner() {
        // Export and import are each tried in turn, with GET_ACCOUNTS never granted.
        for (int button : new int[]{R.id.button_backup_export, R.id.button_backup_import}) {
            press(button);
            // The system's permission screen answers through the activity result, as on a device.
            Intent request = shadowOf(backup.get()).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
            assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS),
                    Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            // receiveResult hands the denied answer back for the request Intent, and that answer
            // must close the spinner.
            shadowOf(backup.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.GET_ACCOUNTS})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
            idle();
            assertFalse(spinner.isShowing());
        }
        // No file "1" exists, so a refusal stops before any backup is written.
        assertFalse(drive("1").exists());
    }

    @Test
    public void roundTripBringsBackTheExportedNotesExactly() throws Exception {
        grant();
        // A body with line breaks, including an empty line, must come back whole even though the
        // backup is read line by line.
        note("line one\nline two\n\nline four", "2020-01-02 03:04:05", "2020-01-01 00:00:00");
        int second = note("second", "2021-01-02 03:04:05", "2021-01-01 00:00:00");
        note("third", "2021-02-02 03:04:05", "2021-02-01 00:00:00");
        // sort_number = _id * 3 gives 3, 6 and 9, so each note carries a distinct sort number
        // through the round trip.
        db().execSQL("update note_table set sort_number = _id * 3");
        List<String> exported = notes();
        export();

        // Every change made after the export must give way to the exported state: the changed body
        // and sort number revert, the deleted note returns, and the new note disappears.
        db().execSQL("update note_table set text_body = 'changed', sort_number = 0 where _id = ?", new Object[]{second});
        db().execSQL("delete from note_table where text_body = 'third'");
        note("new", "2024-01-01 00:00:00", "2024-01-01 00:00:00");
        pick(importUpToThePicker().get(0), string(R.string.message_import_success));

        assertEquals(exported, notes());
    }
}
