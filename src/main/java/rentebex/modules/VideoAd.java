/*
 * Rewarded video ad, initialised with a VideoAdListener for its events.
 */
package rentebex.modules;

import rentebex.listeners.VideoAdListener;

/**
 * 激励视频广告
 */
public abstract class VideoAd extends BaseAd {
    public abstract void onInit(VideoAdListener listener);
}
