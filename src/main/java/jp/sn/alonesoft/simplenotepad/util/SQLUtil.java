/*
 * Wraps SQLite access for notes across three tables: note_table holds live notes, trash_table
 * holds deleted notes with a delete_date, and temp_note_table holds the note being edited. Editing
 * runs as a cycle. insertTempNoteTable records the note's id (or NEW_NOTE_ID) and its body,
 * saveTempNote and getTempTextBody keep the draft there, saveNote writes it back to note_table by
 * that id, and deleteTempNoteTable or deleteNoteForEditActivity clears the temp table. Moving a
 * note between note_table and trash_table copies its body and dates, inserts them without _id, and
 * deletes the source row inside one transaction. insertBackupData replaces every note with
 * restored rows that keep their saved ids.
 */
package jp.sn.alonesoft.simplenotepad.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import jp.sn.alonesoft.simplenotepad.constant.MyConst;
import jp.sn.alonesoft.simplenotepad.dataclass.BackupNoteData;
import jp.sn.alonesoft.simplenotepad.dataclass.NoteData;

/**
 * 共通ユーティリティ
 */

public class SQLUtil {


    /**
     * The sort preference picks the ORDER BY clause, and each clause ends with "_id asc" so notes
     * with equal dates or sort numbers keep a stable order. An unknown preference value falls back
     * to creation date ascending, the same as SORT_VALUE_CREATE_ASC. The date columns hold
     * fixed-width "yyyy-MM-dd HH:mm:ss" text, so ordering by them follows time. sort_number is
     * used only for ordering and is not read into NoteData. The start and end times are used only
     * for the log line below.
     */
    public static ArrayList<NoteData> getNoteDataList(SQLiteDatabase db, Context context) {

        long start = System.currentTimeMillis();

        ArrayList<NoteData> ret = new ArrayList<>();
        String orderStr;
        switch (SharedPreferenceUtil.getSort(context)) {
            case SharedPreferenceUtil.SORT_VALUE_CREATE_ASC:
                orderStr = "create_date asc, _id asc ";
                break;
            case SharedPreferenceUtil.SORT_VALUE_CREATE_DESC:
                orderStr = "create_date desc, _id asc ";
                break;
            case SharedPreferenceUtil.SORT_VALUE_UPDATE_ASC:
                orderStr = "update_date asc, _id asc ";
                break;
            case SharedPreferenceUtil.SORT_VALUE_UPDATE_DESC:
                orderStr = "update_date desc, _id asc ";
                break;
            case SharedPreferenceUtil.SORT_VALUE_CUSTOMIZE:
                orderStr = "sort_number asc, _id asc ";
                break;
            default:
                orderStr = "create_date asc, _id asc ";

        }

        Cursor cursor = db.query(
                  "note_table"
                , new String[] {
                        "_id"
                        , "text_body"
                        , "update_date"
                        , "create_date"
                }
                , null
                , null
                , null
                , null
                , orderStr
        );
        Log.d("aaa", "ノート件数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            NoteData data = new NoteData();
            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            data.setTextBody(cursor.getString(cursor.getColumnIndex("text_body")));
            data.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
            data.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
            ret.add(data);
        }
        cursor.close();

        long end = System.currentTimeMillis();

        Log.d("aiueo", "経過時間：" + (end - start));

        return(ret);
    }

    /**
     * Lists trash with the most recently deleted first, ordered by delete_date only, with no _id
     * tie-break. delete_date itself is not loaded into NoteData.
     */
    public static ArrayList<NoteData> getTrashDataList(SQLiteDatabase db) {

        ArrayList<NoteData> ret = new ArrayList<>();
        Cursor cursor = db.query(
                  "trash_table"
                , new String[] {
                        "_id"
                        , "text_body"
                        , "update_date"
                        , "create_date"
                }
                , null
                , null
                , null
                , null
                , "delete_date desc"
        );
        Log.d("aaa", "ノート件数：" + cursor.getCount());
        while (cursor.moveToNext()) {
            NoteData data = new NoteData();
            data.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            data.setTextBody(cursor.getString(cursor.getColumnIndex("text_body")));
            data.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
            data.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
            ret.add(data);
        }
        cursor.close();
        return(ret);
    }

