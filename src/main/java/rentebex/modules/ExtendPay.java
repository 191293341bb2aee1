/*
 * Pay platform that may also take over login, more-games and exit.
 */
package rentebex.modules;

/**
 * 带登录、更多游戏、退出的支付平台；返回 true 表示已处理
 */
public abstract class ExtendPay extends BasePay {
    public abstract Boolean onLogin();

    public abstract Boolean onOpenMoreGame();

    public abstract Boolean onExit();
}
