/*
 * Drives a started GameActivity through the public KengSDK calls and through the plugin
 * dispatcher, then checks the dialogs shown, the intents started, the listener callbacks and the
 * requests the inherited stub server recorded. Every test first builds the activity with game(),
 * which runs it to resumed and then advances the main looper 600 ms, so delayed start-up work has
 * finished before the SDK is called. Dialogs are read back with latestDialog() and pressed with
 * click(); click() idles afterwards so a network reply reaches its listener before the assertions
 * run. Shared registries are changed directly: PayFactory's ExtendPay list, PluginFactory's plugin
 * map, AddictionUtils.listener and the account listener. dropListeners clears the account listener
 * after each test.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.example.GameActivity;
import rentebex.factorys.PayFactory;
import rentebex.factorys.PluginFactory;
import rentebex.handler.PluginHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PayListener;
import rentebex.modules.ExtendPay;
import rentebex.modules.ExtendPlugin;
import rentebex.modules.Plugin;
import rentebex.utils.SharedObject;

/** What the game calls on KengSDK after the start, and the plugin call rules. */
public class GameCallsTest extends SdkTestBase {

    /** An ExtendPay that counts how often it is asked and gives one answer. */
    public static class Ep extends ExtendPay {
        /**
         * Returned unchanged by all three hooks. true, false and null are separate cases for the
         * SDK's walk over modules, as extendPaysAskedInOrder shows.
         */
        final Boolean answer;
        /**
         * One counter shared by onLogin, onOpenMoreGame and onExit, so it counts every time the
         * SDK consulted this module for any of them.
         */
        int asked;

        Ep(Boolean answer) {
            this.answer = answer;
        }

        /**
         * No-op: the tests here only look at the Boolean hooks.
         */
        public void onInit(PayListener l) {}

        public void pay(int c) {}

        public Boolean onLogin() { asked++; return answer; }

        public Boolean onOpenMoreGame() { asked++; return answer; }

        public Boolean onExit() { asked++; return answer; }
    }

    /** A plugin of the test: joins its arguments, or throws. */
    public static class Echo extends Plugin {
        public void onInit(CommonCallListener l) {}

        /**
         * Has two String parameters, so only calls with exactly two arguments match it. The "a+b"
         * result shows that the arguments arrive in order.
         */
        public String echo(String a, String b) { return a + "+" + b; }

        /**
         * Always throws, so the dispatcher's handling of a failing plugin method can be observed.
         */
        public String boom() { throw new IllegalStateException(); }
    }

    @After
    public void dropListeners() {
        // The listener is set through a static setter. Without this reset, a lambda from one test
        // would go on hearing logins in later tests.
        KengSDKEvents.setAccountListener(null);
    }

