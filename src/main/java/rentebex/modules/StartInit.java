/*
 * Startup component that shows a start page and reports when it closes.
 */
package rentebex.modules;

import rentebex.listeners.CommonCloseListener;

/**
 * 启动页组件：展示完成后回调 onClose
 */
public abstract class StartInit extends ApplicationInit {
    public abstract void onStartShow(CommonCloseListener listener);
}
