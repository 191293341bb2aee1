/*
 * Drives a purchase. initAppliction sets up PayFactory and, on its first run, loads the pay and
 * pay-code configs into the singleton and registers each listed platform's ApplicationInit class.
 * pay(productId) initialises the platforms, checks anti-addiction limits, looks up the product and
 * picks the default pay method. It then places an order through PayApiHandler and calls that
 * method's pay only from the order callback. Failures before the order use KSDK.errorPay codes; an
 * order failure goes to the global pay listener's onPostError.
 */
package rentebex.handler;

import rentebex.anti.AddictionUtils;
import rentebex.config.PayCodeConfig;
import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.data.ProductData;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.listeners.PayApiListener;
import rentebex.modules.BasePay;
import rentebex.utils.KSDK;
import rentebex.utils.ZLog;

/**
 * Holds the pay configuration and the pay codes. initAppliction creates the singleton, reads
 * "kengpayv2.config" and registers the pay platforms' ApplicationInit classes, as PluginHandler
 * does for plugins. KengSDK keeps an instance of its own made earlier; init and pay work on the
 * singleton's configuration, so any instance may be used.
 */
public class PayHandler {

    private static PayHandler mPayHandler;
    public PayConfig config;
    public PayCodeConfig payCodes;

    public static PayHandler getInstance() {
        return mPayHandler;
    }

    /**
     * 初始化支付配置
     */
    public static void initAppliction() {
        /**数据初始化工厂*/
        PayFactory.init();
        // PayFactory.init runs on every call, but the handler, its configs and the platform inits
        // are created only once.
        if (mPayHandler == null) {
            mPayHandler = new PayHandler();
            /**支付配置表*/
            mPayHandler.config = new PayConfig("kengpayv2.config");
            /**计费点配置表*/
            mPayHandler.payCodes = new PayCodeConfig();
            mPayHandler.onInitAllPay();
        }
    }

    /**
     * 初始化所有支付平台的application初始化类
     */
    private void onInitAllPay() {
        // A null platform list logs a warning and skips registration. A platform with no init
        // class name is skipped on its own.
        String[] pays = config.getInitPayformName();
        if (pays == null) {
            ZLog.warring("读取支付映射配置表失败，配置表为空");
            return;
        }
        for (String payform : pays) {
            String applictionInit = config.getInitClassName(payform);
            if (applictionInit != null) ApplicationInitFactory.initApplictionInitClass(applictionInit);
        }
    }

    /**
     * 初始化支付（只在第一次调用时生效，见PayFactory.inited）
     */
    public void init() {
        // Reads mPayHandler rather than this, so initAppliction must have run first.
        PayFactory.initPay(mPayHandler.config.getSDKPlatformNames());
    }

    /**
     * 根据商品ID唤起支付：防沉迷消费检查，下单，再由默认支付方式支付
     */
    public void pay(final int productId) {
        init();
        // The anti-addiction check comes before the product lookup, so a blocked purchase produces
        // only a log line and no error code.
        if (!AddictionUtils.cheakCanBuy(productId)) {
            ZLog.log("防沉迷限制，无法支付：" + productId);
            return;
        }
        ProductData product = mPayHandler.payCodes.getProductData(productId);
        if (product == null) {
            KSDK.errorPay(2002, productId + "_计费点信息不存在", "1、请检查后台是否配置了该计费点，并在支付前获取计费点信息");
            return;
        }
        final BasePay pay = PayFactory.getDefaultPay();
        if (pay == null) {
            KSDK.errorPay(2003, "没有可用的支付方式", "1、请检查kengpayv2.config中的支付配置");
            return;
        }
        // pay.pay runs only after the order request succeeds; the callback's code and data are not
        // used.
        PayApiHandler.client(PayOrderIDHandler.getOrderID(), productId, 0, true, new PayApiListener() {
            @Override
            public void onError(int code, String message) {
                ZLog.error("下单失败：" + message);
                KengSDKEvents._getPayListener().onPostError(code, message);
            }

            @Override
            public void onCallBack(int code, String data) {
                ZLog.log("下单成功，调起支付：" + productId);
                pay.pay(productId);
            }
        });
    }
}
