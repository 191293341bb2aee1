package rentebex;

import static org.robolectric.util.ReflectionHelpers.setStaticField;

import rentebex.activitys.DebugAlertDialog;
import rentebex.activitys.ZAppliction;
import rentebex.anti.AddictionUtils;
import rentebex.core.KengSDK;
import rentebex.data.UserData;
import rentebex.factorys.PayFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.Utils;

/**
 * ZAppliction as the manifest names it, for tests that share one JVM: the SDK keeps its state in
 * statics once per process, so each test's application starts from a fresh process's statics.
 */
public class TestApp extends ZAppliction {
    @Override
    public void onCreate() {
        setStaticField(Utils.class, "_application", null);
        setStaticField(Utils.class, "_context", null);
        setStaticField(Utils.class, "_startIntent", null);
        setStaticField(PluginHandler.class, "inited", false);
        setStaticField(PluginHandler.class, "mPluginHandler", null);
        setStaticField(PayFactory.class, "inited", false);
        setStaticField(PayFactory.class, "_defaultBasePay", null);
        setStaticField(DebugAlertDialog.class, "isTestPay", false);
        setStaticField(PayHandler.class, "mPayHandler", null);
        setStaticField(PublicizesHandler.class, "mAdHandler", null);
        setStaticField(ActivityLifeCycleHandler.class, "mActivityLifeCycleHandler", null);
        setStaticField(AddictionUtils.class, "_handler", null);
        AddictionUtils.listener = null;
        AddictionUtils.stopAlert = null;
        UserData.userData = null;
        KengSDK.loginViewCallLintener = null;
        super.onCreate();
    }
}