    private static ActivityController<GameActivity> game() {
        // setup() takes the activity through create, start and resume. idleFor then moves the main
        // looper's clock 600 ms ahead, so work posted with a delay runs before the test continues.
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        idleFor(600);
        return c;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the dialog has no view with that id.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The body text is taken from child 0 of the R.id.box container. A body whose first child is
     * not a TextView makes the cast fail.
     */
    private static String content(Dialog d) {
        return ((TextView) ((ViewGroup) d.findViewById(R.id.box)).getChildAt(0)).getText().toString();
    }

    private static PluginHandler plugin() {
        // Goes through KengSDK.getInstance() on every use, so each assertion reaches the handler
        // of the current singleton.
        return KengSDK.getInstance().getPlugin();
    }

    /** login() -> Huawei sign-in -> terms -> player info -> the game hears the user; after a restart loginCall's listener hears it too. */
    @Test
    public void loginThroughHuaweiSignIn() {
        // Set before game(), so the switch is already in the application's meta-data when the
        // activity and the SDK start.
        meta("KENGSDK_INIT_PAY_CORE", "use");
        GameActivity game = game().get();
        List<String> heard = new ArrayList<>();
        // Records the nickName of each user the account listener receives, so the final list shows
        // both the order and the number of notifications.
        KengSDKEvents.setAccountListener(u -> heard.add(u.nickName));
        // A one-element array lets the anonymous listener increment it; it counts onGuest calls.
        int[] guest = {0};
        AddictionUtils.listener = new AuthenticationListener() {
            public void onGuest() { guest[0]++; }

            public void onAuthentication() {}
        };
        // Here login() returns true and leaves a sign-in request pending for signIn to answer.
        assertTrue(KengSDK.getInstance().login());
        signIn(game);
        Dialog terms = latestDialog();
        assertEquals("星河游戏服务条款", text(terms, R.id.alert_title));
        // R.id.close is the confirming button of these dialogs; pressing it moves the flow on to
        // delivering the player.
        click(terms, R.id.close);
        assertEquals(List.of("华为玩家"), heard);
        // Exactly one guest callback comes from the anti-addiction listener during this login.
        assertEquals(1, guest[0]);
        // Calling onCreate again re-runs the application's start-up as a cold start would. A new
        // game() follows so the SDK has a live activity again.
        RuntimeEnvironment.getApplication().onCreate();
        game = game().get();
        // loginCall also takes a CommonCallListener. After the sign-in both listeners fire: the
        // account listener first, then onSuccess.
        assertTrue(KengSDK.getInstance().loginCall(new CommonCallListener() {
            public void onSuccess() { heard.add("ok"); }

            public void onError(int code, String message) { heard.add(message); }
        }));
        signIn(game);
        // The second nickname comes from the account listener, which was still set after the
        // restart; "ok" comes from loginCall's listener, after it.
        assertEquals(List.of("华为玩家", "华为玩家", "ok"), heard);
    }

    private static void signIn(Activity game) {
        IntentForResult signIn = null;
        // Drains every pending for-result request and keeps the last one. If none was started,
        // signIn stays null and the next line throws NullPointerException.
        for (IntentForResult r; (r = shadowOf(game).getNextStartedActivityForResult()) != null; ) signIn = r;
        assertEquals("com.huawei.hms.support.hwid.SIGN_IN", signIn.intent.getAction());
        assertEquals(3000, signIn.requestCode);
        // Answers RESULT_OK with an empty Intent, then idles so the network steps after sign-in
        // can finish.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** exit() with no module taking it shows the Exit dialog; cancel keeps the game, exit finishes it. */
    @Test
    public void exitDialogClosesGame() {
        GameActivity game = game().get();
        KengSDK.getInstance().exit();
        Dialog exit = latestDialog();
        assertEquals("退出游戏", text(exit, R.id.alert_title));
        // This button only dismisses the dialog; the activity stays alive.
        click(exit, R.id.cannel);
        assertFalse(game.isFinishing());
        // A second exit() is needed because the first dialog is gone. This time the close button
        // finishes the activity.
        KengSDK.getInstance().exit();
        click(latestDialog(), R.id.close);
        assertTrue(game.isFinishing());
    }

    /** Exchange code: a valid code is redeemed once, the same code again is refused, an empty code is not sent. */
    @Test
    public void exchangeCode() throws Exception {
        game();
        List<String> heard = new ArrayList<>();
        ExchangeListener listener = new ExchangeListener() {
            // optJSONObject gives null when "reward" is missing, so a success reply without it
            // would record "ok null" rather than throw.
            public void onSuccess(JSONObject data) { heard.add("ok " + data.optJSONObject("reward")); }

            public void onError(int code, String message) { heard.add(code + " " + message); }
        };
        // Three rounds: the code with spaces around it, the same code bare, and blanks only. The
        // first succeeds and the second is refused as used, so the spaces are dropped before the
        // code is compared.
        for (String code : new String[]{" WELCOME60 ", "WELCOME60", "  "}) {
            KengSDK.getInstance().showExchangeCode(listener);
            Dialog d = latestDialog();
            ((EditText) d.findViewById(R.id.alertdialog_edit)).setText(code);
            click(d, R.id.close);
        }
        assertEquals(Arrays.asList("ok {\"diamond\":60}", "2 兑换码已被使用"), heard);
        // Two requests, not three: the blank round stops at a toast before any network call.
        assertEquals(2, server.received("kengsdk/api/exchangeCode").size());
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());
    }

    /** The edit dialog hands the typed text (cut to the length) to the DialogListener; EditActivity to its listeners. */
    @Test
    public void inputViews() {
        game();
        String[] got = new String[3];
        // Maximum length 5: typing seven characters leaves the first five, as got[0] checks.
        KengSDK.getInstance().showModelInputView("昵称", "请输入昵称", 5, new DialogListener() {
            public void onSure(rentebex.activitys.AlertDialog dialog) { got[0] = dialog.getInputText(); }

            public void onChannel() {}
        });
        Dialog d = latestDialog();
        assertEquals("昵称", text(d, R.id.alert_title));
        ((EditText) d.findViewById(R.id.alertdialog_edit)).setText("1234567");
        click(d, R.id.close);
        assertEquals("12345", got[0]);

        // The edit activity runs twice, confirmed once with the ok button and once with the close
        // button. Afterwards got[1] holds text cut to 4 characters, and got[2] shows that the
        // close callback ran.
        for (int id : new int[]{R.id.rentebex_edit_ok, R.id.rentebex_edit_close}) {
            // Arguments in order: hint, maximum length, close callback and text callback.
            KengSDK.getInstance().showInput("说点什么", 4, () -> got[2] = "closed", t -> got[1] = t);
            // showInput only records an intent. launch builds EditActivity from it, so the
            // intent's hint and limit reach the screen.
            Activity edit = launch(rentebex.activitys.EditActivity.class, nextStarted());
            EditText field = edit.findViewById(R.id.rentebex_edit_text);
            assertEquals("说点什么", field.getHint().toString());
            field.setText("abcdef");
            edit.findViewById(id).performClick();
            assertTrue(edit.isFinishing());
        }
        assertEquals("abcd", got[1]);
        assertEquals("closed", got[2]);
    }

    /** Update check: no alert while the app is as new as the online version; a newer one asks, ok opens the URL. */
    @Test
    public void updateCheck() {
        game();
        Application app = RuntimeEnvironment.getApplication();
        // With installed version code 2 the published version is not newer, so no alert may
        // appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        // The current latest dialog is the reference: assertSame proves no new dialog was created,
        // whatever was showing before.
        Dialog before = latestDialog();
        KengSDK.getInstance().cheakUpdate();
        assertSame(before, latestDialog());
        // Dropping the installed code to 1 makes the published version newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(1);
        KengSDK.getInstance().cheakUpdate();
        Dialog d = latestDialog();
        assertEquals("版本更新", text(d, R.id.alert_title));
        assertEquals("新版本已发布：修复了已知问题，优化了游戏体验。", content(d));
        click(d, R.id.close);
        // The confirm button starts an ACTION_VIEW intent for the download URL from the update
        // reply.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.kengsdk.example/download/game.apk", view.getDataString());
    }

    /** The ExtendPay order: more games, exit and login stop at the first module that takes them. */
    @Test
    public void extendPaysAskedInOrder() {
        game();
        Dialog before = latestDialog();
        // The SDK consults this same list object, so appending to it and later clearing it changes
        // what the SDK asks.
        List<ExtendPay> pays = PayFactory.getExtendPayList();
        // "no" answers false and does not stop the search; "yes" answers true and stops it.
        // "later" sits after "yes" and must never be asked.
        Ep no = new Ep(false), yes = new Ep(true), later = new Ep(true);
        pays.addAll(Arrays.asList(no, yes, later));
        KengSDK.getInstance().openMoreGame();
        KengSDK.getInstance().exit();
        // openMoreGame and exit each ask "no" and then "yes": two asks each, and zero for "later".
        assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(no.asked, yes.asked, later.asked));
        // Because a module took exit, the SDK's own exit dialog is not shown.
        assertSame(before, latestDialog());
        // loginCall walks the same chain, adding one more ask to "no" and to "yes".
        assertTrue(KengSDK.getInstance().loginCall(null));
        assertEquals(Arrays.asList(3, 3, 0), Arrays.asList(no.asked, yes.asked, later.asked));
        pays.clear();
        // With no modules in the list, both login() and loginCall report false.
        assertFalse(KengSDK.getInstance().login());
        assertFalse(KengSDK.getInstance().loginCall(null));
        // A module answering null takes nothing, so exit goes on to the plugin registered under
        // the key "exit".
        pays.add(new Ep(null));
        int[] plugin = {0};
        // Its onExit runs once and returns true, so the SDK's dialog still does not appear.
        PluginFactory.getPlugins().put("exit", new ExtendPlugin() {
            public void onInit(CommonCallListener l) {}

            public Boolean onExit() { plugin[0]++; return true; }
        });
        KengSDK.getInstance().exit();
        assertEquals(1, plugin[0]);
        assertSame(before, latestDialog());
    }

