/* Stand-in for Google sign-in (play-services-auth), which no registry serves. */
package com.google.android.gms.auth.api.signin;

/**
 * Holds only an email here; the real account also carries an id, a display name and tokens.
 */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
