package rentebex.modules;

/**
 * 可接管退出的插件
 */
public abstract class ExtendPlugin extends Plugin {
    /** 返回 true 表示已处理退出 */
    public abstract Boolean onExit();
}
