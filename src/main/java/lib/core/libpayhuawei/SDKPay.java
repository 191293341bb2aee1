/*
 * Connects a game to Huawei HMS services. It initializes the game-services client, signs the
 * player in, feeds player and age data into the host's anti-addiction checks, and runs in-app
 * purchases with signature checking and consumption. onInit starts everything: a successful init
 * shows the floating buoy and calls onLogin, whose sign-in result returns through onActivityResult
 * with request code 3000. pay launches the checkout, whose result returns through onActivityResult
 * with request code 6666. The fields isLogin, _payId, _payIdChange and isConsume are shared
 * between pay and those later callbacks, and undelivered orders are recovered by querying owned
 * purchases after sign-in and after certain checkout results.
 */
package lib.core.libpayhuawei;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.support.log.common.Base64;
import com.huawei.hms.utils.ResourceLoaderUtil;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.activitys.AlertDialog;
import rentebex.anti.AddictionUtils;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.data.ProductData;
import rentebex.data.UserData;
import rentebex.dialog.Alert;
import rentebex.handler.DialogHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.DialogListener;
import rentebex.listeners.PayListener;
import rentebex.modules.ExtendPay;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * Payment module that the host SDK uses as an ExtendPay and that also receives activity lifecycle
 * calls. Every Huawei call here casts Utils.getContext() to Activity, so that context must be an
 * Activity whenever these methods run.
 */
public class SDKPay extends ExtendPay implements ActivityLifeCycle {


    /**
     * Assigned from the signed-in player in getPlayersData and then passed on to
     * submitPlayerEvent.
     */
    private String playerId = null;
    /**
     * Holds the transactionId parsed from the GAMEBEGIN event response; getPlayerExtraInfo uses it
     * to query the player's real-name and adult status.
     */
    private String sessionId = null;
    /**
     * False only when the current pay code is configured as non-consumable. It sets the price type
     * sent with the purchase, and it chooses which owned-purchase query runs after a checkout
     * result that needs recovery.
     */
    private Boolean isConsume;
    //判断产品是否为消耗性商品
    private final int SIGN_IN_INTENT = 3000;//登录
    /**
     * Fallback for int extras missing from the update-check Intent, so an absent status or
     * failcause is logged as 400.
     */
    private final int DEFAULT_VALUE = 400;

    /**
     * _payId is the pay code as the game knows it and is what the pay listener receives.
     * _payIdChange is the product id actually sent to the store. The two differ only for the
     * remapped cases in pay.
     */
    private int _payId, _payIdChange;

    /**
     * Created only after game-services init succeeds and null until then, which is why onPause and
     * onResume check it before use.
     */
    private BuoyClient buoyClient;

