/*
 * Watches for a refreshed Firebase instance token and registers it with the game server through a
 * Volley request to the token endpoint. The token is stored in app preferences only when the
 * server reports success.
 */
package ir.ixvavan.www.dowr.Notification;

import android.support.v4.util.Pair;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ir.ixvavan.www.dowr.database.AppPreferences;
import ir.ixvavan.www.dowr.network.ApiEndpoints;
import ir.ixvavan.www.dowr.network.VolleyManager;

import org.json.JSONObject;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated. Sends the new token to the server
     * unless it is the one already stored.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM", "Refreshed token: " + refreshedToken);

        if (refreshedToken != null && refreshedToken.length() != 0) {
            // Skipping a token equal to the stored one avoids resending a token the server already
            // accepted.
            if (AppPreferences.getInstance().getGcmToken().equals(refreshedToken))
                return;
            final String token = refreshedToken;
            VolleyManager.sendRequest(getApplicationContext(), ApiEndpoints.setGcmTokenUrl, new VolleyManager.Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Because the token is saved only here, an error leaves the old token stored,
                    // and a later refresh sends the new one again.
                    AppPreferences.getInstance().setGcmToken(token);
                }

                @Override
                public void onError(String m) {
                }
            }, new Pair<String, String>("gcm_token", refreshedToken)).start();
        }
    }
}
