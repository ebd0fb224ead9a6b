/* Stand-in for the Tapsell rewarded-video ads SDK (ir.tapsell.sdk, v3 API), which no registry serves. */
package ir.tapsell.sdk;

public class TapsellAdRequestOptions {
}
