/*
 * Defines the SQLite schema for notes and opens the database through SQLiteOpenHelper. On first
 * open, onCreate builds three tables: the main note table, a temporary note table with the same
 * columns, and a trash table that stores a deletion date instead of a sort number. Dates are kept
 * in text columns, so any ordering on them depends on the string format that callers write.
 */
package jp.sn.alonesoft.simplenotepad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリで使用するSQLiteOpenHelperクラス
 */
public class MySOH extends SQLiteOpenHelper {

    //database settings
    public static final String DB_NAME = "snalonesoftsimlenote.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file to decide
     * whether onCreate or onUpgrade runs.
     */
    public static final int DB_VERSION = 1;

    //table name
    public static final String TABLE_NOTE = "note_table";
    public static final String TABLE_TEMP_NOTE = "temp_note_table";
    public static final String TABLE_TRASH = "trash_table";

    //columns name
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TEXT_BODY = "text_body";
    public static final String COLUMN_UPDATE = "update_date";
    public static final String COLUMN_CREATE = "create_date";
    public static final String COLUMN_DELETE = "delete_date";
    public static final String COLUMN_SORT = "sort_number";

    //initial value for sort number
    public static final int INIT_VALUE_SORT_NUMBER = 1000000;

    //create table sql string
    private static final String CREATE_NOTE_TABLE =
            "create table " + TABLE_NOTE + "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_TEXT_BODY + " text," +
                    COLUMN_UPDATE + " text," +
                    COLUMN_CREATE + " text," +
                    COLUMN_SORT + " integer default " + INIT_VALUE_SORT_NUMBER + ")";

    /**
     * Same columns and defaults as the note table, so rows can move between the two tables with
     * identical column sets.
     */
    private static final String CREATE_TEMP_NOTE_TABLE =
            "create table " + TABLE_TEMP_NOTE + "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_TEXT_BODY + " text," +
                    COLUMN_UPDATE + " text," +
                    COLUMN_CREATE + " text," +
                    COLUMN_SORT + " integer default " + INIT_VALUE_SORT_NUMBER + ")";

    /**
     * Has no sort_number column, so a row copied here from the note table must leave that column
     * out.
     */
    private static final String CREATE_TRASH_TABLE =
            "create table " + TABLE_TRASH + "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_TEXT_BODY + " text," +
                    COLUMN_UPDATE + " text," +
                    COLUMN_CREATE + " text," +
                    COLUMN_DELETE + " text)";


    public MySOH(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_NOTE_TABLE);
        sqLiteDatabase.execSQL(CREATE_TEMP_NOTE_TABLE);
        sqLiteDatabase.execSQL(CREATE_TRASH_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
