/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
