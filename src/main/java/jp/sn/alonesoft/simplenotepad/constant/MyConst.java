/*
 * Holds the app-wide constants: store link strings, the backup file name, four marker strings for
 * splitting serialized note data, empty-string and newline values, the placeholder id for a note
 * not yet saved, a bundle key, and five font-size steps.
 */
package jp.sn.alonesoft.simplenotepad.constant;

/**
 * アプリで使用する定数を定義したクラス
 */
public class MyConst {

    //Application info
    public static final String DEVELOPER_PAGE = "http://play.google.com/store/apps/dev?id=0000000000000000000";
    public static final String APP_URL = "market://details?id=jp.sn.alonesoft.simplenotepad";

    //Backup file name
    public static final String BACKUP_FILE_NAME = "simplenotepad.backup";

    //notepad user data split char
    public static final String COLUMN_SPLIT_STRING = "#jpsnalonesoftcolumnsplit#";
    /**
     * The four split markers are long tokens rather than single characters, so ordinary note text
     * is unlikely to contain them.
     */
    public static final String FIELD_SPLIT_STRING = "#jpsnalonesoftfieldsplit#";
    public static final String RECORD_SPLIT_STRING = "#jpsnalonesoftrecordsplit#";
    public static final String TABLE_SPLIT_STRING = "#jpsnalonesofttablesplit#";

    //null string
    public static final String NULL_STRING = "";
    public static final String LINE_BREAK = "\n";

    //New(temp) note id
    public static final int NEW_NOTE_ID = -1;

    //Bundle name
    public static final String BUNDLE_NAME_NOTE_ID = "note_id";

    //Preference constant
    //font size
    public static final int FONT_SIZE_VERY_SMALL = 12;
    /**
     * Sizes rise in steps of 4, from 12 for very small to 28 for very large.
     */
    public static final int FONT_SIZE_SMALL = 16;
    public static final int FONT_SIZE_MIDDLE = 20;
    public static final int FONT_SIZE_LARGE = 24;
    public static final int FONT_SIZE_VERY_LARGE = 28;
}
