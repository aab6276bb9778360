/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls. Google sign-in is not rebuilt: the sign-in screen
 * is whatever answers the sign-in Intent, and its result Intent carries the account as the extras
 * "id", "displayName", "givenName", "familyName", "email" and "photoUrl". The account that signed
 * in last in this process answers a silent sign-in until it signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static GoogleSignInAccount lastAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("givenName"), data.getStringExtra("familyName"),
                data.getStringExtra("email"), data.getStringExtra("photoUrl"));
        return new GoogleSignInResult(lastAccount);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(lastAccount));
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        lastAccount = null;
        return new OptionalPendingResult<>(new Status(true));
    }
}
