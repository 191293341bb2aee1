/*
 * Builds a small labelled button and attaches it to the given activity's decor view at pixel
 * offset x, y from the top-left corner; each tap opens a new debug dialog.
 */
package rentebex.activitys;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;

/**
 * 测试设备上悬浮在游戏界面 (x, y) 处的“调试”按钮，点击打开 DebugAlertDialog
 */
public class FloatView extends TextView {

    public FloatView(Activity activity, int x, int y) {
        super(activity);
        setText(R.string.rentebex_float_label);
        setTextColor(getResources().getColor(R.color.rentebex_alert_button_text));
        setTextSize(14);
        setGravity(Gravity.CENTER);
        // 8 dp converted to pixels; at density 2.0 this is 16, giving 32 px padding left and right
        // and 16 px top and bottom.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setBackgroundResource(R.drawable.rentebex_float_bg);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DebugAlertDialog();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.leftMargin = x;
        params.topMargin = y;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(this, params);
    }
}
