package rentebex.modules;

/**
 * 广告组件标记接口
 */
public interface ZAd {
}