    /**
     * Set to true only by a successful sign-in and to false on sign-in failure. pay refuses to
     * start while it is false, and once it is true onLogin switches from signing in to order
     * recovery.
     */
    private Boolean isLogin;
    /**
     * Resets the shared state and makes sure a stored pay id exists. It then starts HMS init,
     * which leads on to sign-in, and separately asks the update client whether a newer app version
     * is available.
     */
    @Override
    public void onInit(final PayListener listener) {
        //初始化参数
        ZLog.log("华为支付开始初始化");
        isLogin = false;
        _payId = 0;
        _payIdChange = 0;
        isConsume = true;
        // A null read means the key was never written, so it is seeded with "0" and later reads of
        // savePayId are never null.
        savePayId = SharedObject.getString("keng_huawei_payid");
        if(savePayId==null){
            SharedObject.updateKey("keng_huawei_payid", "0");
            savePayId = "0";
        }

        init();
        // The update check runs independently of init. Its callbacks only log, except
        // onUpdateInfo, which can open the update dialog.
        final AppUpdateClient client = JosApps.getAppUpdateClient((Activity) Utils.getContext());
        client.checkAppUpdate((Activity) Utils.getContext(), new CheckUpdateCallBack() {
            @Override
            public void onUpdateStoreError(int i) {
                ZLog.log("华为支付--检查是否需要更新onUpdateStoreError:" + i);
            }

            @Override
            public void onUpdateInfo(Intent intent) {
                ZLog.log("华为支付--检查是否需要更新onUpdateInfo:" + intent);

                if (intent != null) {
                    int status = intent.getIntExtra("status", DEFAULT_VALUE);
                    int rtnCode = intent.getIntExtra("failcause", DEFAULT_VALUE);
                    String rtnMessage = intent.getStringExtra("failreason");
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    // The update dialog appears only when the Intent carries ApkUpgradeInfo, and
                    // it is passed true as isCritPop. An Intent that carries only a status is just
                    // logged.
                    if (info instanceof ApkUpgradeInfo) {
                        ApkUpgradeInfo upgradeInfo = (ApkUpgradeInfo) info;
                        checkUpdatePop(client, upgradeInfo, true);
                    }
                    ZLog.log("华为支付--检查是否需要更新sdk，输出参数onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);

                }
            }

            @Override
            public void onMarketStoreError(int i) {
                ZLog.log("华为支付--检查是否需要更新onMarketStoreError:" + i);
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                ZLog.log("华为支付--检查是否需要更新onMarketInstallInfo:" + intent);
            }
        });
    }


    //华为支付初始化
    private void init() {
        // Uses the game auth params for the JOS client. The anti-addiction callback closes the app
        // when HMS tells the game to exit.
        AccountAuthParams mAuthParam = AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME;
        AppParams appParams = null;
        JosAppsClient client = JosApps.getJosAppsClient((Activity) Utils.getContext());
        // Gives the HMS resource loader the Activity context before init runs.
        ResourceLoaderUtil.setmContext((Activity) Utils.getContext());
        appParams = new AppParams(mAuthParam, new AntiAddictionCallback() {
            @Override
            public void onExit() {
                Utils.close();
            }
        });
        // On success, shows the floating buoy and starts sign-in. On failure, handling depends on
        // the status code: only the two codes checked below lead to any action, and all others are
        // just logged.
        Task<Void> initTask = client.init(appParams);
        //华为初始化
        initTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                ZLog.log("华为初始化完成");
                buoyClient = Games.getBuoyClient((Activity) Utils.getContext());
                buoyClient.showFloatWindow();
                onLogin();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ZLog.log("华为初始化失败：", e.getMessage());
                if (e instanceof ApiException) {
                    int statueCode = ((ApiException) e).getStatusCode();
                    // Per the comment below, 7401 means the user rejected the protocol, so the
                    // game closes instead of continuing without HMS.
                    if (statueCode == 7401) {
                        //has reject the protocol
                        ZLog.error("has reject the protocol");
                        Utils.close();
                    } else if (statueCode == 907135003) {
                        Alert.show("HMSCore服务", "你需要安装华为账户服务器才能正常使用。", "确定", "取消", new AlertCallListener() {

                            @Override
                            public Boolean onOk(Alert alert) {
                                init();
                                return true;
                            }

                            @Override
                            public Boolean onCannel(Alert alert) {
                                Utils.close();
                                return true;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Thin wrapper that lets the update callback show the store's update dialog; isCritPop is
     * passed through unchanged.
     */
    public void checkUpdatePop(final AppUpdateClient client, final ApkUpgradeInfo info, final boolean isCritPop) {
        //显示更新弹窗
        ZLog.log("华为支付--更新弹窗调起");
        client.showUpdateDialog((Activity) Utils.getContext(), info, isCritPop);
    }

    //根据计费点获取商品名称
    public String getProductName(int payCode) {
        // Looks the pay code up in the host's pay-code table. Returns null for an unknown code,
        // and callers must allow for that before showing the name.
        ProductData productData = PayHandler.getInstance().payCodes.getProductData(payCode);
        if (productData == null) {
            ZLog.error("计费点信息获取失败，暂无法支付！");
            return null;
        }
        return productData.getName();
    }

    /**
     * Mirrors the pay id stored under keng_huawei_payid. It is rewritten on every pay call, but
     * this class reads it for no decision.
     */
    private String savePayId;
    //华为支付方法
    @Override
    public void pay(int payCode) {
        // Checks run in order, network first and then sign-in. When the player is not signed in,
        // the call starts sign-in and returns without buying, so the player has to tap buy again
        // after signing in.
        if (!Utils.isNetworkAvailable(Utils.getContext())) {
            ZLog.log("网络异常，需要检查网络");
            Alert.show("温馨提示", "当前网络异常，请检查网络，确认正常后，重新发起支付！", "确认");
            return;
        }
        if (!isLogin) {
            Utils.showLongToast("支付前请先登录账号");
            onLogin();
            return;
        }

        // Example: pay(1009) in the one remapped package sends product id 109 to the store while
        // the listener still receives 1009; 1012 becomes 112 in two other packages.
        // getPurchasePayId applies the reverse mapping to recovered orders.
        _payId = payCode;
        _payIdChange = payCode;
        if (_payId == 1009 && Utils.getApplication().getPackageName().equals("com.dorletor.keng6")) {
            _payIdChange = 109;
        }
        if(_payId==1012&&Utils.getApplication().getPackageName().equals("com.dorletor.keng12.huawei")){
            _payIdChange = 112;
        }
        if (_payId == 1012 && Utils.getApplication().getPackageName().equals("com.dorletor.keng11.huawei")) {
            _payIdChange = 112;
        }
         ZLog.log("华为支付开始调起--当前支付id:" + _payId);
         // The product is non-consumable when the online config value (default 1012) equals the
         // pay code, or when the store id was remapped to 112. Every other pay code is treated as
         // consumable.
         if (KengSDK.getInstance().getOnlineData("HUAWEI_UNCONSUME", "1012").equals(String.valueOf(_payId))||_payIdChange == 112) {
            isConsume = false;
        } else {
            isConsume = true;
        }
        ZLog.log("华为支付--当前是否为消耗商品：" + isConsume);
        // The pay id is stored and read back before the store request goes out.
        SharedObject.updateKey("keng_huawei_payid", String.valueOf(_payId));
        savePayId = SharedObject.getString("keng_huawei_payid");
        // Product info is requested alongside the purchase, but its result is only logged and does
        // not hold back the checkout.
        getProductInfo(_payIdChange, isConsume);

        PurchaseIntentReq payIntentReq = new PurchaseIntentReq();
        payIntentReq.setProductId(Integer.toString(_payIdChange));
        // Maps to the IAP price type. A consumable gives 1^1 = 0 and a non-consumable gives 1^0 =
        // 1, the same 0 and 1 types used by checkOrderStateConsume and checkOrderStateUnConsume.
        int type = isConsume ? 1 : 0;
        payIntentReq.setPriceType(1 ^ type);
        // A fresh order id from the host travels as the developer payload, so the store carries it
        // with this purchase.
        String orderId = PayOrderIDHandler.getOrderID();
        payIntentReq.setDeveloperPayload(orderId);
        Task<PurchaseIntentResult> task = Iap.getIapClient((Activity) Utils.getContext()).createPurchaseIntent(payIntentReq);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult purchaseIntentResult) {
                // A null result or null status ends the attempt with only a log entry; the pay
                // listener is not called.
                if (purchaseIntentResult == null) {
                    ZLog.log("华为支付--result is null");
                    return;
                }
                Status status = purchaseIntentResult.getStatus();
                ZLog.log("华为支付--输出status：" + status);
                if (status == null) {
                    ZLog.log("华为支付--status is null");
                    return;
                }
                try {
                    // 1、此方法必须为Activity调用;
                    // 2、Activity收到支付结果后，由HUAWEI IAP SDK通过onActivityResult()接口将支付结果返回给应用。
                    status.startResolutionForResult((Activity) Utils.getContext(), 6666);
                } catch (IntentSender.SendIntentException exp) {
                    exp.printStackTrace();
                    ZLog.log("华为支付--调起收银台失败：" + exp.getMessage());
                }
            }
        });
        // A failure to create the purchase intent is only logged. No pay listener callback fires,
        // so the game gets no onPostPay for this attempt.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException iapException = (IapApiException) e;
                    Status status = iapException.getStatus();
                    int returnCode = iapException.getStatusCode();
                    ZLog.log("华为支付--发起支付失败，输出失败原因：" + e.getMessage() + "，输出错误代码：" + returnCode + "，输出返回码：" + status.hasResolution());
                } else {
                    //其他外部错误
                    ZLog.log("华为支付--发起支付失败，其他外部错误：" + e.getMessage());
                }
            }
        });
    }


