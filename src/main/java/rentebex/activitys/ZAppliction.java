/*
 * Application subclass that, on creation, gives Utils this application if it has none and then
 * runs the SDK's start-up sequence, but only in the process whose name equals the package name or
 * whose name cannot be found. The sequence installs MultiDex and then initializes the crash
 * recorder, shared storage, the download library and the pay, plugin, publicity, dialog,
 * exchange-code, order-ID and account handlers in a fixed order. It ends with initKSDK, which
 * writes the app's identity to the log and, when KSDK.isDebug is set, checks the declared
 * content-provider authorities.
 */
package rentebex.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.multidex.MultiDex;

import com.download.library.DownloadImpl;

import rentebex.core.KengSDK;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.AccountHandler;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.CrashStack;
import rentebex.utils.KSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class ZAppliction extends TransferApplication {

    @Override
    public void onCreate() {
        // The parent's onCreate runs first, so anything it sets up is in place before Utils and
        // the handlers use this context.
        super.onCreate();
        //初始化工具类
        if (Utils.getApplication() == null) {
            // Registration happens only when Utils holds no application yet, so an earlier
            // registration is kept.
            Utils.init(this);
        }
        String procName = Utils.getProcessName(this, android.os.Process.myPid());
        ZLog.log("ZAppliction onCreate from " + procName);

        //只在主进程中初始化
        if (procName == null || procName.equals(getPackageName())) {
            init();
        }
    }

    /**
     * MultiDex is installed before the other steps so the calls that follow can load classes kept
     * in secondary dex files. The remaining steps run strictly in the order written.
     */
    private void init() {
        // 1. MultiDex支持
        MultiDex.install(Utils.getContext());

        //2. 初始化启动工厂
        ApplicationInitFactory.initAppliction();

        //3.初始化CrashStack
        CrashStack.getInstance().init(this);

        //4.初始化基本功能
        KengSDK.initAppliction();

        //5.初始化SharedObjects
        SharedObject.init(this);

        //6.初始化download库
        DownloadImpl.getInstance().with(this);

        //7.初始化支付
        PayHandler.initAppliction();

        //8. 初始化插件
        PluginHandler.initAppliction();

        //9. 初始化宣传信息
        PublicizesHandler.initAppliction();

        //10. 初始化提示框
        DialogHandler.initAppliction();

        //11. 初始化兑换码
        ExchangeCodeHandler.initAppliction();

        //12. 初始化订单ID
        PayOrderIDHandler.init();

        //13. 初始化账号系统
        AccountHandler.init();

        //14. 初始化KSDK客户端
        initKSDK();
    }

    private void initKSDK() {

        // KSDK.init runs before any of the logging below. The rest of the method only writes
        // diagnostics.
        KSDK.init();
        ZLog.log("应用启动[" + android.os.Process.myPid() + "]");
        //获取应用名称
        String appName;
        PackageInfo packageInfo = null;
        try {
            // If the package lookup fails, the stack trace is printed and packageInfo stays null,
            // so the name falls back to the placeholder label instead of throwing.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appName = packageInfo == null ? "未知应用" :
                packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        ZLog.log("应用名称[" + appName + "]");
        ZLog.log("APPID[" + Utils.getMetaDataKey("KENG_APPID") + "]");
        ZLog.log("渠道[" + Utils.getMetaDataKey("KENG_CHANNEL") + "]");
        ZLog.log("TARGETSDK[" + getApplicationInfo().targetSdkVersion + "]");
        ZLog.log("VERSIONCODE[" + Utils.getVersionCode() + "]");
        ZLog.log("PKG[" + getPackageName() + "]");
        ZLog.log("APPSHA1[" + Utils.getSHA1() + "]");
        ZLog.log("APPSHA256[" + Utils.getSHA256() + "]");
        ZLog.log("KengSDK版本[" + KengSDK.getVersion() + "(v2)]");
        ZLog.log("网络状态[" + Utils.getNetworkType() + "]");
        ZLog.log("KengSDKV3支持[" + KengSDK.getInstance().isV3Support() +"]");

        //provider规则检查
        if(KSDK.isDebug) {
            try {
                PackageInfo pkgInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] providerInfo = pkgInfo.providers;
                if (providerInfo != null) {
                    for (ProviderInfo info : providerInfo) {
                        String authority = info.authority;
                        ZLog.log("PROVIDERS["+authority+"|"+info.name+"]");
                        // indexOf returns -1 only when the package name appears nowhere in the
                        // authority, so a match at any position passes.
                        if(authority.indexOf(getPackageName()) == -1) {
                            ZLog.error("发现providers的规则没有包含你的包名，请定位："+authority,"每个providers只能有一个authority名，如果有多个相同的，会导致其中一个包体无法安装，请联系技术定位！");
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the check is only printed, so start-up continues.
                e.printStackTrace();
            }
        }
    }

}
