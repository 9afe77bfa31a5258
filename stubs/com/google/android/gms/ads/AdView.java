/*
 * Stand-in for the ads service's banner view, which is not rebuilt here: a plain view that a layout
 * can inflate. loadAd only logs the request; no ad is loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd: stand-in, nothing loaded");
    }
}
