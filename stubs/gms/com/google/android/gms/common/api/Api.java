/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. An API that a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}
