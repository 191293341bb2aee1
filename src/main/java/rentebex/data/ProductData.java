/*
 * Reads a product's name, description and price once from a server JSON object; the values cannot
 * change after construction.
 */
package rentebex.data;

import org.json.JSONObject;

/**
 * 计费点（商品）信息，来自服务器商品列表
 */
public class ProductData {
    private final String name;
    private final String desc;
    private final float price;

    public ProductData(JSONObject json) {
        name = json.optString("name");
        desc = json.optString("desc");
        // A missing or non-numeric price becomes 0, and an absent name or desc becomes an empty
        // string.
        price = (float) json.optDouble("price", 0);
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public float getPrice() {
        return price;
    }
}
