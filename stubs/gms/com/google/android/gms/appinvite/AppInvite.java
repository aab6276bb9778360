/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. App invitations are not rebuilt: an activity
 * opened from an invitation carries its id as the extra "invitation_id" of its Intent.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public final class AppInvite {
    public static final Api<Void> API = new Api<>();
    public static final InvitationApi AppInviteApi = new InvitationApi();

    private AppInvite() {
    }

    public static final class InvitationApi {
        /** Succeeds only when the activity was opened with an invitation id. */
        public OptionalPendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            Intent intent = activity.getIntent();
            boolean invited = intent != null && AppInviteReferral.getInvitationId(intent) != null;
            return new OptionalPendingResult<>(new AppInviteInvitationResult(invited ? intent : null));
        }
    }
}
