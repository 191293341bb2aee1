/*
 * Describes one ad point: its numeric type, its plan and keys, and a call counter used to show the
 * ad on every num-th request.
 */
package rentebex.config;

/**
 * 广告点
 */
public class PointConfig {
    /**
     * 广告类型
     * 1 2 3 4 5 6
     * 插屏 开屏 Banner 信息流 视频 按钮
     */
    public int type;
    /**
     * 权重方案
     */

    public PlansConfig plan;

    public String pointKey;

    public String planKey;

    private int count = 0;

    public PointConfig() {
    }


    public String getType() {
        switch (type) {
            case 1:
                return "ad";
            case 2:
                return "start";
            case 3:
                return "banner";
            case 4:
                return "native";
            case 5:
                return "video";
            case 6:
                return "button";
            default:
                return "none";
        }

    }

    /**
     * count rises on every call, including ones that return false. With num 3, calls 1 and 2 give
     * false and call 3 gives true; num 0 throws ArithmeticException.
     */
    public Boolean canShow(int num) {
        count++;
        return count % num == 0;
    }

    public int getCount() {
        return count;
    }

    public void clearCount() {
        count = 0;
    }

    @Override
    public String toString() {
        // Requires plan to be set.
        return "广告位:" + this.pointKey + "(" + (plan.isAvailable(getType()) ? "可用" : "不可用") + ")" + "\n 类型:" + getType() + "\n 权重方案:" + this.planKey + "\n" + "[" + this.plan.toString() + "]";
    }
}
