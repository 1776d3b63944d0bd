/*
 * Shows the saved notes in a RecyclerView, filled from the SQLite database through SQLUtil, and
 * lets the user open, clone, share, delete, sort and search them. onCreate opens the writable
 * database and sets up swipe-to-delete, the add button, the ad banner and the rating prompt.
 * onStart either builds the list and adapter the first time or refills the existing list from the
 * database when the screen comes back. Every way of opening a note goes through editNote, which
 * rewrites the temp note table before EditActivity starts. The long-press and sort dialogs are
 * kept in showDialog so that a later action can close them.
 */
package jp.sn.alonesoft.simplenotepad.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import at.markushi.ui.CircleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.timroes.android.listview.EnhancedListView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.StoreType;

import java.util.ArrayList;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.adapter.DialogMenuAdapter;
import jp.sn.alonesoft.simplenotepad.adapter.DividerItemDecoration;
import jp.sn.alonesoft.simplenotepad.adapter.NoteRecyclerViewAdapter;
import jp.sn.alonesoft.simplenotepad.constant.MyConst;
import jp.sn.alonesoft.simplenotepad.dataclass.DialogMenuData;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;
import jp.sn.alonesoft.simplenotepad.db.MySOH;
import jp.sn.alonesoft.simplenotepad.listener.OnNoteListListener;
import jp.sn.alonesoft.simplenotepad.manager.WrapContentLinearLayoutManager;
import jp.sn.alonesoft.simplenotepad.util.MyThemeUtil;
import jp.sn.alonesoft.simplenotepad.util.MyUtil;
import jp.sn.alonesoft.simplenotepad.util.SQLUtil;
import jp.sn.alonesoft.simplenotepad.util.SharedPreferenceUtil;

/**
 * メインActivityクラス.
 */
