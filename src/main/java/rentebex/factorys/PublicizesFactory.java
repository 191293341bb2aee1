/*
 * Creates ad components by reflection and keeps them in four static maps keyed by class name:
 * interstitial, banner and rewarded video, plus a flow map for any of those that also implement
 * FlowAd. init must run first. initZAd resolves each configured key to a class name through
 * PublicizesHandler's config for the given type and skips names already registered. It then
 * instantiates the class, passes the matching KengSDKEvents listener wrapped in an
 * AdStatisticsListener to onInit, and enrolls ActivityLifeCycle implementers with
 * ActivityLifeCycleHandler. Start ads have a constructor helper here but no map.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.AdStatisticsListener;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.FlowAd;
import rentebex.modules.InterstitialAd;
import rentebex.modules.StartAd;
import rentebex.modules.VideoAd;
import rentebex.modules.ZAd;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PublicizesFactory {

    /**
     * Holds interstitial ads despite the generic name; getZAdFormClass searches it first.
     */
    private static Map<String, InterstitialAd> _admap;
    private static Map<String, BannerAd> _bannermap;
    private static Map<String, VideoAd> _videomap;
    /**
     * Not a separate kind of ad: its entries are the same objects already stored in one of the
     * other three maps, and getZAdFormClass does not search it.
     */
    private static Map<String, FlowAd> _flowmap;


    /**
     * 初始化广告反射工厂容器
     */
    public static void init(){
        _admap = new HashMap<>();
        _bannermap = new HashMap<>();
        _videomap = new HashMap<>();
        _flowmap = new HashMap<>();
    }

    public static Map<String, FlowAd> getAllFlowAd() {
        return _flowmap;
    }

    /**
     * 初始化广告组件
     * @param ad
     * @param name
     */
    private static void initAd(String name,ZAd ad,String type) {
        if(ad != null){
            // This cast is not checked here; initZAd only passes objects produced by
            // newInterstitialAdInstance for the ad type.
            _admap.put(name,(InterstitialAd) ad);
            ((InterstitialAd) ad).onInit(new AdStatisticsListener(type, "插屏", KengSDKEvents._getInterstitialAdListener(),null));
            ZLog.log("初始化信息流广告ad");
            initFlowAd(name,ad);
        }
    }

    /**
     * 初始化广告组件
     * @param ad
     * @param name
     */
    private static void initBannerAd(String name,ZAd ad,String type) {
        if(ad != null){
            _bannermap.put(name,(BannerAd) ad);
            ((BannerAd) ad).onInit(new AdStatisticsListener(type, "横幅", KengSDKEvents._getBannerAdListener(),null));
            ZLog.log("初始化信息流广告ba");
            initFlowAd(name,ad);
        }
    }

    /**
     * 初始化广告组件
     * @param ad
     * @param name
     */
    private static void initVideoAd(String name,ZAd ad,String type) {
        // Video ads pass their listener as the fourth AdStatisticsListener argument with null as
        // the third, the reverse of the interstitial and banner setups.
        if(ad != null){
            _videomap.put(name,(VideoAd) ad);
            ((VideoAd) ad).onInit(new AdStatisticsListener(type, "激励视频", null,KengSDKEvents._getVideoAdListener()));
            ZLog.log("初始化信息流广告sp");
            initFlowAd(name,ad);
        }
    }

    /**
     * Each typed initializer calls this after its own map insert, so a class implementing FlowAd
     * ends up in two maps under the same name.
     */
    private static void initFlowAd(String name,ZAd ad){
        if(ad instanceof FlowAd){
            _flowmap.put(name,(FlowAd) ad);
            ZLog.log("初始化信息流广告");
        }
    }

    /**
     * 根据类名获取广告实例
     * @param className
     * @return
     */
    public static ZAd getZAdFormClass(String className){
        // Searches interstitial, then banner, then video; a name present in several maps returns
        // the interstitial entry.
        Iterator<String> adKeys = _admap.keySet().iterator();
        while (adKeys.hasNext()){
            String key = adKeys.next();
            if(key.equals(className)){
                return _admap.get(key);
            }
        }

        Iterator<String> bannerKeys = _bannermap.keySet().iterator();
        while (bannerKeys.hasNext()){
            String key = bannerKeys.next();
            if(key.equals(className)){
                return _bannermap.get(key);
            }
        }

        Iterator<String> videoKeys = _videomap.keySet().iterator();
        while (videoKeys.hasNext()){
            String key = videoKeys.next();
            if(key.equals(className)){
                return _videomap.get(key);
            }
        }

        // Null means the name is in none of the three maps, which initZAd treats as not yet
        // created.
        return null;
    }

    public static void initZAd(String[] adlist,String initType){
        if(adlist == null) return;
        for (int i = 0; i <adlist.length; i++) {
            String a = adlist[i];
            String adstr = getClassNameAt(a, initType);
            // Skipping names already present in any map means that rerunning initZAd, or listing
            // one class under two types, creates no duplicate; the first type to register it wins.
            if(adstr!=null && getZAdFormClass(adstr) == null){
                BaseAd ad = null;
                // Only ad, video and banner create anything; the start and init types resolve a
                // class name but match no case here, so ad stays null and nothing is registered.
                switch (initType){
                    case "ad":
                        ad = newInterstitialAdInstance(adstr);
                        // a is the configured key, passed on as the statistics type label, while
                        // adstr is the class name used as the map key.
                        initAd(adstr,ad,a);
                        break;
                    case "video":
                        ad = newVideoAdInstance(adstr);
                        initVideoAd(adstr,ad,a);
                        break;
                    case "banner":
                        ad = newBannerAdInstance(adstr);
                        initBannerAd(adstr,ad,a);
                        break;
                }
                if(ad instanceof ActivityLifeCycle){
                    ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) ad);
                }
            }
        }
    }

    /**
     * Selects the config lookup for initType; an unknown type returns null, so initZAd skips every
     * entry.
     */
    private static String getClassNameAt(String a,String initType) {
        switch (initType){
            case "ad":
                return PublicizesHandler.getInstance().config.getAdClassName(a);
            case "video":
                return PublicizesHandler.getInstance().config.getVideoClassName(a);
            case "start":
                return PublicizesHandler.getInstance().config.getStartClassName(a);
            case "init":
                return PublicizesHandler.getInstance().config.getInitClassName(a);
            case "banner":
                return PublicizesHandler.getInstance().config.getBannerClassName(a);
        }
        return  null;
    }

    /**
     * 根据类名：反射出类实列
     * @param adClassName
     * @return
     */
    public static StartAd newStartAdInstance(String adClassName) {
        StartAd ad = null;
        try {
            Class adClass = Class.forName(adClassName);
            Constructor[] constructors=adClass.getConstructors();
            try {
                // First public constructor with no arguments; on failure ad stays null, and unlike
                // the pay and plugin factories a missing class is only logged, not printed.
                ad = (StartAd)constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            ZLog.log("广告类不存在："+adClassName);
        }
        return ad;
    }

    /**
     * 根据类名：反射出类实列
     * @param adClassName
     * @return
     */
    public static BannerAd newBannerAdInstance(String adClassName) {
        BannerAd ad = null;
        try {
            Class adClass = Class.forName(adClassName);
            Constructor[] constructors=adClass.getConstructors();
            try {
                ad = (BannerAd)constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            ZLog.log("广告类不存在："+adClassName);
        }
        return ad;
    }

    /**
     * 根据类名：反射出类实列
     * @param adClassName
     * @return
     */
    public static VideoAd newVideoAdInstance(String adClassName) {
        VideoAd ad = null;
        try {
            Class adClass = Class.forName(adClassName);
            Constructor[] constructors=adClass.getConstructors();
            try {
                ad = (VideoAd)constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            ZLog.log("广告类不存在："+adClassName);
        }
        return ad;
    }

    /**
     * 根据类名：反射出类实列
     * @param adClassName
     * @return
     */
    public static InterstitialAd newInterstitialAdInstance(String adClassName) {
        InterstitialAd ad = null;
        try {
            Class adClass = Class.forName(adClassName);
            Constructor[] constructors=adClass.getConstructors();
            try {
                // Used for the ad type; initAd casts the result to InterstitialAd again before
                // storing it.
                ad = (InterstitialAd)constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            ZLog.log("广告类不存在："+adClassName);
        }
        return ad;
    }

    public static ArrayList<String> getInstanceArrayList(){
        // Starts from the interstitial names, then appends banner and video names; the flow map is
        // left out because its entries already appear in these.
        ArrayList<String> adlist = SDKUtils.mapToArrayList(_admap);
        ArrayList<String> banlist = SDKUtils.mapToArrayList(_bannermap);
        ArrayList<String> splist = SDKUtils.mapToArrayList(_videomap);
        adlist.addAll(banlist);
        adlist.addAll(splist);
        return adlist;
    }
}
