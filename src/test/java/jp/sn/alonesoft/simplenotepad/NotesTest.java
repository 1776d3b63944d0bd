/*
 * Tests the main list and the editor as a user reaches them from MainActivity. Each test seeds
 * note_table directly, launches the main screen and works it through the support helpers. It then
 * checks both the rows on screen and the note_table and trash_table rows behind them. Areas
 * covered are the row display and layout, saving on leaving the editor, the editor and long-press
 * menus, swiping to the trash, the sort dialog and the search filter.
 */
package jp.sn.alonesoft.simplenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import jp.sn.alonesoft.simplenotepad.activity.EditActivity;
import jp.sn.alonesoft.simplenotepad.activity.MainActivity;
import jp.sn.alonesoft.simplenotepad.activity.SortActivity;
import jp.sn.alonesoft.simplenotepad.adapter.DialogMenuAdapter;
import jp.sn.alonesoft.simplenotepad.util.SharedPreferenceUtil;

/** The main list and the editor, each used from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends AppTestSupport {

    @Test
    public void startListsNotesByCreationWithCutBodyAndDates() {
        // Fifteen copies of ten digits give a 150-character body, of which the row must show only
        // the first 100.
        String longBody = String.join("", Collections.nCopies(15, "0123456789"));
        // The notes are inserted in reverse creation order, so it is the creation order, not the
        // id, that puts the long body first.
        note("second", "2024-03-04 05:06:07", "2024-01-02 10:00:00");
        note(longBody, "2024-02-01 08:30:00", "2024-01-01 09:15:00");

        ActivityController<MainActivity> main = launchMain();

        // The whole window is laid out at 480 × 800, so the toolbar, rows and add button can be
        // checked against one another.
        View window = layOutAtPhoneSize(main.get().getWindow().getDecorView());
        RecyclerView list = window.findViewById(R.id.note_recycler_view);
        assertEquals(Arrays.asList(
                longBody.substring(0, 100) + "|2024/02/01 08:30|2024/01/01 09:15",
                "second|2024/03/04 05:06|2024/01/02 10:00"), rows(list));
        int toolbarBottom = bounds(window.findViewById(R.id.tool_bar)).bottom;
        for (int i = 0; i < list.getChildCount(); i++) {
            Rect row = bounds(list.getChildAt(i));
            // Each row must sit below the toolbar and within the 800 px height.
            assertTrue(row.top >= toolbarBottom && row.bottom <= 800);
        }
        Rect add = bounds(window.findViewById(R.id.button_add_note));
        assertTrue(add.width() > 0 && add.height() > 0 && new Rect(0, 0, 480, 800).contains(add));
        // The add button must be fully on screen, with its left edge past 240 and its top past
        // 400, which puts it in the lower right.
        assertTrue(add.left > 240 && add.top > 400);
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner in window coordinates, and the view's
        // width and height complete the rectangle.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void newNoteIsSavedOnLeavingAndAnEmptyPageIsNot() {
        ActivityController<MainActivity> main = launchMain();

        main.get().findViewById(R.id.button_add_note).performClick();
        ActivityController<EditActivity> edit = follow(main, EditActivity.class);
        // A new note opens with an empty editor.
        assertEquals("", editor(edit).getText().toString());
        editor(edit).setText("shopping list");
        // Leaving with back saves the typed text as a new note.
        pressBack(edit.get());
        returnTo(edit, main);
        assertEquals(Collections.singletonList("shopping list"), bodies(main));

        menu(main.get(), R.id.menu_add_note);
        edit = follow(main, EditActivity.class);
        // A second new note left with the up arrow and no text must add no row, so the table still
        // has one id.
        menu(edit.get(), android.R.id.home);
        returnTo(edit, main);
        assertEquals(Collections.singletonList("shopping list"), bodies(main));
        assertEquals(1, column("note_table", "_id", null).size());
    }

    @Test
    public void editedNoteGetsANewUpdateDateAndAnUnchangedOneKeepsIt() {
        note("draft", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        ActivityController<MainActivity> main = launchMain();

        row(main, 0).performClick();
        ActivityController<EditActivity> edit = follow(main, EditActivity.class);
        assertEquals("draft", editor(edit).getText().toString());
        editor(edit).setText("draft, revised");
        pressBack(edit.get());
        returnTo(edit, main);
        assertEquals(Collections.singletonList("draft, revised"), bodies(main));
        // Saving changed text sets a new update date, while the creation date stays as stored.
        String updated = column("note_table", "update_date", null).get(0);
        assertNotEquals("2020-01-01 00:00:00", updated);
        assertEquals(Collections.singletonList("2020-01-01 00:00:00"), column("note_table", "create_date", null));

        // A known update date is written so the next round can show that opening and leaving
        // without a change keeps it.
        db().execSQL("update note_table set update_date = '2021-05-05 05:05:05'");
        row(main, 0).performLongClick();
        chooseInDialog(string(R.string.dialog_menu_open_editor));
        edit = follow(main, EditActivity.class);
        menu(edit.get(), android.R.id.home);
        returnTo(edit, main);
        assertEquals(Collections.singletonList("2021-05-05 05:05:05"), column("note_table", "update_date", null));
    }

    @Test
    public void editorMenuSharesClosesWithoutSavingAndDeletes() {
        note("keep me", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        ActivityController<MainActivity> main = launchMain();
        row(main, 0).performClick();
        ActivityController<EditActivity> edit = follow(main, EditActivity.class);

        editor(edit).setText("keep me, changed");
        // Share sends the editor's current text, unsaved change included, as plain text.
        menu(edit.get(), R.id.menu_share);
        Intent share = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("keep me, changed", share.getStringExtra(Intent.EXTRA_TEXT));

        // Closing without saving leaves the stored body as it was.
        menu(edit.get(), R.id.menu_not_save_close);
        returnTo(edit, main);
        assertEquals(Collections.singletonList("keep me"), column("note_table", "text_body", null));

        row(main, 0).performClick();
        edit = follow(main, EditActivity.class);
        menu(edit.get(), R.id.menu_trash_box);
        // Delete asks first, and the editor stays open until the positive button is pressed.
        assertFalse(edit.get().isFinishing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        returnTo(edit, main);
        assertTrue(bodies(main).isEmpty());
        assertTrue(column("note_table", "_id", null).isEmpty());
        // The note leaves note_table and its body appears in trash_table.
        assertEquals(Collections.singletonList("keep me"), column("trash_table", "text_body", null));
    }

    @Test
    public void longPressMenuClonesSharesDeletesAndOpensTheCustomSort() {
        note("idea", "2022-02-02 02:02:02", "2022-01-01 01:01:01");
        ActivityController<MainActivity> main = launchMain();

        row(main, 0).performLongClick();
        // A clone copies the body and both dates unchanged, giving two identical rows.
        chooseInDialog(string(R.string.dialog_menu_create_clone));
        assertEquals(Arrays.asList("idea", "idea"), bodies(main));
        assertEquals(Arrays.asList("2022-01-01 01:01:01", "2022-01-01 01:01:01"), column("note_table", "create_date", null));
        assertEquals(Arrays.asList("2022-02-02 02:02:02", "2022-02-02 02:02:02"), column("note_table", "update_date", null));

        row(main, 1).performLongClick();
        chooseInDialog(string(R.string.dialog_menu_share));
        Intent share = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("idea", share.getStringExtra(Intent.EXTRA_TEXT));

        row(main, 1).performLongClick();
        chooseInDialog(string(R.string.dialog_menu_delete_note));
        assertEquals(Collections.singletonList("idea"), bodies(main));
        assertEquals(1, column("note_table", "_id", null).size());
        assertEquals(Collections.singletonList("idea"), column("trash_table", "text_body", null));

        row(main, 0).performLongClick();
        // With the sort left as it was, the long-press menu has four entries; once the custom sort
        // is set, the custom-sort entry opens SortActivity.
        assertEquals(4, menuDialogList().getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        SharedPreferenceUtil.setSort(context(), SharedPreferenceUtil.SORT_VALUE_CUSTOMIZE);
        row(main, 0).performLongClick();
        chooseInDialog(string(R.string.dialog_menu_sort_customize));
        follow(main, SortActivity.class);
    }

    @Test
    public void swipingARowEitherWayMovesTheNoteToTheTrash() throws Exception {
        note("one", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        note("two", "2020-01-02 00:00:00", "2020-01-02 00:00:00");
        ActivityController<MainActivity> main = launchMain();

        // Row 0 is "one", the note created first.
        swipe(main, 0);

        assertEquals(Collections.singletonList("two"), bodies(main));
        assertEquals(Collections.singletonList("two"), column("note_table", "text_body", null));
        assertEquals(Collections.singletonList("one"), column("trash_table", "text_body", null));
    }

    @Test
    public void sortDialogMarksTheCurrentOrderAndRebuildsTheList() {
        // Dates and sort numbers are chosen so every order differs: creation a < b < c, update b <
        // a < c, and sort numbers b = 0, c = 1, a = 2.
        int first = note("a", "2020-03-01 00:00:00", "2020-01-01 00:00:00");
        int second = note("b", "2020-02-01 00:00:00", "2020-01-02 00:00:00");
        int third = note("c", "2020-04-01 00:00:00", "2020-01-03 00:00:00");
        db().execSQL("update note_table set sort_number = case _id when ? then 2 when ? then 0 else 1 end",
                new Object[]{first, second});
        ActivityController<MainActivity> main = launchMain();
        // Before any choice, the list is in creation order.
        assertEquals(Arrays.asList("a", "b", "c"), bodies(main));

        String[] orders = {
                string(R.string.dialog_sort_menu_create_asc), string(R.string.dialog_sort_menu_create_desc),
                string(R.string.dialog_sort_menu_update_asc), string(R.string.dialog_sort_menu_update_desc),
                string(R.string.dialog_sort_menu_customize)};
        // Each expected order follows from those values; for example, update descending puts c
        // (April) before a (March) and b (February).
        String[][] expected = {{"a", "b", "c"}, {"c", "b", "a"}, {"b", "a", "c"}, {"c", "a", "b"}, {"b", "c", "a"}};
        // Index 0 comes last, so each choice differs from the order in force, whose entry is
        // disabled.
        for (int chosen : new int[]{1, 2, 3, 4, 0}) {
            menu(main.get(), R.id.menu_sort);
            DialogMenuAdapter adapter = (DialogMenuAdapter) menuDialogList().getAdapter();
            assertEquals(5, adapter.getCount());
            int current = SharedPreferenceUtil.getSort(context());
            for (int i = 0; i < 5; i++) {
                assertEquals(orders[i], adapter.getItem(i).getMenuTitle());
                // Only the entry for the order in force is disabled, which marks it and keeps it
                // from being picked again.
                assertEquals(i != current, adapter.isEnabled(i));
            }
            ShadowToast.reset();
            chooseInDialog(orders[chosen]);
            assertEquals(chosen, SharedPreferenceUtil.getSort(context()));
            assertEquals(Arrays.asList(expected[chosen]), bodies(main));
            // Only the custom order shows the sort info toast.
            assertEquals(chosen == 4, ShadowToast.showedToast(string(R.string.message_sort_info)));
        }
    }

    @Test
    public void searchNarrowsIgnoringCaseAndASwipedNoteStaysGone() throws Exception {
        note("Apple pie", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        note("banana", "2020-01-02 00:00:00", "2020-01-02 00:00:00");
        note("green APPLE", "2020-01-03 00:00:00", "2020-01-03 00:00:00");
        final ActivityController<MainActivity> main = launchMain();
        SearchView search = (SearchView) ((Toolbar) main.get().findViewById(R.id.tool_bar))
                .getMenu().findItem(R.id.menu_search).getActionView();

        // The search view is expanded first, and the query is set without submitting it, as
        // happens while the user types.
        search.setIconified(false);
        search.setQuery("aPPle", false);
        // The filter may finish on another thread, so the test waits for two rows; "aPPle" matches
        // "Apple pie" and "green APPLE" but not "banana".
        waitUntil(() -> bodies(main).size() == 2);
        assertEquals(Arrays.asList("Apple pie", "green APPLE"), bodies(main));

        swipe(main, 0);
        // Clearing the query brings back every note still in the table, while the swiped "Apple
        // pie" stays gone.
        search.setQuery("", false);
        waitUntil(() -> bodies(main).size() == 2);
        assertEquals(Arrays.asList("banana", "green APPLE"), bodies(main));
    }
}
