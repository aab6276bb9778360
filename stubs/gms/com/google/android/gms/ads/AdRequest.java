/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
