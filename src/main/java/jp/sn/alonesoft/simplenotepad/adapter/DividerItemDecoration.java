package jp.sn.alonesoft.simplenotepad.adapter;

import android.content.Context;

/**
 * The line drawn between the rows of the note list; recyclerview-v7's divider does the drawing.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
