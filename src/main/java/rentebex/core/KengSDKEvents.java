/*
 * Builds one wrapper listener per ad, pay and common-call channel, which the SDK core fetches
 * through the `_get...` accessors and calls when events happen. Each wrapper logs the event and
 * then forwards it to the game's listener, if one has been registered through the matching setter.
 * The wrappers read the registered listener at event time, so setters work whether they run before
 * or after `init()`. The accessors return null until `init()` has run. Pay results are first
 * checked against the order-ID records, which may change the success flag the game receives.
 */
package rentebex.core;

import rentebex.anti.AddictionUtils;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.StatisticsHandler;
import rentebex.listeners.AccountCallListener;
import rentebex.listeners.AdInitListener;
import rentebex.listeners.AdListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PayApiListener;
import rentebex.listeners.PayListener;
import rentebex.listeners.VideoAdListener;
import rentebex.utils.ZLog;

public class KengSDKEvents {

    /**
     * Internal wrappers created by `init()`; these, not the game's listeners, are what the SDK
     * hands to ad and pay code.
     */
    private static AdListener _interstitialAdListener;
    private static AdListener _bannerAdListener;
    private static VideoAdListener _vidoeAdListener;
    private static AdInitListener _initAdListener;
    private static PayListener _payListener;
    private static CommonCallListener _callListener;
    /**
     * Account listener has no wrapper: `setAccountListener` stores the game's listener here and
     * `_getAccountCallListener` returns it unchanged.
     */
    private static AccountCallListener _accountListener;

    /**
     * Game-supplied listeners, filled by the setters; each may be null, and every wrapper method
     * checks for null before forwarding.
     */
    private static AdListener _interstitialAdListenerPost;
    private static AdListener _bannerAdListenerPost;
    private static VideoAdListener _vidoeAdListenerPost;
    private static AdInitListener _initAdListenerPost;
    private static PayListener _payListenerPost;
    private static CommonCallListener _callListenerPost;

