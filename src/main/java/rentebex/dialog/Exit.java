/*
 * Confirmation dialog whose OK button calls Utils.close and whose cancel button just closes it;
 * both replies are true, so the dialog dismisses either way.
 */
package rentebex.dialog;

import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

/**
 * 退出确认弹窗：确定则退出游戏，取消关闭弹窗
 */
public class Exit extends Alert {

    public Exit() {
        super("退出游戏", "确定要退出游戏吗？", "退出", "取消", new AlertCallListener() {
            @Override
            public Boolean onOk(Alert alert) {
                Utils.close();
                return true;
            }

            @Override
            public Boolean onCannel(Alert alert) {
                return true;
            }
        });
    }
}
