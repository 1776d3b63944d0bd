/*
 * Reads and writes the app's user settings in the context's default SharedPreferences and turns
 * stored strings into values the editor can use. Every accessor gets its preferences through
 * getSp, so all of them read and write the same file. String settings (font size, cursor position,
 * start-up screen, editor color) are matched against string resources, so a stored value only
 * counts when it equals one of those resources exactly. Getters return a fixed default when their
 * key has never been written, and the two setters commit synchronously.
 */
package jp.sn.alonesoft.simplenotepad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import jp.sn.alonesoft.simplenotepad.R;
import jp.sn.alonesoft.simplenotepad.constant.MyConst;
import jp.sn.alonesoft.simplenotepad.dataclass.EditorColorData;

/**
 * SharedPreferenceの共通利用インタフェースクラス
 */
public class SharedPreferenceUtil {


    //設定ファイル名
    public static final String PREFERENCE_NAME = "jp.sn.alonesoft.simplenotepad.preference";

    /** キーボードを自動で開くかのキー */
    public static final String KEY_KEYBOARD_AUTO_OPEN = "key_keyboard_auto_open";

    /** 起動時表示画面の設定を表すキー */
    public static final String KEY_APP_START_UP = "key_start_up_add_note";

    /** カーソル位置の設定を表すキー */
    public static final String KEY_CURSOR_POSITION = "key_cursor_position";
    /** 前回のThemeを表すキー */
    public static final String KEY_PREV_THEME = "key_prev_theme";

    /** フォントサイズの設定を表すキー */
    public static final String KEY_FONT_SIZE = "key_font_size";

    /** エディタの背景色設定を表すキー */
    public static final String KEY_EDITOR_COLOR = "key_editor_color";

    /** ソートの設定を表すキー */
    public static final String KEY_SORT = "key_sort";

    /** ノートへの行の表示設定のキー */
    public static final String KEY_NOTE_DRAW_LINE = "key_note_draw_line";

    /** ノート表示への行の表示設定の既定値 */
    public static final boolean DEFAULT_NOTE_DRAW_LINE = false;

    //ソートの設定値
    /** ソート値：作成日時順（昇順） */
    public static final int SORT_VALUE_CREATE_ASC = 0;

    /** ソート値：作成日時順（降順） */
    public static final int SORT_VALUE_CREATE_DESC = 1;

    /** ソート値：更新日時順（昇順） */
    public static final int SORT_VALUE_UPDATE_ASC = 2;

    /** ソート値：更新日時順（降順） */
    public static final int SORT_VALUE_UPDATE_DESC = 3;

    /** ソート値：カスタマイズ順 */
    public static final int SORT_VALUE_CUSTOMIZE = 4;

    /**
     * ソート設定値を設定する
     * @param context コンテキスト
     * @param sort ソート設定値
     */
    public static void setSort(Context context, int sort) {
        // Opens a new editor on each call, so this write does not depend on any other pending
        // edit.
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(KEY_SORT, sort);
        // commit writes synchronously before returning, so a getSort called right after sees the
        // new value; its boolean result is ignored here.
        edit.commit();
    }

    /**
     * ソート設定値を取得する
     * @param context コンテキスト
     * @return ソートの設定値
     */
    public static int getSort(Context context) {
        SharedPreferences sp = getSp(context);
        // An unset key yields SORT_VALUE_CREATE_ASC (0); the stored int is not range-checked, so
        // any value passed to setSort comes back unchanged.
        return sp.getInt(KEY_SORT, SharedPreferenceUtil.SORT_VALUE_CREATE_ASC);
    }

    /**
     * ノートの行の表示設定を取得する
     * @param context　コンテキスト
     * @return　行を表示させるならtrue、表示しないならfalse
     */
    public static boolean isDefaultNoteDrawLine(Context context) {
        SharedPreferences sp = getSp(context);

        // With no stored value this returns DEFAULT_NOTE_DRAW_LINE, so lines are hidden until the
        // setting is turned on.
        return sp.getBoolean(KEY_NOTE_DRAW_LINE, DEFAULT_NOTE_DRAW_LINE);
    }

    /**
     * キーボードを自動で開くかを取得する
     * @param context　コンテキスト
     * @return　キーボードを自動でひらくかの設定値
     */
    public static boolean isKeyboardAutoOpen(Context context) {
        SharedPreferences sp = getSp(context);
        // The keyboard opens automatically unless the user has explicitly stored false.
        return sp.getBoolean(KEY_KEYBOARD_AUTO_OPEN, true);
    }

