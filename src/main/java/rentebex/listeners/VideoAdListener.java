/*
 * Rewarded video ad events: request, show, reward, error and cancel.
 */
package rentebex.listeners;

public interface VideoAdListener {
    void onDataResuest();

    void onShow();

    void onReward();

    void onError(int code, String message);

    /** 取消（未获得奖励即关闭） */
    void onChannel();
}
