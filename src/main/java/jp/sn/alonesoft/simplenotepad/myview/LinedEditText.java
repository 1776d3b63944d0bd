/*
 * Multi-line edit field that paints a background color and, when the ruled-line preference is on,
 * draws horizontal rules one text line apart behind the text. Colors and the rule setting are read
 * from SharedPreferenceUtil once, in the constructor. Later preference changes therefore show only
 * in a newly built instance.
 */
package jp.sn.alonesoft.simplenotepad.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.Gravity;
import android.widget.LinearLayout;

import jp.sn.alonesoft.simplenotepad.dataclass.EditorColorData;
import jp.sn.alonesoft.simplenotepad.util.SharedPreferenceUtil;

/**
 * 罫線ありのEditText
 */
public class LinedEditText extends AppCompatEditText {

    private Context context;
    private boolean isDrawLine;
    private EditorColorData editorColorData;

    /**
     * コンストラクタ
     */
    public LinedEditText(Context context) {
        super(context);

        //入力情報(KeyListener)をTagとして保存
        setTag(getKeyListener());

        this.context = context;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The input-type and gravity constants are separate bit flags, so adding them gives the
        // same value as OR-ing them.
        setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_MULTI_LINE + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setGravity(Gravity.TOP + Gravity.LEFT); //左から右，上から下へ入力
        setLayoutParams(layoutParams);

        //文字色の設定
        editorColorData = SharedPreferenceUtil.getEditorColor(context);
        setTextColor(editorColorData.getTextColor());

        //罫線表示の設定値読み込み
        isDrawLine = SharedPreferenceUtil.isDefaultNoteDrawLine(context);
    }

    /**
     * 描画
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //罫線表示の設定がfalseの場合は，罫線なしの背景色(editorColorData.getBackgroundColor())だけ描画
        if(!isDrawLine) {
            // The background is painted before super.onDraw so the text lands on top of it.
            canvas.drawColor(editorColorData.getBackgroundColor());
            super.onDraw(canvas);
        } else {
            //罫線を描画する線の本数
            int number;

            //罫線色と背景色を取得
            int lineColor = editorColorData.getLineColor();
            int backgroundColor = editorColorData.getBackgroundColor();

            //各種長さを取得
            int viewWidth = this.getMeasuredWidth();  //EditTextの横幅を取得
            // Extended padding is subtracted at both ends, so rules are counted only over the area
            // where text lines sit.
            int clientHeight = this.getMeasuredHeight() - this.getExtendedPaddingTop() - this.getExtendedPaddingBottom();  //EditTextのサイズ(上下の余白を除く)
            int startY = this.getExtendedPaddingTop();  //テキストの開始Y座標
            int lineHeight = this.getLineHeight();      //行高さを取得

            //罫線の数を設定
            int myLineNum = clientHeight/lineHeight;  //EditTextの高さを行高さで割った数を数とする
            int textLineNum = this.getLineCount();    //入力されているテキストの行数を取得
            // Taking the larger count keeps a rule under every text line even when the text is
            // taller than the view. With 600 px of client height and 50 px lines, an empty view
            // gets 12 rules, but 20 lines of text give 20 rules.
            number = Math.max(myLineNum, textLineNum);

            //罫線の座標を保持する配列
            float[] lineCoordinates = new float[number << 2];

            //罫線の座標設定
            for(int i = 0; i < number; i++) {
                //罫線の座標は前後 10ピクセルのマージンを取って設定
                lineCoordinates[(i << 2) + 0] = 10;
                // Each rule takes four floats (x0, y0, x1, y1), the layout Canvas.drawLines
                // expects. Rule i sits at startY + i * lineHeight, so with startY 16 and
                // lineHeight 50 the rules fall at 16, 66 and 116 px.
                lineCoordinates[(i << 2) + 1] = (i * lineHeight) + startY;
                lineCoordinates[(i << 2) + 2] = viewWidth - 10;
                lineCoordinates[(i << 2) + 3] = (i * lineHeight) + startY;
            }

            //罫線の色を設定
            Paint paint = getPaint();
            paint.setColor(lineColor);

            //背景描画
            canvas.drawColor(backgroundColor);

            //罫線を描画
            canvas.drawLines(lineCoordinates, paint);

            //TextViewの標準描画処理を実行
            super.onDraw(canvas);
        }
    }
}
