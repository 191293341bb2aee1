package rentebex.config;

/**
 * 本地订单状态：PayOrderIDHandler 使用 0（未发货）、1（已发货）、2
 */
public class OrderStateConfig {
    /** 无效订单 */
    public static final int ERROR = 3;
}
