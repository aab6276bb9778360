/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class AppInviteInvitationResult {
    private final Intent invitationIntent;

    AppInviteInvitationResult(Intent invitationIntent) {
        this.invitationIntent = invitationIntent;
    }

    public Status getStatus() {
        return new Status(invitationIntent != null);
    }

    public Intent getInvitationIntent() {
        return invitationIntent;
    }
}