    /**
     * Replaces every wrapper with a fresh instance, so a second call leaves earlier holders of the
     * old wrappers still working, because old and new wrappers read the same static post fields.
     */
    public static void init(){

        _bannerAdListener = new AdListener() {
            @Override
            public void onShow() {
                ZLog.log("横幅广告展示成功");
                if (_bannerAdListenerPost != null) _bannerAdListenerPost.onShow();
            }

            @Override
            public void onError(int code, String message) {
                ZLog.log("横幅广告错误码:"+code+"("+message+")");
                if (_bannerAdListenerPost != null) _bannerAdListenerPost.onError(code, message);
            }

            @Override
            public void onDataResuest() {
                ZLog.log("横幅广告请求成功");
                if (_bannerAdListenerPost != null) _bannerAdListenerPost.onDataResuest();
            }

            @Override
            public void onClose() {
                ZLog.log("横幅广告关闭成功");
                if (_bannerAdListenerPost != null) _bannerAdListenerPost.onClose();
            }

            @Override
            public void onClick() {
                ZLog.log("横幅广告点击成果");
                if (_bannerAdListenerPost != null) _bannerAdListenerPost.onClick();
            }
        };

        _interstitialAdListener = new AdListener() {
            @Override
            public void onShow() {
                ZLog.log("广告展示成功");
                if (_interstitialAdListenerPost != null) _interstitialAdListenerPost.onShow();
            }

            @Override
            public void onError(int code, String message) {
                ZLog.log("错误码:"+code+"("+message+")");
                if (_interstitialAdListenerPost != null) _interstitialAdListenerPost.onError(code, message);
            }

            @Override
            public void onDataResuest() {
                ZLog.log("广告请求成功");
                if (_interstitialAdListenerPost != null) _interstitialAdListenerPost.onDataResuest();
            }

            @Override
            public void onClose() {
                ZLog.log("广告关闭成功");
                if (_interstitialAdListenerPost != null) _interstitialAdListenerPost.onClose();
            }

            @Override
            public void onClick() {
                ZLog.log("广告点击成果");
                if (_interstitialAdListenerPost != null) _interstitialAdListenerPost.onClick();
            }
        };

        _initAdListener = new AdInitListener() {
            @Override
            public void onSuccess() {
                ZLog.log("广告初始化完成");
                if (_initAdListenerPost != null) _initAdListenerPost.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                ZLog.log("广告初始化失败："+code+"("+message+")");
                if (_initAdListenerPost != null) _initAdListenerPost.onError(code, message);
            }
        };

        // Unlike the other ad wrappers, the video wrapper logs nothing and only forwards each
        // event, including `onReward` and `onChannel`.
        _vidoeAdListener = new VideoAdListener() {


			@Override
			public void onDataResuest() {
				 if (_vidoeAdListenerPost != null) _vidoeAdListenerPost.onDataResuest();
			}

			@Override
			public void onShow() {
				 if (_vidoeAdListenerPost != null) _vidoeAdListenerPost.onShow();
			}

			@Override
			public void onReward() {
				 if (_vidoeAdListenerPost != null) _vidoeAdListenerPost.onReward();
			}

			@Override
			public void onError(int code, String message) {
				 if (_vidoeAdListenerPost != null) _vidoeAdListenerPost.onError(code, message);
			}
			@Override
			public void onChannel() {
				 if (_vidoeAdListenerPost != null) _vidoeAdListenerPost.onChannel();
			}

        };

        // Query results and errors pass straight through; pay results are first confirmed with
        // `PayOrderIDHandler.verifyPayID` and only then forwarded.
        _payListener = new PayListener() {
            @Override
            public void onPostQuery(final Boolean isSuccess, final int id) {
                if(_payListenerPost!=null) _payListenerPost.onPostQuery(isSuccess, id);
            }

            @Override
            public void onPostPay(final Boolean isSuccess, final int id) {
                // The result reaches the game asynchronously, from this verification callback, not
                // from `onPostPay` itself.
                PayOrderIDHandler.verifyPayID(id, new PayApiListener() {
                    @Override
                    public void onError(int code, String message) {
                        ZLog.log("verifyPayID.onError code="+code+" msg="+message+" isSuccess="+String.valueOf(isSuccess));
                        // If verification itself fails, the game always sees a failed payment,
                        // whatever the SDK reported.
                        if(_payListenerPost!=null) _payListenerPost.onPostPay(false, id);
                    }

                    @Override
                    public void onCallBack(int orderState, String data) {
                        ZLog.log("verifyPayID.onCallBack code="+orderState+" msg="+data+" isSuccess="+String.valueOf(isSuccess));
                        // No local order record: fall back to the SDK's own `isSuccess`. For
                        // example, `isSuccess=true` with `NO_LOCALITY` forwards true.
                        if(orderState==OrderState.NO_LOCALITY){
                            if (_payListenerPost != null) _payListenerPost.onPostPay(isSuccess, id);
                        }else if(orderState==OrderState.DELIVER){
                            if (_payListenerPost != null) _payListenerPost.onPostPay(true, id);
                            String orderId = PayOrderIDHandler.getOrderIDDataAt(id).orderId;
                            PayOrderIDHandler.deliveryOrderID(orderId);
                        }else{
                            // A missing order is flagged as an error record; this state and every
                            // other remaining state are reported to the game as failure.
                            if(orderState==OrderState.NOT_EXIST){
                                String orderId = PayOrderIDHandler.getOrderIDDataAt(id).orderId;
                                PayOrderIDHandler.errorOrderID(orderId);
                            }
                            if (_payListenerPost != null) _payListenerPost.onPostPay(false, id);
                        }
                        // Runs on the original `isSuccess` after every `orderState` branch, so a
                        // payment reported as successful is recorded with `AddictionUtils` even
                        // when the game was told it failed.
                        if(isSuccess) AddictionUtils.buyPropById(id);
                    }
                });
            }

            @Override
            public void onPostError(int code, String message) {
                // Pay errors are reported to statistics before forwarding, even when no game
                // listener is registered.
                StatisticsHandler.reportErrorLog("支付错误", message+"("+code+")", "无", "普通支付", 3);
                if (_payListenerPost != null) _payListenerPost.onPostError(code, message);
            }
        };

        _callListener = new CommonCallListener() {
            @Override
            public void onSuccess() {
                ZLog.log("通用回调：成功");
                if (_callListenerPost != null) _callListenerPost.onSuccess();
            }

            @Override
            public void onError(int code, String message) {
                ZLog.log("通用回调：失败："+code+"("+message+")");
                if (_callListenerPost != null) _callListenerPost.onError(code, message);
            }
        };
    }

    /**
     * Accessors return the wrappers, or null before `init()` has run.
     */
    public static VideoAdListener _getVideoAdListener(){
        return _vidoeAdListener;
    }

    public static AdInitListener _getAdInitListener(){
        return _initAdListener;
    }

    public static AdListener _getInterstitialAdListener(){
        return _interstitialAdListener;
    }

    public static AdListener _getBannerAdListener(){
        return _bannerAdListener;
    }

    public static PayListener _getPayListener(){
        return _payListener;
    }

    public static CommonCallListener _getCommonCallListener(){
        return _callListener;
    }

    public static AccountCallListener _getAccountCallListener(){
        return _accountListener;
    }

    public static void setAccountListener(AccountCallListener listener){
        _accountListener = listener;
    }

    /**
     * Setters only replace the forwarding target; passing null stops forwarding for that channel.
     */
    public static void setVideoAdListener(VideoAdListener listener){
        _vidoeAdListenerPost = listener;
    }

    public static void setAdInitListener(AdInitListener listener){
        _initAdListenerPost = listener;
    }

    public static void setInterstitialAdListener(AdListener listener){
        _interstitialAdListenerPost = listener;
    }

    public static void setBannerAdListener(AdListener listener){
        _bannerAdListenerPost = listener;
    }

    public static void setPayListener(PayListener listener){
        _payListenerPost = listener;
    }

    public static void setCommonCallListener(CommonCallListener listener){
        _callListenerPost = listener;
    }
}
