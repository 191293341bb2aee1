package rentebex.data;

import rentebex.core.KengSDKEvents;
import rentebex.utils.SharedObject;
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
     * 设置当前用户，保存（user_openid、user_nickName、user_sex，AccountHandler 启动时恢复）并通知账号监听
     */
    public static void init(UserData data) {
        userData = data;
        SharedObject.updateKey("user_openid", data.openid);
        SharedObject.updateKey("user_nickName", data.nickName);
        SharedObject.updateKey("user_sex", data.sex);
        ZLog.log("用户登录：" + data.nickName + "(" + data.openid + ")");
        if (KengSDKEvents._getAccountCallListener() != null) {
            KengSDKEvents._getAccountCallListener().onLogin(data);
        }
    }
}
