/*
 * Base dialog built on the context from Utils.getContext, with a title, an OK and a cancel button,
 * and a content box. The constructor lays everything out, calls onBuilderDisplay to fill the box,
 * then shows the dialog. Button presses go to an AlertCallListener whose Boolean reply decides
 * whether the dialog closes; with no listener any button closes it.
 */
package rentebex.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

/**
 * 弹窗基类：构造即显示。子类在 onBuilderDisplay 中填充 box；onBuilderDisplay 在子类构造体之前运行，
 * 所以子类的字段此时尚未赋值，需要构造参数的内容请在子类构造体中（super 之后）补上。
 */
public class Alert extends Dialog {

    /**
     * Assigned before onBuilderDisplay is called, so the default implementation can read it.
     */
    private final String content;
    private final AlertCallListener callListener;

    public Alert(String title, String content, String okText, String cancelText, AlertCallListener listener) {
        super(Utils.getContext());
        this.content = content;
        this.callListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rentebex_alert);
        // 阻止返回键/点击外部关闭：防沉迷、实名等弹窗只能通过按钮处理
        setCancelable(false);
        // A transparent window background lets the layout's own background show instead of the
        // theme's dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Width is 85% of the shorter screen side so it fits in both orientations; for example
        // 1080 by 2340 px gives 1080 * 85 / 100 = 918 px.
        getWindow().setLayout(Math.min(dm.widthPixels, dm.heightPixels) * 85 / 100, WindowManager.LayoutParams.WRAP_CONTENT);
        findTextViewById(R.id.alert_title).setText(title);
        // R.id.close carries the OK action and R.id.cannel the cancel action; null text hides that
        // button.
        initButton(R.id.close, okText, true);
        initButton(R.id.cannel, cancelText, false);
        // Called after the buttons are set and before show, so the box is already filled when the
        // dialog first appears.
        onBuilderDisplay();
        show();
    }

    private void initButton(int id, String text, final boolean ok) {
        Button button = findButtonById(id);
        // Only a null label hides the button; an empty string still shows it.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, any visible button just closes the dialog.
                if (callListener == null) {
                    dismiss();
                    return;
                }
                // The reply is a Boolean, so null keeps the dialog open, just as false does.
                Boolean close = ok ? callListener.onOk(Alert.this) : callListener.onCannel(Alert.this);
                if (Boolean.TRUE.equals(close)) dismiss();
            }
        });
    }

    /**
     * 填充弹窗内容，默认把 content 文本放进 box
     */
    protected void onBuilderDisplay() {
        ViewGroup box = findViewGroupById(R.id.box);
        TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.rentebex_alert_text, box, false);
        text.setText(content);
        box.addView(text);
    }

    /**
     * The shortest form shows a single button with the default confirm label and no cancel button.
     */
    public static Alert show(String title, String content) {
        return show(title, content, "确定");
    }

    public static Alert show(String title, String content, String okText) {
        return show(title, content, okText, null, null);
    }

    public static Alert show(String title, String content, String okText, String cancelText, AlertCallListener listener) {
        return new Alert(title, content, okText, cancelText, listener);
    }

    /**
     * The typed finders cast without checking, so each id must refer to a view of that type.
     */
    public ViewGroup findViewGroupById(int id) {
        return (ViewGroup) findViewById(id);
    }

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public Button findButtonById(int id) {
        return (Button) findViewById(id);
    }

    public EditText findEditTextById(int id) {
        return (EditText) findViewById(id);
    }

    public CheckBox findCheckBoxById(int id) {
        return (CheckBox) findViewById(id);
    }
}
