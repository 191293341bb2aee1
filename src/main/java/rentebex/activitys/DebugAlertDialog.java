/*
 * Debug dialog that prints the module lists and the ad, plan and pay-code configuration collected
 * by the SDK's factories and handlers. It also holds a test-pay flag that a checkbox toggles. The
 * flag is static, so it outlives the dialog and is read through getIsTestPay.
 */
package rentebex.activitys;

import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import rentebex.baseframe.kengsdk.R;
import rentebex.dialog.Alert;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.factorys.PluginFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PayHandler;
import rentebex.handler.PlansHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.utils.ZLog;

/**
 * 测试设备上的调试弹窗：列出 SDK 已加载的模块与配置，并提供测试支付开关。
 * 测试支付只通过 KengSDK.isTestPay() 告知游戏，SDK 不因此发放任何东西。
 */
public class DebugAlertDialog extends Alert {

    /**
     * Off each time the process starts, since nothing stores the flag.
     */
    private static boolean isTestPay = false;

    public static boolean getIsTestPay() {
        return isTestPay;
    }

    public DebugAlertDialog() {
        // There is no content and no listener, so the single button just closes the dialog, and
        // the cancel button is hidden because its text is null.
        super("调试信息", null, "关闭", null, null);
    }

    @Override
    protected void onBuilderDisplay() {
        LayoutInflater.from(getContext()).inflate(R.layout.rentebex_alert_debug, findViewGroupById(R.id.box));
        PlansHandler plans = PublicizesHandler.getInstance().plans;
        // Each list is joined by string concatenation, so it appears in whatever form its toString
        // gives.
        findTextViewById(R.id.debug_info).setText(
                "初始化模块：" + ApplicationInitFactory.getInstanceArrayList()
                + "\n支付：" + PayFactory.getInstanceArrayList()
                + "\n插件：" + PluginFactory.getInstanceArrayList()
                + "\n广告：" + PublicizesFactory.getInstanceArrayList()
                + "\n广告方案：" + plans.getPlansArrayList()
                + "\n广告平台：" + plans.getPublicizesPlatformConfigArrayList()
                + "\n计费点：" + PayHandler.getInstance().payCodes.getPayCodeArrayList());
        CheckBox testPay = findCheckBoxById(R.id.debug_testpay);
        // The box is set from the static flag before the listener is attached, so restoring the
        // state neither fires a change nor writes a log line.
        testPay.setChecked(isTestPay);
        testPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                isTestPay = checked;
                ZLog.warring("测试支付模式：" + (checked ? "开启" : "关闭"));
            }
        });
    }
}
