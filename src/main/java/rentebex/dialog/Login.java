package rentebex.dialog;

import rentebex.core.KengSDK;
import rentebex.data.UserData;
import rentebex.listeners.AlertCallListener;

/**
 * 账号弹窗：显示当前登录的用户，未登录时提示登录；确定调用 KengSDK 登录
 */
public class Login extends Alert {

    public Login() {
        // The user is read once here, so a login that completes while the dialog is open does not
        // update its text or its OK label, and OK always calls login.
        super("账号登录",
                UserData.userData != null ? "当前账号：" + UserData.userData.nickName + "\nID：" + UserData.userData.openid
                        : "您还没有登录，请先登录账号。",
                UserData.userData != null ? "重新登录" : "登录", "取消", new AlertCallListener() {
                    @Override
                    public Boolean onOk(Alert alert) {
                        KengSDK.getInstance().login();
                        return true;
                    }

                    @Override
                    public Boolean onCannel(Alert alert) {
                        return true;
                    }
                });
    }
}
