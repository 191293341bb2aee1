/*
 * Tests the purchase flow from end to end, along with the order bookkeeping beneath it.
 * StartApp.walkToGame brings the app to the game, pay() creates an order on the stub pay server,
 * answer() replies to the cashier request, and the game's PayListener records each outcome as a
 * string in heard. The @Before hook points the SDK at the stub server again and installs that
 * listener for every test. Requests are read back by path, and server.orders holds the orders the
 * stub accepted; setting paid on one of them decides what verification returns. Tests that call
 * PayOrderIDHandler directly first load the product list with products().
 */
package rentebex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.data.OrderIDData;
import rentebex.dialog.Authentication;
import rentebex.handler.ClientGetSignatureUtils;
import rentebex.handler.PayApiHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PayApiListener;
import rentebex.listeners.PayListener;

/** Purchase and pending orders, and the order rules they rest on. */
public class PayTest extends SdkTestBase {
    /**
     * The path order creation posts to; lastOrder reads the newest orderId from it.
     */
    private static final String CLIENT = "pay/api/order/client";
    /**
     * JUnit makes a new instance for each test method, so this list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by each purchase test from walkToGame; answer() needs it to find the pending cashier
     * request.
     */
    private Activity game;

    @Before
    public void listen() {
        // Pointing the SDK at the stub again undoes a test that moved the endpoint, such as
        // pendingOrders changing PayApiHandler.API.
        server.pointSdkAtMe();
        KengSDKEvents.setPayListener(new PayListener() {
            public void onPostQuery(Boolean ok, int id) {
                heard.add("query " + ok + " " + id);
            }

            public void onPostPay(Boolean ok, int id) {
                heard.add("pay " + ok + " " + id);
            }

            public void onPostError(int code, String message) {
                heard.add("error " + code + " " + message);
            }
        });
    }

    private void answer(Intent data) {
        // Takes the next for-result request the game started; it is null, and the next line
        // throws, if nothing was started.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        // With data null, the request's own intent is sent back as the result data.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, data != null ? data : asked.intent);
        idle();
    }

    private static String lastOrder() throws Exception {
        // The newest request sent to CLIENT; throws IndexOutOfBoundsException if none was sent.
        List<JSONObject> sent = server.received(CLIENT);
        return sent.get(sent.size() - 1).getString("orderId");
    }

    private static void products() {
        // Starts the product-list request and idles so the reply is stored before it is used.
        PayCodeConfig.getPayCodeData();
        idle();
    }

    /** pay(): a guest is refused by the spend rules; signed in and adult: order, cashier unpaid, the game hears failure and errors. */
    @Test
    public void payUnpaid() throws Exception {
        game = StartApp.walkToGame(null);
        KengSDK sdk = KengSDK.getInstance();
        // Right after walkToGame the user is a guest and isCanPay is false.
        assertFalse(sdk.isCanPay());
        int sent = server.received(CLIENT).size();
        // As a guest, pay() opens the Authentication dialog and sends no order, as the unchanged
        // count below shows.
        sdk.pay(1001);
        idle();
        assertTrue(latestDialog() instanceof Authentication);
        assertEquals(sent, server.received(CLIENT).size());
        assertTrue(sdk.isCanPay());
        // Answers the request still pending from the steps above, so the later answer() takes the
        // cashier request.
        answer(null);
        AddictionUtils.authenticate(20, null, null);
        // 9999 has no product entry, so the game hears error 2002 and no order is made; 1001 then
        // creates an order.
        sdk.pay(9999);
        sdk.pay(1001);
        idle();
        String id = lastOrder();
        assertTrue(server.orders.containsKey(id));
        // The answer carries no purchase data. The game hears 404 with the product id and then
        // "pay false", and the order is still verified with the server.
        answer(null);
        assertEquals(List.of("error 2002 9999_计费点信息不存在", "error 404 取消付款，当前计费点：1001", "pay false 1001"), heard);
        List<JSONObject> verified = server.received("pay/api/order/verify");
        assertEquals(id, verified.get(verified.size() - 1).getString("orderId"));
        assertTrue(server.received("statistics/api/reportErrorLog").stream().anyMatch(j -> j.optString("errLog").contains("取消付款")));
        // State 0: the order stays waiting, not delivered.
        assertEquals(0, PayOrderIDHandler.getOrderIDDataAt(id).state);
    }

