/*
 * Exchange-code result: the returned data object, or an error code and message.
 */
package rentebex.listeners;

import org.json.JSONObject;

public interface ExchangeListener {
    void onSuccess(JSONObject data);

    void onError(int code, String message);
}
