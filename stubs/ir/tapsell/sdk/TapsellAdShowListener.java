/* Stand-in for the Tapsell rewarded-video ads SDK (ir.tapsell.sdk, v3 API), which no registry serves. */
package ir.tapsell.sdk;

public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
