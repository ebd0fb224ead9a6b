/* Stand-in for Firebase Authentication (firebase-auth), which no registry serves. */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /**
     * Needs no FirebaseApp here; the real getInstance throws when none is initialized.
     */
    public static FirebaseAuth getInstance() {
        return instance;
    }
}
