/*
 * Loads and shows a full-screen interstitial ad, forwarding its events to the AdListener stored by
 * onInit, which must be called first. onLoad always replaces the ad object with a new one and
 * starts loading. onShow shows a loaded ad at once, or otherwise reloads and waits. The
 * showWhenLoaded flag carries a pending show from onShow to the load callback.
 */
package lib.core.libadhuawei;

import android.os.Handler;

import com.huawei.hms.ads.AdParam;

import rentebex.listeners.AdListener;
import rentebex.modules.InterstitialAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class InterSDK extends InterstitialAd {

    @Override
    public void onInit(AdListener listener) {
        ZLog.log("华为插屏广告开始初始化");
        this.listener = listener;
        interstitialAd = null;
    }

    @Override
    public Boolean isLoaded() {
        return true;
    }

    private com.huawei.hms.ads.InterstitialAd interstitialAd;
    private AdListener listener;
    /** Set when the one-second check in onShow finds the ad still loading; onAdLoaded then shows it. */
    private boolean showWhenLoaded;

    @Override
    public void onLoad() {
        ZLog.log("华为插屏广告开始加载");

        // Any previous ad object is dropped, not reused, so every call starts a fresh request.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        interstitialAd = new com.huawei.hms.ads.InterstitialAd(Utils.getContext());
        // HUAWEI_ISTEST为open时使用测试广告位
        if("open".equals(Utils.getMetaDataKey("HUAWEI_ISTEST"))){
            interstitialAd.setAdId("teste9ih9j0rc3");
        } else {
            interstitialAd.setAdId(Utils.getMetaDataKey("HUAWEI_INTERID"));
        }

        interstitialAd.setAdListener(new com.huawei.hms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onDataResuest();
                if (showWhenLoaded) {
                    // Cleared before showing so that a later load does not show the ad a second
                    // time.
                    showWhenLoaded = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                // A failure cancels any pending show, so a later successful load is not displayed
                // unasked.
                showWhenLoaded = false;
                ZLog.error("华为横幅广告加载失败：" + errorCode);
                listener.onError(errorCode, "华为广告加载失败");
            }

            @Override
            public void onAdOpened() {
                listener.onShow();
            }

            @Override
            public void onAdClicked() {
                listener.onClick();
            }

            @Override
            public void onAdLeave() {

            }

            @Override
            public void onAdClosed() {
                listener.onClose();
            }
        });

        AdParam adParam = new AdParam.Builder().build();
        interstitialAd.loadAd(adParam);
    }

    @Override
    public void onShow() {
        ZLog.log("华为插屏广告开始展示");
        // A ready ad is shown directly, with no reload or delay.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return;
        }
        // Starts a new load, then checks once after two chained 500 ms delays (about 1 s). If the
        // ad is not loaded by then, onAdLoaded shows it when it loads. new Handler() needs a
        // Looper on the calling thread.
        onLoad();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ZLog.log("华为插屏进入展示方法");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read when the delay ends, so it refers to the ad created by
                        // the onLoad above unless another onLoad has replaced it in the meantime.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            ZLog.log("华为插屏进入开始展示方法");
                            interstitialAd.show();
                        } else {
                            showWhenLoaded = true;
                        }
                    }
                }, 500);
            }
        }, 500);
    }

}
