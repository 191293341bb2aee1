package rentebex.modules;

import android.app.Activity;

import rentebex.listeners.CommonCallListener;

/**
 * 需在游戏 Activity 创建后初始化的组件（KengSDK.init 时调用 onActivitysInit）
 */
public abstract class ActivitysInit extends ApplicationInit {
    public Activity activity;

    @Override
    public void onInit(CommonCallListener listener) {
        // Application 阶段无事可做，初始化在 onActivitysInit 中进行
    }

    public void onActivitysInit(Activity activity) {
        this.activity = activity;
    }
}
