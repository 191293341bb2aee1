package rentebex.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import rentebex.utils.ZLog;

/**
 * 刘海屏、挖孔屏适配：让窗口延伸到屏幕缺口区域，并记录是否存在缺口
 */
public class AndroidNotchHandler {

    private static Boolean _isNotch = false;

    /**
     * Only an Activity on API 28+ has a display cutout to use. The insets exist once the window
     * is attached, so when they are not there yet the check runs on the decor view's next frame.
     */
    public static void notch(Context context) {
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);

        final View decorView = window.getDecorView();
        if (decorView.getRootWindowInsets() != null) {
            record(decorView.getRootWindowInsets());
        } else {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    record(decorView.getRootWindowInsets());
                }
            });
        }
    }

    private static void record(WindowInsets insets) {
        _isNotch = insets != null && insets.getDisplayCutout() != null;
        ZLog.log("刘海屏[" + _isNotch + "]");
    }

    public static Boolean isNotch() {
        return _isNotch;
    }
}
