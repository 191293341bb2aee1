/*
 * Builds the recommend button list from the "buttonDataList" array, one RecommendData per element.
 */
package rentebex.config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.RecommendData;

/**
 * 推荐按钮列表的配置
 */
public class RecommendConfig {
    private ArrayList<RecommendData> _list;

    /**
     * The list is created before parsing, so if the array is missing or an element fails,
     * getDataList returns the entries added so far, possibly none.
     */
    public RecommendConfig(JSONObject data) {
        try {
            this._list = new ArrayList<RecommendData>();
            JSONArray array = data.getJSONArray("buttonDataList");

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                this._list.add(new RecommendData(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<RecommendData> getDataList() {
        return this._list;
    }
}
