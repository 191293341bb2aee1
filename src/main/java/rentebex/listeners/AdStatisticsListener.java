/*
 * Wraps a plain ad listener and a video ad listener, either of which may be null, and reports each
 * event to StatisticsHandler under the ad key and type before forwarding it. Events in both
 * interfaces go to both listeners. Click and close reach only the plain listener; reward and
 * cancel reach only the video one.
 */
package rentebex.listeners;

import rentebex.handler.StatisticsHandler;

/**
 * 广告事件统计：每个事件先上报，再交给不为空的监听
 */
public class AdStatisticsListener implements AdListener, VideoAdListener {
    private final String adKey;
    private final String adType;
    private final AdListener adListener;
    private final VideoAdListener videoAdListener;

    public AdStatisticsListener(String adKey, String adType, AdListener adListener, VideoAdListener videoAdListener) {
        this.adKey = adKey;
        this.adType = adType;
        this.adListener = adListener;
        this.videoAdListener = videoAdListener;
    }

    /**
     * Reporting comes first, so a listener that throws cannot stop the event from being counted.
     */
    private void report(String action) {
        StatisticsHandler.reportAdAction(action, adKey, adType);
    }

    @Override
    public void onDataResuest() {
        report("request");
        if (adListener != null) adListener.onDataResuest();
        if (videoAdListener != null) videoAdListener.onDataResuest();
    }

    @Override
    public void onError(int code, String message) {
        // Every error is reported as "requestFail", whatever stage it came from.
        report("requestFail");
        if (adListener != null) adListener.onError(code, message);
        if (videoAdListener != null) videoAdListener.onError(code, message);
    }

    @Override
    public void onShow() {
        report("show");
        if (adListener != null) adListener.onShow();
        if (videoAdListener != null) videoAdListener.onShow();
    }

    @Override
    public void onClick() {
        report("click");
        if (adListener != null) adListener.onClick();
    }

    @Override
    public void onClose() {
        report("close");
        if (adListener != null) adListener.onClose();
    }

    @Override
    public void onReward() {
        report("reward");
        if (videoAdListener != null) videoAdListener.onReward();
    }

    /** 视频未获奖励即关闭，按关闭上报 */
    @Override
    public void onChannel() {
        // Reported under the same "close" action as onClose, so the statistics count both alike.
        report("close");
        if (videoAdListener != null) videoAdListener.onChannel();
    }
}
