/*
 * Outcome of real-name verification: guest entry or completed authentication.
 */
package rentebex.listeners;

public interface AuthenticationListener {
    /** 游客进入 */
    void onGuest();

    /** 实名认证完成 */
    void onAuthentication();
}
