/*
 * Records at init whether the running app is a debuggable build, which needs a context already
 * stored by Utils.init. Payment failures are reported twice: as an error log line with a handling
 * hint, and through the pay listener held by KengSDKEvents.
 */
package rentebex.utils;

import android.content.pm.ApplicationInfo;

import rentebex.core.KengSDKEvents;

/**
 * KSDK 客户端：调试状态与支付错误上报
 */
public class KSDK {
    /** 应用是否为可调试包 */
    public static boolean isDebug = false;

    public static void init() {
        isDebug = (Utils.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ZLog.log("调试模式[" + isDebug + "]");
    }

    /**
     * 支付错误：输出错误及处理提示，并通过支付回调上报
     */
    public static void errorPay(int code, String msg, String hint) {
        ZLog.error("支付错误(" + code + ")：" + msg, "处理提示：" + hint);
        KengSDKEvents._getPayListener().onPostError(code, msg);
    }
}
