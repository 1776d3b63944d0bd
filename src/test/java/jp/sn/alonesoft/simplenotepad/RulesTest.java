/*
 * Checks the storage, preference, theme, backup and list-adapter utilities by calling them
 * directly against the test database and preferences, without driving any screen. Each test seeds
 * preferences or note rows through the shared helpers, calls one utility, then reads stored
 * columns or bound views back. The full-disk tests depend on onAFullDisk capping the database's
 * page count around one step and lifting the cap afterwards, so every step inside it sees writes
 * fail. backupFile produces the line-by-line encrypted layout that importBackupFile reads, so rows
 * can be fed to the import without exporting first.
 */
package jp.sn.alonesoft.simplenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import jp.sn.alonesoft.simplenotepad.adapter.DragListAdapter;
import jp.sn.alonesoft.simplenotepad.adapter.NoteListAdapter;
import jp.sn.alonesoft.simplenotepad.adapter.NoteRecyclerViewAdapter;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;
import jp.sn.alonesoft.simplenotepad.util.EncryptUtil;
import jp.sn.alonesoft.simplenotepad.util.MyDateUtil;
import jp.sn.alonesoft.simplenotepad.util.MyThemeUtil;
import jp.sn.alonesoft.simplenotepad.util.MyUtil;
import jp.sn.alonesoft.simplenotepad.util.SQLUtil;
import jp.sn.alonesoft.simplenotepad.util.SharedPreferenceUtil;

