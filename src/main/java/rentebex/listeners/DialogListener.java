/*
 * AlertDialog button callbacks; confirm receives the dialog so its input can be read.
 */
package rentebex.listeners;

import rentebex.activitys.AlertDialog;

public interface DialogListener {
    void onSure(AlertDialog dialog);

    /** 取消 */
    void onChannel();
}
