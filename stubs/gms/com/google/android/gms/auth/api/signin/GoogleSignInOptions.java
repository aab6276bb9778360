/*
 * Stand-in for Google Play services, not the real library (which is not served from a public
 * registry): only the members that this app calls.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new String[] {"profile"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public String[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {
        private String[] scopes;

        public Builder(GoogleSignInOptions options) {
            scopes = options.scopes;
        }

        public Builder requestEmail() {
            String[] more = new String[scopes.length + 1];
            System.arraycopy(scopes, 0, more, 0, scopes.length);
            more[scopes.length] = "email";
            scopes = more;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