    /** A purchase the test made paid (server and signed cashier result): the game hears success, the order is delivered. */
    @Test
    public void payPaid() throws Exception {
        game = StartApp.walkToGame(null);
        AddictionUtils.authenticate(20, null, null);
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Application app = RuntimeEnvironment.getApplication();
        // The public key in meta-data is what the cashier signature is checked with; init() runs
        // after it is set, so it reads the new key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("HW_IAP_PUBLICK_KEY", Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
        KengSDK.payHandler.init();
        idle();
        // init() leaves a for-result request; it is answered first so that the purchase's request
        // is the next one.
        answer(null);
        KengSDK.getInstance().pay(1001);
        idle();
        String id = lastOrder(), data = "{\"productId\":\"1001\",\"purchaseToken\":\"t1\"}";
        // Marking the order paid on the stub makes server verification succeed.
        server.orders.get(id).paid = true;
        // Signs exactly the UTF-8 bytes of the purchase data, which the SDK checks against the key
        // stored above.
        Signature sign = Signature.getInstance("SHA256WithRSA");
        sign.initSign(key.getPrivate());
        sign.update(data.getBytes(UTF_8));
        answer(new Intent().putExtra("returnCode", 0).putExtra("inAppPurchaseData", data)
                .putExtra("inAppDataSignature", Base64.getEncoder().encodeToString(sign.sign())));
        assertEquals(List.of("pay true 1001"), heard);
        assertEquals(1, PayOrderIDHandler.getOrderIDDataAt(id).state);
        // Spent money is 6, the 6.0 price of product 1001, which is recorded for the spend rules.
        assertEquals(6, AddictionUtils.getBuyMoney());
    }

