/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. No ad ever loads, so no callback is made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
