/*
 * Stand-in for Google Mobile Ads' banner view (not served by any registry here; the ad service is
 * not rebuilt). Like the real banner it is a ViewGroup, so with no ad in it it takes no room under
 * wrap_content; loadAd shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