    /** Pending orders: pay() of a product with an undelivered order opens the list; exchange: unpaid, paid, unknown; close; empty tip. */
    @Test
    public void pendingOrders() throws Exception {
        game = StartApp.walkToGame(null);
        KengSDK sdk = KengSDK.getInstance();
        AddictionUtils.authenticate(20, null, null);
        // The stub serves nothing under this path, so creating the order for 1012 fails and the
        // game hears an error.
        PayApiHandler.API = server.baseUrl() + "gone/";
        sdk.pay(1012);
        idle();
        server.pointSdkAtMe();
        assertTrue(heard.remove(0).contains("无法产生订单"));
        // pay(1001) still creates an order, then shows the toast asking to sign in first.
        sdk.pay(1001);
        idle();
        assertEquals("支付前请先登录账号", ShadowToast.getTextOfLatestToast());
        String id = lastOrder();
        // A second pay(1001) while its order is still waiting opens the pending list instead of
        // paying.
        sdk.pay(1001);
        idle();
        Intent open = nextStarted();
        assertEquals(PayOrderIDExchangeActivity.class.getName(), open.getComponent().getClassName());
        PayOrderIDExchangeActivity list = launch(PayOrderIDExchangeActivity.class, open);
        ListView lv = list.findViewById(R.id.payorder_listview);
        // Two rows: the 1001 order, and the 1012 order kept locally although the server never
        // accepted it. The newest comes first, so row 0 is the 1001 order.
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("订单号：" + id, ((TextView) row.findViewById(R.id.payorder_listview_orderidmsg)).getText());
        assertEquals("商品：60钻石", ((TextView) row.findViewById(R.id.payorder_listview_goodsmsg)).getText());
        // The order is not paid on the server yet, so a toast appears and the row stays.
        exchange(lv);
        assertEquals("该订单尚未支付成功，请稍后再试", ShadowToast.getTextOfLatestToast());
        server.orders.get(id).paid = true;
        // Now paid: the order is delivered, its row goes, its state becomes 1 and the game hears
        // "query true".
        exchange(lv);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, PayOrderIDHandler.getOrderIDDataAt(id).state);
        // The remaining 1012 row is unknown to the server; the game hears "query false" and that
        // row goes too.
        exchange(lv);
        assertEquals(List.of("query true 1001", "query false 1012"), heard);
        assertEquals(0, lv.getAdapter().getCount());
        list.findViewById(R.id.payorder_view_closebtu).performClick();
        assertTrue(list.isFinishing());
        // Opening the list now starts the sign-in intent instead.
        sdk.openPayOrderIDExchange();
        assertEquals("com.huawei.hms.support.hwid.SIGN_IN", nextStarted().getAction());
        // Launched without an intent, the screen shows the empty tip and hides the list layout.
        list = launch(PayOrderIDExchangeActivity.class, null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.payorder_viewtips).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.payorder_listviewlayout).getVisibility());
    }

    private static void exchange(ListView lv) {
        // Always presses row 0, which relies on the list shrinking after each order is handled.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.payorder_listview_button).performClick();
        idle();
    }

    /** Order ids: "kdyx" + random lowercase letters + the time's last digits; 36 gives 30 chars, 20 gives 20. */
    @Test
    public void orderIds() {
        String a = PayOrderIDHandler.getOrderID();
        // The default id is 30 characters: 4 for the prefix, 13 letters and 13 digits.
        assertTrue(a, a.matches("kdyx[a-z]{13}\\d{13}"));
        // The digits from index 17 parse to a time within a minute of now, so the tail is the
        // current time in milliseconds.
        assertTrue(Math.abs(Long.parseLong(a.substring(17)) - System.currentTimeMillis()) < 60000);
        // Length 20 splits the same way: 4, 8 letters and 8 digits.
        assertTrue(PayOrderIDHandler.getOrderID(20).matches("kdyx[a-z]{8}\\d{8}"));
        // The random letters make repeated ids differ.
        assertNotEquals(a, PayOrderIDHandler.getOrderID());
    }

    /** Order store: push, newest waiting first, deliver, error, verify without local order (600), hasWaiting; a cold start loads the saved orders once the products arrive. */
    @Test
    public void orderStore() {
        products();
        PayOrderIDHandler.pushOrderID("a", 1001, 0);
        PayOrderIDHandler.pushOrderID("b", 1002, 0);
        PayOrderIDHandler.pushOrderID("c", 1001, 0);
        // 9999 has no product, so "x" is never stored, as the waiting list shows.
        PayOrderIDHandler.pushOrderID("x", 9999, 0);
        assertEquals(List.of("c", "b", "a"), ids(PayOrderIDHandler.getWaitingOrderIDDatas()));
        // Given a product id, this returns the newest waiting order for that product.
        assertEquals("c", PayOrderIDHandler.getOrderIDDataAt(1001).orderId);
        PayOrderIDHandler.deliveryOrderID("c");
        // Once "c" is delivered, "a" is the newest waiting order for 1001.
        assertEquals("a", PayOrderIDHandler.getOrderIDDataAt(1001).orderId);
        // errorOrderID takes "b" out of waiting without delivering it.
        PayOrderIDHandler.errorOrderID("b");
        PayOrderIDHandler.deliveryOrderID("a");
        assertFalse(PayOrderIDHandler.hasWaiting());
        int[] code = {0};
        // No waiting order for 1001 remains, so verifyPayID calls back with code 600.
        PayOrderIDHandler.verifyPayID(1001, new PayApiListener() {
            public void onError(int c, String m) {
            }

            public void onCallBack(int c, String m) {
                code[0] = c;
            }
        });
        assertEquals(600, code[0]);
        // Kept to show that the time is restored after the restart, not made again.
        String time = PayOrderIDHandler.getOrderIDDataAt("a").time;
        RuntimeEnvironment.getApplication().onCreate();
        // After the cold start the list stays empty until the products arrive.
        assertTrue(PayOrderIDHandler.getOrderIDs().isEmpty());
        products();
        // Only the delivered orders come back, oldest first; the errored "b" is not restored.
        assertEquals(List.of("a", "c"), ids(PayOrderIDHandler.getOrderIDs()));
        assertEquals(1, PayOrderIDHandler.getOrderIDDataAt("a").state);
        assertEquals(time, PayOrderIDHandler.getOrderIDDataAt("a").time);
        // desc is filled in from the product data.
        assertEquals("获得60颗钻石", PayOrderIDHandler.getOrderIDDataAt("a").desc);
    }

    private static List<String> ids(List<OrderIDData> list) {
        List<String> ids = new ArrayList<>();
        list.forEach(d -> ids.add(d.orderId));
        return ids;
    }

    /** Sign rule: key order free, empty and signature/signMethod keys left out, a changed value changes the sign. */
    @Test
    public void signRule() {
        // p and q hold the same three values. q adds signature, signMethod, an empty string and a
        // null, in another insertion order.
        Map<String, Object> p = new HashMap<>(Map.of("orderId", "t1", "commodityId", 1001, "money", "6.0"));
        Map<String, Object> q = new LinkedHashMap<>(Map.of("signature", "s", "signMethod", "MD5", "empty", ""));
        q.put("none", null);
        q.put("money", "6.0");
        q.put("orderId", "t1");
        q.put("commodityId", 1001);
        assertEquals(ClientGetSignatureUtils.getSign(p), ClientGetSignatureUtils.getSign(q));
        // Changing one value that is signed must change the sign.
        q.put("money", "0.01");
        assertNotEquals(ClientGetSignatureUtils.getSign(p), ClientGetSignatureUtils.getSign(q));
    }

    /** PayApiHandler.client: order kept locally, accepted by the pay server, money as the price's own text; without price no money/channel. */
    @Test
    public void clientOrder() throws Exception {
        products();
        String id = PayOrderIDHandler.getOrderID();
        // true gives the request money and channelId; the false call below leaves both out.
        PayApiHandler.client(id, 1001, 0, true, null);
        PayApiHandler.client(id + "n", 1002, 0, false, null);
        idle();
        JSONObject a = server.orders.get(id).request, b = server.orders.get(id + "n").request;
        assertEquals("6.0", a.getString("money"));
        assertEquals("huawei", a.getString("channelId"));
        assertEquals("60钻石", a.getString("commodityName"));
        assertFalse(b.has("money") || b.has("channelId"));
        // Both orders are kept locally, newest first.
        assertEquals(List.of(id + "n", id), ids(PayOrderIDHandler.getWaitingOrderIDDatas()));
    }
}
