/*
 * Covers the trash box and the custom sort as reached from MainActivity. Notes are deleted through
 * the list's long-click dialog, then the trash screen's dialogs are answered with neutral,
 * negative and positive buttons and both the shown rows and trash_table are checked. The sort test
 * drags rows in SortActivity and checks the order MainActivity shows after leaving by the back key
 * and by the home button. trashRows and dialogMessage read what the trash list and the latest
 * dialog show.
 */
package jp.sn.alonesoft.simplenotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.sn.alonesoft.simplenotepad.activity.MainActivity;
import jp.sn.alonesoft.simplenotepad.activity.SortActivity;
import jp.sn.alonesoft.simplenotepad.activity.TrashBoxActivity;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;

/** The trash box and the custom sort, each used from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TrashAndSortTest extends AppTestSupport {

    private static List<String> trashRows(ActivityController<TrashBoxActivity> trash) {
        ListView list = trash.get().findViewById(R.id.list_trash);
        List<String> rows = new ArrayList<>();
        // Each row view is built from the adapter, not taken from the laid-out children, so rows
        // off screen are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.text_note_body));
        }
        return rows;
    }

    private static String dialogMessage() {
        // The dialog is the support AlertDialog; its text is read from the message view in its
        // decor view.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        return text(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void trashBoxRestoresDeletesAndEmpties() {
        note("old", "2020-01-01 00:00:00", "2019-01-01 00:00:00");
        note("older", "2020-02-02 00:00:00", "2019-02-02 00:00:00");
        note("oldest", "2020-03-03 00:00:00", "2019-03-03 00:00:00");
        note("stays", "2020-04-04 00:00:00", "2019-04-04 00:00:00");
        ActivityController<MainActivity> main = launchMain();
        for (int i = 0; i < 3; i++) {
            // Each pass deletes the top row, which turns out to be old, then older, then oldest.
            row(main, 0).performLongClick();
            chooseInDialog(string(R.string.dialog_menu_delete_note));
        }
        // The three deletions happened in one second; they are dated as a slower user would.
        db().execSQL("update trash_table set delete_date = '2024-01-0' || _id || ' 00:00:00'");

        menu(main.get(), R.id.menu_trash_box);
        ActivityController<TrashBoxActivity> trash = follow(main, TrashBoxActivity.class);
        assertEquals(Arrays.asList("oldest", "older", "old"), trashRows(trash));
        ListView list = trash.get().findViewById(R.id.list_trash);

        list.performItemClick(null, 0, 0);
        assertEquals("oldest", dialogMessage());
        // Neutral closes the dialog and leaves the trash unchanged.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("oldest", "older", "old"), trashRows(trash));

        list.performItemClick(null, 1, 1);
        assertEquals("older", dialogMessage());
        // Negative removes "older" for good: it is not among the notes back in the main list at
        // the end.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("oldest", "old"), trashRows(trash));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // A long click and positive restores "oldest" to the notes, as the final main list shows.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("old"), trashRows(trash));

        menu(trash.get(), R.id.menu_trash_all_delete);
        // Negative cancels emptying the trash; positive then empties both the list and
        // trash_table.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList("old"), trashRows(trash));
        menu(trash.get(), R.id.menu_trash_all_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(trashRows(trash).isEmpty());
        assertTrue(column("trash_table", "_id", null).isEmpty());

        menu(trash.get(), android.R.id.home);
        returnTo(trash, main);
        // Each row reads body|update|create, with dates shown to the minute with slashes.
        assertEquals(Arrays.asList(
                "oldest|2020/03/03 00:00|2019/03/03 00:00",
                "stays|2020/04/04 00:00|2019/04/04 00:00"), rows(main));
    }

    @Test
    public void customSortStoresTheDraggedOrderForTheMainList() {
        note("a", "2020-01-01 00:00:00", "2020-01-01 00:00:00");
        note("b", "2020-01-02 00:00:00", "2020-01-02 00:00:00");
        note("c", "2020-01-03 00:00:00", "2020-01-03 00:00:00");
        ActivityController<MainActivity> main = launchMain();
        menu(main.get(), R.id.menu_sort);
        // Choosing the customize sort makes the main list follow the stored custom order.
        chooseInDialog(string(R.string.dialog_sort_menu_customize));

        row(main, 0).performLongClick();
        chooseInDialog(string(R.string.dialog_menu_sort_customize));
        ActivityController<SortActivity> sort = follow(main, SortActivity.class);
        DragSortListView list = sort.get().findViewById(R.id.list_sort);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
            shown.add(((NoteData) list.getInputAdapter().getItem(i)).getTextBody());
        }
        assertEquals(Arrays.asList("a", "b", "c"), shown);

        // Moving c from position 2 to 0 gives c, a, b, which the main list must show after back is
        // pressed.
        list.moveItem(2, 0);
        pressBack(sort.get());
        returnTo(sort, main);
        assertEquals(Arrays.asList("c", "a", "b"), bodies(main));

        row(main, 0).performLongClick();
        chooseInDialog(string(R.string.dialog_menu_sort_customize));
        sort = follow(main, SortActivity.class);
        list = sort.get().findViewById(R.id.list_sort);
        // Moving c from 0 to 1 gives a, c, b; leaving by the home button must store this order as
        // well.
        list.moveItem(0, 1);
        menu(sort.get(), android.R.id.home);
        returnTo(sort, main);
        assertEquals(Arrays.asList("a", "c", "b"), bodies(main));
    }
}