    /**
     * フォントのサイズの設定値を取得する
     * @param context　コンテキスト
     * @return フォントサイズの設定値（ポイント）
     */
    public static int getFontSize(Context context) {
        int fontSize = 0;
        SharedPreferences sp = getSp(context);
        // The fallback is the "small" resource string, so a fresh install goes through the second
        // branch and gets FONT_SIZE_SMALL.
        String sizeText = sp.getString(KEY_FONT_SIZE, context.getResources().getString(R.string.common_preference_value_font_size_small));

        // Each comparison fetches its resource string again; the first match sets the size, for
        // example a stored value equal to the "large" resource yields FONT_SIZE_LARGE.
        if (sizeText.equals(context.getResources().getString(R.string.common_preference_value_font_size_very_small))) {
            fontSize = MyConst.FONT_SIZE_VERY_SMALL;
        } else if (sizeText.equals(context.getResources().getString(R.string.common_preference_value_font_size_small))) {
            fontSize = MyConst.FONT_SIZE_SMALL;
        } else if (sizeText.equals(context.getResources().getString(R.string.common_preference_value_font_size_middle))) {
            fontSize = MyConst.FONT_SIZE_MIDDLE;
        } else if (sizeText.equals(context.getResources().getString(R.string.common_preference_value_font_size_large))) {
            fontSize = MyConst.FONT_SIZE_LARGE;
        } else if (sizeText.equals(context.getResources().getString(R.string.common_preference_value_font_size_very_large))) {
            fontSize = MyConst.FONT_SIZE_VERY_LARGE;
        }

        // A stored string that matches none of the five resources leaves the initial 0.
        return fontSize;
    }

    /**
     * カーソル位置の設定値を取得する
     * @param context コンテキスト
     * @return カーソルの表示位置が先頭の場合はtrue、末尾の場合はfalse
     */
    public static boolean isCursorFirst(Context context) {
        SharedPreferences sp = getSp(context);
        // When the key is unset, the default is the "first" resource, so the check below returns
        // true.
        String positionText = sp.getString(KEY_CURSOR_POSITION, context.getResources().getString(R.string.common_preference_value_cursor_position_first));
        boolean isFirst = false;
        // Only an exact match with the "first" resource gives true; any other stored string,
        // including an unknown one, means the cursor goes to the end.
        if (positionText.equals(context.getResources().getString(R.string.common_preference_value_cursor_position_first))) {
            isFirst = true;
        }

        return isFirst;
    }

    /**
     * 起動時表示画面の設定値を取得する
     * @param context コンテキスト
     * @return 起動時に新規作成画面を表示するならtrue、一覧を表示するならfalse
     */
    public static boolean isStartUpAddNote(Context context) {
        SharedPreferences sp = getSp(context);
        // When the key is unset, the default is the "show list" resource, so this returns false.
        String startUpText = sp.getString(KEY_APP_START_UP, context.getResources().getString(R.string.common_preference_value_start_up_show_list));
        boolean isAddNote = false;
        // The test is negated: any stored value other than "show list", known or not, selects the
        // new-note screen.
        if (!startUpText.equals(context.getResources().getString(R.string.common_preference_value_start_up_show_list))) {
            isAddNote = true;
        }

        return isAddNote;
    }

    /**
     * エディタの文字色/背景色の設定値を取得する
     * @param context コンテキスト
     * @return エディタの背景色・行の色・文字色
     */
    public static EditorColorData getEditorColor(Context context) {
        EditorColorData data = new EditorColorData();

        SharedPreferences sp = getSp(context);

        // An unset key falls back to the "white" resource, so the light palette is used by
        // default.
        String editorColorText = sp.getString(KEY_EDITOR_COLOR, context.getResources().getString(R.string.common_preference_value_editor_color_white));

        // Only the "white" resource string selects the light colors; every other stored value gets
        // the dark background, line and text colors.
        if (editorColorText.equals(context.getResources().getString(R.string.common_preference_value_editor_color_white))) {
            data.setBackgroundColor(ContextCompat.getColor(context, R.color.note_background_color_white));
            data.setLineColor(ContextCompat.getColor(context, R.color.note_line_color_white));
            data.setTextColor(ContextCompat.getColor(context, R.color.note_text_color_white));

        } else {
            data.setBackgroundColor(ContextCompat.getColor(context, R.color.note_background_color_dark));
            data.setLineColor(ContextCompat.getColor(context, R.color.note_line_color_dark));
            data.setTextColor(ContextCompat.getColor(context, R.color.note_text_color_dark));

        }

        return data;
    }

    /**
     * Themeの設定値を取得する
     * @param context コンテキスト
     * @return Themeの色
     */
    public static int getTheme(Context context) {
        SharedPreferences sp = getSp(context);

        // Unlike the other keys, this key name comes from a string resource; the stored int is a
        // color, and the fallback is the theme_default_primary color.
        int theme = sp.getInt(context.getString(R.string.common_preference_key_theme), MyUtil.getColorFromResources(context, R.color.theme_default_primary));

        return theme;
    }

    public static int getPrevTheme(Context context) {
        SharedPreferences sp = getSp(context);
        // Uses the same default as getTheme, so the previous and current themes compare equal
        // until a theme is stored.
        return sp.getInt(KEY_PREV_THEME, MyUtil.getColorFromResources(context, R.color.theme_default_primary));
    }

    public static void setPrevTheme(Context context, int pColor) {
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor edit = sp.edit();
        // Stores the color passed in under KEY_PREV_THEME; the commit makes it readable right away
        // through getPrevTheme.
        edit.putInt(KEY_PREV_THEME, pColor);
        edit.commit();
    }

    /**
     * SharedPreferenceを取得する
     * @param context コンテキスト
     * @return SharedPreference
     */
    private static SharedPreferences getSp(Context context) {
        // getDefaultSharedPreferences resolves the default preference file for the context's
        // package, so every method in this class shares one file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Editorを取得する
     * @param context コンテキスト
     * @return Editor
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a fresh editor whose changes take effect only after commit or apply on
        // it.
        return getSp(context).edit();
    }

}
