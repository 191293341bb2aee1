/*
 * Loads an asset JSON file whose "Ad" array holds one object per ad platform, and indexes it into
 * maps from each entry's "name" to its value under "start", "init", "ad", "banner", "video",
 * "ignoreAdReview" or "name". The constructor reads the file, decrypts it when needed and stores
 * the array in a static field. It then builds every map through getTypeList, which reads that
 * static array. The getters return null or false when a platform or slot is absent or loading
 * failed.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

public class PublicizesConfig {
    /**
     * Platform names in file order, rebuilt by every constructor. The names are joined with a
     * trailing comma and then split, and Java's split drops the trailing empty piece, so "a,b,"
     * yields two names.
     */
    public static String[] adPlatfromNames;
    /**
     * Shared by all instances: a later constructor replaces it, and getTypeList reads whichever
     * array was stored last.
     */
    private static JSONArray _array;
    private JSONObject _data;

    private Map<String, String> _startClasses;
    private Map<String, String> _initClasses;
    private Map<String, String> _adClasses;
    private Map<String, String> _bannerClasses;
    private Map<String, String> _videoClasses;
    private Map<String, String> _ignoreAdReviewChannels;
    private Map<String, String> _adTags;

    /**
     * Any read, decrypt or JSON failure is printed and swallowed, leaving every map not yet built
     * null, so the getters below return null or false instead of throwing.
     */
    public PublicizesConfig(String configFileName) {
        if (this._data != null) {
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = Utils.getContext().getResources().getAssets().open(configFileName);

            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "GB2312");
            // 不含 "{" 时视为加密内容
            if (json.indexOf("{") == -1) {
                json = Utils.decrypt(json);
            }

            this._data = new JSONObject(json);
            String names = "";
            // getString throws when an entry lacks "name", which aborts the whole load through the
            // catch blocks.
            _array = this._data.getJSONArray("Ad");

            for (int i = 0; i < _array.length(); i++) {
                names += _array.getJSONObject(i).getString("name") + ",";
            }
            adPlatfromNames = names.split(",");
            // These calls must follow the assignment of _array, since getTypeList reads that
            // static field and returns an empty map while it is null.
            this._startClasses = getTypeList("start");
            this._initClasses = getTypeList("init");
            this._adClasses = getTypeList("ad");
            this._bannerClasses = getTypeList("banner");
            this._videoClasses = getTypeList("video");
            this._ignoreAdReviewChannels = getTypeList("ignoreAdReview");
            this._adTags = getTypeList("name");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries without the requested key are skipped, and an entry that fails to parse is printed
     * and skipped. A duplicate name keeps the later entry's value because put overwrites. Example:
     * entries {name:a, banner:X} and {name:b} give {a=X} for "banner".
     */
    private static HashMap<String, String> getTypeList(String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (_array != null) {
            for (int i = 0; i < _array.length(); i++) {
                try {
                    JSONObject obj =
                            _array.getJSONObject(i);
                    if (obj.has(type)) {
                        map.put(obj.getString("name"), obj.getString(type));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }

    /**
     * Unknown slot types fall through to null, as does a platform missing from the chosen map.
     */
    public String getZAdClassName(String platform, String adPositionType) {
        switch (adPositionType) {
            case "start":
                return this.getStartClassName(platform);
            case "init":
                return this.getInitClassName(platform);
            case "ad":
                return this.getAdClassName(platform);
            case "banner":
                return this.getBannerClassName(platform);
            case "video":
                return this.getVideoClassName(platform);
            case "ignoreAdReview":
                return this.getInitClassName(platform);
        }

        return null;
    }

    public String getStartClassName(String platform) {
        if (this._startClasses == null) {
            return null;
        }

        return this._startClasses.get(platform);
    }

    public String getAdClassName(String platform) {
        if (this._adClasses == null) {
            return null;
        }

        return this._adClasses.get(platform);
    }

    public String getInitClassName(String platform) {
        if (this._initClasses == null) {
            return null;
        }

        return this._initClasses.get(platform);
    }

    public String getBannerClassName(String platform) {
        if (this._bannerClasses == null) {
            return null;
        }

        return this._bannerClasses.get(platform);
    }

    public String getVideoClassName(String platform) {
        if (this._videoClasses == null) {
            return null;
        }

        return this._videoClasses.get(platform);
    }

    /**
     * A "*" list matches every non-null channel. Otherwise the channel counts when it occurs
     * anywhere inside the stored string, so list "c1,c2" with channel "c2" returns true. A null
     * channel, an unlisted platform or a failed load returns false.
     */
    public Boolean isIgnoreAdReviewPlatfrom(String platform) {
        if (this._ignoreAdReviewChannels != null) {
            String channel = Utils.getChannel();
            String channelList = this._ignoreAdReviewChannels.get(platform);

            if (channel != null && channelList != null) {
                if ("*".equals(channelList)) {
                    return true;
                }

                return channelList.indexOf(channel) != -1;
            }
        }

        return false;
    }

    /**
     * The tag map pairs each name with itself, so this reports whether any loaded entry carries
     * that name.
     */
    public Boolean isIncludeADTag(String adTag){
        if (this._adTags != null) {
            if (this._adTags.get(adTag) != null){
                return true;
            }
        }
        return false;
    }
}
