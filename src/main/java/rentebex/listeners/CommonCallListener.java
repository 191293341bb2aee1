/*
 * Generic success-or-failure callback, with an error code and message on failure.
 */
package rentebex.listeners;

public interface CommonCallListener {
    void onSuccess();

    void onError(int code, String message);
}
