/*
 * Groups small UI helpers (toasts, a one-button message dialog, hiding the soft keyboard,
 * version-dependent color lookup) with the backup file format. exportBackupFile writes a version
 * line, a FIELD_SPLIT_STRING line, one line per note, then a closing FIELD_SPLIT_STRING, each
 * encrypted on its own by EncryptUtil. importBackupFile reads the same layout back and passes the
 * notes to SQLUtil.insertBackupData, which replaces the whole note table. The two methods must
 * change together, because the importer splits each note line on COLUMN_SPLIT_STRING and expects
 * the writer's five columns in order.
 */
package jp.sn.alonesoft.simplenotepad.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.constant.MyConst;
import jp.sn.alonesoft.simplenotepad.dataclass.BackupNoteData;

/**
 * 共通ロジック
 */

public class MyUtil {

    /**
     * トーストを表示する
     * @param message 表示するメッセージ
     */
    public static void showMessageToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    public static void showMessageToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessageDialog(Context context, String message) {
        // A null title means setTitle is never called, so the dialog shows only the message.
        showMessageDialog(context, message, null);
    }

    /**
     * ダイアログを表示する
     * @param message 表示するメッセージ
     */
    public static void showMessageDialog(Context context, String message, String title) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (title != null) {
            alert.setTitle(title);
        }
        alert.setMessage(message);
        // The close button has a null listener, so pressing it only dismisses the dialog.
        alert.setPositiveButton(context.getResources().getString(R.string.dialog_button_close), null);
        alert.show();
    }

    /**
     * バックアップファイルを用意する
     */
    public static boolean exportBackupFile(Context context, SQLiteDatabase db, OutputStream out) {

        boolean ret = true;
        // Closing bos at the end also flushes and closes the caller's out stream, so the caller
        // must not write to out afterwards.
        BufferedOutputStream bos = new BufferedOutputStream(out);
        // The version is written as the first line; the importer checks that it parses as an int
        // but ignores its value.
        int version = 1;

        //1行目にバージョン番号
        try {
            // The importer decrypts one readLine result at a time, so every encrypted piece must
            // sit on a single line followed by "\n".
            bos.write(EncryptUtil.encryptDatabase(String.valueOf(version)).getBytes());
            bos.write("\n".getBytes());
            //バージョン番号の区切り位置
            bos.write(EncryptUtil.encryptDatabase(MyConst.FIELD_SPLIT_STRING).getBytes());
            bos.write("\n".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }

        if (!ret) {
            return(false);
        }

        //次にノートデータ
        Cursor noteDataCursor = null;
        try {
            // Rows are read in _id order. sort_number is included here, unlike in the list
            // queries, so a restore keeps the custom order.
            noteDataCursor = db.query(
                    "note_table"
                    , new String[] {
                            "_id"
                            , "text_body"
                            , "update_date"
                            , "create_date"
                            , "sort_number"
                    }
                    , null
                    , null
                    , null
                    , null
                    , "_id asc "
            );
            while (noteDataCursor.moveToNext()) {
                // A note with id 3 and body "abc" becomes "3", separator, "abc", separator, update
                // date, separator, create date, separator, sort number, all on one line.
                StringBuffer sb = new StringBuffer();
                BackupNoteData data = new BackupNoteData();
                data.setId(noteDataCursor.getInt(noteDataCursor.getColumnIndex("_id")));
                data.setTextBody(noteDataCursor.getString(noteDataCursor.getColumnIndex("text_body")));
                data.setUpdateDate(noteDataCursor.getString(noteDataCursor.getColumnIndex("update_date")));
                data.setCreateDate(noteDataCursor.getString(noteDataCursor.getColumnIndex("create_date")));
                data.setSortNumber(noteDataCursor.getInt(noteDataCursor.getColumnIndex("sort_number")));
                sb.append(data.getId());
                sb.append(MyConst.COLUMN_SPLIT_STRING);
                sb.append(data.getTextBody());
                sb.append(MyConst.COLUMN_SPLIT_STRING);
                sb.append(data.getUpdateDate());
                sb.append(MyConst.COLUMN_SPLIT_STRING);
                sb.append(data.getCreateDate());
                sb.append(MyConst.COLUMN_SPLIT_STRING);
                sb.append(data.getSortNumber());
                bos.write(EncryptUtil.encryptDatabase(sb.toString()).getBytes());
                bos.write("\n".getBytes());
            }
            // The closing separator is what stops the importer's note loop; no newline follows it,
            // but readLine still returns it as the last line.
            bos.write(EncryptUtil.encryptDatabase(MyConst.FIELD_SPLIT_STRING).getBytes());
            bos.close();
        } catch (Exception e) {
            // A partly written file is reported as a failure.
            e.printStackTrace();
            ret = false;
        } finally {
            if (noteDataCursor != null) {
                noteDataCursor.close();
            }
        }


        return(ret);
    }

    /**
     * One reader serves both passes. The header loop consumes lines up to and including the first
     * separator, so the second loop starts at the first note line. Any exception returns false.
     */
    public static boolean importBackupFile(Context context, SQLiteDatabase db, InputStream inputStream) {

        InputStreamReader isReader = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(isReader);
        boolean ret = true;
        try {
            String txt;
            // Header pass: reads up to the first separator line; the version number is parsed but
            // its value is not used. A line that does not decrypt or parse fails the import.
            while ((txt = reader.readLine()) != null) {
                String decStr = EncryptUtil.decryptDatabase(txt.getBytes());
                if (MyConst.FIELD_SPLIT_STRING.equals(decStr)) {
                    break;
                }
                //version
                Integer.parseInt(decStr);
            }
            // A file that ends before the separator holds no backup.
            ret = (txt != null);
        } catch (Exception e) {
            ret = false;
        }

        // A file that is not a backup leaves the notes as they are.
        if (!ret) {
            return(false);
        }
        try {
            ArrayList<BackupNoteData> dataList = new ArrayList<>();
            String txt;
            // All notes are collected in memory first, so a bad line (too few columns, non-numeric
            // id) throws before insertBackupData runs and the existing notes stay.
            while ((txt = reader.readLine()) != null) {
                String decStr = EncryptUtil.decryptDatabase(txt.getBytes());
                if (MyConst.FIELD_SPLIT_STRING.equals(decStr)) {
                    break;
                }
                BackupNoteData data = new BackupNoteData();
                // String.split treats COLUMN_SPLIT_STRING as a regular expression, and a limit of
                // 0 drops trailing empty strings. A line with fewer than five resulting parts
                // throws and fails the import.
                String[] column = decStr.split(MyConst.COLUMN_SPLIT_STRING, 0);
                data.setId(Integer.parseInt(column[0]));
                data.setTextBody(column[1]);
                data.setUpdateDate(column[2]);
                data.setCreateDate(column[3]);
                data.setSortNumber(Integer.parseInt(column[4]));
                dataList.add(data);
            }
            // This is also reached when the file ends without the closing separator; the notes
            // read so far are inserted. An empty note section still clears note_table.
            SQLUtil.insertBackupData(db, dataList);
        } catch (Exception e) {
            ret = false;
        }


        return(ret);
    }

    /**
     * ソフトキーボードを閉じる
     * @param view キーボードを閉じるフォーカスとなっているビュー
     */
    public static void closeSoftKeyboard(Context context, View view) {
        // A null view does nothing.
        if (view != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }
    }

    public static int getColorFromResources(Context context, int resourceId) {

        int ret = 0;
        // Context.getColor exists only from API 23 (M), so older devices use
        // Resources.getColor(int).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = context.getColor(resourceId);
        } else {
            ret = context.getResources().getColor(resourceId);
        }
        return(ret);
    }


}
