/* Stand-in for the Tapsell rewarded-video ads SDK (ir.tapsell.sdk, v3 API), which no registry serves. */
package ir.tapsell.sdk;

import android.content.Context;

/**
 * show() opens nothing: it tells the show listener the ad opened, the reward listener how it
 * finished, and the show listener it closed.
 */
public class TapsellAd {

    /**
     * Always true in this stub; the real SDK reports this for each ad.
     */
    public boolean isRewardedAd() {
        return true;
    }

    public void show(Context context, TapsellShowOptions options, TapsellAdShowListener listener) {
        listener.onOpened(this);
        if (Tapsell.rewardListener != null)
            Tapsell.rewardListener.onAdShowFinished(this, Tapsell.watchedToEnd);
        listener.onClosed(this);
    }
}