/** The rules, branches and error paths that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    @Test
    public void storedSettingsMapToTheirValuesAndUnknownOnesFallThrough() {
        // An index past the end of font_size_values stores "huge", a value no entry matches, for
        // which 0 is expected; with five stored values, i = 5 is the fallback check.
        int[] sizes = {12, 16, 20, 24, 28, 0};
        String[] sizeValues = context().getResources().getStringArray(R.array.font_size_values);
        for (int i = 0; i < sizes.length; i++) {
            prefs().putString("key_font_size", i < sizeValues.length ? sizeValues[i] : "huge").commit();
            assertEquals(sizes[i], SharedPreferenceUtil.getFontSize(context()));
        }
        // None of these three values is a known choice, so the asserts pin down what each falls
        // through to: dark text colour, a cursor not placed first, and opening a new note at
        // start-up.
        prefs().putString("key_editor_color", "sepia").putString("key_cursor_position", "middle")
                .putString("key_start_up_add_note", "unknown").commit();
        assertEquals(ContextCompat.getColor(context(), R.color.note_text_color_dark),
                SharedPreferenceUtil.getEditorColor(context()).getTextColor());
        assertFalse(SharedPreferenceUtil.isCursorFirst(context()));
        assertTrue(SharedPreferenceUtil.isStartUpAddNote(context()));
    }

    @Test
    public void everyThemeColourSelectsItsStyleAndAnUnknownOneTheDefault() {
        int[] colors = context().getResources().getIntArray(R.array.theme_colors);
        int[] styles = {R.style.MyDefaultTheme, R.style.MyGreenTheme, R.style.MyBlueTheme, R.style.MyYellowTheme,
                R.style.MyRedTheme, R.style.MyPinkTheme, R.style.MyPurpleTheme, R.style.MyBrownTheme,
                R.style.MyBlackTheme, R.style.MyPastelPinkTheme, R.style.MyPastelBlueTheme,
                R.style.MyPastelYellowTheme, R.style.MyGreenTeaTheme};
        // styles is matched to theme_colors by position, so both must hold 13 entries in the same
        // order; only index 0, the default theme, counts as no theme change.
        assertEquals(13, colors.length);
        String key = string(R.string.common_preference_key_theme);
        for (int i = 0; i < colors.length; i++) {
            prefs().putInt(key, colors[i]).commit();
            assertEquals(styles[i], MyThemeUtil.getThemeResource(context()));
            assertEquals(i != 0, MyThemeUtil.isChangeTheme(context()));
        }
        // A colour absent from theme_colors must still resolve, and it resolves to the default
        // style.
        prefs().putInt(key, 0xFF123456).commit();
        assertEquals(R.style.MyDefaultTheme, MyThemeUtil.getThemeResource(context()));
    }

    @Test
    public void noteStorageEdgeCases() {
        int id = note("body", "2020-01-02 00:00:00", "2020-01-01 00:00:00");
        // Forcing sort_number to 5 makes it tell apart from the 1000000 that the later inserted
        // note and the clone are expected to get.
        db().execSQL("update note_table set sort_number = 5");

        // Sort key 9 matches no sort choice; the list must still load, and with equal update dates
        // the note created earlier, "earlier", comes first.
        prefs().putInt("key_sort", 9).commit();
        note("earlier", "2020-01-02 00:00:00", "2019-01-01 00:00:00");
        assertEquals("earlier", SQLUtil.getNoteDataList(db(), context()).get(0).getTextBody());

        // The clone copies the body and create_date of the original but not its sort_number 5; it
        // gets 1000000 like a freshly inserted note.
        SQLUtil.createClone(db(), id);
        assertEquals(Arrays.asList("5", "1000000", "1000000"), column("note_table", "sort_number", "_id"));
        assertEquals(Arrays.asList("2020-01-01 00:00:00", "2019-01-01 00:00:00", "2020-01-01 00:00:00"),
                column("note_table", "create_date", "_id"));

        // Deleting id 999, which names no note, must not put anything in the trash.
        SQLUtil.deleteNote(db(), 999);
        assertTrue(column("trash_table", "_id", null).isEmpty());

        SQLUtil.deleteTempNoteTable(db());
        // A temp entry of -1 names no note, so deleteNoteForEditActivity removes none of the three
        // notes but still empties temp_note_table.
        SQLUtil.insertTempNoteTable(db(), -1);
        SQLUtil.deleteNoteForEditActivity(db());
        assertEquals(3, column("note_table", "_id", null).size());
        assertTrue(column("temp_note_table", "_id", null).isEmpty());

        SQLUtil.deleteTempNoteTable(db());
        // Saving for temp id 999, a note that no longer exists, must neither change the three
        // bodies nor add a row.
        SQLUtil.insertTempNoteTable(db(), 999);
        SQLUtil.saveNote(db(), "for a note that is gone");
        assertEquals(Arrays.asList("body", "earlier", "body"), column("note_table", "text_body", "_id"));

        // The note with id 1 goes to the trash and back; it returns under the new id 4, after the
        // clone's 3, and keeps its update_date.
        SQLUtil.deleteNote(db(), id);
        NoteData trashed = SQLUtil.getTrashDataList(db()).get(0);
        SQLUtil.returnTrash(db(), trashed);
        assertEquals(Arrays.asList("2", "3", "4"), column("note_table", "_id", "_id"));
        assertEquals("2020-01-02 00:00:00", column("note_table", "update_date", "_id").get(2));
    }

    /** A backup file as exportBackupFile writes it, holding the given rows. */
    private static ByteArrayInputStream backupFile(String... rows) throws Exception {
        // The file starts with the encrypted "1" and the encrypted field marker, holds one
        // encrypted row per line, and ends with the marker again without a trailing newline.
        StringBuilder file = new StringBuilder(EncryptUtil.encryptDatabase("1") + "\n"
                + EncryptUtil.encryptDatabase("#jpsnalonesoftfieldsplit#") + "\n");
        for (String row : rows) {
            file.append(EncryptUtil.encryptDatabase(row)).append("\n");
        }
        return new ByteArrayInputStream(file.append(EncryptUtil.encryptDatabase("#jpsnalonesoftfieldsplit#")).toString().getBytes());
    }

    @Test
    public void restoreRejectsABackupRowWithMissingColumnsAndKeepsTheNotes() throws Exception {
        note("mine", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        String c = "#jpsnalonesoftcolumnsplit#";
        // This row stops after three values and an empty fourth, short of the five each row has in
        // the full-disk test; the import must return false and the existing note must survive.
        assertFalse(MyUtil.importBackupFile(context(), db(), backupFile("7" + c + "short row" + c + "2020-01-01 00:00:00" + c)));
        assertEquals(Collections.singletonList("mine"), column("note_table", "text_body", null));
    }

    private static NoteData listed(String body) {
        NoteData data = new NoteData();
        data.setTextBody(body);
        data.setUpdateDate("2020-01-01 00:00:00");
        data.setCreateDate("2020-01-01 00:00:00");
        return data;
    }

    @Test
    public void listRowsCutLongBodiesAndKeepUnreadableDates() {
        // A string that is not a date comes back unchanged instead of failing.
        assertEquals("yesterday", MyDateUtil.getTodayStringNoteList(context(), "yesterday"));

        // hundred is 100 characters; the 100-character body shows whole and the 101-character one
        // is cut back to those same 100.
        String hundred = String.join("", Collections.nCopies(10, "0123456789"));
        NoteData whole = listed(hundred);
        NoteData cut = listed(hundred + "X");
        NoteRecyclerViewAdapter adapter = new NoteRecyclerViewAdapter(context(),
                new ArrayList<>(Arrays.asList(whole, cut)), null);
        FrameLayout parent = new FrameLayout(context());
        for (int i = 0; i < 2; i++) {
            NoteRecyclerViewAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(hundred, holder.textBody.getText().toString());
        }

        // A 600-character body is expected to show as its first 500 characters in the sort list.
        NoteData longNote = listed(String.join("", Collections.nCopies(6, hundred)));
        DragListAdapter dragAdapter = new DragListAdapter(context(), new ArrayList<>(Collections.singletonList(longNote)));
        assertEquals(500, text(dragAdapter.getView(0, null, parent), R.id.text_body).length());

        // A null body must show as empty text in all three adapters rather than throw.
        ArrayList<NoteData> noBody = new ArrayList<>(Collections.singletonList(listed(null)));
        NoteRecyclerViewAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
        new NoteRecyclerViewAdapter(context(), noBody, null).bindViewHolder(holder, 0);
        assertEquals("", holder.textBody.getText().toString());
        assertEquals("", text(new DragListAdapter(context(), noBody).getView(0, null, parent), R.id.text_body));
        assertEquals("", text(new NoteListAdapter(context(), noBody).getView(0, null, parent), R.id.text_note_body));
    }

    @Test
    public void backupThatCannotBeWrittenIsReportedAsFailed() {
        note("mine", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        // Every byte written throws IOException, so export must report false instead of letting
        // the exception out.
        assertFalse(MyUtil.exportBackupFile(context(), db(), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        }));
    }

    /** Runs the step while the database can grow no further, as on a full disk. */
    private void onAFullDisk(Runnable step) {
        try (Cursor pragma = db().rawQuery("PRAGMA max_page_count = 1", null)) {
            pragma.moveToFirst();
        }
        try {
            step.run();
        } catch (SQLiteException full) {
            // SQLite has rolled the transaction back itself, and says so when it ends.
        }
        // The limit is raised back so the remaining steps of the test can write again.
        try (Cursor pragma = db().rawQuery("PRAGMA max_page_count = 1073741823", null)) {
            pragma.moveToFirst();
        }
    }

    @Test
    public void aFullDiskLeavesTheNotesAsTheyWereOnTrashingRestoringAndImporting() throws Exception {
        // big is 20000 characters, far more than fits in the free space of a frozen file, so
        // storing or copying it fails.
        String big = String.join("", Collections.nCopies(2000, "0123456789"));
        final int id = note(big, "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        // Moving the note to the trash must be all or nothing: the note stays and the trash stays
        // empty.
        onAFullDisk(() -> SQLUtil.deleteNote(db(), id));
        assertEquals(Collections.singletonList(String.valueOf(id)), column("note_table", "_id", null));
        assertTrue(column("trash_table", "_id", null).isEmpty());

        SQLUtil.deleteNote(db(), id);
        // VACUUM drops the pages freed by the deletion, so restoring the big note really needs new
        // pages and fails.
        db().execSQL("VACUUM");
        onAFullDisk(() -> SQLUtil.returnTrash(db(), SQLUtil.getTrashDataList(db()).get(0)));
        assertTrue(column("note_table", "_id", null).isEmpty());
        assertEquals(1, column("trash_table", "_id", null).size());

        note("mine", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        String c = "#jpsnalonesoftcolumnsplit#";
        // The big first row fails to fit; the false result and the lone "mine" show that neither
        // the small second row nor a removal of the existing notes was kept.
        final ByteArrayInputStream backup = backupFile(
                "7" + c + big + c + "2020" + c + "2020" + c + "0",
                "8" + c + "small" + c + "2020" + c + "2020" + c + "1");
        onAFullDisk(() -> assertFalse(MyUtil.importBackupFile(context(), db(), backup)));
        assertEquals(Collections.singletonList("mine"), column("note_table", "text_body", null));
    }
}
