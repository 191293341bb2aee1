/*
 * Handles an Alert's confirm and cancel buttons, with the alert passed in.
 */
package rentebex.listeners;

import rentebex.dialog.Alert;

/**
 * 返回 true 时关闭提示框
 */
public interface AlertCallListener {
    Boolean onOk(Alert alert);

    Boolean onCannel(Alert alert);
}
