/*
 * Result of a server POST: the parsed JSON reply or an error message.
 */
package rentebex.listeners;

import org.json.JSONObject;

public interface PostListener {
    void onSuccess(JSONObject data);

    void onError(String message);
}
