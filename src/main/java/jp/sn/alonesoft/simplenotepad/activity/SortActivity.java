/*
 * Lets the user put the notes in a custom order: the notes are listed in their current order in
 * a DragSortListView, a dragged row is moved in the list, and leaving the screen (back key or up
 * arrow) writes the order as sort_number, which the custom sort of the main list uses.
 */
package jp.sn.alonesoft.simplenotepad.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.adapter.DragListAdapter;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;
import jp.sn.alonesoft.simplenotepad.db.MySOH;
import jp.sn.alonesoft.simplenotepad.util.MyThemeUtil;
import jp.sn.alonesoft.simplenotepad.util.SQLUtil;

/**
 * ノートの並び順をカスタマイズする画面.
 */
public class SortActivity extends AppCompatActivity {

	private SQLiteDatabase db;
	// 並べ替えるノートのリスト(adapterと共有)
	private ArrayList<NoteData> noteDataList;
	private DragListAdapter adapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(MyThemeUtil.getThemeResource(this));
		setContentView(R.layout.activity_sort);

		db = new MySOH(this).getWritableDatabase();

		Toolbar toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle(R.string.activity_title_sort);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		noteDataList = SQLUtil.getNoteDataList(db, this);
		adapter = new DragListAdapter(this, noteDataList);
		DragSortListView listView = findViewById(R.id.list_sort);
		listView.setAdapter(adapter);
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// The adapter works on noteDataList itself, so the list keeps the new order.
				NoteData item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both ways of leaving, the back key and the up arrow, finish the screen.
		if (isFinishing()) {
			SQLUtil.updateSortNumber(db, noteDataList);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The order is written in onPause, so the connection can close with the screen.
		db.close();
	}
}
