/*
 * Runs the SDK end to end under Robolectric. Launching GameActivity starts init, the
 * online-parameter request and the reports. Each test then checks what reached the game's
 * listeners, the test server's received requests, the KengSDK log tag or the views. Before each
 * test, Heard listeners are registered to record every ad callback name in order. Helpers poll the
 * server, search the log and inject plan points. Several tests reach private fields through
 * ReflectionHelpers to force states such as an unloaded ad or extra ad platforms.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import lib.core.libadhuawei.InterSDK;
import lib.core.libadhuawei.VideoSDK;
import rentebex.activitys.DebugAlertDialog;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.AdParmasConfig;
import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.config.PublicizesConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.example.GameActivity;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PlansHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.AdListener;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.ActivitysInit;
import rentebex.utils.CrashStack;

/** Game init, ads, online parameters, info, reports, debug tools. */
public class GameAdsTest extends SdkTestBase {
    /**
     * Server path of the ad-action report that several tests search.
     */
    private static final String AD = "statistics/api/reportAdAction";

    /**
     * Implements both listener types, so one class can stand in for the interstitial, video and
     * banner listeners. Each callback appends its own name, which keeps the call order.
     */
    static class Heard implements AdListener, VideoAdListener {
        final List<String> got = new ArrayList<>();
        public void onShow() { got.add("show"); }
        public void onError(int code, String message) { got.add("error"); }
        public void onDataResuest() { got.add("request"); }
        public void onClose() { got.add("close"); }
        public void onClick() { got.add("click"); }
        public void onReward() { got.add("reward"); }
        public void onChannel() { got.add("channel"); }
    }

    /**
     * JUnit builds a new test object for each method, so every test starts with empty lists.
     */
    private final Heard inter = new Heard(), video = new Heard(), banner = new Heard();

    /**
     * Runs before every test so that events from the launch itself are recorded; it also sets
     * ADDICTION_NOT_USE to use for every test.
     */
    @Before
    public void listen() {
        KengSDKEvents.setInterstitialAdListener(inter);
        KengSDKEvents.setVideoAdListener(video);
        KengSDKEvents.setBannerAdListener(banner);
        meta("ADDICTION_NOT_USE", "use");
    }

    /**
     * Waits up to 50 idle passes for isInReview to turn false; onlineParameters shows this happens
     * once the server's online parameters arrive.
     */
    private static GameActivity game() {
        GameActivity g = launch(GameActivity.class, null);
        for (int i = 0; i < 50 && KengSDK.getInstance().isInReview(); i++) idle();
        return g;
    }

    private static KengSDK sdk() {
        return KengSDK.getInstance();
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s, over requests at the path after the
     * first from entries. It looks for one whose key, compared as text, equals the value, so 5 and
     * "5" match alike. from must not exceed the number already received.
     */
    private static boolean got(String path, int from, String key, Object value) throws InterruptedException {
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            List<JSONObject> all = server.received(path);
            for (JSONObject o : all.subList(from, all.size())) {
                if (String.valueOf(value).equals(o.optString(key))) return true;
            }
        }
        return false;
    }

    /**
     * Matches by prefix against messages logged under the tag ZLog writes with.
     */
    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("KengSDK").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /**
     * Registers a point of the given type in PlansHandler's static map. Its plan gives platform
     * huawei weight 1.
     */
    private static void point(String key, int type) {
        PlansConfig plan = new PlansConfig();
        plan.put("huawei", 1);
        PointConfig p = new PointConfig();
        p.type = type;
        p.plan = plan;
        Map<String, PointConfig> points = getStaticField(PlansHandler.class, "pointConfigs");
        points.put(key, p);
    }

    /**
     * The 1.1 s of idle time passes the SDK's 1 s check, so a show can complete before the test
     * looks.
     */
    private static void showAd(String pos) {
        sdk().showAd(pos);
        idleFor(1100);
    }

