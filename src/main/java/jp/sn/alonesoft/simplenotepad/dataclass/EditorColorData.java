/*
 * Carries the editor's three colours, for the background, the ruled lines and the text, as packed
 * colour ints. There is a getter and a setter for each, and no value is checked or limited.
 */
package jp.sn.alonesoft.simplenotepad.dataclass;

/**
 * エディタの背景色・行の色・文字色
 */
public class EditorColorData {

    private int backgroundColor;
    private int lineColor;
    private int textColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
