/*
 * Callbacks for an ad's request, display, click, close and error events.
 */
package rentebex.listeners;

public interface AdListener {
    void onShow();

    void onError(int code, String message);

    void onDataResuest();

    void onClose();

    void onClick();
}
