/*
 * Holds one ad platform's string settings under a display name, with lookups that fall back to a
 * caller-supplied default.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 广告配置
 * 配置每个广告渠道的配置 
 */
public class PublicizesPlatformConfig {
    private Map<String, String> _keys = new HashMap<String, String>();
    public String name;

    public void put(String key,
                    String value) {
        this._keys.put(key, value);
    }

    public String getValue(String key) {
        return this.getValue(key, null);
    }

    /**
     * containsKey is tested first, so a key stored with a null value returns null rather than def.
     */
    public String getValue(String key,
                           String def) {
        if (this._keys.containsKey(key)) {
            return this._keys.get(key);
        }
        return def;
    }

    /**
     * Produces the name line followed by one key=value line per setting, with no newline after the
     * last; the order follows HashMap iteration.
     */
    public String toString() {
        String str = "";
        Iterator<String> keys = this._keys.keySet().iterator();

        while (keys.hasNext()) {
            String key = keys.next();
            str += key + "=" + this._keys.get(key) + (keys.hasNext() ? "\n" : "");
        }

        return "广告标示:" + this.name + "\n" + str;
    }
}
