/*
 * Interstitial ad, initialised with an AdListener for its events.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 插屏广告
 */
public abstract class InterstitialAd extends BaseAd {
    public abstract void onInit(AdListener listener);
}
