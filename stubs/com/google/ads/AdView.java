/*
 * Stand-in for the legacy AdMob AdView, which no registry serves. It is a plain empty view
 * that inflates from XML; loadAd shows nothing and sends no request.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * Passes the XML attributes only to FrameLayout and reads no ad unit or ad size, unlike the
     * legacy AdMob AdView.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