    /** Game init: Huawei InitSDK gets the activity, start report, ad modules, pay core, plugins, update, native ad at 500 ms; a second start reports once. */
    @Test
    public void gameInitSetsUpTheSdk() throws Exception {
        // Enabled before launch so that the pay core is set up during init.
        meta("KENGSDK_INIT_PAY_CORE", "use");
        // The report count is taken before launch, so only requests from this launch are searched.
        int n = server.received("statistics/api/reportClientAction").size();
        GameActivity g = game();
        // The Huawei init module must have been handed the launched activity.
        ActivitysInit init = (ActivitysInit) ApplicationInitFactory.getApplictionInitFormClass("lib.core.libadhuawei.InitSDK");
        assertSame(g, init.activity);
        assertTrue(got("statistics/api/reportClientAction", n, "sdkVersion", "2.2.1"));
        assertTrue(PublicizesFactory.getInstanceArrayList().containsAll(List.of("lib.core.libadhuawei.InterSDK",
                "lib.core.libadhuawei.BannerSDK", "lib.core.libadhuawei.VideoSDK")));
        assertTrue(sdk().isCanPay());
        assertTrue(sdk().getPlugin().callStringArgs("getAndroidVersion", new String[0]).startsWith("Android"));
        sdk().cheakUpdate();
        // The update prompt is the newest dialog; its title is read from R.id.alert_title.
        assertEquals("版本更新", ((TextView) latestDialog().findViewById(R.id.alert_title)).getText().toString());
        // The native ad logs its init only once 500 ms have passed.
        assertFalse(logged("信息流广告初始化"));
        idleFor(500);
        assertTrue(logged("信息流广告初始化"));
        idleFor(1000);
        // Without the test-device marker no float view appears, even after the extra second.
        assertNull(KengSDK.floatview1);
        assertFalse(sdk().isPhoneDebug());
        // A second launch must add exactly one client report.
        n = server.received("statistics/api/reportClientAction").size();
        game();
        assertEquals(n + 1, server.received("statistics/api/reportClientAction").size());
    }

    /** Test device (marker file): float views after 1 s; the float view opens the debug dialog whose switch drives isTestPay. */
    @Test
    public void testDeviceDebugTools() throws Exception {
        // The marker file in external storage flags a test device. onCreate is run again so that
        // the Application sees the new file.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        assertTrue(new File(root, "android.rentebex.debug.test").createNewFile());
        RuntimeEnvironment.getApplication().onCreate();
        game();
        // The float views are absent right after launch and appear after one second; only the
        // first is visible.
        assertNull(KengSDK.floatview1);
        idleFor(1000);
        assertTrue(sdk().isPhoneDebug());
        assertTrue(KengSDK.floatview1.isShown());
        assertEquals(View.GONE, KengSDK.floatview2.getVisibility());
        KengSDK.floatview1.performClick();
        Dialog d = latestDialog();
        assertTrue(d instanceof DebugAlertDialog);
        // The debug text lists the loaded ad classes and the plugin class.
        String info = ((TextView) d.findViewById(R.id.debug_info)).getText().toString();
        assertTrue(info, info.contains("lib.core.libadhuawei.InterSDK") && info.contains("rentebex.core.KengSDKPlugin"));
        assertFalse(sdk().isTestPay());
        // Each click on the switch flips isTestPay.
        click(d, R.id.debug_testpay);
        assertTrue(sdk().isTestPay());
        click(d, R.id.debug_testpay);
        assertFalse(sdk().isTestPay());
    }

    /** Interstitial: showAd reaches the game's AdListener and the statistics server; an ad that loads after the 1 s check, or is loaded at onShow, shows. */
    @Test
    public void interstitialReachesGameAndServer() throws Exception {
        game();
        int n = server.received(AD).size();
        // With plan data, menu is available. Showing it yields request, show and close in that
        // order, and a report carrying the action, the ad type and the platform key.
        assertTrue(sdk().isAvailable("menu"));
        showAd("menu");
        assertEquals(List.of("request", "show", "close"), inter.got);
        assertTrue(got(AD, n, "action", "show") && got(AD, n, "adType", "插屏") && got(AD, n, "adKey", "huawei"));
        // Takes the live InterSDK instance to drive it directly.
        InterSDK ad = (InterSDK) PublicizesFactory.getZAdFormClass(InterSDK.class.getName());
        ad.onShow();
        idle();
        // Marks the underlying HMS ad as not loaded so the 1 s check finds nothing ready; the
        // count must stay at one show.
        com.huawei.hms.ads.InterstitialAd slow = getField(ad, "interstitialAd");
        setField(slow, "loaded", false);
        idleFor(1100);
        assertEquals(1, Collections.frequency(inter.got, "show"));
        // Loading it later still shows the ad, which raises the count to 2.
        slow.loadAd(null);
        idle();
        assertEquals(2, Collections.frequency(inter.got, "show"));
        // Two further onShow calls are expected to add only one show, for a total of 3.
        ad.onShow();
        idle();
        ad.onShow();
        idle();
        assertEquals(3, Collections.frequency(inter.got, "show"));
    }

