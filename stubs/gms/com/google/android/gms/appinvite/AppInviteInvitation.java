/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. The invitation screen is whatever answers the
 * invitation Intent; its result Intent carries the ids of the invitations sent as the String[]
 * extra "invitation_ids".
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteInvitation {
    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    private AppInviteInvitation() {
    }

    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = data == null ? null : data.getStringArrayExtra("invitation_ids");
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(String title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(String message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setEmailSubject(String subject) {
            intent.putExtra("email_subject", subject);
            return this;
        }

        public IntentBuilder setEmailHtmlContent(String html) {
            intent.putExtra("email_html", html);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
