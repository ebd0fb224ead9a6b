/* Stand-in for Firebase Instance ID (firebase-iid): no served version holds FirebaseInstanceIdService. */
package com.google.firebase.iid;

/** Holds the token last handed to FirebaseInstanceIdService; null until one is. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Fetches nothing when no token is held, unlike the real call.
     */
    public String getToken() {
        return token;
    }
}