public class MainActivity extends AppCompatActivity
		implements SearchView.OnQueryTextListener, OnNoteListListener {

	/**
	 * Application context, set in onCreate and used for preference and SQLUtil calls so that they
	 * do not hold this Activity.
	 */
	private Context context;
	// ノートを表示するリスト
	private EnhancedListView noteListView;
	// ノートを表示するリスト(RecyclerView)
	private RecyclerView noteRecyclerView;
	// ツールバー
	private Toolbar toolbar;
	/**
	 * The long-press or sort dialog now on screen, or null. Every path sets it back to null after
	 * dismiss, so it is never dismissed twice.
	 */
	private AlertDialog showDialog;
	// RecyclerViewのAdapter
	private NoteRecyclerViewAdapter adapter;
	// DB
	private SQLiteDatabase db;
	// 追加ボタン
	private CircleButton buttonAdd;
	private Animation closeAnim, openAnim;
	/**
	 * Opens db once in onCreate. The same connection serves every SQLUtil call in this Activity.
	 */
	private MySOH helper;
	// SearchView
	private SearchView searchView;
	// ArrayList
	private ArrayList<NoteData> noteDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the layout is inflated with the theme
		// chosen in the settings.
		setTheme(MyThemeUtil.getThemeResource(this));
		setContentView(R.layout.activity_main);

		// SQLite Open
		helper = new MySOH(this);
		// A fresh instance always has db null here. The check only guards against opening a second
		// connection.
		if (db == null) {
			db = helper.getWritableDatabase();
		}

		context = getApplicationContext();

		// ツールバー
		toolbar = findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		noteRecyclerView = findViewById(R.id.note_recycler_view);
		// Vertical and not reversed, so the first row of noteDataList is drawn at the top.
		noteRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		RecyclerView.ItemDecoration itemDecoration
				= new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		noteRecyclerView.addItemDecoration(itemDecoration);

		// Rows can only be swiped away to either side. Dragging is off because onMove returns
		// false and getMovementFlags sets no drag directions.
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				return makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.START | ItemTouchHelper.END);
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}

			@Override
			public boolean isItemViewSwipeEnabled() {
				return super.isItemViewSwipeEnabled();
			}

			@Override
			public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
				// Remove item
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any open menu dialog is closed first, because it may refer to the note
						// that is about to be removed.
						if (showDialog != null) {
							showDialog.dismiss();
							showDialog = null;
						}

						// The row index is read at swipe time. The note is removed from the
						// adapter first and then deleted by id in the database, so the view does
						// not wait on the database call.
						final NoteData tempData = noteDataList.get(viewHolder.getAdapterPosition());
						adapter.removeData(tempData);
						SQLUtil.deleteNote(db, tempData.getId());
					}
				});

			}
		});
		itemTouchHelper.attachToRecyclerView(noteRecyclerView);

		buttonAdd = findViewById(R.id.button_add_note);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ノートを新規作成
				addNote();
			}
		});
		// Loaded from the floating-button show and hide animation resources.
		closeAnim = AnimationUtils.loadAnimation(this, R.anim.floating_button_gone);
		openAnim = AnimationUtils.loadAnimation(this, R.anim.floating_button_visible);

		AdView mAdView = findViewById(R.id.ad_View);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Sets up the rating prompt. It appears after 7 days since install and 10 launches, and it
		// asks again 1 day after the user chooses later.
		AppRate.with(this)
				.setInstallDays(7)
				.setLaunchTimes(10)
				.setRemindInterval(1)
				.setShowLaterButton(true)
				.setDebug(false)
				.setStoreType(StoreType.GOOGLEPLAY)
				.monitor();

		// A new note is only started at launch when the rating dialog was not shown. This keeps
		// the editor from opening over that dialog.
		boolean isShow = AppRate.showRateDialogIfMeetsConditions(this);
		if (!isShow) {
			// 起動時にノートを新規作成する設定になっている場合
			if (SharedPreferenceUtil.isStartUpAddNote(this)) {
				addNote();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("MainActivity", "onStart()");

		// When the theme setting has changed, the current theme is first stored as the previous
		// one and then the Activity is rebuilt. The rebuilt instance starts with the two values
		// equal, so it does not recreate again.
		if (MyThemeUtil.isChangeTheme(context)) {
			// テーマ設定が変更された
			SharedPreferenceUtil.setPrevTheme(context, SharedPreferenceUtil.getTheme(context));
			recreate();
		}

		// adapter is null only on the first onStart of this instance. Later starts, such as coming
		// back from the editor, settings or sort screens, refill the list in place.
		if (adapter == null) {
			// NoteListからデータを抽出
			createNoteList();
		} else {
			// UPDATE時のため、またはNoteEditorから戻った時の処理
			updateNoteList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		// The SearchView is taken from the toolbar's menu item. Submit is hidden because filtering
		// already happens as the user types.
		searchView = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		// Every item returns true, unknown ones included, so no menu selection is passed on to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.menu_trash_box:
				// ゴミ箱画面へ遷移
				intent = new Intent(this, TrashBoxActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_add_note:
				addNote();
				break;
			case R.id.menu_sort:
				showSortDialog();
				break;
			case R.id.menu_preference:
				intent = new Intent(this, MyPreferenceActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes an open search before the screen goes away, so the list comes back unfiltered.
		// The search field's icon state shows whether it is open.
		if (searchView != null) {
			if (!searchView.isIconified()) {
				Log.d("aiueo", "開いてる");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toolbar.collapseActionView();
						searchView.setIconified(true);
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each instance opens its own connection, so it closes it when it goes.
		helper.close();
	}

	// ListItemのクリックリスナ
	@Override
	public void onNoteListItemClickListener(NoteData noteData) {
		// 選択したノートをそのまま開く
		editNote(noteData.getId());
	}

	// ListItemのロングクリックリスナ
	@Override
	public void onNoteListItemLongClickListener(NoteData noteData) {
		// ここにLongClickの動作
		showMenuDialog(noteData);
	}

	/**
	 * ノートリストのAdapterを作成.
	 * Fieldのadapterを新規生成し、noteRecyclerViewに登録する.
	 */
	private void createNoteList() {
		// Builds a new list and a new adapter from the database. This is used when the order or
		// the set of rows changes, such as after a sort change or a clone.
		noteDataList = null;
		noteDataList = SQLUtil.getNoteDataList(db, context);
		adapter = new NoteRecyclerViewAdapter(this, noteDataList, this);
		noteRecyclerView.setAdapter(adapter);
	}

	/**
	 * ノートリストのAdapterを更新する.
	 * Fieldにあるリストの中身をSQLから抽出したデータで入れ替える.
	 */
	private void updateNoteList() {
		// The list is emptied and refilled in place instead of being swapped for a new one, so
		// noteDataList remains the same object that was handed to the adapter in createNoteList.
		// Both adapter notify methods are then called.
		ArrayList<NoteData> tempList = SQLUtil.getNoteDataList(db, context);
		while (noteDataList.size() > 0) {
			noteDataList.remove(0);
		}
		noteDataList.addAll(tempList);

		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChangedMy();
	}

	/**
	 * ノートを新規作成する.
	 * editNote()にNoteIDの-1を渡し
	 * 新しいノートを作成する.
	 */
	private void addNote() {
		// An id of -1 is passed as the note id to show that the note is new. With it, the temp
		// note table is filled for a blank note.
		editNote(MyConst.NEW_NOTE_ID);
	}

	/**
	 * 選択したノートのテキストを編集する.
	 * @param id 選択したノートのID
	 */
	private void editNote(int id){
		Intent intent = new Intent(this, EditActivity.class);
		// The temp table is cleared before the chosen id is inserted, so that only the entry for
		// this note is in it when EditActivity starts.
		SQLUtil.deleteTempNoteTable(db);
		SQLUtil.insertTempNoteTable(db, id);
		startActivity(intent);
	}

	/**
	 * ノートリストのアイテムを長押しした時にメニューを表示するダイアログ.
	 *
	 * @param noteData 1ノートのデータ
	 */
	private void showMenuDialog(final NoteData noteData) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.dialog_menu_layout, null);
		alert.setView(listView);

		final ArrayList<DialogMenuData> dataList = new ArrayList<>();
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_menu_create_clone),
				R.drawable.menu_clone));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_menu_open_editor),
				R.drawable.menu_open));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_menu_share),
				R.drawable.menu_share));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_menu_delete_note),
				R.drawable.menu_trash_box));
		// Sort value 4 is the fifth entry of the sort dialog, the custom order. Only then is the
		// entry that opens SortActivity added.
		if (SharedPreferenceUtil.getSort(this) == SharedPreferenceUtil.SORT_VALUE_CUSTOMIZE) {
			dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_menu_sort_customize),
					R.drawable.menu_sort));
		}

		DialogMenuAdapter menuAdapter = new DialogMenuAdapter(this, dataList);
		menuAdapter.setDisplayIcon(true);
		listView.setAdapter(menuAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogMenuData data = (DialogMenuData) parent.getItemAtPosition(position);
				// The tapped entry is matched by its title against the string resources, not by
				// its position. So the optional fifth entry does not change how the first four are
				// matched.
				if (data.getMenuTitle().equals(getResources().getString(R.string.dialog_menu_create_clone))) {
					SQLUtil.createClone(db, noteData.getId());
					// A clone adds a new row, so the whole list and adapter are rebuilt from the
					// database.
					createNoteList();
				} else if (data.getMenuTitle().equals(getResources().getString(R.string.dialog_menu_open_editor))) {
					editNote(noteData.getId());
				} else if (data.getMenuTitle().equals(getResources().getString(R.string.dialog_menu_share))) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, noteData.getTextBody());
					startActivity(sendIntent);
				} else if (data.getMenuTitle().equals(getResources().getString(R.string.dialog_menu_delete_note))) {
					// Finds the list index whose id matches the pressed note, then removes that
					// row from the list and deletes the note by id in the database.
					int deletePosition = 0;
					for (int i=0; i<noteDataList.size(); i++) {
						if (noteDataList.get(i).getId() == noteData.getId()) {
							deletePosition = i;
							break;
						}
					}
					noteDataList.remove(deletePosition);
					adapter.notifyDataSetChanged();
					SQLUtil.deleteNote(db, noteData.getId());
				} else if (data.getMenuTitle().equals(getResources().getString(R.string.dialog_menu_sort_customize))) {
					Intent intentSort = new Intent(context, SortActivity.class);
					startActivity(intentSort);
				}

				// The menu dialog is closed after any entry is handled.
				if (showDialog != null) {
					showDialog.dismiss();
					showDialog = null;
				}
			}
		});

		// The Close button has no listener, so pressing it only dismisses the dialog.
		alert.setPositiveButton(getResources().getString(R.string.dialog_button_close), null);
		showDialog = alert.show();
	}

	private void showSortDialog() {
		if (getSupportActionBar() != null) {
			// An expanded search is collapsed before the sort dialog opens.
			if (!searchView.isIconified()) {
				Log.d("aiueo", "開いてる");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getSupportActionBar().collapseActionView();
					}
				});
			}
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ListView listView = (ListView) LayoutInflater.from(this).inflate(R.layout.dialog_menu_layout, null);
		alert.setView(listView);

		final ArrayList<DialogMenuData> dataList = new ArrayList<>();
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_sort_menu_create_asc)));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_sort_menu_create_desc)));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_sort_menu_update_asc)));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_sort_menu_update_desc)));
		dataList.add(new DialogMenuData(getResources().getString(R.string.dialog_sort_menu_customize)));

		// The stored sort value is an index from 0 to 4 into dataList. It is passed to the adapter
		// so that the current choice can be marked.
		int sortPosition = SharedPreferenceUtil.getSort(context);

		DialogMenuAdapter menuAdapter = new DialogMenuAdapter(this, dataList, sortPosition);
		listView.setAdapter(menuAdapter);

		alert.setPositiveButton(getResources().getString(R.string.dialog_button_close), null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showDialog != null) {
					showDialog.dismiss();
					showDialog = null;
				}

				// The tapped position is stored as the sort value as it is. For example, tapping
				// the fourth entry, update descending, stores 3. Tapping custom stores 4 and also
				// shows the info toast.
				SharedPreferenceUtil.setSort(context, position);
				switch (SharedPreferenceUtil.getSort(context)) {
					case SharedPreferenceUtil.SORT_VALUE_CUSTOMIZE:
						// カスタムを選択
						MyUtil.showMessageToastLong(context, getResources().getString(R.string.message_sort_info));
						break;
					default:
						break;
				}
				// The list is rebuilt so that it shows the new order at once.
				createNoteList();
			}
		});

		showDialog = alert.show();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to the SearchView, since filtering is done in
		// onQueryTextChange.
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		// The query is lowercased and passed to the adapter's Filter. The cast means the
		// RecyclerView's adapter must implement Filterable, or a ClassCastException is thrown.
		// Returning true marks the change as handled.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (noteRecyclerView != null && adapter != null) {
					if (noteRecyclerView.getAdapter() != null) {
						Filter filter =((Filterable) noteRecyclerView.getAdapter()).getFilter();
						filter.filter(newText.toLowerCase());
					}
				}
			}
		});

		return true;
	}
}
