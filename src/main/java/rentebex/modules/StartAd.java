/*
 * Splash ad component started by onInit with an AdListener.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 开屏广告：onInit 即开始展示，关闭时回调 onClose
 */
public abstract class StartAd implements ZAd {
    public abstract void onInit(AdListener listener);
}
