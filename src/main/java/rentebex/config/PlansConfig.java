/*
 * Holds one ad plan: platform keys with integer weights, used to pick an ad platform at random in
 * proportion to weight. Platform class names come from PublicizesHandler's config, loaded state
 * from PublicizesFactory and review status from KengSDK. clone narrows a plan to platforms that
 * have a class for a point type, isAvailable checks whether any platform has a loaded ad, and the
 * two getWeightAdPlatformKey methods draw a key. The no-argument draw returns null during review,
 * while the typed form then admits only review-exempt platforms.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PublicizesHandler;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 广告方案
 */
public class PlansConfig {

    public String name;
    /**
     * 最大权重
     */
    public int maxWeight = 0;

    /**
     * Maps platform key to weight. Being a HashMap, its iteration order is not fixed, and with it
     * neither is the range each key covers in a draw.
     */
    private Map<String, Integer> weight = new HashMap<>();


    /**
     * maxWeight adds every value passed, so a key put twice is counted twice while the map keeps
     * only the second value.
     */
    public void put(String key, int value) {
        this.maxWeight += value;
        this.weight.put(key, value);
    }


    /**
     * put recomputes maxWeight from the kept entries only. existClassNameAt knows only start,
     * init, ad, banner and video, so a type such as "native" or "button" yields an empty plan.
     */
    public PlansConfig clone(String pointType) {
        PlansConfig plan = new PlansConfig();

        for (String key : this.weight.keySet()) {
            if (existClassNameAt(key, pointType)) {
                plan.put(key, this.weight.get(key));
            }
        }

        plan.name = this.name;
        return plan;

    }

