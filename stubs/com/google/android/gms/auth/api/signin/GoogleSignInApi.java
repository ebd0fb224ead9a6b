/* Stand-in for Google sign-in (play-services-auth), which no registry serves. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The sign-in intent opens nothing real (no activity answers it). A result is handed in as the
 * activity result's data: an Intent whose EXTRA_EMAIL extra names the signed-in account; no data,
 * or data without it, is a failed sign-in.
 */
public class GoogleSignInApi {
    public static final String EXTRA_EMAIL = "email";

    /**
     * Ignores the client, whose sign-in options the real intent carries.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }
}