    /** Weighted draw: a platform of weight 0 is never picked, by the plain or the typed draw. */
    @Test
    public void zeroWeightIsNeverDrawn() {
        game();
        // Adds a platform named zero, backed by InterSDK and with its own tag. The plan weights it
        // 0 against huawei's 1, so both the plain draw and the typed draw must return huawei.
        Map<String, String> ads = getField(PublicizesHandler.getInstance().config, "_adClasses");
        ads.put("zero", InterSDK.class.getName());
        Map<String, String> tags = getField(PublicizesHandler.getInstance().config, "_adTags");
        tags.put("zero", "zero");
        PlansConfig plan = new PlansConfig();
        plan.put("zero", 0);
        plan.put("huawei", 1);
        assertEquals("huawei", plan.getWeightAdPlatformKey());
        assertEquals("huawei", plan.getWeightAdPlatformKey("ad"));
    }

    /** ad_interval from the online parameters: a configured position shows on every 2nd call; clearAdIntervalCount restarts. */
    @Test
    public void adIntervalRule() {
        // The online parameters give inter_main an ad_interval of 2.
        game();
        // With a type 1 point the first call is skipped and the second shows.
        point("inter_main", 1);
        showAd("inter_main");
        assertFalse(inter.got.contains("show"));
        showAd("inter_main");
        assertEquals(1, inter.got.stream().filter("show"::equals).count());
        // The third call only advances the counter. Clearing it makes the next call count as the
        // first again, so there is one more skip, and then a show brings the total to 2.
        showAd("inter_main");
        sdk().clearAdIntervalCount("inter_main");
        showAd("inter_main");
        assertEquals(1, inter.got.stream().filter("show"::equals).count());
        showAd("inter_main");
        assertEquals(2, inter.got.stream().filter("show"::equals).count());
        // A type 3 point shows no interstitial.
        point("bar", 3);
        showAd("bar");
        assertEquals(2, inter.got.stream().filter("show"::equals).count());
        // With KENGSDK_PLANS_DISABLE removed, the configured inter_main stays available and open,
        // while menu is not.
        meta("KENGSDK_PLANS_DISABLE", null);
        assertTrue(sdk().isAvailable("inter_main"));
        assertFalse(sdk().isAvailable("menu"));
        assertTrue(sdk().isOpen("inter_main"));
    }

    /** No plan data: nothing shows unless KENGSDK_PLANS_DISABLE=open; then the last platform with an ad class wins. */
    @Test
    public void fallbackPlatformOrder() {
        // Without plan data and without the open switch, nothing reaches the listener.
        meta("KENGSDK_PLANS_DISABLE", null);
        game();
        showAd("menu");
        assertTrue(inter.got.isEmpty());
        meta("KENGSDK_PLANS_DISABLE", "open");
        // Adds a platform named second, backed by VideoSDK. none has no ad class, so for the order
        // huawei, second, none the last platform with a class, second, is used, and a reward
        // arrives instead of an interstitial.
        Map<String, String> ads = getField(PublicizesHandler.getInstance().config, "_adClasses");
        ads.put("second", VideoSDK.class.getName());
        PublicizesConfig.adPlatfromNames = new String[] {"huawei", "second", "none"};
        showAd("menu");
        assertTrue(inter.got.isEmpty());
        assertTrue(video.got.contains("reward"));
        // Reversing the order to second, huawei makes huawei the last one, so the interstitial
        // shows.
        PublicizesConfig.adPlatfromNames = new String[] {"second", "huawei"};
        showAd("menu");
        assertTrue(inter.got.contains("show"));
    }

    /** Rewarded video: the game hears load, show and reward, the server the reward; a failed show is an error; KENGSDK_DEBUG=debug rewards at once. */
    @Test
    public void rewardedVideo() throws Exception {
        GameActivity g = game();
        int n = server.received(AD).size();
        // A successful video yields request, show, reward, then request again for the next ad.
        sdk().showVideoAd("level_end");
        idle();
        assertEquals(List.of("request", "show", "reward", "request"), video.got);
        assertTrue(got(AD, n, "action", "reward") && got(AD, n, "adType", "激励视频"));
        video.got.clear();
        // With the activity finished the show fails, giving error and then request.
        g.finish();
        sdk().showVideoAd("level_end");
        idle();
        assertEquals(List.of("error", "request"), video.got);
        video.got.clear();
        // In debug mode the reward is delivered at once, with no idle time needed.
        meta("KENGSDK_DEBUG", "debug");
        sdk().showVideoAd("level_end");
        assertEquals(List.of("reward"), video.got);
    }

