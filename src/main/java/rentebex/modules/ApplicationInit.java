/*
 * Base for components initialised at startup, reporting completion through a CommonCallListener.
 */
package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * Application 启动时初始化的组件
 */
public abstract class ApplicationInit {
    public abstract void onInit(CommonCallListener listener);
}
