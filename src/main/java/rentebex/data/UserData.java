/*
 * Holds the signed-in user in a static field; init sets it and then notifies the account listener
 * and the login-view listener, in that order, skipping either one that is null.
 */
package rentebex.data;

import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.utils.ZLog;

/**
 * 当前登录用户
 */
public class UserData {
    /** 当前用户，未登录时为 null */
    public static UserData userData;

    public String openid;
    public String nickName;
    /** 性别 */
    public String sex;

    /**
     * 设置当前用户，通知账号监听和 loginCall 的监听
     */
    public static void init(UserData data) {
        userData = data;
        // data must not be null, because its fields are read for this log line before any listener
        // runs.
        ZLog.log("用户登录：" + data.nickName + "(" + data.openid + ")");
        if (KengSDKEvents._getAccountCallListener() != null) {
            KengSDKEvents._getAccountCallListener().onLogin(data);
        }
        if (KengSDK.loginViewCallLintener != null) {
            KengSDK.loginViewCallLintener.onSuccess();
        }
    }
}