    /** Banner: one at a time; closeBanner hides it and lets the next one show. */
    @Test
    public void bannerOneAtATime() {
        GameActivity g = game();
        // The banner container is the first child of the content view and starts empty.
        ViewGroup content = g.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) content.getChildAt(0);
        assertEquals(0, box.getChildCount());
        sdk().showBannerAd("bottom");
        idle();
        assertTrue(box.isShown());
        assertEquals(1, box.getChildCount());
        int shows = banner.got.size();
        assertTrue(banner.got.contains("show"));
        // A second show while one banner is on screen adds no callbacks.
        sdk().showBannerAd("bottom");
        idle();
        assertEquals(shows, banner.got.size());
        // closeBanner hides the container; the next show makes it visible again, still with a
        // single child.
        sdk().closeBanner();
        assertFalse(box.isShown());
        sdk().showBannerAd("bottom");
        idle();
        assertTrue(box.isShown());
        assertEquals(1, box.getChildCount());
    }

    /** Online parameters from the server; before the answer and for absent keys, the defaults. */
    @Test
    public void onlineParameters() {
        // Before launch the SDK is in review, and online lookups give the defaults.
        assertTrue(sdk().isInReview());
        assertEquals("0", sdk().getOnlineData("UPDATE_VERSION_CODE", "0"));
        game();
        // After the answer the values come from the server; isOpen is false for absent keys.
        assertEquals("2", sdk().getOnlineData("UPDATE_VERSION_CODE", "0"));
        assertEquals("d", sdk().getOnlineData("NOPE", "d"));
        assertTrue(sdk().isOpen("SHOW_MORE_GAME"));
        assertFalse(sdk().isOpen("SHOW_SHARE"));
        assertFalse(sdk().isOpen("NOPE"));
        assertFalse(sdk().isInReview());
        // Per-position ad parameters fall back to the given default, and an unknown position gives
        // null.
        AdParmasConfig ad = sdk().getAdParamsConfig("inter_main");
        assertEquals("2", ad.getParmas("ad_interval", "3"));
        assertEquals("x", ad.getParmas("nope", "x"));
        assertNull(sdk().getAdParamsConfig("nope"));
    }

    /** Info values computed from the package, meta-data, window insets and pay core. */
    @Test
    public void infoValues() {
        game();
        // Version code 1 comes from the package. The pay core is off because KENGSDK_INIT_PAY_CORE
        // is not set in this test, and v3 support follows KENG_V3_APPKEY.
        assertEquals(1, sdk().getAppVersion());
        assertFalse(sdk().isNotch());
        assertFalse(sdk().isCanPay());
        assertFalse(sdk().isV3Support());
        meta("KENG_V3_APPKEY", "v3key");
        assertTrue(sdk().isV3Support());
    }

    /** With KENG_V3_APPKEY the ad events go to the v3 path with that key. */
    @Test
    public void v3Reports() throws Exception {
        meta("KENG_V3_APPKEY", "v3key");
        game();
        // Counted after launch, so only events from the shown ad are searched.
        int n = server.received("v3/statistics/nl/report/adEvent").size();
        showAd("menu");
        assertTrue(got("v3/statistics/nl/report/adEvent", n, "event", "show"));
        assertTrue(got("v3/statistics/nl/report/adEvent", n, "appKey", "v3key"));
    }

    /** CrashStack: an uncaught exception is reported via reportErrorLog and handed on to the previous handler. */
    @Test
    public void crashIsReportedAndHandedOn() throws Exception {
        // Both the global handler and CrashStack's saved previous handler are kept and restored in
        // finally, so later tests see the original chain.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Object prev = getField(CrashStack.getInstance(), "mDefaultHandler");
        List<Throwable> handed = new ArrayList<>();
        // The recording handler is installed before onCreate, so CrashStack takes it as the
        // handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            RuntimeEnvironment.getApplication().onCreate();
            int n = server.received("statistics/api/reportErrorLog").size();
            Thread t = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            t.start();
            // join waits for the thread to die, by which point the uncaught handler has run.
            t.join();
            idle();
            assertEquals("boom", handed.get(0).getMessage());
            // errLog carries the exception's toString, and level is sent as 5.
            assertTrue(got("statistics/api/reportErrorLog", n, "errLog", "java.lang.IllegalStateException: boom"));
            assertTrue(got("statistics/api/reportErrorLog", n, "level", "5"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            setField(CrashStack.getInstance(), "mDefaultHandler", prev);
        }
    }
}
