/*
 * Shows the trash: notes from SQLUtil.getTrashDataList in a ListView, rebuilt on every onStart. A
 * tap or a long press opens a dialog to restore the note, delete it for good, or close. In each
 * case the note is removed from the in-memory list, the adapter is notified, and then the database
 * call runs. The toolbar menu can empty the whole trash after a confirmation, and the home arrow
 * closes the screen.
 */
package jp.sn.alonesoft.simplenotepad.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.adapter.NoteListAdapter;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;
import jp.sn.alonesoft.simplenotepad.db.MySOH;
import jp.sn.alonesoft.simplenotepad.util.MyThemeUtil;
import jp.sn.alonesoft.simplenotepad.util.SQLUtil;

/**
 * ゴミ箱画面のクラス.
 */
public class TrashBoxActivity extends AppCompatActivity {

	private NoteListAdapter adapter;
	private Toolbar toolbar;
	private ListView noteListView;
	/**
	 * The list shown by the current adapter. createList replaces it, and the dialog actions shrink
	 * it in place.
	 */
	private ArrayList<NoteData> noteDataList;
	private SQLiteDatabase db;
	private MySOH helper;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(MyThemeUtil.getThemeResource(this));
		setContentView(R.layout.activity_trash_box);

		helper = new MySOH(this);
		// db is null on a fresh instance, so the connection is opened once here and shared by
		// every SQLUtil call.
		if (db == null) {
			db = helper.getWritableDatabase();
		}

		toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle(R.string.activity_title_trash_box);
		setSupportActionBar(toolbar);

		// NavigationIconとボタンハンドラを設定
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		noteListView = findViewById(R.id.list_trash);
		noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 選択したノートを戻す or 削除するか選択するダイアログを表示
				NoteData item = adapter.getItem(position);
				showNoteDialog(item, position);
			}
		});

		noteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 選択したノートを戻す or 削除するか選択するダイアログを表示
				NoteData item = adapter.getItem(position);
				showNoteDialog(item, position);
				// Returning true consumes the long press, so the normal click listener does not
				// also open a second dialog.
				return true;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection opened in onCreate closes with the screen.
		helper.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trash_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_trash_all_delete:
				// ゴミ箱を空にするか確認するダイアログを表示
				showTrashAllDeleteDialog();
				break;
			default:
				break;
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The list is reloaded on every start, so notes sent to the trash from the main screen
		// appear when the user comes back.
		createList();
	}

	/**
	 * ゴミ箱リストを作成.
	 */
	private void createList() {
		// A new list and a new adapter are built each time. The old adapter is cleared first
		// before it is replaced.
		noteDataList = null;
		noteDataList = SQLUtil.getTrashDataList(db);

		if (adapter != null) {
			adapter.clear();
		}
		adapter = new NoteListAdapter(this, noteDataList);
		adapter.notifyDataSetChanged();
		noteListView.setAdapter(adapter);
	}

	/**
	 * 選択したノートをゴミ箱から戻すか、完全に削除するかを選択するダイアログを表示.
	 *
	 * @param item ノートのデータ
	 * @param pPosition 選択したアイテムのポジション
	 */
	private void showNoteDialog(final NoteData item, final int pPosition) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The dialog shows the note's full text, so the user can see which note they are acting
		// on.
		alert.setMessage(item.getTextBody());

		// Dialogで選択したノートを通常のノートに戻す
		alert.setPositiveButton(getResources().getString(R.string.dialog_button_note_return),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The note is removed from the list before the database call, so
								// the row is gone as soon as the dialog closes.
								noteDataList.remove(item);
								adapter.notifyDataSetChanged();
								// 選択したノートをゴミ箱から戻す
								SQLUtil.returnTrash(db, item);
							}
						});
					}
				});

		// ゴミ箱からノートを削除するボタン
		alert.setNegativeButton(getResources().getString(R.string.dialog_button_note_delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 選択したノートをゴミ箱から完全に削除
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								noteDataList.remove(item);
								adapter.notifyDataSetChanged();
								// Deletes the note by id from the trash table. After this it
								// cannot be brought back from this screen.
								SQLUtil.deleteTrash(db, item.getId());
							}
						});
					}
				});

		// ゴミ箱画面に戻るボタン(閉じる)
		alert.setNeutralButton(getResources().getString(R.string.dialog_button_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				});


		alert.show();
	}

	/**
	 * すべてのゴミ箱内のノートを削除するか確認するダイアログを表示.
	 */
	private void showTrashAllDeleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getResources().getString(R.string.message_trash_all_delete));

		alert.setPositiveButton(getResources().getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ゴミ箱内のノートをすべて削除
						SQLUtil.deleteAllTrash(db);
						while (noteDataList.size() > 0) {
							noteDataList.remove(0);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
		// Cancel has no listener, so it only closes the dialog and leaves the trash as it was.
		alert.setNegativeButton(getResources().getString(R.string.dialog_button_cancel),
				null);

		alert.show();
	}
}
