/*
 * Holds the feed ad created by PublicizesHandler; each init call replaces it and logs the new
 * value, which may be null.
 */
package rentebex.nativesdk;

import rentebex.handler.PublicizesHandler;
import rentebex.modules.FlowDataAd;
import rentebex.utils.ZLog;

/**
 * 信息流（原生）广告
 */
public class NativeADSDK {
    /** 当前的信息流广告，无可用方案时为 null */
    public static FlowDataAd nativeAd;

    public static void init() {
        nativeAd = PublicizesHandler.getInstance().createFlowAd();
        ZLog.log("信息流广告初始化：" + nativeAd);
    }
}
