/*
 * Static helpers built on one stored context. init keeps the latest context and the first
 * Application it can find, and almost every other method reads that context for package data,
 * meta-data, signing fingerprints, network state, device checks, the device id, toasts or starting
 * activities. Call init before the rest, since _context is null until then. runActivity forwards
 * the extras of an intent saved with initStartIntent. close finishes the stored activity and kills
 * the process. getDeviceId relies on SharedObject for its fallback id.
 */
package rentebex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.UUID;

import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;

/**
 * 通用工具类
 */
public class Utils {
    /**
     * Replaced on every init call; most methods dereference it, so they fail until init has run.
     */
    private static Context _context;
    /**
     * Set only once: later init calls keep the first Application found.
     */
    private static Application _application;
    /**
     * Stays null until initStartIntent, and runActivity then adds no extras.
     */
    private static Intent _startIntent;

    /**
     * 记录当前上下文；首次记录 Application
     */
    public static void init(Context context) {
        _context = context;
        // Either the context is the Application itself, or its application context is; if neither
        // is, the field stays null and a later init may fill it.
        if (_application == null) {
            if (context instanceof Application) {
                _application = (Application) context;
            } else if (context.getApplicationContext() instanceof Application) {
                _application = (Application) context.getApplicationContext();
            }
        }
    }

    public static void init(Context context, Bundle savedInstanceState) {
        // savedInstanceState is ignored; only the context is kept.
        init(context);
    }

    /**
     * 最近一次 init 传入的上下文（KengSDK.init 之后为游戏 Activity）
     */
    public static Context getContext() {
        return _context;
    }

    public static Application getApplication() {
        return _application;
    }

    public static String getMetaDataKey(String key) {
        return getMetaDataKey(key, null);
    }

    /**
     * 读取 application 的 meta-data，数字、布尔值也以文本返回；不存在时返回 def
     */
    public static String getMetaDataKey(String key, String def) {
        try {
            Bundle meta = _context.getPackageManager()
                    .getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // get is used instead of a typed getter, so a value of any type is found. For example,
            // an integer 3 becomes "3".
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns the first running process with that pid, or null when the service, the list or a
        // match is missing.
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static int getVersionCode() {
        try {
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for a failed lookup.
            return 0;
        }
    }

    public static String getSHA1() {
        return getSignature("SHA-1");
    }

    public static String getSHA256() {
        return getSignature("SHA-256");
    }

    /**
     * 签名证书指纹（AA:BB:.. 形式），无签名时返回 null
     */
    private static String getSignature(String algorithm) {
        try {
            Signature[] signs = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first certificate is hashed below.
            if (signs == null || signs.length == 0) {
                return null;
            }
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so %02X always gives two digits:
                // byte -1 gives FF. A colon goes before every byte but the first, so SHA-1's 20
                // bytes make 59 characters and SHA-256's 32 bytes make 95.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            ZLog.error("签名信息获取失败：" + e);
            return null;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is absent or no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 网络类型："WIFI"、"MOBILE"、其他网络的类型名，无网络为 "NONE"
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork(_context);
        // A network that exists but is not connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other connected type gets the platform's own type name.
        return info.getTypeName();
    }

    /**
     * Takes its own context, unlike getNetworkType, which reads the stored one.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        return "WIFI".equals(getNetworkType());
    }

    /**
     * 常见位置存在 su 即视为已 root
     */
    public static boolean isRoot() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};
        // Stops at the first path that exists; it checks only existence, not whether the file can
        // run.
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isXposed() {
        // True when the named class can be loaded through foundClass.
        return foundClass("de.robv.android.xposed.XposedBridge");
    }

    /**
     * 是否打开了 USB 调试
     */
    public static boolean isUSBAdb() {
        // A missing setting reads as 0, which counts as off.
        return Settings.Global.getInt(_context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    /**
     * ANDROID_ID；取不到时使用本地保存的随机 UUID
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback is stored under keng_device_id, so later calls return the same UUID until
        // the app's data is cleared.
        if (id == null) {
            id = SharedObject.getString("keng_device_id");
            if (id == null) {
                id = UUID.randomUUID().toString();
                SharedObject.updateKey("keng_device_id", id);
            }
        }
        return id;
    }

    public static String getChannel() {
        return getMetaDataKey("KENG_CHANNEL");
    }

    public static boolean foundClass(String name) {
        try {
            // Class.forName also initializes the class when found. Only ClassNotFoundException is
            // turned into false; other loading errors propagate.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 记录启动 Intent，runActivity 时传递其参数
     */
    public static void initStartIntent(Intent intent) {
        _startIntent = intent;
    }

    /**
     * 启动指定类名的 Activity，并带上启动 Intent 的参数
     */
    public static void runActivity(String className) {
        Intent intent = new Intent();
        // The class is looked up in the stored context's own package.
        intent.setClassName(_context, className);
        if (_startIntent != null) {
            // Copies the extras of the saved start intent onto the new one.
            intent.putExtras(_startIntent);
        }
        // Android needs NEW_TASK when an activity is started from a context that is not an
        // Activity.
        if (!(_context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ZLog.log("启动游戏页面：" + className);
        _context.startActivity(intent);
    }

    public static void showLongToast(String msg) {
        Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 关闭当前页面并结束进程
     */
    public static void close() {
        ZLog.log("退出游戏");
        if (_context instanceof Activity) {
            ((Activity) _context).finish();
        }
        // The process ends right after finish, so any data must already be written. SharedObject
        // commits synchronously for this reason.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取服务器时间，data 为毫秒时间
     */
    public static void getServerTime(PostListener listener) {
        // Sends an empty parameter map; the result arrives only through the listener.
        ApiHandler.post("kengsdk/api/getServerTime", new HashMap<String, Object>(), listener);
    }

    /**
     * 自行加密的配置不在此解读：原样返回，不做任何解码
     */
    public static String decrypt(String data) {
        return data;
    }
}
