/*
 * Plain record of one locally stored order, with the pay id it was bought under and a readable
 * dump for logs.
 */
package rentebex.data;

/**
 * 本地订单
 */
public class OrderIDData {
    public String orderId;
    public int payid;
    public String name;
    public String desc;
    /**
     * The amount in yuan; the exchange list shows it with the yuan suffix.
     */
    public float price;
    /** 订单状态：0 未发货，1 已发货，见 OrderStateConfig */
    public int state;
    public String time;

    public OrderIDData(String orderId, int payid, String name, String desc, float price, int state, String time) {
        this.orderId = orderId;
        this.payid = payid;
        this.name = name;
        this.desc = desc;
        this.price = price;
        this.state = state;
        this.time = time;
    }

    @Override
    public String toString() {
        // Joins every field into one line for logs and debug output.
        return "订单[" + orderId + "] 计费点:" + payid + " 商品:" + name + " 描述:" + desc + " 金额:" + price
                + " 状态:" + state + " 时间:" + time;
    }
}
