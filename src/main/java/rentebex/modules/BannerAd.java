/*
 * Banner ad, initialised with an AdListener and able to be closed.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 横幅广告
 */
public abstract class BannerAd extends BaseAd {
    public abstract void onInit(AdListener listener);

    public abstract void onClose();
}
