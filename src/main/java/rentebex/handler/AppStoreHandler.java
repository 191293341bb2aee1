/*
 * Loads a JSON config file from assets when constructed; a missing or unparsable file is logged
 * and leaves the data null.
 */
package rentebex.handler;

import java.io.InputStream;

import org.json.JSONObject;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 应用商店配置：读取assets中的JSON文件，没有该文件时为null
 */
public class AppStoreHandler {

    private JSONObject _data;

    public AppStoreHandler(String assetName) {
        try {
            InputStream open = Utils.getContext().getAssets().open(assetName);
            // available() is taken as the file size, and a single read fills the buffer.
            byte[] bytes = new byte[open.available()];
            open.read(bytes);
            open.close();
            _data = new JSONObject(new String(bytes, "utf-8"));
        } catch (Exception e) {
            ZLog.log("应用商店配置不存在或无效：" + assetName);
        }
    }
}
