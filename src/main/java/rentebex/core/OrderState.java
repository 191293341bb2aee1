package rentebex.core;

/**
 * 订单校验结果
 */
public class OrderState {
    /** 本地没有该计费点的未发货订单（PayOrderIDHandler.verifyPayID 给出） */
    public static final int NO_LOCALITY = 600;
    /** 订单系统：已支付，可以发货 */
    public static final int DELIVER = 200;
    /** 订单系统：订单不存在 */
    public static final int NOT_EXIST = 404;
}
