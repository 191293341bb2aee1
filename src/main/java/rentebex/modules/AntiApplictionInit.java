/*
 * An ApplicationInit that also receives the activity when anti-addiction starts.
 */
package rentebex.modules;

import android.app.Activity;

/**
 * 启动页进入防沉迷流程时初始化的组件
 */
public abstract class AntiApplictionInit extends ApplicationInit {
    public abstract void onAddictionApplictionInit(Activity activity);
}
