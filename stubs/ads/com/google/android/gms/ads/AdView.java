/*
 * Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls.
 * No ad ever loads: a request fails with ERROR_CODE_NO_FILL and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.w("Ads", "Banner failed to load: " + AdRequest.ERROR_CODE_NO_FILL);
    }
}
