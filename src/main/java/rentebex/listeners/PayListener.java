/*
 * Pay results: order query outcome, payment outcome, and request errors.
 */
package rentebex.listeners;

public interface PayListener {
    /** 订单查询（补单）结果 */
    void onPostQuery(Boolean isSuccess, int id);

    /** 支付结果 */
    void onPostPay(Boolean isSuccess, int id);

    void onPostError(int code, String message);
}
