/*
 * Base for plugins, initialised with a CommonCallListener for the result.
 */
package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * 插件：公开方法可通过 PluginHandler.call 反射调用
 */
public abstract class Plugin {
    public abstract void onInit(CommonCallListener listener);
}
