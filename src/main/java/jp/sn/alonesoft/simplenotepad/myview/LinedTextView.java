/*
 * Read-only counterpart of the lined editor that draws fixed gray rules on a white background.
 * Unlike the editor, it reads the ruled-line preference on every onDraw, so toggling the setting
 * takes effect on the next redraw without rebuilding the view. The rule count and positions follow
 * the same formula as the editor.
 */
package jp.sn.alonesoft.simplenotepad.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.view.Gravity;
import android.widget.LinearLayout;

import jp.sn.alonesoft.simplenotepad.util.SharedPreferenceUtil;

public class LinedTextView extends AppCompatTextView {

    private Context context;

    /**
     * コンストラクタ
     */
    public LinedTextView(Context context) {
        super(context);

        this.context = context;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_MULTI_LINE + InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setGravity(Gravity.TOP + Gravity.LEFT); //左から右，上から下へ入力
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //罫線表示の設定がfalseの場合は，罫線なしの背景色(Color.WHITE)だけ描画
        if(!SharedPreferenceUtil.isDefaultNoteDrawLine(context)) {
            canvas.drawColor(Color.WHITE);
            super.onDraw(canvas);
        } else {
            //罫線を描画する線の本数
            int number;

            //罫線色と背景色を設定
            int lineColor = Color.GRAY;
            int backgroundColor = Color.WHITE;

            //各種長さを取得
            int viewWidth = this.getMeasuredWidth();  //TextViewの横幅を取得
            int clientHeight = this.getMeasuredHeight() - this.getExtendedPaddingTop() - this.getExtendedPaddingBottom();  //TextViewのサイズ(上下の余白を除く)
            int startY = this.getExtendedPaddingTop();  //テキストの開始Y座標
            int lineHeight = this.getLineHeight();      //行高さを取得

            //罫線の数を設定
            int myLineNum = clientHeight/lineHeight;  //TextViewの高さを行高さで割った数を数とする
            int textLineNum = this.getLineCount();    //テキストの行数を取得
            // Takes the larger of the rows that fit and the text rows. A 300 px client height with
            // 30 px lines gives 10, and 14 lines of text raise it to 14.
            number = Math.max(myLineNum, textLineNum);

            //罫線の座標を保持する配列
            float[] lineCoordinates = new float[number << 2];

            //罫線の座標設定
            for(int i = 0; i < number; i++) {
                //罫線の座標は前後 10ピクセルのマージンを取って設定
                lineCoordinates[(i << 2) + 0] = 10;
                // Rules start at the top padding and step down by one line height, inset 10 px
                // from each side edge.
                lineCoordinates[(i << 2) + 1] = (i * lineHeight) + startY;
                lineCoordinates[(i << 2) + 2] = viewWidth - 10;
                lineCoordinates[(i << 2) + 3] = (i * lineHeight) + startY;
            }

            //罫線の色を設定
            Paint paint = getPaint();
            // getPaint returns the view's own text paint, so this sets the rule color on the same
            // Paint object that draws the text.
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
