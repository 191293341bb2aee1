/*
 * Loads a per-SDK table of pay codes from the kengpay.config asset, plain or encrypted, and
 * answers lookups by SDK name and numeric key. Separately, a static server request fills a shared
 * map of ProductData keyed by productKey. That map is created by the constructor, so an instance
 * must exist before getPayCodeData's response arrives. Each further instance replaces the map with
 * an empty one.
 */
package rentebex.config;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.ObjectData;
import rentebex.data.ProductData;
import rentebex.handler.ApiHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PostListener;
import rentebex.utils.KSDK;
import rentebex.utils.SDKUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayCodeConfig {


    /**
     * Null when the asset could not be read, or when neither the raw text nor its decrypted form
     * parsed; the lookup methods then return null.
     */
    private JSONObject _payJson;

    private void init() throws IOException {
        AssetManager assetManager = Utils.getContext().getResources().getAssets();
        InputStream open = assetManager.open("kengpay.config");
        int length = open.available();
        byte[] bytes = new byte[length];
        open.read(bytes);
        open.close();
        String json = new String(bytes, "utf-8");

        // Plain JSON is tried first; only if parsing fails is the text decrypted and parsed again.
        try {
            this._payJson = new JSONObject(json);
        } catch (JSONException e) {
            try {
                this._payJson = new JSONObject(Utils.decrypt(json));
            } catch (Exception ds) {
                ZLog.error("支付代码配置文件无效");
            }
        }
        // Reached only when the asset opened and was read, so an IOException leaves _maps unset.
        _maps = new HashMap<>();
    }

    private static Map<String, ProductData> _maps;

    public static void getPayCodeData() {
        ApiHandler.post("kengsdk/api/getAppProductList", new HashMap(), new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ZLog.log("计费点信息：" + json.toString());
                try {
                    // Any other code is ignored. A JSONException part-way leaves the earlier
                    // products stored and skips PayOrderIDHandler.init, which runs only after
                    // every entry is stored.
                    if (json.getInt("code") == 0) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ProductData productData = new ProductData(jsonObject);
                            // A repeated productKey overwrites the earlier entry.
                            _maps.put(jsonObject.getString("productKey"), productData);
                        }
                        PayOrderIDHandler.init();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                ZLog.error("计费点信息获取错误:" + message);
            }
        });

    }


    public PayCodeConfig() {
        try {
            init();
        } catch (IOException e) {
            ZLog.error("支付代码配置文件读取失败");
        }

    }

    public ProductData getProductData(int key) {

        // Keys are stored as strings, so key 12 is looked up as "12".
        String keyStr = String.valueOf(key);

        if (_maps.containsKey(keyStr)) {
            return _maps.get(keyStr);
        }

        return null;
    }


    public String getStringPayCode(String sdkName, int key) {
        if (this._payJson == null) {
            return null;
        }

        try {
            // A missing SDK section and a missing key both report error 2001 and return null;
            // getString signals the missing key by throwing JSONException.
            if (this._payJson.has(sdkName)) {
                JSONObject sdkPayData = this._payJson.getJSONObject(sdkName);
                return sdkPayData.getString(String.valueOf(key));
            } else {
                KSDK.errorPay(2001, sdkName + "_" + key + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置" + sdkName + "计费集");
            }

        } catch (JSONException e) {
            KSDK.errorPay(2001, sdkName + "_" + key + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置" + sdkName + "计费集");
        }
        return null;
    }

    public ObjectData getObjectPayCode(String sdkName, int key) {
        if (this._payJson == null) {
            return null;
        }
        try {
            if (this._payJson.has(sdkName)) {
                JSONObject sdkPayData = this._payJson.getJSONObject(sdkName);
                // The entry must be a JSON object here, not a string; otherwise the JSONException
                // path reports the error.
                JSONObject object = sdkPayData.getJSONObject(String.valueOf(key));
                return new ObjectData(object);
            } else {
                KSDK.errorPay(2001, sdkName + "_" + key + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置" + sdkName + "计费集");

            }

        } catch (JSONException e) {
            KSDK.errorPay(2001, sdkName + "_" + key + "_支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置" + sdkName + "计费集");
        }
        return null;
    }

    public ArrayList<String> getPayCodeArrayList(){
        return SDKUtils.mapToArrayList(_maps);
    }
}
