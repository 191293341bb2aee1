/*
 * Sends every SDK message to Logcat under one tag at info, error or warning level. Output can
 * therefore be filtered by that tag, which the tests use to search for log lines by prefix.
 */
package rentebex.utils;

import android.util.Log;

/**
 * SDK 日志输出，统一使用 "KengSDK" 标签
 */
public class ZLog {
    private static final String TAG = "KengSDK";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text null rather than passing null on; the
        // two-argument forms get the same result through concatenation.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg, String data) {
        Log.i(TAG, msg + " " + data);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * @param msg  错误信息
     * @param hint 处理提示
     */
    public static void error(String msg, String hint) {
        Log.e(TAG, msg + " " + hint);
    }

    public static void warring(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
