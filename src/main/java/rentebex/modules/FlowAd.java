/*
 * Ad component that creates feed ad objects on request.
 */
package rentebex.modules;

/**
 * 可提供信息流广告的广告组件
 */
public interface FlowAd {
    FlowDataAd createAd();
}
