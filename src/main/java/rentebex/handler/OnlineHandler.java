/*
 * Fetches online parameters once, asynchronously, in the constructor, and answers lookups from
 * four JSON sections that start empty. Until the reply arrives, or after a failed one, lookups see
 * the defaults: null for values and ad configs, false for switches.
 */
package rentebex.handler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.AdParmasConfig;
import rentebex.listeners.PostListener;
import rentebex.utils.ZLog;

/**
 * 在线参数：创建时从服务器取一次，分四部分：online（在线值）、switch（开关）、system（系统值）、ad（广告位参数）
 */
public class OnlineHandler {

    private JSONObject online = new JSONObject();
    private JSONObject switchs = new JSONObject();
    private JSONObject system = new JSONObject();
    private JSONObject ad = new JSONObject();

    public OnlineHandler() {
        ApiHandler.post("kengsdk/api/getOnlineParams", new HashMap<String, Object>(), new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ZLog.log("在线参数：" + json);
                try {
                    // getInt and getJSONObject throw if code or data is missing or mistyped.
                    // Either case lands in the catch before any section is assigned, so all
                    // sections stay as they were.
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        online = part(data, "online", online);
                        switchs = part(data, "switch", switchs);
                        system = part(data, "system", system);
                        ad = part(data, "ad", ad);
                    }
                } catch (JSONException e) {
                    ZLog.error("在线参数解析失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(String message) {
                ZLog.error("在线参数获取失败：" + message);
            }
        });
    }

    private static JSONObject part(JSONObject data, String name, JSONObject old) {
        JSONObject o = data.optJSONObject(name);
        // A section that is absent or not an object keeps its previous value instead of being
        // cleared.
        return o != null ? o : old;
    }

    /**
     * 在线值，无值时为null
     */
    public String getOnlieValue(String key) {
        // has is checked first, so a missing key gives null. A present key with a non-string value
        // comes back as its string form.
        return online.has(key) ? online.optString(key) : null;
    }

    /**
     * 开关，无值时为false
     */
    public Boolean getSwitchOnlineValue(String name) {
        // optBoolean also accepts the strings "true" and "false" in any case; anything else gives
        // false.
        return switchs.optBoolean(name, false);
    }

    /**
     * 系统值（如IN_REVIEW），无值时为null
     */
    public String getSystemOnlineValue(String key) {
        return system.has(key) ? system.optString(key) : null;
    }

    /**
     * 广告位参数，无配置时为null
     */
    public AdParmasConfig getAdParmasConfig(String key) {
        JSONObject pos = ad.optJSONObject(key);
        // Each call builds a new AdParmasConfig from that position's object.
        return pos != null ? new AdParmasConfig(pos) : null;
    }
}