    /**
     * True once a platform with a loaded BaseAd is found. During review, only an exempt platform
     * counts.
     */
    public Boolean isAvailable(String type) {

        for (String key : this.weight.keySet()) {
            // Keys with no class name for the type, or whose instance is not a BaseAd, never count
            // as available here.
            String className = PublicizesHandler.getInstance().config.getZAdClassName(key, type);

            if (className != null) {

                ZAd zAd = PublicizesFactory.getZAdFormClass(className);
                if (zAd instanceof BaseAd) {

                    BaseAd baseAd = (BaseAd) zAd;

                    if (baseAd.isLoaded()) {
                        if (KengSDK.getInstance().isInReview()) {
                            if (PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key)) {
                                return true;
                            }
                            continue;
                        } else {
                            return true;
                        }

                    }

                }

            }
        }
        return false;
    }


    public String getWeightAdPlatformKey() {

        if (KengSDK.getInstance().isInReview()) {
            return null;
        }

        if (this.weight.size() == 0) {
            ZLog.log("广告方案[" + this.name + "]权重为0！");
            return null;
        }

        // _temp here is a full copy of weight, since this overload does not filter by load state.
        Map<String, Integer> _temp = new HashMap<>();

        int _total = 0;
        for (String key : this.weight.keySet()) {
            _total += this.weight.get(key);
            _temp.put(key, this.weight.get(key));
        }


        // Reached when every weight is zero, for example A=0 and B=0.
        if (_total == 0) {
            ZLog.log("广告方案[" + this.name + "]可用广告权重为0！");
            return null;
        }

        // With weights A=2 and B=3, the draw falls in 0–4. If A comes first, draws 0–1 select A.
        // Keys that fail isIncludeADTag are skipped, and the pick goes to the next key whose
        // running sum still covers the draw. Null is returned if none does.
        int _random = (int) (Math.random() * _total);
        int _index = 0;

        for (String key : _temp.keySet()) {
            _index += this.weight.get(key);
            if (_random < _index) {

                if (!PublicizesHandler.getInstance().config.isIncludeADTag(key)) {
                    continue;
                }

                return key;
            }
        }

        return null;
    }

    /**
     * Builds the candidate set first, then draws as the overload above. With A=2 loaded and B=3 a
     * BaseAd not yet loaded, B.onLoad() is called and _total is 2, so the draw of 0 or 1 returns
     * A.
     */
    public String getWeightAdPlatformKey(String type) {

        if (this.weight.size() == 0) {
            ZLog.log("广告方案[" + this.name + "]权重为0！");
            return null;
        }

        Map<String, Integer> _temp = new HashMap<>();

        int _total = 0;
        for (String key : this.weight.keySet()) {


            String className = PublicizesHandler.getInstance().config.getZAdClassName(key, type);

            if (className != null) {

                ZAd zAd = PublicizesFactory.getZAdFormClass(className);
                if (zAd instanceof BaseAd) {

                    BaseAd baseAd = (BaseAd) zAd;

                    // An unloaded BaseAd is excluded from this draw but asked to load, so it can
                    // qualify on a later call.
                    boolean state = baseAd.isLoaded();

                    if (state) {
                        if (KengSDK.getInstance().isInReview()) {
                            if (PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key)) {
                                _total += this.weight.get(key);
                                _temp.put(key, this.weight.get(key));
                                continue;
                            }
                            continue;
                        }

                        _total += this.weight.get(key);
                        _temp.put(key, this.weight.get(key));
                    } else {
                        baseAd.onLoad();
                    }

                } else if (zAd != null) {

                    // A non-BaseAd instance is counted without any load check; during review it
                    // still counts only for exempt platforms.
                    if (KengSDK.getInstance().isInReview()) {
                        if (PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key)) {
                            _total += this.weight.get(key);
                            _temp.put(key, this.weight.get(key));
                            continue;
                        }
                        continue;
                    }

                    _total += this.weight.get(key);
                    _temp.put(key, this.weight.get(key));

                } else {
                    //开屏广告类存在但未创建实例时，也计入可用
                    if ("start".equals(type) && Utils.foundClass(className)) {

                        // Reached only for start points without an instance whose class
                        // Utils.foundClass accepts; for other types, a key without an instance is
                        // never counted.
                        if (KengSDK.getInstance().isInReview()) {
                            if (PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatfrom(key)) {
                                ZLog.warring("进入展示开屏广告类方法");
                                _total += this.weight.get(key);
                                _temp.put(key, this.weight.get(key));
                                continue;
                            }
                            continue;
                        }
                        ZLog.warring("进入展示开屏广告类方法");
                        _total += this.weight.get(key);
                        _temp.put(key, this.weight.get(key));

                    }
                }

            }
        }

        // When nothing qualified, _total is 0 and _temp is empty, so the result is null.
        int _random = (int) (Math.random() * _total);
        int _index = 0;

        for (String key : _temp.keySet()) {
            _index += this.weight.get(key);
            if (_random < _index) {
                return key;
            }
        }

        return null;
    }


    /**
     * Joins and splits the keys like the name lists elsewhere; an empty plan gives an array
     * holding one empty string.
     */
    public String[] getAdPlatfromNameList() {
        Iterator<String> iterator = this.weight.keySet().iterator();
        String names = "";

        while (iterator.hasNext()) {
            names = names + iterator.next() + ",";
        }

        if (names.length() > 0) {
            if (names.lastIndexOf(",") == names.length() - 1) {
                names = names.substring(0, names.length() - 1);
            }
        }

        return names.split(",");
    }

    /**
     * Maps each type to the matching class-name getter; any unlisted type returns false.
     */
    private boolean existClassNameAt(String name, String type) {

        switch (type) {
            case "start":
                return PublicizesHandler.getInstance().config.getStartClassName(name) != null;
            case "init":
                return PublicizesHandler.getInstance().config.getInitClassName(name) != null;
            case "ad":
                return PublicizesHandler.getInstance().config.getAdClassName(name) != null;
            case "banner":
                return PublicizesHandler.getInstance().config.getBannerClassName(name) != null;
            case "video":
                return PublicizesHandler.getInstance().config.getVideoClassName(name) != null;
        }
        return false;
    }

    @Override
    public String toString() {
        // For example, a plan with maxWeight 5 and weights A=2, B=3 prints 最大权重:5 A(2)B(3), with
        // keys in map order.
        String s = "";
        for (String key : this.weight.keySet()) {

            s += key + "(" + String.valueOf(this.weight.get(key)) + ")";
        }
        return "最大权重:" + this.maxWeight + " " + s;
    }
}
