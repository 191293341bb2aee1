package rentebex.handler;

import rentebex.data.UserData;
import rentebex.utils.SharedObject;
import rentebex.utils.ZLog;

/**
 * 账号系统：启动时恢复UserData.init保存的用户
 */
public class AccountHandler {

    /**
     * Only restores when an openid was saved. UserData.userData is set directly, because
     * UserData.init would save it again and notify the login listener.
     */
    public static void init() {
        String openid = SharedObject.getString("user_openid");
        if (openid == null) {
            return;
        }
        UserData user = new UserData();
        user.openid = openid;
        user.nickName = SharedObject.getString("user_nickName");
        user.sex = SharedObject.getString("user_sex");
        UserData.userData = user;
        ZLog.log("恢复用户：" + user.nickName + "(" + openid + ")");
    }
}
