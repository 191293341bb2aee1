/*
 * Wraps one ad slot's JSON parameters and reads each of them as a string, with a fallback default.
 */
package rentebex.config;

import org.json.JSONObject;

/**
 * 单个广告位的在线参数
 */
public class AdParmasConfig {
    private final JSONObject _parmas;

    public AdParmasConfig(JSONObject parmas) {
        _parmas = parmas;
    }

    /**
     * 参数值（数字也以文本返回），不存在时返回 def
     */
    public String getParmas(String key, String def) {
        return _parmas.optString(key, def);
    }
}
