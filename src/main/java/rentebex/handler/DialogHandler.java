/*
 * Singleton that opens AlertDialog instances in one of two modes: an input box or a scrolling text
 * box. getInstance returns null until initAppliction has run, and later initAppliction calls keep
 * the first instance.
 */
package rentebex.handler;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.DialogListener;

/**
 * 提示框：输入框和滚动文本框，都由AlertDialog显示
 */
public class DialogHandler {

    private static DialogHandler mDialogHandler;

    public static void initAppliction() {
        if (mDialogHandler == null) {
            mDialogHandler = new DialogHandler();
        }
    }

    public static DialogHandler getInstance() {
        return mDialogHandler;
    }

    /**
     * 输入框，最多输入maxLength个字
     */
    public void showEditDialog(String title, String content, String ok, String cancel, int maxLength, DialogListener listener) {
        // The true flag selects input mode; the scroll variant passes 0 for maxLength and false.
        new AlertDialog(title, content, ok, cancel, maxLength, true, listener);
    }

    /**
     * 滚动文本框
     */
    public void showScrollviewDialog(String title, String content, String ok, String cancel, DialogListener listener) {
        new AlertDialog(title, content, ok, cancel, 0, false, listener);
    }
}
