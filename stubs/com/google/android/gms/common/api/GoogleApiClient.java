/* Stand-in for play-services-base as Google sign-in uses it (GoogleApiClient, Api, ConnectionResult): the sign-in API itself (play-services-auth) is served by no registry, and the served play-services-base is built for AndroidX, not for this support-library app. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/** The client never connects anywhere, so it never reports a failed connection. */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Ignores both arguments here; the real builder ties connecting to the activity's
         * lifecycle and reports failures to the listener.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
