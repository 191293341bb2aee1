/*
 * Reports whether an ad component initialised, with an error code otherwise.
 */
package rentebex.listeners;

public interface AdInitListener {
    void onSuccess();

    void onError(int code, String message);
}
