/*
 * Result of a pay API request: an error, or a code with response data.
 */
package rentebex.listeners;

public interface PayApiListener {
    void onError(int code, String message);

    void onCallBack(int code, String data);
}
