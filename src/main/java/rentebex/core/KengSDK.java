/*
 * Static entry point that games use for ads, payments, login, online parameters and lifecycle
 * forwarding. initAppliction must run first: it creates the singleton and the shared handlers that
 * init, getInstance and most instance methods use. init then prepares the context and notch
 * handling. initCore loads ad plans and continues in initCore2 whether that load succeeds or
 * fails, and initCore2 creates the remaining handlers. startTime is refreshed from server time on
 * construction and on resume, and onPause and onDestroy report the elapsed span through
 * wclLoginout.
 */
package rentebex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.activitys.DebugAlertDialog;
import rentebex.activitys.EditActivity;
import rentebex.activitys.FloatView;
import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.anti.AddictionUtils;
import rentebex.anti.AuthenticationApi;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.AdParmasConfig;
import rentebex.config.PointConfig;
import rentebex.dialog.WebViewAlert;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.AndroidNotchHandler;
import rentebex.handler.AppStoreHandler;
import rentebex.handler.ClientEvent;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.ExitHandler;
import rentebex.handler.OnlineHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PlansHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.handler.UpdateHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.CommonCloseListener;
import rentebex.listeners.DialogListener;
import rentebex.listeners.EditTextListener;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PostListener;
import rentebex.modules.ExtendPay;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/*
 *	SDK 入口类
 */
public class KengSDK implements ActivityLifeCycle {
    /**
     * Created only in initCore2, so cheakUpdate finds it null until that step has run.
     */
    private static UpdateHandler updateHandler;
    /**
     * True when the marker file exists in the external storage root; checked once in
     * initAppliction.
     */
    private static Boolean _isPhoneDebug = false;
    private static ExitHandler exitHandler;
    public static PayHandler payHandler;
    /**
     * Overlays for debug devices only. initCore first resets them to null, so on other devices
     * they stay null.
     */
    public static FloatView floatview1;
    public static FloatView floatview2;
    /**
     * Last point passed to showVideoAd; cleared at the start of each non-debug call.
     */
    public static String VideoAdPos;
    private static OnlineHandler onlineHanlder;
    private static PluginHandler pluginHandler;
    private static AppStoreHandler appStoreHandler;

    private static KengSDK mKengSDK = null;
    /**
     * Close listener stored by showInput; initCore2 resets it to null.
     */
    public static CommonCloseListener mCmmonCloseListener = null;
    public static CommonCloseListener mCmmonCloseListener2 = null;
    /**
     * Callback saved by loginCall.
     */
    public static CommonCallListener loginViewCallLintener = null;

    public static EditTextListener mEditTextListener = null;
    public static String mHintText = null;
    public static int mWordNumber;

    public static String SDCardRoot;
    public static File dayFile;
    public static String timeDataStr;
    public static int timeDateInt;
    /**
     * Session start in seconds since the epoch. It comes from server time when the reply parses
     * and from the device clock when it does not, and is left unchanged when the request fails.
     */
    public long startTime;

    public static Timer timer = null;
    public static int touristModeTimeInt;
    public static String touristModeTimeStr;
    public static int touristModelimitTime;
    public static int limitTime;

