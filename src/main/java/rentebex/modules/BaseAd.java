/*
 * Ad with separate load and show steps and a query for its loaded state.
 */
package rentebex.modules;

/**
 * 可加载、可展示的广告
 */
public abstract class BaseAd implements ZAd {
    public abstract void onShow();

    public abstract void onLoad();

    public abstract Boolean isLoaded();
}
