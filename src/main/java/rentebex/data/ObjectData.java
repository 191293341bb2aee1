/*
 * Holds a pay code given as a JSON object, in a public field that can be changed.
 */
package rentebex.data;

import org.json.JSONObject;

/**
 * 对象形式的支付代码
 */
public class ObjectData {
    public JSONObject data;

    public ObjectData(JSONObject data) {
        this.data = data;
    }
}