    /** Every life-cycle call reaches every registered module; with checkPi stored pause and destroy report the session. */
    @Test
    public void lifeCycleAndSessionReport() {
        ActivityController<GameActivity> c = game();
        List<String> a = new ArrayList<>(), b = new ArrayList<>();
        for (List<String> calls : Arrays.asList(a, b)) {
            // Two dynamic proxies implementing ActivityLifeCycle each record the name of every
            // method they receive. Identical lists at the end show that each registered module
            // received each call.
            rentebex.handler.ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ActivityLifeCycle.class}, (p, m, args) -> {
                        calls.add(m.getName());
                        return null;
                    }));
        }
        String path = "v3/third/nl/idCard/wclLoginout";
        // The count before this test's steps, because earlier start-up may already have sent
        // reports.
        int reports = server.received(path).size();
        c.pause();
        idle();
        // A pause while no checkPi is stored sends no report.
        assertEquals(reports, server.received(path).size());
        // With checkPi stored, the later pause and destroy each send one report.
        SharedObject.updateKey("checkPi", "pi-7");
        // Stop, restart, resume and a new intent through the controller make each of those hooks
        // fire.
        c.stop().restart().resume().newIntent(new Intent("again"));
        GameActivity game = c.get();
        Intent asked = new Intent("pick");
        game.startActivityForResult(asked, 5);
        // Starting an activity for a result and answering it reaches onActivityResult through the
        // activity.
        shadowOf(game).receiveResult(asked, Activity.RESULT_OK, null);
        // Called directly; a grant result of 0 is PERMISSION_GRANTED.
        game.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});
        c.pause().stop().destroy();
        idle();
        // Compared as a TreeSet because only the set of names is checked, not order or repeats.
        // onCreate is absent because the proxies were added after setup.
        assertEquals(new TreeSet<>(Arrays.asList("onActivityResult", "onDestroy", "onNewIntent", "onPause", "onRequestPermissionsResult",
                "onRestart", "onResume", "onStart", "onStop")), new TreeSet<>(a));
        assertEquals(a, b);
        List<JSONObject> sent = server.received(path);
        // Two new reports, from the last pause and the destroy. The newest carries the stored
        // checkPi and checkType 2.
        assertEquals(reports + 2, sent.size());
        assertEquals("pi-7", sent.get(sent.size() - 1).optString("checkPi"));
        assertEquals(2, sent.get(sent.size() - 1).optInt("checkType"));
    }

    /** The privacy and user-agreement pages open in a WebViewAlert. */
    @Test
    public void policyPages() {
        game();
        KengSDK.showSxkPrivate();
        // Runs main-thread work so the WebViewAlert is shown and its URL is loaded before the
        // dialog is read.
        idle();
        Dialog d = latestDialog();
        assertEquals("游戏隐私政策", text(d, R.id.alert_title));
        assertEquals("file:///android_asset/sxk_private.html", shadowOf((WebView) d.findViewById(R.id.alert_webview)).getLastLoadedUrl());
        KengSDK.showSxkPublic();
        idle();
        d = latestDialog();
        assertEquals("游戏用户协议", text(d, R.id.alert_title));
        assertEquals("file:///android_asset/sxk_public.html", shadowOf((WebView) d.findViewById(R.id.alert_webview)).getLastLoadedUrl());
    }

    /** The game's plugin calls reach KengSDKPlugin: device facts, alert, login and exit dialogs. */
    @Test
    public void pluginCalls() {
        GameActivity game = game().get();
        String[] none = new String[0];
        // callStringArgs returns the plugin method's String result; version and model come
        // straight from Build.
        assertEquals("Android" + Build.VERSION.RELEASE, plugin().callStringArgs("getAndroidVersion", none));
        assertEquals(Build.BRAND + " " + Build.MODEL, plugin().callStringArgs("getPhoneModel", none));
        // The emulated device gives "false" for these four checks until a setting is changed.
        assertEquals("false", plugin().callStringArgs("getIsWifi", none));
        assertEquals("false", plugin().callStringArgs("getIsRoot", none));
        assertEquals("false", plugin().callStringArgs("getIsXposed", none));
        assertEquals("false", plugin().callStringArgs("getIsUsbAdb", none));
        // Turning on the global ADB_ENABLED setting flips getIsUsbAdb, so the method reads that
        // setting on each call.
        Settings.Global.putInt(game.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals("true", plugin().callStringArgs("getIsUsbAdb", none));
        // The SIM operator code set on the telephony shadow is turned into the carrier name the
        // game receives.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals("中国联通", plugin().callStringArgs("getNetOperator", none));

        // call reports true when a matching plugin method ran; showAlert takes a title and a body.
        assertTrue(plugin().call("showAlert", "公告", "今晚维护"));
        assertEquals("今晚维护", content(latestDialog()));
        // With no account signed in here, loginAccount shows a prompt instead of starting sign-in.
        assertTrue(plugin().call("loginAccount"));
        assertEquals("您还没有登录，请先登录账号。", content(latestDialog()));
        // exitAccount gives callStringArgs null, yet it still opens the exit dialog.
        assertNull(plugin().callStringArgs("exitAccount", none));
        assertEquals("退出游戏", text(latestDialog(), R.id.alert_title));
    }

    /** Plugin rules: unknown names and wrong argument counts find nothing; arguments pass through; a throwing method is skipped. */
    @Test
    public void pluginCallRules() {
        game();
        Dialog before = latestDialog();
        // "login" matches no plugin method: call gives false and callStringArgs gives null.
        assertFalse(plugin().call("login"));
        assertNull(plugin().callStringArgs("login", new String[0]));
        // showAlert exists but takes two arguments; with one argument no method matches, so no
        // dialog opens.
        assertFalse(plugin().call("showAlert", "只有标题"));
        assertSame(before, latestDialog());
        // Registering Echo makes its methods reachable by name.
        PluginFactory.getPlugins().put("echo", new Echo());
        assertEquals("a+b", plugin().callStringArgs("echo", new String[]{"a", "b"}));
        assertTrue(plugin().call("echo", "a", "b"));
        // boom gives the same null and false as an unknown name, and no exception reaches the
        // test.
        assertNull(plugin().callStringArgs("boom", new String[0]));
        assertFalse(plugin().call("boom"));
    }
}
