package rentebex.modules;

/**
 * 一条信息流广告
 */
public interface FlowDataAd {
}
