/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String email;
    private final String photoUrl;

    GoogleSignInAccount(String id, String displayName, String givenName, String familyName, String email, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
