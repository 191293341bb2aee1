/*
 * Robolectric tests that drive the SDK's startup path end to end. They cover application creation
 * loading its configs, the startup page with its age badge and privacy prompt, the timed hand-off
 * to the real-name or game activity, the real-name dialog checked against the stub server, and the
 * local ID card rules. The static helpers read dialogs, log lines, started intents and server
 * traffic, so each test can assert both what is shown and what was persisted in SharedObject or
 * AddictionUtils.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import rentebex.activitys.AuthenticationActivity;
import rentebex.activitys.StartupPageActivity;
import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.example.GameActivity;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.AntiApplictionInit;
import rentebex.utils.CrashStack;
import rentebex.utils.IDCardUtils;
import rentebex.utils.SharedObject;

public class StartupTest extends SdkTestBase {
    /**
     * Passes IDCardValidate (see idCardRules), and its birth year of 1990 is why
     * authenticationSuccess expects an age of the current year minus 1990.
     */
    static final String ADULT = "110101199003071233";

    /**
     * True if any line logged under tag "KengSDK" contains the text, so a match proves only that
     * the text was logged at some point, not when.
     */
    static boolean logged(String text) {
        return ShadowLog.getLogsForTag("KengSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Returns "title:content", where the content is the first child of the R.id.box container.
     * That child must be a TextView or the cast throws, and the colon format is what
     * authenticationRefusalsAndGuest compares against.
     */
    static String text(Dialog d) {
        TextView content = (TextView) ((ViewGroup) d.findViewById(R.id.box)).getChildAt(0);
        return ((TextView) d.findViewById(R.id.alert_title)).getText() + ":" + content.getText();
    }

    /**
     * Gives the last URL the dialog's WebView loaded, as recorded by the Robolectric shadow.
     */
    static String webUrl(Dialog d) {
        return shadowOf((WebView) d.findViewById(R.id.alert_webview)).getLastLoadedUrl();
    }

    /**
     * Returns 0 only for GONE. Otherwise it returns the resource id the badge drawable was created
     * from, so an INVISIBLE badge still reports its drawable.
     */
    static int badge(Activity a) {
        ImageView v = a.findViewById(R.id.kengsdk_age);
        return v.getVisibility() == View.GONE ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Activity.requestPermissions starts an intent with this action. Skipping those intents
     * returns the first real activity start, or null if there is none.
     */
    static Intent started() {
        Intent i = nextStarted();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
            i = nextStarted();
        }
        return i;
    }

    /**
     * The server's received list is a copy taken at call time, so compare two calls to see the
     * requests made in between.
     */
    static int count(String path) {
        return server.received(path).size();
    }

    /**
     * Fills in both fields and presses the dialog's submit button. It then waits and idles, so the
     * result of the local or server check is on screen before the caller asserts.
     */
    static void submit(Dialog auth, String id, String name) {
        ((EditText) auth.findViewById(R.id.authid_edit)).setText(id);
        ((EditText) auth.findViewById(R.id.authname_edit)).setText(name);
        click(auth, R.id.close);
        idleFor(200);
        idle();
    }

    /** App start: a restart with a saved order list runs the 14 steps: configs from assets, handlers, order store, crash handler, log lines. */
    @Test
    public void appStart() {
        // The test expects this order list to be logged verbatim at start and stored back
        // unchanged.
        String saved = "[{\"orderId\":\"kdyx1\",\"payid\":1,\"state\":0,\"time\":\"2024-01-01 10:00:00\"}]";
        // Stored before onCreate so the order store finds it while the application starts.
        SharedObject.updateKey("pay_order_id_manager", saved);
        // Reruns startup on TestApp, whose onCreate clears the SDK's statics first, so the
        // handlers and factories are built again from the asset configs.
        RuntimeEnvironment.getApplication().onCreate();
        assertNotNull(KengSDK.getInstance());
        // The pay, plugin and ad class names below are looked up by channel ("huawei") or plugin
        // key in the configs read at start.
        assertEquals("lib.core.libpayhuawei.SDKPay", PayHandler.getInstance().config.getPayFullClassName("huawei", "pay"));
        assertEquals("rentebex.core.KengSDKPlugin", PluginHandler.getInstance().config.getPluginClassName("kengsdk"));
        assertEquals("lib.core.libadhuawei.InterSDK", PublicizesHandler.getInstance().config.getAdClassName("huawei"));
        assertNotNull(ApplicationInitFactory.getApplictionInitFormClass("lib.core.libadhuawei.InitSDK"));
        // Startup must install the crash handler as the process-wide default uncaught exception
        // handler.
        assertSame(CrashStack.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(PayOrderIDHandler.getOrderIDs());
        assertTrue(logged("输出订单数据：" + saved));
        assertEquals(saved, SharedObject.getString("pay_order_id_manager"));
        assertTrue(logged("APPID[kengsdk_demo]"));
        assertTrue(logged("渠道[huawei]"));
        assertTrue(logged("PKG[rentebex.baseframe.kengsdk]"));
    }

    /** First run: badge 8, privacy prompt and its links, agree -> permissions -> products, app-inits, 3 s, start ad 404 -> real-name screen. */
    @Test
    public void startupAgree() throws Exception {
        meta("KENGSDK_AGE_ICON", "8");
        // A one-element array lets the anonymous class record the activity, since a captured local
        // must be effectively final.
        final Activity[] antiInit = new Activity[1];
        // The probe registered in the factory's list shows whether the startup page hands itself
        // to onAddictionApplictionInit after agreement (checked below).
        ApplicationInitFactory.getApplictionInitList().put("probe", new AntiApplictionInit() {
            public void onInit(CommonCallListener l) {
            }

            public void onAddictionApplictionInit(Activity a) {
                antiInit[0] = a;
            }
        });
        // A baseline is taken because app start may already have requested products; after
        // permissions, exactly one more request is expected.
        int products = count("kengsdk/api/getAppProductList");
        StartupPageActivity start = launch(StartupPageActivity.class, null);
        assertEquals(R.drawable.kengsdk_8, badge(start));
        Dialog prompt = latestDialog();
        assertEquals("个人信息保护指引", ((TextView) prompt.findViewById(R.id.alert_title)).getText().toString());
        TextView desc = prompt.findViewById(R.id.prompt_desc);
        // The description must hold exactly two links: the first opens the public agreement page
        // and the second the private one.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(desc);
        idle();
        assertEquals("file:///android_asset/sxk_public.html", webUrl(latestDialog()));
        links[1].onClick(desc);
        idle();
        assertEquals("file:///android_asset/sxk_private.html", webUrl(latestDialog()));

        // In this prompt R.id.close is the agree button, and agreeing must lead to a permission
        // request.
        click(prompt, R.id.close);
        assertTrue(AddictionUtils.isAgreeToPrivacyAgreement());
        assertNotNull(shadowOf(start).getLastRequestedPermission());
        StartApp.allowPermissions(start);
        assertEquals(products + 1, count("kengsdk/api/getAppProductList"));
        assertSame(start, antiInit[0]);
        // The 2900 ms and 200 ms waits bracket a 3-second delay: nothing has started at 2.9 s, and
        // by 3.1 s the start ad has run.
        idleFor(2900);
        assertNull(started());
        idleFor(200);
        // The stub server answers any path it does not know with 404. The SDK logs that code and
        // moves on to AuthenticationActivity, which started() finds past the permission intents.
        assertTrue(logged("错误代码：404"));
        assertEquals(AuthenticationActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /** Disagree closes the app: no permission asked, nothing started; badge hidden by GONE_KENGSDK_AGE_ICON; a bad badge value is named. */
    @Test
    public void startupDisagree() {
        // "6" is not one of 8, 12 or 16, so the SDK logs the valid values; GONE_KENGSDK_AGE_ICON
        // then hides the badge, which gives 0.
        meta("KENGSDK_AGE_ICON", "6");
        meta("GONE_KENGSDK_AGE_ICON", "use");
        StartupPageActivity start = launch(StartupPageActivity.class, null);
        assertEquals(0, badge(start));
        assertTrue(logged("KENGSDK_AGE_ICON的有效值为8、12、16"));
        // R.id.cannel is the disagree button; it finishes the page without storing agreement or
        // asking for permissions.
        click(latestDialog(), R.id.cannel);
        assertTrue(start.isFinishing());
        assertFalse(AddictionUtils.isAgreeToPrivacyAgreement());
        assertNull(shadowOf(start).getLastRequestedPermission());
        // Waiting 3.5 s passes the 3 s delay, and still nothing may start. nextStarted suffices
        // here because no permission intent was queued.
        idleFor(3500);
        assertNull(nextStarted());
    }

    /** Agreed before with permissions held: no prompt, badge 16, and KENGSDK_UN_AUTHENTICATION=use goes straight to KENG_ACTIVITY. */
    @Test
    public void startupAgreedBeforeSkipsAuthentication() {
        meta("KENGSDK_AGE_ICON", "16");
        meta("KENGSDK_UN_AUTHENTICATION", "use");
        // Agreement stored beforehand plus the three permissions already granted means no prompt
        // appears and no permission is requested.
        AddictionUtils.agreeToPrivacyAgreement();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        StartupPageActivity start = launch(StartupPageActivity.class, null);
        assertEquals(R.drawable.kengsdk_16, badge(start));
        assertNull(latestDialog());
        // 3100 ms is just past the 3 s delay, so the game activity should be the first intent
        // started.
        idleFor(3100);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Real-name check: id + name checked locally and by the server, stored, notice page shown, game started. */
    @Test
    public void authenticationSuccess() {
        AuthenticationActivity activity = launch(AuthenticationActivity.class, null);
        Dialog auth = latestDialog();
        ((CheckBox) auth.findViewById(R.id.cheakbox)).setChecked(true);
        submit(auth, ADULT, "张三");
        List<JSONObject> checks = server.received("v3/third/nl/idCard/check");
        // The last body posted to the check path must carry the submitted id, proving the SDK
        // asked the server and did not only check it locally.
        assertEquals(ADULT, checks.get(checks.size() - 1).optString("idNum"));
        assertTrue(AddictionUtils.isAuthenticate());
        assertEquals(ADULT, AddictionUtils.getAuthenticationId());
        assertEquals("张三", AddictionUtils.getAuthenticationName());
        // The expected age is a plain difference of years against the 1990 birth year in ADULT.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, AddictionUtils.getAuthenticationAge());
        // The stub server's checkId is a UUID with its dashes removed and its checkPi is an MD5
        // hex string, each 32 characters, stored by the SDK as returned.
        assertEquals(32, SharedObject.getString("checkId").length());
        assertEquals(32, SharedObject.getString("checkPi").length());
        // After success the SDK shows the notice page (sxk_fcmtz) before starting the game.
        assertEquals("file:///android_asset/sxk_fcmtz.html", webUrl(latestDialog()));
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Real-name refusals: box not ticked, server refusal each say why; then the guest path starts the game. */
    @Test
    public void authenticationRefusalsAndGuest() {
        launch(AuthenticationActivity.class, null);
        Dialog auth = latestDialog();
        // The box is still unticked, so this submit is refused before any check.
        submit(auth, ADULT, "张三");
        assertEquals("温馨提示:请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。", text(latestDialog()));
        ((CheckBox) auth.findViewById(R.id.cheakbox)).setChecked(true);
        // This 15-digit id passes IDCardValidate (see idCardRules) but the stub server accepts
        // only 18 digits, so the message shown comes from the server's refusal.
        submit(auth, "110101900307123", "张三");
        assertEquals("身份验证失败:身份证号码应为18位", text(latestDialog()));
        assertFalse(AddictionUtils.isAuthenticate());
        assertNull(nextStarted());
        // R.id.cannel is the guest path: the game starts while the user stays unauthenticated.
        click(auth, R.id.cannel);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(AddictionUtils.isAuthenticate());
    }

    /** KENGSDK_INIT_PAY_CORE=use: 协议确认; the box and both agreements are shown and work, and the other button starts the game. */
    @Test
    public void agreementConfirm() {
        // This flag turns the real-name dialog into the agreement confirmation, titled 协议确认.
        meta("KENGSDK_INIT_PAY_CORE", "use");
        launch(AuthenticationActivity.class, null);
        Dialog auth = latestDialog();
        assertEquals("协议确认", ((TextView) auth.findViewById(R.id.alert_title)).getText().toString());
        String[] pages = {"sxk_public", "sxk_private"};
        int[] links = {R.id.userauthen1, R.id.userauthen2};
        // Each agreement link must be visible and open its own asset page, in the same order as
        // pages.
        for (int i = 0; i < 2; i++) {
            assertTrue(auth.findViewById(links[i]).isShown());
            auth.findViewById(links[i]).performClick();
            idle();
            assertEquals("file:///android_asset/" + pages[i] + ".html", webUrl(latestDialog()));
        }
        assertTrue(auth.findViewById(R.id.cheakbox).isShown());
        // performClick toggles the box the same way a tap would, before the other button is
        // pressed.
        auth.findViewById(R.id.cheakbox).performClick();
        click(auth, R.id.close);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** IDCardValidate: region digits, real birth date, check digit (X too), 15-digit ids, empty name. */
    @Test
    public void idCardRules() throws Exception {
        assertTrue(IDCardUtils.IDCardValidate(ADULT, "张三"));
        // An X check digit is accepted.
        assertTrue(IDCardUtils.IDCardValidate("11010119900307125X", "张三"));
        // A 15-digit id is accepted locally.
        assertTrue(IDCardUtils.IDCardValidate("110101900307123", "张三"));
        // This differs from ADULT only in the check digit.
        assertFalse(IDCardUtils.IDCardValidate("110101199003071234", "张三"));
        // The region code 99 is rejected.
        assertFalse(IDCardUtils.IDCardValidate("990101199003071237", "张三"));
        // February 30 is not a real date.
        assertFalse(IDCardUtils.IDCardValidate("110101199002301236", "张三"));
        // A birth year of 2999 lies in the future.
        assertFalse(IDCardUtils.IDCardValidate("110101299901011230", "张三"));
        // A birth year of 1899 is rejected.
        assertFalse(IDCardUtils.IDCardValidate("110101189912311231", "张三"));
        // Seventeen digits is neither 15 nor 18.
        assertFalse(IDCardUtils.IDCardValidate("11010119900307123", "张三"));
        // A blank name fails.
        assertFalse(IDCardUtils.IDCardValidate(ADULT, " "));
        // A null name also gives false rather than throwing.
        assertFalse(IDCardUtils.IDCardValidate(ADULT, null));
    }
}
