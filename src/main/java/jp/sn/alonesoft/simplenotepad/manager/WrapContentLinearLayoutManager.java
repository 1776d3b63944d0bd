/*
 * Passes the orientation and reverse-layout flags straight to LinearLayoutManager and adds no
 * behaviour of its own, so lists lay out exactly as with the plain manager.
 */
package jp.sn.alonesoft.simplenotepad.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The note list's LinearLayoutManager.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
