/*
 * Keeps at most one rewarded video ad and forwards its load, show and reward events to the
 * VideoAdListener passed to onInit. onInit picks the ad id and starts the first load. onLoad
 * creates and loads an ad only when none exists. A load failure, show failure or close destroys
 * the ad and nulls the field; a show failure or close then starts a new load, while a load failure
 * waits for the next onLoad or onShow.
 */
package lib.core.libadhuawei;

import android.app.Activity;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.openalliance.ad.inter.HiAd;

import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class VideoSDK extends VideoAd {

    public VideoAdListener ksdklistener;
    public RewardAd rewardAd;
    /**
     * Static, so the id chosen in onInit applies to every instance.
     */
    private static String AD_ID = "testx9dtjwj8hp";

    @Override
    public void onInit(VideoAdListener ksdklistener) {
        ZLog.log("华为视频广告开始初始化");
        this.ksdklistener = ksdklistener;
        HiAd.getInstance(Utils.getContext()).enableUserInfo(true);
        // Any HUAWEI_ISTEST value other than open replaces the fixed id with the HUAWEI_VIDEO_ID
        // metadata value.
        if (!("open".equals(Utils.getMetaDataKey("HUAWEI_ISTEST")))) {
            AD_ID = Utils.getMetaDataKey("HUAWEI_VIDEO_ID");
        }
        onLoad();
    }

    @Override
    public Boolean isLoaded() {
        return true;
    }

    public void createRewardAd() {
        // While an ad exists, loaded or still loading, this does nothing, so repeated onLoad calls
        // never start a second request.
        if (rewardAd == null) {
            rewardAd = new RewardAd(Utils.getContext(), AD_ID);
            loadRewardAd();
        }
    }

    private void loadRewardAd() {
        if (rewardAd == null) {
            rewardAd = new RewardAd(Utils.getContext(), AD_ID);
        }
        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                ZLog.log("华为视频广告加载成功");
                ksdklistener.onDataResuest();
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                ksdklistener.onError(errorCode, "华为视频广告加载失败");
                rewardAd.destroy();
                rewardAd = null;
            }
        };

        AdParam adParam = new AdParam.Builder().build();
        rewardAd.loadAd(adParam, rewardAdLoadListener);
    }

    @Override
    public void onLoad() {
        ZLog.log("华为视频广告开始加载");
        createRewardAd();
    }

    @Override
    public void onShow() {
        // With no ad, starts a load and asks the user to retry rather than waiting for it.
        if (rewardAd == null) {
            onLoad();
            Utils.showLongToast("暂无广告，请稍后再试");
            return;
        }
        // An ad that exists but has not finished loading is not shown, and nothing is reported.
        if (rewardAd.isLoaded()) {
            // The context must be an Activity for this cast.
            rewardAd.show((Activity) Utils.getContext(), new RewardAdStatusListener() {
                @Override
                public void onRewardAdOpened() {
                    ksdklistener.onShow();
                }

                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    ksdklistener.onError(errorCode, "华为视频广告展示失败");
                    rewardAd.destroy();
                    rewardAd = null;
                    onLoad();
                }

                @Override
                public void onRewardAdClosed() {
                    rewardAd.destroy();
                    rewardAd = null;
                    onLoad();
                }

                @Override
                public void onRewarded(Reward reward) {
                    ksdklistener.onReward();
                }
            });
        }
    }
}
