/*
 * Shows a confirm dialog that either displays text or takes typed input, and reports the OK and
 * cancel buttons to a DialogListener. The base Alert inflates the edit layout through
 * onBuilderDisplay before this constructor body runs, so the body only switches which view is
 * visible and fills it in.
 */
package rentebex.activitys;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import rentebex.baseframe.kengsdk.R;
import rentebex.dialog.Alert;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.DialogListener;

/**
 * DialogHandler 的弹窗：edit 为 false 时显示可滚动的文本，为 true 时显示限长 maxLength 的输入框（content 作提示）
 */
public class AlertDialog extends Alert {

    public AlertDialog(String title, String content, String ok, String cancel, int maxLength, boolean edit, final DialogListener listener) {
        // Both callbacks return true, so the base class dismisses the dialog after every button
        // press, whether or not a listener was given.
        super(title, content, ok, cancel, new AlertCallListener() {
            @Override
            public Boolean onOk(Alert alert) {
                // The cast holds because the base passes the dialog itself, which is this
                // AlertDialog, so the listener can read getInputText from it.
                if (listener != null) listener.onSure((AlertDialog) alert);
                return true;
            }

            @Override
            public Boolean onCannel(Alert alert) {
                if (listener != null) listener.onChannel();
                return true;
            }
        });
        // In edit mode content becomes the hint rather than text, and a maxLength of 0 or below
        // leaves the input unlimited.
        if (edit) {
            findViewById(R.id.alertdialog_scroll).setVisibility(View.GONE);
            EditText editText = findEditTextById(R.id.alertdialog_edit);
            editText.setVisibility(View.VISIBLE);
            editText.setHint(content);
            if (maxLength > 0) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        } else {
            findTextViewById(R.id.alertdialog_text).setText(content);
        }
    }

    @Override
    protected void onBuilderDisplay() {
        // Inflated into the box in both modes; the constructor then hides the scroll view or shows
        // the edit field.
        LayoutInflater.from(getContext()).inflate(R.layout.rentebex_alert_edit, findViewGroupById(R.id.box));
    }

    /**
     * 输入框中的文本（文本模式下为空串）
     */
    public String getInputText() {
        return findEditTextById(R.id.alertdialog_edit).getText().toString();
    }
}
