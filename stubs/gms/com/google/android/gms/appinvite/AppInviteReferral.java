/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent intent) {
        return intent.getStringExtra("deep_link");
    }

    public static String getInvitationId(Intent intent) {
        return intent.getStringExtra("invitation_id");
    }
}
