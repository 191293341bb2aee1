/*
 * Keeps SDK values, such as the fallback device id and the counters the tests seed, in one private
 * preferences file. init must run first, because every getter and writer reads _sp, which stays
 * null until then.
 */
package rentebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地数据存储（SharedPreferences）
 */
public class SharedObject {
    private static SharedPreferences _sp;

    public static void init(Context context) {
        _sp = context.getSharedPreferences("kengsdk_shared", Context.MODE_PRIVATE);
    }

    /**
     * 无此键时返回 null
     */
    public static String getString(String key) {
        return _sp.getString(key, null);
    }

    /**
     * 无此键时返回 0
     */
    public static int getInt(String key) {
        // A stored 0 and a missing key read alike.
        return _sp.getInt(key, 0);
    }

    // commit 同步写入：Utils.close 会直接结束进程
    public static void updateKey(String key, String value) {
        _sp.edit().putString(key, value).commit();
    }

    public static void updateKey(String key, int value) {
        _sp.edit().putInt(key, value).commit();
    }
}
