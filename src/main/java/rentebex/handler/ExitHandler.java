/*
 * Runs the exit chain. The first pay platform whose onExit returns TRUE ends it. Next,
 * PluginFactory.callExit may take over. A new Exit dialog is created only when neither handles the
 * exit.
 */
package rentebex.handler;

import rentebex.dialog.Exit;
import rentebex.factorys.PayFactory;
import rentebex.factorys.PluginFactory;
import rentebex.modules.ExtendPay;
import rentebex.utils.ZLog;

/**
 * 退出：先交给支付平台，再交给插件，都不处理时显示退出对话框
 */
public class ExitHandler {

    public void exit() {
        for (ExtendPay ep : PayFactory.getExtendPayList()) {
            // A null from onExit counts as not handled.
            if (ep != null && Boolean.TRUE.equals(ep.onExit())) {
                ZLog.log("支付平台处理退出");
                return;
            }
        }
        if (PluginFactory.callExit()) {
            ZLog.log("插件处理退出");
            return;
        }
        new Exit();
    }
}
