/* Stand-in for play-services-base as Google sign-in uses it (GoogleApiClient, Api, ConnectionResult): the sign-in API itself (play-services-auth) is served by no registry, and the served play-services-base is built for AndroidX, not for this support-library app. */
package com.google.android.gms.common;

/**
 * Empty here; the real class carries an error code and a possible resolution.
 */
public class ConnectionResult {
}
