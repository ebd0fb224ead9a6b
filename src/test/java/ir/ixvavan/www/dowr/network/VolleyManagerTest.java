/*
 * Robolectric test of VolleyManager's queue: requests sent before the device is registered are
 * held, then sent with their parameters once check-user succeeds. Two word requests, one with time
 * -1 and one with a far-future time, are queued first. The check-user callback marks the device
 * registered and stores the user id. Once registration is seen, an empty-url request is sent, and
 * the two word answers are compared by their number of words.
 */
package ir.ixvavan.www.dowr.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.util.Pair;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ir.ixvavan.www.dowr.StandIn;
import ir.ixvavan.www.dowr.database.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class VolleyManagerTest {

    /**
     * Filled by the collect() callbacks, in whatever order the answers arrive.
     */
    private final List<JSONObject> answers = new ArrayList<>();

    private VolleyManager.Callback collect() {
        return new VolleyManager.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                // An answer that arrives before registration trips this assertion inside the
                // callback.
                assertTrue("answered only after check-user succeeded", AppPreferences.getInstance().isDeviceRegistered());
                answers.add(json);
            }

            @Override
            public void onError(String message) {
            }
        };
    }

    @Before
    public void servers() {
        StandIn.start();
    }

    @Test
    public void holdsRequestsUntilCheckUserSucceededThenSendsThemWithTheirParams() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VolleyManager.sendRequest(context, ApiEndpoints.getWordUrl, collect(), new Pair<>("time", "-1"));
        VolleyManager.sendRequest(context, ApiEndpoints.getWordUrl, collect(), new Pair<>("time", "9999999999"));
        // Nothing has been answered yet, because check-user has not been sent.
        assertTrue(answers.isEmpty());

        VolleyManager.sendRequest(context, ApiEndpoints.checkUserUrl, new VolleyManager.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                AppPreferences.getInstance().markDeviceRegistered();
                try {
                    AppPreferences.getInstance().setUserId(json.getString("user_id"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onError(String message) {
            }
        }, new Pair<>("mobile_model", "test"));
        // The callback above must have run; the stored user id must be non-empty.
        assertTrue(StandIn.waitFor(() -> AppPreferences.getInstance().isDeviceRegistered()));
        assertFalse(AppPreferences.getInstance().getUserId().isEmpty());

        VolleyManager.sendRequest(context, "", collect());
        assertTrue(StandIn.waitFor(() -> answers.size() == 2));
        // Max and min make the check independent of arrival order: the -1 request is expected to
        // get every word and the far-future one none.
        int allWords = Math.max(answers.get(0).getJSONArray("data").length(), answers.get(1).getJSONArray("data").length());
        int newerWords = Math.min(answers.get(0).getJSONArray("data").length(), answers.get(1).getJSONArray("data").length());
        assertTrue(allWords > 0);
        assertEquals("the time param reached the server", 0, newerWords);
    }
}
