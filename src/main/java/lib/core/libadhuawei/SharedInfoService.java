/*
 * Keeps one process-wide instance, created on the first getInstance call; later calls return that
 * same instance and ignore the context they pass.
 */
package lib.core.libadhuawei;

import android.content.Context;

/**
 * 华为广告共享信息：持有应用上下文的单例
 */
public class SharedInfoService {
    private static SharedInfoService mInstance;
    public final Context context;

    private SharedInfoService(Context context) {
        // Storing the application context keeps the singleton from holding on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static SharedInfoService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedInfoService(context);
        }
        return mInstance;
    }
}
