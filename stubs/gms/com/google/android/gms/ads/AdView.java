/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. Ads are not rebuilt: the banner is an empty frame
 * that loads nothing, so it takes no room.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
