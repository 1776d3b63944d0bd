/*
 * Edits one note whose text is loaded from a temporary slot through SQLUtil and written back there
 * on every onStop, so the text survives leaving the screen. The back key and the up arrow first
 * close the scroll overlay if one is showing; otherwise they save the note with SQLUtil.saveNote
 * and finish. The menu can delete, share or close without saving. The optional overlay places a
 * vertical seek bar in scrollArea, and its progress sets the ScrollView's vertical offset
 * directly.
 */
package jp.sn.alonesoft.simplenotepad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.db.MySOH;
import jp.sn.alonesoft.simplenotepad.myview.LinedEditText;
import jp.sn.alonesoft.simplenotepad.myview.VerticalSeekBar;
import jp.sn.alonesoft.simplenotepad.util.MyThemeUtil;
import jp.sn.alonesoft.simplenotepad.util.MyUtil;
import jp.sn.alonesoft.simplenotepad.util.SQLUtil;
import jp.sn.alonesoft.simplenotepad.util.SharedPreferenceUtil;

public class EditActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_MIC = 1234;

    private SQLiteDatabase db;
    // テキスト
    private LinedEditText editText;
    // DBヘルパー
    private MySOH helper;
    // ツールバー
    private Toolbar toolbar;

    // 保存するかどうか
    private boolean isSave = true;

    /**
     * Holds the scroll overlay. A child count above zero means the seek bar is showing, and the
     * back handling tests exactly that.
     */
    private FrameLayout scrollArea;
    private ScrollView scrollView;

    private RelativeLayout textBodyArea;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, so the layout is inflated with the chosen theme.
        setTheme(MyThemeUtil.getThemeResource(this));
        setContentView(R.layout.activity_edit);

        // DB取得
        helper = new MySOH(this);
        // DB取得
        if(db == null) {
            db = helper.getWritableDatabase();
        }

        textBodyArea = findViewById(R.id.text_body_area);
        scrollArea = findViewById(R.id.scroll_area);

        // Built in code rather than from the layout, then added to textBodyArea after its text and
        // cursor are set.
        editText = new LinedEditText(this);
        scrollView = findViewById(R.id.scrollView_text_body);
        // EditTextの設定
        editText.setTextSize(SharedPreferenceUtil.getFontSize(this));
        String textBody = SQLUtil.getTempTextBody(db);
        editText.setText(textBody);
        // Unless the preference keeps the caret at the start, it goes to the end of the text: a
        // 12-character note gets setSelection(12).
        if(!SharedPreferenceUtil.isCursorFirst(this)) {
            editText.setSelection(editText.length());
        }

        textBodyArea.addView(editText);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The soft keyboard stays hidden on entry unless the auto-open preference is on.
        if(!SharedPreferenceUtil.isKeyboardAutoOpen(this)) {
            // ソフトキーボード閉じる
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("EditActivity", "onStop()");

        // Also runs after finish(), including close-without-saving and delete, so the temporary
        // slot always gets the current text; only saveNote is skipped on those paths.
        String textBody = editText.getText().toString();
        SQLUtil.saveTempNote(db, textBody);

        // スクロールバーが出ている場合は消す
        removeScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has stored the text, so the connection can close with the screen.
        helper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_scroll);
        item.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.d("onOptionsItemSelected", "戻る");
                // スクロールバーが出ている場合は消す
                if(scrollArea != null && scrollArea.getChildCount() > 0) {
                    removeScroll();
                } else {
                    saveNote();
                    finish();
                }
                break;
            case R.id.menu_scroll:
                Log.d("aaa", "メニュースクロール scrollArea.getChildCount() : " + scrollArea.getChildCount());
                // スクロールバーが出ている場合は消す
                if(scrollArea != null && scrollArea.getChildCount() > 0) {
                    removeScroll();
                } else {
                    addScroll();
                }
                break;
            case R.id.menu_trash_box:
                // 削除確認ダイアログ
                showDeleteConfDialog();
                break;
            case R.id.menu_share:
                // 共有
                shareIntent();
                break;
            case R.id.menu_not_save_close:
                // 保存せずに閉じる
                finish();
        }

        return true;
    }

    /**
     * ノート保存処理
     */
    private void saveNote() {
        // isSave is never changed in this class, so this branch always saves.
        if(isSave) {
            Log.d("Edit", "ノート保存");
            // テキスト取得
            String textBody = editText.getText().toString();
            // 保存
            SQLUtil.saveNote(db, textBody);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the back key is consumed (true); other keys return false and keep their default
        // handling.
        boolean result = false;
        // 戻るキー
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("Edit", "onkeyUp");
            result = true;
            if(scrollArea != null && scrollArea.getChildCount() > 0) {
                // スクロールバーが出ている場合は消す
                removeScroll();
            } else {
                saveNote();
                finish();
            }
        }
        return result;
    }

    // 共有処理
    private void shareIntent() {
        // 共有処理
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // テキストを格納
        sendIntent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString());
        // Sends the current text as plain text to whichever app the system resolves, without a
        // chooser built here.
        startActivity(sendIntent);

    }

    // 削除確認ダイアログ
    private void showDeleteConfDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getResources().getString(R.string.message_note_delete));
        alert.setPositiveButton(getResources().getString(R.string.dialog_button_note_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes and then finishes. onStop still runs afterwards and stores the editor's
                // text in the temporary slot.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteNote();
                        finish();
                    }
                });
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), null);
        alert.show();
    }

    // 削除処理
    private void deleteNote() {
        // 削除処理
        SQLUtil.deleteNoteForEditActivity(db);
    }

    // スクロールを追加
    private void addScroll() {

        // キーボードを閉じる
        MyUtil.closeSoftKeyboard(EditActivity.this, getCurrentFocus());

        // すでに出ている場合は消す
        if (scrollArea.getChildCount() > 0) {
            // When called on the UI thread, as from the menu, runOnUiThread runs this removal at
            // once, before the new bar is added below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollArea.removeAllViews();
                }
            });
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the layout params come from scrollArea.addView.
        LinearLayout linear = (LinearLayout)inflater.inflate(R.layout.view_scroll, null);

        // Tapping the overlay outside the seek bar dismisses it.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scrollArea.getChildCount() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeScroll();
                        }
                    });
                }
            }
        });

        VerticalSeekBar seekBar = linear.findViewById(R.id.scroll_bar);

        // The range runs from zero to the largest scroll offset, which is content height minus
        // viewport height; 3000 px of text in a 1200 px view gives 0 to 1800. Setting the progress
        // to scrollY starts the thumb at the current position.
        seekBar.setMax(editText.getMeasuredHeight() - scrollView.getMeasuredHeight());
        seekBar.setProgress(scrollView.getScrollY());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress is used directly as the pixel Y offset, so the bar's max
                        // and the scroll range must stay in step.
                        scrollView.scrollTo(0, progress);
                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Log.d("aaa", "scrollView.getMaxScrollAmount() : " + scrollView.getHeight());
        Log.d("aaa", "textbody height : " + editText.getMeasuredHeight());

        // スクロール追加
        scrollArea.addView(linear);
    }

    /**
     * Does nothing when no overlay is showing, so onStop and the back handlers can call it without
     * a check.
     */
    private void removeScroll() {
        if(scrollArea != null && scrollArea.getChildCount() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scrollArea.removeAllViews();
                }
            });
        }
    }

}