    /**
     * Must run before init or getInstance, since those return mKengSDK, which only this method
     * assigns. Constructing the singleton here also starts its server-time request.
     */
    public static void initAppliction() {
        // 事件初始化
        KengSDKEvents.init();
        KengSDK.onlineHanlder = new OnlineHandler();
        KengSDK.payHandler = new PayHandler();

        KengSDK.mKengSDK = new KengSDK();
        KengSDK.pluginHandler = new PluginHandler();
        KengSDK.appStoreHandler = new AppStoreHandler("appstore_pkgname.json");

        KengSDK.SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

        // 存储根目录下存在标记文件时视为测试设备
        KengSDK._isPhoneDebug = new File(KengSDK.SDCardRoot + "android.rentebex.debug.test").exists();
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @param savedInstanceState
     * @return KengSDK Instancel
     */
    public static KengSDK init(Context context,
                               Bundle savedInstanceState) {
        // The context is cast to Activity next, so a non-Activity context throws
        // ClassCastException.
        Utils.init(context, savedInstanceState);

        ApplicationInitFactory.initActivity((Activity) context);
        // 针对刘海屏和挖孔屏的适配
        AndroidNotchHandler.notch(context);

        return KengSDK.mKengSDK;
    }

    /**
     * 初始化SDK
     *
     * @param context
     * @return KengSDK instance
     */
    public static KengSDK init(Context context) {
        // Same as the two-argument init without a saved state; the context must likewise be an
        // Activity.
        Utils.init(context);

        ApplicationInitFactory.initActivity((Activity) context);
        // 针对刘海屏和挖孔屏的适配
        AndroidNotchHandler.notch(context);
        return KengSDK.mKengSDK;
    }

    /**
     * 获得 KengSDK 单例
     *
     * @return KengSDK instance
     */
    public static KengSDK getInstance() {
        return KengSDK.mKengSDK;
    }

    /**
     * Private so that only initAppliction creates the singleton. The reply's "data" field is
     * milliseconds and is divided by 1000 into seconds, e.g. 5000123 becomes 5000.
     */
    private KengSDK() {
        ZLog.log("KengSDK init start!");
        Utils.getServerTime(new PostListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KengSDK.this.startTime = data.getLong("data") / 1000;
                } catch (JSONException e) {
                    KengSDK.this.startTime = new Date().getTime() / 1000;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * 获取在线参数
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return onlineValue 无值时使用default
     */
    public String getOnlineData(String key,
                                String defaultValue) {
        // A null online value falls back to defaultValue.
        String d = KengSDK.onlineHanlder.getOnlieValue(key);
        if (d != null) {
            return d;
        }

        return defaultValue;
    }

    /**
     * 获取App版本
     *
     * @return App Version
     */
    public int getAppVersion() {
        // Returns 0 when the package lookup fails.
        int code = 0;
        try {
            code = Utils.getContext().getPackageManager().getPackageInfo(Utils.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * 获得广告配置
     *
     * @param key
     * @return
     */
    public AdParmasConfig getAdParamsConfig(String key) {
        return KengSDK.onlineHanlder.getAdParmasConfig(key);
    }

    /**
     * 清除广告间隔
     * */
    public void clearAdIntervalCount(String p){
        // An unknown point yields null, in which case nothing is cleared.
        PointConfig config = PublicizesHandler.getInstance().plans.getPointConfig(p);
        if (config != null){
            config.clearCount();
        }
    }

    /**
     * 获得开关状态：有广告位配置时按计划判断，否则取在线参数
     *
     * @param name
     * @return onlineValue
     */
    public Boolean isOpen(String name) {
        // A configured ad point decides by its plan and type; any other name falls back to the
        // online switch value.
        PointConfig p = PublicizesHandler.getInstance().plans.getPointConfig(name);
        if (p != null) {
            return p.plan.isAvailable(p.getType());
        }

        return KengSDK.onlineHanlder.getSwitchOnlineValue(name);
    }

    /**
     * 根据商品ID唤起支付
     *
     * @param productsId 商品ID
     */
    public void pay(final int productsId) {
        // When order-ID data exists for the product, the pending-order exchange screen opens
        // instead and no new payment starts.
        if (PayOrderIDHandler.getOrderIDDataAt(productsId) != null) {
            this.openPayOrderIDExchange();
        } else {
            PayHandler.getInstance().pay(productsId);
        }
    }

    /**
     * 得到当前是否过审状态
     *
     * @return
     */
    public boolean isInReview() {
        // A missing IN_REVIEW value counts as in review. When the value is present, only "1"
        // counts, so "0" or any other string returns false.
        String v = KengSDK.onlineHanlder.getSystemOnlineValue("IN_REVIEW");
        if (v == null) {
            return true;
        }

        return "1".equals(v);
    }

    /**
     * 是否是测试支付模式
     *
     * @return
     */
    public boolean isTestPay() {
        return DebugAlertDialog.getIsTestPay();
    }

    /**
     * 显示广告 ，如果没有广告则 不显示
     *
     * @param pointName
     */
    public void showAd(String pointName) {
        PublicizesHandler.getInstance().showAd(pointName);
    }

    /**
     * 显示视频广告
     *
     * @param pointName
     */
    public void showVideoAd(String pointName) {

        // With the debug meta-data flag the reward callback fires at once and no ad is requested.
        if ("debug".equals(Utils.getMetaDataKey("KENGSDK_DEBUG"))) {
            KengSDKEvents._getVideoAdListener().onReward();
        } else {
            ZLog.log("输出从游戏那边传过来的广告位：" + pointName);
            // A null point leaves VideoAdPos null and shows nothing.
            VideoAdPos = null;
            if (pointName != null) {
                VideoAdPos = pointName;
                PublicizesHandler.getInstance().showVideoAd(pointName);
            }
        }
    }

    public void showVideoStart() {

    }


    /**
     * 是否可用
     *
     * @param pointName
     * @return
     */

    public Boolean isAvailable(String pointName) {
        // Either meta-data override makes every point available without asking the ad handler.
        // Otherwise the handler is queried twice, once for the log line and once for the result.
        if ("open".equals(Utils.getMetaDataKey("KENGSDK_PLANS_DISABLE"))) {
            return true;
        }

        if ("debug".equals(Utils.getMetaDataKey("KENGSDK_DEBUG"))) {
            ZLog.log("输出游戏传入的广告位可用性：" + pointName + ":" + "DEBUG模式");
            return true;
        } else {
            ZLog.log("输出游戏传入的广告位可用性：" + pointName + ":" + PublicizesHandler.getInstance().isAvailable(pointName));
            return PublicizesHandler.getInstance().isAvailable(pointName);
        }
    }

    /**
     * 打开公告
     */
    @Deprecated
    public void openAnnouncement(){

    }

    /**
     * 打开评论页面
     */
    @Deprecated
    public void openCommentView(String title, String content, String imageData) {

    }

    /**
     * 显示Exit对话框
     */
    public void exit() {
        // Does nothing until initCore2 has created the exit handler.
        if (KengSDK.exitHandler != null) {
            KengSDK.exitHandler.exit();
        }
    }


    /**
     * 显示Banner ，如果没有则 不显示
     *
     * @param pointName
     */
    public void showBannerAd(String pointName) {
        PublicizesHandler.getInstance().showBannerAd(pointName);
    }

    /**
     * 关闭Banner广告
     */
    public void closeBanner() {
        PublicizesHandler.getInstance().closeBannerAd();
    }

    /**
     * 初始化KengSDK核心
     */
    public void initCore() {

        KengSDK.floatview1 = null;
        KengSDK.floatview2 = null;
        // On debug devices two float views are added after a one-second delay, at x=50 and at
        // displayWidth minus 270, with the second hidden. On a 1080-pixel display the second sits
        // at x=810. The isFinishing check skips them if the activity closed during the delay.
        if (this.isPhoneDebug()) {
            ZLog.warring("当前为测试设备");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    WindowManager windowManager = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
                    int displayWidth = windowManager.getDefaultDisplay().getWidth();
                    if (!((Activity) Utils.getContext()).isFinishing()) {
                        KengSDK.floatview1 = new FloatView((Activity) Utils.getContext(), 50, 50);
                        KengSDK.floatview2 = new FloatView((Activity) Utils.getContext(), displayWidth - 270, 50);
                        KengSDK.floatview2.setVisibility(View.GONE);
                    }
                }
            }, 1000);
        }

        // initCore2 runs on both success and error, so the rest of startup goes ahead even when
        // the ad plans fail to load.
        PlansHandler.initAdPlanData(new PostListener() {
            @Override
            public void onSuccess(JSONObject data) {
                KengSDK.this.initCore2();
            }

            @Override
            public void onError(String err) {
                KengSDK.this.initCore2();
            }
        });
    }

    private void initCore2() {
        // The anti-addiction check starts only when third-party login is not enabled in meta-data;
        // a missing key defaults to "unuse".
        if (!Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
            AddictionUtils.start();
        }

        ClientEvent.reportClientAction();
        PublicizesHandler.getInstance().init();
        KengSDK.exitHandler = new ExitHandler();


        // With third-party login, when AddictionUtils reports that login is needed, the stored
        // needKengSdkLogin flag is reset to 0 and login is triggered.
        if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use") && AddictionUtils.isNeedKengSdkLogin()) {
            SharedObject.updateKey("needKengSdkLogin", 0);
            this.login();
        }


        // 支付核心
        if (Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
            // The pay core initialises only when the meta-data key is exactly "use".
            KengSDK.payHandler.init();
        }

        KengSDK.updateHandler = new UpdateHandler();
        KengSDK.pluginHandler.init();

        // 参数初始化

        KengSDK.mCmmonCloseListener = null;
        // Clears the input state that showInput stores in static fields.
        KengSDK.mEditTextListener = null;
        KengSDK.mHintText = null;
        KengSDK.mWordNumber = 0;


        // Native ads initialise 500 ms later rather than inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NativeADSDK.init();
            }
        }, 500);
    }


    /**
     * cheak app update
     */
    public void cheakUpdate() {
        // Requires initCore2 to have run, since updateHandler is created there.
        KengSDK.updateHandler.cheakUpdate();
    }

    /**
     * 登陆接口
     *
     * @return
     */
    public boolean login() {
        // Extensions are asked in list order: null or false moves on, and the first true ends the
        // search with true. If none claims login, the plugin "login" call decides the result.
        ArrayList<ExtendPay> extendPayList = PayFactory.getExtendPayList();
        if (extendPayList.size() != 0) {
            for (ExtendPay ep : extendPayList) {
                if (ep != null) {
                    Boolean handled = ep.onLogin();
                    if (handled == null) continue;
                    if (handled) return true;
                }
            }
        }

        if (PluginHandler.getInstance().call("login")) {
            return true;
        }
        return false;
    }


    /**
     * 登陆接口
     *
     * @return
     */
    public boolean loginCall(CommonCallListener loginViewCallLintener) {
        // Stores the callback statically, then asks the extensions as login does but without the
        // plugin fallback. It returns false when no extension returns true.
        KengSDK.loginViewCallLintener = loginViewCallLintener;
        ArrayList<ExtendPay> extendPayList = PayFactory.getExtendPayList();
        if (extendPayList.size() != 0) {
            for (ExtendPay ep : extendPayList) {
                if (ep != null) {
                    Boolean handled = ep.onLogin();
                    if (handled == null) continue;
                    if (handled) return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开评论页面
     */
    @Deprecated
    public void openCommentView(String title, String content, String imageData, CommonCloseListener callback) {
        KengSDK.mCmmonCloseListener2 = callback;
        this.openCommentView(title, content, imageData);

    }

    /**
     * 打开评论页面
     */
    @Deprecated
    public void openCommentView(String title, String content) {
        this.openCommentView(title, content, null);
    }

    /**
     * 更多游戏接口
     */
    public void openMoreGame() {
        ArrayList<ExtendPay> extendPayList = PayFactory.getExtendPayList();
        if (extendPayList.size() == 0 || extendPayList == null) {
            return;
        }

        // Stops at the first extension that reports it opened the screen; if none does, nothing
        // happens.
        for (ExtendPay ep : extendPayList) {
            if (ep != null && ep.onOpenMoreGame()) {
                return;
            }
        }
    }

    /**
     * 兑换码接口
     *
     * @param callback
     */
    public void showExchangeCode(ExchangeListener callback) {
        ExchangeCodeHandler.getInstance().showExchangeCode(callback);
    }

    public void openPayOrderIDExchange() {

        // Opens the order list only when waiting orders exist; otherwise it just logs.
        if (PayOrderIDHandler.hasWaiting()) {
            ZLog.log("调起订单列表");

            PayOrderIDExchangeActivity.show();
        } else {
            ZLog.log("当前没有未发放道具的订单！");

        }
    }


    /**
     * 是否有可用的支付
     */
    public boolean isCanPay() {
        // Payment counts as available whenever a default pay implementation exists.
        if (PayFactory.getDefaultPay() == null) {
            return false;
        }
        return true;
    }

    /**
     * 显示输入框
     */
    public void showModelInputView(String title, String content, int lengt, DialogListener callback) {
        DialogHandler dh = DialogHandler.getInstance();
        // The confirm and cancel labels are fixed; lengt is passed through unchanged.
        dh.showEditDialog(title, content, "确定", "取消", lengt, callback);
    }

    public void showInput(String mHintText, int mWordNumber, CommonCloseListener mCmmonCloseListener, EditTextListener mEditTextListener) {
        // These statics stay set until initCore2 or a later call replaces them.
        KengSDK.mHintText = mHintText;
        KengSDK.mWordNumber = mWordNumber;
        KengSDK.mCmmonCloseListener = mCmmonCloseListener;
        KengSDK.mEditTextListener = mEditTextListener;
        Intent intent = new Intent(Utils.getContext(), EditActivity.class);
        Utils.getContext().startActivity(intent);
        ((Activity) Utils.getContext()).overridePendingTransition(R.anim.activityopen_anim, 0);
    }

    @Override
    public void onResume() {
        ZLog.log("onResume");
        // Resets startTime on every resume, so the span that wclLoginout later reports covers only
        // the time since the latest resume.
        Utils.getServerTime(new PostListener() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    KengSDK.this.startTime = data.getLong("data") / 1000;
                } catch (JSONException e) {
                    KengSDK.this.startTime = new Date().getTime() / 1000;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String err) {

            }
        });
        // Lifecycle calls are forwarded to the shared ActivityLifeCycleHandler after the SDK's own
        // work.
        ActivityLifeCycleHandler.getInstance().onResume();
    }

    @Override
    public void onPause() {
        ZLog.log("onPause");
        this.wclLoginout();
        ActivityLifeCycleHandler.getInstance().onPause();
    }

    /**
     * Runs only when a "checkPi" value is stored. It takes server time as the end point and logs
     * endTime minus startTime, e.g. 1600 minus 1000 gives 600 seconds. Both times are then sent
     * with status 0 if authenticated or 2 otherwise. A failed time request sends nothing.
     */
    public void wclLoginout() {
        if (SharedObject.getString("checkPi") != null) {
            Utils.getServerTime(new PostListener() {
                @Override
                public void onSuccess(JSONObject data) {
                    long endTime = 0;
                    try {
                        endTime = data.getLong("data") / 1000;
                    } catch (JSONException e) {
                        endTime = new Date().getTime() / 1000;
                        e.printStackTrace();
                    }
                    ZLog.error("Authentication time:" + String.valueOf(endTime - KengSDK.this.startTime));
                    AuthenticationApi.wclLoginout(AddictionUtils.isAuthenticate() ? 0 : 2, SharedObject.getString("checkPi"), KengSDK.this.startTime, endTime, new PostListener() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            ZLog.error("Authentication Ret:" + data.toString());
                        }

                        @Override
                        public void onError(String err) {
                            ZLog.error("Authentication Error:" + err);
                        }
                    });
                }

                @Override
                public void onError(String err) {

                }
            });

        }
    }


    @Override
    public void onDestroy() {
        ZLog.log("onDestroy");
        this.wclLoginout();
        ActivityLifeCycleHandler.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        ZLog.log("onNewIntent");
        ActivityLifeCycleHandler.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        ZLog.log("onActivityResult");
        ActivityLifeCycleHandler.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刘海屏或挖孔屏使用
     *
     * @return
     */
    public Boolean isNotch() {
        return AndroidNotchHandler.isNotch();
    }

    public AppStoreHandler getAppStore() {
        return KengSDK.appStoreHandler;
    }

    public Boolean isPhoneDebug() {
        return KengSDK._isPhoneDebug;
    }

    public PluginHandler getPlugin() {
        return KengSDK.pluginHandler;
    }

    @Override
    public void onStart() {
        ZLog.log("onStart");
        ActivityLifeCycleHandler.getInstance().onStart();
    }

    @Override
    public void onStop() {
        ZLog.log("onStop");
        ActivityLifeCycleHandler.getInstance().onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZLog.log("onRequestPermissionsResult");
        ActivityLifeCycleHandler.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        ZLog.log("ononRestartResume");
        ActivityLifeCycleHandler.getInstance().onRestart();
    }

    public Boolean isV3Support() {
        // Missing meta-data defaults to "close", so V3 counts as supported only when the key holds
        // some other value.
        if ("close".equals(Utils.getMetaDataKey("KENG_V3_APPKEY", "close"))) {
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread because Android requires views to be created there; the context must
     * be an Activity.
     */
    public static void showSxkPrivate() {
        ((Activity) Utils.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewAlert.show("file:///android_asset/sxk_private.html", "游戏隐私政策");
            }
        });
    }

    public static void showSxkPublic() {
        ((Activity) Utils.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewAlert.show("file:///android_asset/sxk_public.html", "游戏用户协议");
            }
        });
    }

    public static String getVersion(){
        return "2.2.1";
    }
}
