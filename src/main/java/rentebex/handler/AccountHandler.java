package rentebex.handler;

/**
 * 账号系统：启动时不恢复用户。UserData.userData 在本进程登录前保持为 null，
 * SDKPay.getPlayersData 只在它为 null 时创建并通知登录用户。
 */
public class AccountHandler {

    public static void init() {
    }
}
