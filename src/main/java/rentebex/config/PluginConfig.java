/*
 * Reads plugin definitions from an asset into maps, keyed by each entry's name, holding its init
 * and plugin values, and answers lookups and name lists. The text is decoded as GB2312 and
 * decrypted first when it has no '{'. Entries come from the "Plugin" array and join a map only
 * when they carry that type's field.
 */
package rentebex.config;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

public class PluginConfig {
    /**
     * Static and shared by all instances, so each successful read replaces the array for every
     * instance.
     */
    private static JSONArray _array;
    private Map<String, String> mPluginFullClassName;
    private Map<String, String> mAppInitClassName;

    public PluginConfig(String file) {


        // The maps are instance fields and start null, so every new instance reads and parses the
        // file.
        if (mPluginFullClassName != null) {
            return;
        }

        // Set before reading, so a failed read or a missing "Plugin" array leaves both maps empty
        // rather than null.
        mPluginFullClassName = new HashMap<>();

        mAppInitClassName = new HashMap<>();


        try {
            AssetManager assetManager = Utils.getContext().getResources().getAssets();
            InputStream open = assetManager.open(file);
            int length = open.available();
            byte[] bytes = new byte[length];
            open.read(bytes);
            open.close();

            String json = new String(bytes, "GB2312");

            if (json.indexOf("{") == -1) {
                json = Utils.decrypt(json);
            }
            //转换为数组
            JSONObject jSONObject = new JSONObject(json);
            _array = jSONObject.getJSONArray("Plugin");
            //初始化SDK
            mAppInitClassName = getTypeList("init");
            //插件
            mPluginFullClassName = getTypeList("plugin");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Entries with the type field but no "name" throw and are skipped; for a repeated name the
     * last entry wins.
     */
    private static HashMap<String, String> getTypeList(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (_array != null) {
            for (int i = 0; i < _array.length(); i++) {
                try {
                    JSONObject item = _array.getJSONObject(i);
                    if (item.has(type)) {
                        map.put(item.getString("name"), item.getString(type));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    public String getPluginFullClassName(String className, String type) {

        // Only "init" and "plugin" are recognised; other types give null.
        switch (type) {
            case "init":
                return this.getInitClassName(className);
            case "plugin":
                return this.getPluginClassName(className);
            default:
                return null;
        }

    }

    public String getInitClassName(String className) {
        if (mAppInitClassName == null) {
            return null;
        }
        return mAppInitClassName.get(className);
    }


    public String getPluginClassName(String className) {

        if (mPluginFullClassName == null) {
            return null;
        }
        return mPluginFullClassName.get(className);
    }

    public String[] getSDKPlatformNames() {
        if (mPluginFullClassName == null) {
            return null;
        }

        // Keys in HashMap order are joined with commas and split back; an empty map gives an array
        // holding one empty string.
        Iterator<String> iterator = mPluginFullClassName.keySet().iterator();
        String names = "";

        while (iterator.hasNext()) {
            names = names + iterator.next() + ",";
        }

        if (names.length() != 0) {
            names = names.substring(0, names.length() - 1);
        }

        return names.split(",");

    }

    public String[] getInitPayformName() {
        if (mAppInitClassName == null) {
            return null;
        }

        // Same join-and-split as getSDKPlatformNames, over the init map.
        Iterator<String> iterator = mAppInitClassName.keySet().iterator();
        String names = "";

        while (iterator.hasNext()) {
            names = names + iterator.next() + ",";
        }

        if (names.length() != 0) {
            names = names.substring(0, names.length() - 1);
        }

        return names.split(",");

    }

}
