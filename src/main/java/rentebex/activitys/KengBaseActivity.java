/*
 * Base for the SDK's own screens, giving them one shared helper that hides the navigation bar.
 */
package rentebex.activitys;

import android.app.Activity;
import android.view.View;

/**
 * SDK 界面的基类
 */
public class KengBaseActivity extends Activity {

    /**
     * 隐藏底部导航栏（沉浸式，滑动边缘时临时显示）
     */
    protected void hideBottomUIMenu() {
        // The LAYOUT flags lay content out as if the bar were hidden, so it does not jump when the
        // bar reappears.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