    /**
     * ノート画面から帰ってきた際に一時テーブルからデータ削除
     */
    public synchronized static void deleteNoteForEditActivity(SQLiteDatabase db) {
        // Only the first temp row is read. A real id moves that note to the trash through
        // deleteNote. NEW_NOTE_ID has no note_table row, so only the temp rows are cleared. An
        // empty temp table leaves everything unchanged.
        Cursor cursor = db.query(
                "temp_note_table"
                , new String[] {
                        "_id"
                }
                , null
                , null
                , null
                , null
                , null
        );
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            if (id != MyConst.NEW_NOTE_ID) {
                SQLUtil.deleteNote(db, id);
            }
            db.delete("temp_note_table", null, null);
        }
        cursor.close();
    }


    /**
     * ノートから指定idのノートを削除
     */
    public synchronized static void deleteNote(SQLiteDatabase db, int id) {
        // The note is copied to trash_table with delete_date set to now, then removed from
        // note_table. sort_number is not carried over, so a note restored later loses its custom
        // position. An id with no row does nothing.
        Cursor cursor = db.query(
                  "note_table"
                , new String[] {
                        "_id"
                        , "text_body"
                        , "update_date"
                        , "create_date"
                }
                , "_id = ? "
                , new String[]{String.valueOf(id)}
                , null
                , null
                ,  null
        );
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            NoteData dt = new NoteData();
            dt.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            dt.setTextBody(cursor.getString(cursor.getColumnIndex("text_body")));
            dt.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
            dt.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));
            ContentValues value = new ContentValues();
            value.put("text_body", dt.getTextBody());
            value.put("update_date", dt.getUpdateDate());
            value.put("create_date", dt.getCreateDate());
            value.put("delete_date", MyDateUtil.getTodayStringForDataBase());
            // Insert and delete share one transaction. If either throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back both, so the note neither vanishes nor
            // appears twice.
            db.beginTransaction();
            try {
                db.insertOrThrow("trash_table", null, value);
                db.delete("note_table", "_id = ? ", new String[] {String.valueOf(id)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }

        }
        cursor.close();
    }

    public static void deleteAllTrash(SQLiteDatabase db) {
        // Permanently removes every trashed note; deleteTrash below removes one by id.
        db.delete("trash_table", null, null);
    }

    public static void deleteTrash(SQLiteDatabase db, int id) {
        db.delete(
                  "trash_table"
                , "_id = ? "
                , new String[]{String.valueOf(id)}
        );
    }

    /**
     * ゴミ箱データをノートに戻す
     */
    public static void returnTrash(SQLiteDatabase db, NoteData noteData) {

        // Only noteData's id is used; the body and dates come from the trash row itself. The
        // restored note is inserted without _id and keeps its original update and create dates,
        // while delete_date is dropped.
        Cursor cursor = db.query(
                "trash_table"
                , new String[] {
                        "_id"
                        , "text_body"
                        , "update_date"
                        , "create_date"
                }
                , "_id = ? "
                , new String[]{String.valueOf(noteData.getId())}
                , null
                , null
                , null
        );
        cursor.moveToNext();

        NoteData dt = new NoteData();
        dt.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        dt.setTextBody(cursor.getString(cursor.getColumnIndex("text_body")));
        dt.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
        dt.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));

        ContentValues value = new ContentValues();
        value.put("text_body", dt.getTextBody());
        value.put("update_date", dt.getUpdateDate());
        value.put("create_date", dt.getCreateDate());

        // As in deleteNote, the insert into note_table and the delete from trash_table commit
        // together or not at all.
        db.beginTransaction();
        try {
            db.insertOrThrow("note_table", null, value);
            db.delete("trash_table", "_id = ? ", new String[] {String.valueOf(noteData.getId())});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }

        cursor.close();
    }

    /**
     * The copy keeps the original's body and both dates, so under any date ordering it sorts
     * beside the original, separated only by the _id tie-break. sort_number is not copied.
     * db.insert returns -1 on failure instead of throwing.
     */
    public static void createClone(SQLiteDatabase db, int id) {

        //クローンデータ作成

        Cursor cursor = db.query(
                           "note_table"
                , new String[] {
                          "_id"
                        , "text_body"
                        , "update_date"
                        , "create_date"
                }
                , "_id = ? "
                , new String[]{String.valueOf(id)}
                , null
                , null
                , null
        );
        NoteData note = new NoteData();
        cursor.moveToNext();
        note.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        note.setTextBody(cursor.getString(cursor.getColumnIndex("text_body")));
        note.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
        note.setCreateDate(cursor.getString(cursor.getColumnIndex("create_date")));

        ContentValues value = new ContentValues();
        value.put("text_body", note.getTextBody());
        value.put("update_date", note.getUpdateDate());
        value.put("create_date", note.getCreateDate());
        db.insert("note_table", null, value);

        cursor.close();

    }

    /**
     * 一時ノートテーブルのデータを削除
     */
    public static void deleteTempNoteTable(SQLiteDatabase db) {
        db.delete("temp_note_table", null, null);
    }

    /**
     * 一時ノートテーブルにノートの該当データを挿入
     */
    public static void insertTempNoteTable(SQLiteDatabase db, int id) {

        // The temp row keeps the note's real id so saveNote knows which row to update; a new note
        // stores NEW_NOTE_ID with an empty body. If the id has no note_table row, the id is still
        // stored with an empty body. Nothing here clears older rows, and getTempTextBody reads the
        // last row while saveNote reads the first, so the table is expected to hold one row. The
        // dates set here are not read by saveNote.
        ContentValues value = new ContentValues();
        String textBody = "";
        if (id != MyConst.NEW_NOTE_ID) {
            //新規ではないのでtextBodyを取得しておく
            Cursor cursor = db.query("note_table"
                    , new String[] {"text_body"}
                    , "_id = ? "
                    , new String[] {String.valueOf(id)}
                    , null
                    , null
                    , null);
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                textBody = cursor.getString(cursor.getColumnIndex("text_body"));
            }
            value.put("_id", id);
            cursor.close();
        } else {
            value.put("_id", MyConst.NEW_NOTE_ID);
        }
        value.put("text_body", textBody);
        value.put("update_date", MyDateUtil.getTodayStringForDataBase());
        value.put("create_date", MyDateUtil.getTodayStringForDataBase());
        db.insert("temp_note_table", null, value);

    }

    public static String getTempTextBody(SQLiteDatabase db) {
        String ret = "";
        Cursor cursor = db.query("temp_note_table",
                new String[] {"text_body"},
                null,
                null,
                null,
                null,
                null);
        // The loop leaves ret at the last row's body; an empty table returns "".
        while (cursor.moveToNext()) {
            ret = cursor.getString(cursor.getColumnIndex("text_body"));
        }
        cursor.close();
        return (ret);
    }

    /**
     * 一時ノートテーブルの更新処理
     */
    public static void saveTempNote(SQLiteDatabase db, String textBody) {

        ContentValues tempValue = new ContentValues();
        tempValue.put("text_body", textBody);
        // There is no where clause, so every temp row is updated; if the table is empty, the draft
        // is not stored anywhere.
        db.update("temp_note_table", tempValue, null, null);
    }

    /**
     * ノートに保存する更新・挿入処理
     */
    public static void saveNote(SQLiteDatabase db, String textBody) {

        // NEW_NOTE_ID is the default, so an empty temp table takes the new-note branch.
        int id = MyConst.NEW_NOTE_ID;
        //一時テーブルからIDを取得
        Cursor  cursor = db.query(
                "temp_note_table"
                , new String[] {"_id"}
                , null
                , null
                , null
                , null
                , null);
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        }

        if (id != MyConst.NEW_NOTE_ID) {
            //新規保存ではない場合一時テーブルのデータとIDでノートDBを検索し、同じであれば更新無し、違えば更新
            String savedTextBody = "";
            Cursor noteCursor = db.query(
                     "note_table"
                    , new String[]{"_id", "text_body"}
                    , "_id = ?"
                    , new String[]{String.valueOf(id)}
                    , null
                    , null
                    , null
            );
            if (noteCursor.getCount() > 0) {
                noteCursor.moveToNext();
                savedTextBody = noteCursor.getString(noteCursor.getColumnIndex("text_body"));
            }
            // An existing note is written only when its text changed, and only then is update_date
            // stamped. For example, saved "abc" with draft "abc" writes nothing and keeps its
            // place in update-date order, while draft "abcd" updates both columns. If the note row
            // is gone, savedTextBody stays "" and any non-empty draft runs an update that matches
            // no row.
            if (savedTextBody != null && !savedTextBody.equals(textBody)) {
                ContentValues noteValue = new ContentValues();
                String updateDate = MyDateUtil.getTodayStringForDataBase();
                noteValue.put("text_body", textBody);
                noteValue.put("update_date", updateDate);
                db.update(
                        "note_table"
                        , noteValue
                        , "_id = ?"
                        , new String[] {String.valueOf(id)}
                );
            }
            noteCursor.close();
        } else {
            //新規保存の場合、空文字以外か対応かチェックして保存
            if (textBody != null && !"".equals(textBody)) {
                ContentValues noteValue = new ContentValues();
                String updateDate = MyDateUtil.getTodayStringForDataBase();
                noteValue.put("text_body", textBody);
                noteValue.put("update_date", updateDate);
                noteValue.put("create_date", updateDate);
                db.insert(
                        "note_table"
                        , null
                        , noteValue
                );
            }
        }
        cursor.close();
    }

    public static void updateSortNumber(SQLiteDatabase db, ArrayList<NoteData> noteDataList) {
        db.beginTransaction();
        try {
            // Writes each note's list position as its sort_number. For example, a list [id 7, id
            // 2] gives 7 the value 0 and 2 the value 1, which SORT_VALUE_CUSTOMIZE ordering then
            // follows. Notes missing from the list keep their old numbers. All updates share one
            // transaction, so if any throws, none are kept.
            for (int i = 0; i < noteDataList.size(); i++) {
                ContentValues value = new ContentValues();
                value.put("sort_number", i);
                db.update(
                          "note_table"
                        , value
                        , "_id = ? "
                        , new String[]{String.valueOf(noteDataList.get(i).getId())}
                );
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    public static void insertBackupData(SQLiteDatabase db, ArrayList<BackupNoteData> backupNoteDataList) {

        db.beginTransaction();

        try {
            //まずノートデータの削除
            db.delete("note_table", null, null);

            for (int i = 0; i < backupNoteDataList.size(); i++) {
                ContentValues value = new ContentValues();
                value.put("_id", backupNoteDataList.get(i).getId());
                value.put("text_body", backupNoteDataList.get(i).getTextBody());
                value.put("update_date", backupNoteDataList.get(i).getUpdateDate());
                value.put("create_date", backupNoteDataList.get(i).getCreateDate());
                value.put("sort_number", backupNoteDataList.get(i).getSortNumber());
                db.insertOrThrow("note_table", null, value);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

}
