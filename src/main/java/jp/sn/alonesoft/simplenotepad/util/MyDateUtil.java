/*
 * Converts between the "yyyy-MM-dd HH:mm:ss" text kept in the database and display text.
 * getTodayStringForDataBase stamps the current local time in that pattern, and
 * getTodayStringNoteList parses such a stamp back through toDate and reformats it with the pattern
 * in the ymd_format string resource.
 */
package jp.sn.alonesoft.simplenotepad.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.sn.alonesoft.simplenotepad.R;

/**
 * 日時関連のユーティリティクラス
 */

public class MyDateUtil {

    /**
     * SQLに格納する現在時刻をフォーマットされた文字列として返す
     */
    public static String getTodayStringForDataBase() {
        // "HH" is the 24-hour clock, so 3 pm is written as "15". Every field is zero-padded and
        // fixed-width, so string order matches time order.
        String ret = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()).toString();
        return (ret);
    }

    /**
     * ノート全件一覧用向けに解析した文字列を返す
     */
    public static String getTodayStringNoteList(Context context, String strDate) {
        try {
            Date date = toDate(strDate);
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.ymd_format));
            strDate = sdf.format(date);
        } catch (ParseException e) {
            //そのまま何もしない
        }
        // If the text does not parse, it is returned unchanged and shown raw.
        return (strDate);
    }

    /**
     * 日時をdatetime情報に変換
     */
    private static Date toDate(String str) throws ParseException {

        // This must stay the same pattern as in getTodayStringForDataBase, or stored stamps take
        // the ParseException path in getTodayStringNoteList.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date value = sdf.parse(str);
        return (value);

    }

}