    //商品信息查询
    public void getProductInfo(int payId, Boolean isConsume) {
        List<String> skuIds = new ArrayList<String>();
        skuIds.add("productId");
        ProductInfoReq req = new ProductInfoReq();
        // Only the price type comes from the arguments: consumable maps to 0 and non-consumable to
        // 1, matching the types used in pay.
        int type = isConsume ? 0 : 1;
        req.setPriceType(type);
        req.setProductIds(skuIds);
        //调用obtainProductInfo接口获取商品信息
        Task<ProductInfoResult> task = Iap.getIapClient((Activity) Utils.getContext()).obtainProductInfo(req);
        // Both outcomes are only logged; nothing here affects the purchase flow.
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                //获取商品信息成功
                ZLog.log("华为支付-获取商品信息成功：" + result.getProductInfoList());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                //获取商品失败
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    int returnCode = iapApiException.getStatusCode();
                    ZLog.log("华为支付--获取商品信息失败，输出失败原因：" + e.getMessage() + "，输出错误代码：" + returnCode);
                } else {
                    //其他外部错误
                    ZLog.log("华为支付--获取商品信息失败，其他外部错误：" + e.getMessage());
                }
            }
        });
    }

    /**
     * The auth params and the service are rebuilt on every sign-in attempt; the service supplies
     * the sign-in Intent.
     */
    private HuaweiIdAuthParams authParams;

    private HuaweiIdAuthService service;

    /**
     * Before sign-in, starts the Huawei ID sign-in activity with request code 3000, and its result
     * arrives in onActivityResult. After sign-in, it instead reruns both owned-purchase queries to
     * recover undelivered orders. It returns true in both cases.
     */
    @Override
    public Boolean onLogin() {
        if (!isLogin) {
            ZLog.log("华为支付开始登录");
            authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams();
            service = HuaweiIdAuthManager.getService((Activity) Utils.getContext(), authParams);
            ((Activity) Utils.getContext()).startActivityForResult(service.getSignInIntent(), SIGN_IN_INTENT);
        } else {
            checkOrderStateConsume();
            checkOrderStateUnConsume();
        }

        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZLog.log("华为输出ActivityResult信息：" + requestCode + resultCode + data);
        // Sign-in and checkout results are tested by two separate ifs rather than one chain. A
        // checkout result therefore also passes through this else's log line before the 6666
        // branch below handles it.
        if (SIGN_IN_INTENT == requestCode) {
            handleSignInResult(data);
        } else {
            ZLog.error("华为登录--unknown requestCode in onActivityResult");
        }
        if (requestCode == 6666) {
            if (data == null) {
                ZLog.error("华为支付--支付onActivityResult", "data is null");
                return;
            }
            // Return code 0 means success and 60000 means cancel, per the comments. 60005 and
            // 60051 run the owned-purchase query for the current product type. -1 warns when
            // offline and then queries. All other codes are ignored.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient((Activity) Utils.getContext()).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    //支付成功
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppSignature = purchaseResultInfo.getInAppDataSignature();
                    //验签
                    boolean doCheck = doCheck(inAppPurchaseData, inAppSignature, Utils.getMetaDataKey("HW_IAP_PUBLICK_KEY"));
                    //验签成功，发放道具
                    if (doCheck) {
                        ZLog.log("华为支付--支付成功，发放道具");
                        // Delivery is reported to the game before consumption. Consumption is
                        // requested afterwards and its outcome is only logged, so a purchase that
                        // fails to consume can show up again in a later owned-purchase query.
                        KengSDKEvents._getPayListener().onPostPay(true, _payId);
                        callHuaweiPayState(inAppPurchaseData);
                    } else {
                        //验签失败，不发放道具
                        ZLog.log("华为支付--支付验签失败，不发放道具");
                        // A purchase that fails verification is reported as failed with error 404
                        // and is not consumed.
                        KengSDKEvents._getPayListener().onPostPay(false, _payId);
                        KengSDKEvents._getPayListener().onPostError(404, "支付验签失败，当前计费点：" + _payId);
                    }
                    break;
                case 60000:
                    //支付取消
                    ZLog.log("华为支付回调--用户取消付款");
                    KengSDKEvents._getPayListener().onPostPay(false, _payId);
                    KengSDKEvents._getPayListener().onPostError(404, "取消付款，当前计费点：" + _payId);
                    break;
                case 60005:
                    ZLog.log("华为支付回调--检查是否有未交付的产品2");
                    // isConsume still holds the value set by the last pay call, so it selects
                    // price type 0 or 1 for this query.
                    if (isConsume){
                        checkOrderStateConsume();
                    }else {
                        checkOrderStateUnConsume();
                    }
                    break;
                case -1:
                    //支付失败，检查是否存在订单未交付
                    ZLog.log("华为支付回调--支付失败");
                    if(!Utils.isNetworkAvailable(Utils.getContext())){
                        ZLog.log("网络异常，需要检查网络");
                        Alert.show("温馨提示", "当前网络异常，可能存在无法发放道具的情况。请检查网络，确认正常后，重新点击之前需要购买的商品，发起支付进行订单查询及补单操作", "确认");
                    }

                    // There is no break here, so a -1 result runs this query and then the 60051
                    // case runs the same query a second time.
                    if (isConsume){
                        checkOrderStateConsume();
                    }else {
                        checkOrderStateUnConsume();
                    }
                    //继续执行下方的未交付产品检查
                case 60051:
                    ZLog.log("华为支付回调--检查是否有未交付的产品");
                    if (isConsume){
                        checkOrderStateConsume();
                    }else {
                        checkOrderStateUnConsume();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses the sign-in result. On success it marks the player signed in and recovers undelivered
     * orders. It then loads player data if the stored terms agreement is present; otherwise it
     * shows the terms dialog first.
     */
    private void handleSignInResult(Intent data) {
        // A null Intent returns early, leaving isLogin unchanged and showing nothing.
        if (data == null) {
            ZLog.log("华为登录--signIn intent is null");
            return;
        }
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                ZLog.log("华为登录--登录成功");
                isLogin = true;
                // Order recovery runs right after sign-in, whether or not the terms have been
                // accepted.
                checkOrderStateConsume();
                checkOrderStateUnConsume();

                String agreement = SharedObject.getString("huawei_agreement");
                // Only the exact stored string "true" skips the dialog. Accepting stores that
                // string, so later launches go straight to player data; declining closes the app.
                if (agreement != null && agreement.equals("true")){
                    getPlayersData(authHuaweiId);
                }else {
                    DialogHandler.getInstance().showScrollviewDialog("星河游戏服务条款", "1.为了向您提供和持续优化定制化的服务或广告，星河游戏将收集和处理以下的信息，并仅在上述目的范围内与广告合作伙伴共享： \n" +
                            "-设备信息，包括设备标识符、MAC、机型、品牌、App包名、App版本号、设备分辨率及像素密度；\n" +
                            "-网络信息，包括网络连接状态、接入网络的方式和类型、IP地址；\n" +
                            "-使用信息，包括广告内容的展现、点击、下载；\n" +
                            "除上述信息外，星河游戏还会收集华为账号ID，以用来为您提供更加个性化的服务或广告，华为账号ID数据不会共享给广告合作伙伴。\n" +
                            "上述数据将会传输并保存至【中华人民共和国境内】的服务器，保存期限为60天，超出这一保留时间后将删除，但法律法规另有要求除外。\n" +
                            "2.如果您不同意我们采集上述信息，或不同意调用相关手机权限或功能，本游戏将无法正常运行。您可通过卸载或退出本软件来终止数据收集及上传。", "同意", "取消", new DialogListener() {
                        @Override
                        public void onSure(AlertDialog dialog) {
                            ZLog.log("已经同意服务协议");
                            SharedObject.updateKey("huawei_agreement", "true");
                            getPlayersData(authHuaweiId);
                        }

                        @Override
                        public void onChannel() {
                            Utils.close();
                        }
                    });

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Any sign-in failure clears isLogin and shows a real-name notice. OK retries
                // sign-in through onLogin, and Cancel only dismisses the notice, leaving the
                // player signed out.
                isLogin = false;
                //登录失败
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLog.log("华为登录失败，输出失败原因：" + e.getMessage() + "，输出错误代码：" + returnCode + "，输出返回码：" + status.hasResolution());
                } else {
                    ZLog.log("华为登录失败，其他外部错误：" + e.getMessage());
                }
                Alert.show("温馨提示", "为保护未成年人身心健康成长，需要实名登录才能进行游戏，请提交实名信息。", "确定", null, new AlertCallListener() {
                    @Override
                    public Boolean onOk(Alert alert) {
                        onLogin();
                        return true;
                    }

                    @Override
                    public Boolean onCannel(Alert alert) {
                        return true;
                    }
                });
            }
        });
    }

    //获取当前玩家信息
    public void getPlayersData(AuthHuaweiId authHuaweiId){
        // Fetches the current player. On success it fills the host's UserData only if none exists
        // yet, then reports the game-begin event. Failures are logged only when they are an
        // ApiException.
        Task<Player> task = Games.getPlayersClient((Activity) Utils.getContext(), authHuaweiId).getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                //获取成功，输出玩家数据
                String playerInfo = "display:" + player.getDisplayName() + "\n"
                        + "playerId:" + player.getPlayerId() + "\n"
                        + "playerLevel:" + player.getLevel() + "\n"
                        + "timestamp:" + player.getSignTs() + "\n"
                        + "playerSign:" + player.getPlayerSign();
                ZLog.log("华为登录完成--获取用户信息成功："+ playerInfo);
                // Existing user data is kept, so a second sign-in does not overwrite it. A newly
                // created record always gets sex "2".
                if(UserData.userData==null){
                    UserData userData = new UserData();
                    userData.openid = player.getPlayerId();
                    userData.nickName = player.getDisplayName();
                    userData.sex = "2";
                    UserData.init(userData);
                }
                playerId = player.getPlayerId();
                submitPlayerEvent(authHuaweiId, playerId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                    ZLog.log("华为登录完成--获取用户信息失败："+ result);
                }
            }
        });
    }

    //游戏事件上报
    public void submitPlayerEvent(AuthHuaweiId authHuaweiId, final String playerId){
        // Each call reports GAMEBEGIN with a new random UUID. The transactionId in the response
        // JSON becomes the session id for the extra-info query, so a parse failure ends the chain
        // before any age check runs.
        final String eventId = "GAMEBEGIN";
        final PlayersClient client = Games.getPlayersClient((Activity) Utils.getContext(), authHuaweiId);
        Task<String> task = client.submitPlayerEvent(playerId, UUID.randomUUID().toString(), eventId);
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    sessionId = jsonObject.getString("transactionId");
                    getPlayerExtraInfo(client, sessionId);
                } catch (JSONException e) {
                    ZLog.log("华为登录完成--上报游戏事件失败：parse jsonArray meet json exception");
                    return;
                }
                String result = "submitPlayerEvent traceId: " + s;
                ZLog.log("华为登录完成--上报游戏事件成功："+ result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException){
                    int code = ((ApiException) e).getStatusCode();
                    String result = "华为登录完成--上报游戏事件失败(7022为成年玩家，不需要时长统计)，rtnCode：" + code;
                    ZLog.log(result);
                    // The log text says 7022 means an adult player who needs no duration tracking.
                    // In that case AddictionUtils.authenticate is called with 20 instead of
                    // querying extra info.
                    if (code == 7022) {
                        ZLog.log("111111");
                        AddictionUtils.authenticate(20,null,null);
                    }
                }
            }
        });
    }

     /**
      * Turns the player's extra info into a host anti-addiction call. A real-name adult passes 18,
      * a real-name minor passes 16, and a player without real-name status goes to guest mode. A
      * null result or a failure is only logged.
      */
     public void getPlayerExtraInfo(PlayersClient client, String sessionId){
        Task<PlayerExtraInfo> task = client.getPlayerExtraInfo(sessionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo playerExtraInfo) {
                if (playerExtraInfo != null) {
                    String result = "华为登录完成--查询玩家附加信息成功："+"获取玩家是否实名: "+ playerExtraInfo.getIsRealName()
                            + ", 获取玩家是否成年: " + playerExtraInfo.getIsAdult() + ", 获取当前玩家的playerId: " + playerExtraInfo.getPlayerId()
                            + "," + "获取玩家当天的游戏时长: " + playerExtraInfo.getPlayerDuration();
                    ZLog.log(result);

                    if (playerExtraInfo.getIsRealName()) {
                        if (!playerExtraInfo.getIsAdult()) {
                            AddictionUtils.authenticate(16,null,null);
                        } else {
                            AddictionUtils.authenticate(18,null,null);
                        }
                    } else {
                        AddictionUtils.authenticateGuest();
                    }
                } else {
                    ZLog.log("华为登录完成--查询玩家附加信息失败："+"Player extra info is empty.");
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    String result = "rtnCode:" + ((ApiException) e).getStatusCode();
                    ZLog.log("华为登录完成--查询玩家附加信息失败："+ result);
                }
            }
        });
    }

    /**
     * Checks a SHA256withRSA signature over the purchase JSON against the Base64 X.509 public key.
     * Returns false for a null signature or key, or when a checked crypto exception occurs.
     * Runtime exceptions are rethrown, such as the NullPointerException from content.getBytes when
     * content is null.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (sign == null) {
            return false;
        }
        if (publicKey == null) {
            return false;
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            // StandardCharsets exists from API 19 (KITKAT), so content bytes are fed to the
            // verifier only on that level and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                signature.update(content.getBytes(StandardCharsets.UTF_8));
            }
            return signature.verify(Base64.decode(sign));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //华为支付状态的回调
    private void callHuaweiPayState(String inAppPurchaseData) {
        // Sends a consume request for the purchase token. If the purchase data fails to parse, the
        // token stays an empty string and the request is still sent.
        String purchaseToken = "";
        try {
            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = inAppPurchaseDataBean.getPurchaseToken();
        } catch (JSONException e) {
        }
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken); // 道具的purchaseToken从支付返回的信息中获取，或者通过查询接口获取
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient((Activity) Utils.getContext()).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                ZLog.log("华为支付--通知华为发放道具状态成功");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLog.log("华为支付--通知华为发放道具状态失败，输出失败原因：" + e.getMessage() + "，输出错误代码：" + returnCode + "，输出返回码：" + status.hasResolution());
                } else {
                    //其他外部错误
                    ZLog.log("华为支付--通知华为发放道具状态失败，他外部错误：" + e.getMessage());
                }
            }
        });
    }

    //根据签名订单数据中的商品ID获取计费点
    private int getPurchasePayId(String inAppPurchaseData) {
        // Reverses the store-id remapping from pay: 109 returns 1009, and 112 returns 1012, for
        // the matching packages. Any other numeric id is returned unchanged. Unparsable data or a
        // non-numeric id gives -1, which callers treat as not deliverable.
        try {
            int productId = Integer.parseInt(new InAppPurchaseData(inAppPurchaseData).getProductId());
            String packageName = Utils.getApplication().getPackageName();
            if (productId == 109 && packageName.equals("com.dorletor.keng6")) {
                return 1009;
            }
            if (productId == 112 && (packageName.equals("com.dorletor.keng12.huawei") || packageName.equals("com.dorletor.keng11.huawei"))) {
                return 1012;
            }
            return productId;
        } catch (JSONException e) {
            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    //消耗型商品，根据查询订单状态来进行掉单处理
    private void checkOrderStateConsume() {
        // Queries owned consumable purchases (price type 0). Each entry is paired with the
        // signature at the same index in getInAppSignature, so the code relies on the two lists
        // lining up.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient((Activity) Utils.getContext()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        // 验签成功后发放道具，完成支付
                        boolean doCheck = doCheck(inAppPurchaseData, inAppSignature, Utils.getMetaDataKey("HW_IAP_PUBLICK_KEY"));
                        // The product id is mapped only after the signature verifies. -1 covers
                        // both a bad signature and an unmappable product, and both paths report
                        // failure against the current _payId rather than the purchase's own id.
                        int purchasePayId = doCheck ? getPurchasePayId(inAppPurchaseData) : -1;
                        if (doCheck && purchasePayId >= 0) {
                            ZLog.log("华为支付--消耗商品支付成功，发放道具，当前计费点："+purchasePayId);
                            KengSDKEvents._getPayListener().onPostPay(true, purchasePayId);
                            // The补单 notice is shown only when a product name was found; the grant
                            // itself has already been reported above.
                            String productName = getProductName(purchasePayId);
                            if (productName!= null && !productName.equals("null")) {
                                Alert.show("温馨提示", "异常订单补单成功，发放道具："+productName, "确认");
                            }
                            callHuaweiPayState(inAppPurchaseData);
                        } else {
                            ZLog.log("华为支付--消耗商品支付验签失败，不发放道具");
                            KengSDKEvents._getPayListener().onPostPay(false, _payId);
                            KengSDKEvents._getPayListener().onPostError(404, "消耗商品支付验签失败，当前计费点："+_payId);
                        }
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            inAppPurchaseDataBean.getPurchaseState();
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed query reports onPostPay(false) and error 404 for the current _payId,
                // which is 0 if pay has not run since onInit. Because sign-in and onLogin run this
                // query on their own, the game can receive a failure with no purchase started.
                Boolean isLoseBuilder = false;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLog.log("华为支付--消耗商品补单支付失败，输出失败原因：" + e.getMessage() + "，输出错误代码：" + returnCode + "，输出返回码：" + status.hasResolution());
                    KengSDKEvents._getPayListener().onPostPay(isLoseBuilder, _payId);
                    KengSDKEvents._getPayListener().onPostError(404, "支付失败，当前计费点："+_payId);
                } else {
                    //其他外部错误
                    ZLog.log("华为支付--消耗商品补单失败，其他外部错误：" + e.getMessage());
                    KengSDKEvents._getPayListener().onPostPay(isLoseBuilder, _payId);
                    KengSDKEvents._getPayListener().onPostError(404, "支付失败，当前计费点："+_payId);
                }
            }
        });

    }
    //非消耗型商品，根据查询订单状态来进行掉单处理
    private void checkOrderStateUnConsume() {
        // Same flow as checkOrderStateConsume, but it queries non-consumable purchases (price type
        // 1). Each verified entry is also passed to callHuaweiPayState for consumption.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(1);
        Task<OwnedPurchasesResult> task = Iap.getIapClient((Activity) Utils.getContext()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppSignature = result.getInAppSignature().get(i);
                        // 验签成功后发放道具，完成支付
                        boolean doCheck = doCheck(inAppPurchaseData, inAppSignature, Utils.getMetaDataKey("HW_IAP_PUBLICK_KEY"));
                        int purchasePayId = doCheck ? getPurchasePayId(inAppPurchaseData) : -1;
                        // A verified, mappable entry is reported as delivered under its mapped pay
                        // code, and the notice is shown without a check for a missing name.
                        if (doCheck && purchasePayId >= 0) {
                            ZLog.log("华为支付--非消耗商品支付成功，发放道具，当前计费点："+purchasePayId);
                            KengSDKEvents._getPayListener().onPostPay(true, purchasePayId);
                            Alert.show("温馨提示", "异常订单补单成功，发放道具："+getProductName(purchasePayId), "确认");
                            callHuaweiPayState(inAppPurchaseData);
                        } else {
                            ZLog.log("华为支付--非消耗商品支付验签失败，不发放道具");
                            KengSDKEvents._getPayListener().onPostPay(false, _payId);
                            KengSDKEvents._getPayListener().onPostError(404, "非消耗商品支付验签失败，当前计费点："+_payId);
                        }
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            inAppPurchaseDataBean.getPurchaseState();
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failure reporting matches checkOrderStateConsume and likewise uses the current
                // _payId rather than any purchase's id.
                Boolean isLoseBuilder = false;
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLog.log("华为支付--非消耗商品补单支付失败，输出失败原因：" + e.getMessage() + "，输出错误代码：" + returnCode + "，输出返回码：" + status.hasResolution());
                    KengSDKEvents._getPayListener().onPostPay(isLoseBuilder, _payId);
                    KengSDKEvents._getPayListener().onPostError(404, "支付失败，当前计费点："+_payId);
                } else {
                    //其他外部错误
                    ZLog.log("华为支付--非消耗商品补单失败，其他外部错误：" + e.getMessage());
                    KengSDKEvents._getPayListener().onPostPay(isLoseBuilder, _payId);
                    KengSDKEvents._getPayListener().onPostError(404, "支付失败，当前计费点："+_payId);
                }
            }
        });
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {
        ZLog.log("华为--onPause");
        // Hides the floating buoy while the activity is paused, and onResume shows it again. Both
        // do nothing until init has created the client.
        if(buoyClient!=null){
            buoyClient.hideFloatWindow();
        }
    }

    @Override
    public void onResume() {
        ZLog.log("华为--onResume");
        if(buoyClient!=null){
            buoyClient.showFloatWindow();
        }
    }

    @Override
    public Boolean onOpenMoreGame() {
        return false;
    }

    @Override
    public Boolean onExit() {

        return false;
    }


    @Override
    public void onNewIntent(Intent intent) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
