/* Stand-in for the Tapsell rewarded-video ads SDK (ir.tapsell.sdk, v3 API), which no registry serves. */
package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Every request is answered, on the main thread, with an ad that is watched to the end, unless a
 * test has called answerForTest.
 */
public class Tapsell {
    static TapsellRewardListener rewardListener;
    static boolean adAvailable = true;
    static boolean watchedToEnd = true;

    public static void setRewardListener(TapsellRewardListener listener) {
        rewardListener = listener;
    }

    /**
     * Ignores zoneId and options, and never calls onError, onNoNetwork or onExpiring, which the
     * real SDK uses for failed, offline or expired requests.
     */
    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options, final TapsellAdRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adAvailable)
                    listener.onAdAvailable(new TapsellAd());
                else
                    listener.onNoAdAvailable();
            }
        });
    }

    /** For tests only: whether requests find an ad, and whether a shown ad is watched to the end. */
    public static void answerForTest(boolean available, boolean completed) {
        adAvailable = available;
        watchedToEnd = completed;
    }
}
