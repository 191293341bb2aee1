/*
 * Shows a bottom-docked banner ad inside a full-width FrameLayout added to the host activity.
 * onInit must run first: it stores the listener and creates the BannerRefresh gate and the
 * container, and without it onLoad and onShow hit null fields. When the gate allows, onLoad
 * replaces any previous BannerView with a freshly configured one and hides the container. onShow
 * calls onLoad, makes the container visible and attaches the view if it has no parent. Ad events
 * from the view are forwarded to the stored AdListener.
 */
package lib.core.libadhuawei;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.openalliance.ad.inter.HiAd;

import rentebex.listeners.AdListener;
import rentebex.modules.BannerAd;
import rentebex.modules.BannerRefresh;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class BannerSDK extends BannerAd {
    @Override
    public void onInit(final AdListener listener) {
        ZLog.log("华为横幅广告开始初始化");
        this.listener = listener;
        isLoading = false;
        isShowing = false;
        bannerView = null;
        bannerRefresh = new BannerRefresh();

        // Reads the default display's metrics so the container can be sized from the screen width.
        WindowManager wm = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;

        // The container is attached below through a cast of Utils.getContext() to Activity, so
        // that context must be an Activity or a ClassCastException is thrown.
        bannerContainer = new FrameLayout(Utils.getContext());

        // 容器高度为屏幕宽度的1/6，居底部水平居中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width / 6);
        // A 1080 px wide screen gets a 1080×180 container.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ((Activity) Utils.getContext()).addContentView(bannerContainer, params);
        HiAd.getInstance(Utils.getContext()).enableUserInfo(true);
    }

    private FrameLayout bannerContainer;                                // 用于展示广告的容器
    private BannerView bannerView;
    private Boolean isShowing, isLoading;
    private BannerRefresh bannerRefresh;
    private AdListener listener;

    @Override
    public void onLoad() {
        // When BannerRefresh allows no refresh, the current view and container are kept unchanged.
        if (!bannerRefresh.isRefresh()) {
            ZLog.log("横幅广告默认120秒内不可重复加载");
            return;
        }
        ZLog.log("华为横幅广告开始加载");

        if (bannerContainer != null) {
            // Old views are removed and the previous BannerView destroyed before a new one is
            // built, so the container never holds more than the latest banner.
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        //实例化BannerView，并设置各属性
        bannerView = new BannerView(Utils.getContext());
        // 设置广告尺寸与广告位id
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        // The HUAWEI_ISTEST metadata value open selects a fixed ad id; any other value, or none,
        // uses the HUAWEI_BANNERID metadata value.
        if ("open".equals(Utils.getMetaDataKey("HUAWEI_ISTEST"))) {
            bannerView.setAdId("YOUR_HUAWEI_BANNER_TEST_ID");
        } else {
            bannerView.setAdId(Utils.getMetaDataKey("HUAWEI_BANNERID"));
        }
        //定时刷新配置
        bannerView.setBannerRefresh(60);
        //注册广告状态监听
        bannerView.setAdListener(new com.huawei.hms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onDataResuest();
            }

            @Override
            public void onAdFailed(int errorCode) {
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
        //广告请求构造，并加载广告
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        // Hidden here so that a load alone shows nothing; onShow makes it visible afterwards.
        bannerContainer.setVisibility(View.GONE);  //默认隐藏
    }

    @Override
    public Boolean isLoaded() {
        return true;
    }

    @Override
    public void onClose() {
        ZLog.log("华为横幅广告关闭");
        // Only hides the container; the BannerView stays attached until the next onShow keeps or
        // replaces it.
        if (null != bannerContainer) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        ZLog.log("华为横幅广告开始展示");
        onLoad();
        // Visibility is set even when onLoad was gated, so the previous banner reappears.
        bannerContainer.setVisibility(View.VISIBLE);
        if (null != bannerView) {
            // The parent check stops the same view from being added twice, which Android would
            // reject. listener.onShow fires from onAdOpened.
            if (bannerView.getParent() == null) {
                isShowing = true;
                bannerContainer.addView(bannerView);
            }
        } else {
            isShowing = false;
        }
    }
}
