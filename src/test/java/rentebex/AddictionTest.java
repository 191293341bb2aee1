/*
 * Drives the anti-addiction rules through AddictionUtils, with values seeded in SharedObject and
 * the time taken from the device clock. The tests cover the play timer and the clock-based play
 * block for a guest, spending limits by age band, resetting the counters by day, by month and
 * after a guest's fifteen days, and age derived from an identity number. Private state is read
 * with ReflectionHelpers, and dialog messages are read from the first child of the box view.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.data.ProductData;
import rentebex.dialog.Authentication;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.SharedObject;

/** Anti-addiction play timer, daily reset by server time, spend limits. */
public class AddictionTest extends SdkTestBase {

    /**
     * Mirrors the window the test expects to allow play: minutes since midnight from 1200 to 1260,
     * that is 20:00 to 21:00 with both ends included, on ISO weekdays 5 to 7, Friday to Sunday.
     * For example, 20:30 gives 20 * 60 + 30 = 1230, which is inside.
     */
    private static boolean minorMayPlayNow() {
        LocalDateTime t = LocalDateTime.now();
        int m = t.getHour() * 60 + t.getMinute();
        return m >= 1200 && m <= 1260 && t.getDayOfWeek().getValue() >= 5;
    }

    /**
     * Takes the message text from the first child of the dialog's R.id.box container.
     */
    private static String text(Dialog d) {
        return ((TextView) ((ViewGroup) d.findViewById(R.id.box)).getChildAt(0)).getText().toString();
    }

    /**
     * The timer counts as running while the static _handler field is non-null.
     */
    private static boolean timerOn() {
        return ReflectionHelpers.getStaticField(AddictionUtils.class, "_handler") != null;
    }

    /** A guest enters the game: the timer counts, the stop alert follows the clock rule; an adult plays on. */
    @Test
    public void guestGameFollowsPlayRule() throws Exception {
        // The rule is sampled before and after the run, so a clock that crosses an edge of the
        // window during the test still passes with either answer.
        boolean before = minorMayPlayNow();
        StartApp.walkToGame(null);
        assertNotNull(AddictionUtils.getAuthenticationResetTime());
        Dialog stop = AddictionUtils.stopAlert;
        boolean blocked = stop != null && stop.isShowing();
        if (blocked) assertTrue(text(stop).contains("非周五、周六、周日和法定节假日20时至21时，无法进行游戏"));
        // One minute of idle time yields one counted unit whether or not play is blocked. The
        // check after it shows whether that tick stopped the timer.
        idleFor(60_000);
        assertEquals(1, AddictionUtils.getAuthenticationTime());
        boolean tickBlocked = !timerOn();
        boolean after = minorMayPlayNow();
        assertTrue(blocked == !before || blocked == !after);
        assertTrue(tickBlocked == !before || tickBlocked == !after);
        // A stop alert exists exactly when the timer has stopped.
        assertEquals(tickBlocked, AddictionUtils.stopAlert != null);

        // Authenticating as a 20-year-old adult must dismiss any stop alert and allow play again.
        AddictionUtils.authenticate(20, "110101200001011234", "张三");
        assertNull(AddictionUtils.stopAlert);
        if (stop != null) assertFalse(stop.isShowing());
        assertTrue(AddictionUtils.cheakCanPlay());
        // After another minute the count reaches 2, and the timer keeps running with no alert.
        idleFor(61_000);
        assertEquals(2, AddictionUtils.getAuthenticationTime());
        assertTrue(timerOn());
        assertNull(AddictionUtils.stopAlert);
    }

    /**
     * Seeds a logged-in state with the given age and this month's spent total, then asks whether
     * the product may be bought.
     */
    private static boolean buy(int age, int spent, int id) {
        SharedObject.updateKey("authentication", 1);
        SharedObject.updateKey("authentication_age", age);
        SharedObject.updateKey("keng_authentication_buymoney", spent);
        return AddictionUtils.cheakCanBuy(id);
    }

    /**
     * Expects a refusal and a newest dialog whose text contains the reason; that text also serves
     * as the failure message.
     */
    private static void refused(int age, int spent, int id, String why) {
        assertFalse(buy(age, spent, id));
        assertTrue(text(latestDialog()), text(latestDialog()).contains(why));
    }

    /** cheakCanBuy: login first, then by age the single price and the month's total; unknown products closed. */
    @Test
    public void cheakCanBuyLimits() throws Exception {
        // Loads the product table and lets it finish. Two priced products are then put straight
        // into the private _maps, with prices 68 and 128, to test the single-purchase limits.
        PayCodeConfig.getPayCodeData();
        idle();
        Map<String, ProductData> products = ReflectionHelpers.getStaticField(PayCodeConfig.class, "_maps");
        products.put("2068", new ProductData(new JSONObject().put("price", 68)));
        products.put("2128", new ProductData(new JSONObject().put("price", 128)));

        // With nothing seeded the user is not logged in, so the purchase is refused and the
        // authentication dialog opens.
        assertFalse(AddictionUtils.cheakCanBuy(1001));
        assertTrue(latestDialog() instanceof Authentication);

        // Age bands as asserted: under 8 is refused. From 8 to 15 a single purchase may be at most
        // 50 and a month at most 200. At 16 and 17 the limits are 100 and 400. From 18 no limit
        // applies.
        refused(7, 0, 1001, "您未满8周岁");
        assertTrue(buy(8, 0, 1002));
        refused(15, 0, 2068, "单次充值金额不得超过50元");
        // With 199 already spent product 1001 is still allowed, while a stored total of 200
        // refuses it.
        assertTrue(buy(12, 199, 1001));
        // Starting from a stored 170, buying product 1002 brings the month's total to 200.
        buy(12, 170, 1001);
        AddictionUtils.buyPropById(1002);
        assertEquals(200, AddictionUtils.getBuyMoney());
        refused(12, 200, 1001, "本月充值已累计200元");
        assertTrue(buy(16, 0, 2068));
        refused(17, 0, 2128, "单次充值金额不得超过100元");
        refused(16, 400, 1001, "本月充值已累计400元");
        // At 18 even 5000 already spent and a price of 128 pass.
        assertTrue(buy(18, 5000, 2128));
        // A product id missing from the table is refused with the maintenance message, even at an
        // allowed age.
        refused(12, 0, 9999, "因服务器维护原因，充值入口暂时关闭");
    }

    /**
     * Seeds the login flag, the last reset date (null stores no date), 30 counted units and 100
     * spent. It then runs resetGameTime, waits for the success callback, and returns time/money,
     * such as 0/100.
     */
    private static String reset(LocalDate last, int auth) {
        SharedObject.updateKey("authentication", auth);
        SharedObject.updateKey("authentication_reset", last == null ? null : last.toString());
        SharedObject.updateKey("authentication_time", 30);
        SharedObject.updateKey("keng_authentication_buymoney", 100);
        boolean[] ok = {false};
        AddictionUtils.resetGameTime(false, new CommonCallListener() {
            public void onSuccess() {
                ok[0] = true;
            }

            public void onError(int code, String message) {
            }
        });
        idle();
        assertTrue(ok[0]);
        return AddictionUtils.getAuthenticationTime() + "/" + AddictionUtils.getBuyMoney();
    }

    /** resetGameTime by the server's date: first run, same day, new day, new month, a guest's 15 days. */
    @Test
    public void resetGameTimeByServerDate() throws Exception {
        while (LocalTime.now().isAfter(LocalTime.of(23, 59, 50))) Thread.sleep(1000);
        // The loop before this waits out the last ten seconds of the day, so today cannot change
        // during the test.
        LocalDate today = LocalDate.now();
        // A first run clears both counters and stores today as the reset date.
        assertEquals("0/0", reset(null, 1));
        assertEquals(today.toString(), AddictionUtils.getAuthenticationResetTime());
        // On the same day both counters are kept.
        assertEquals("30/100", reset(today, 1));
        // On another day of the same month only the time is cleared. The day chosen is the 1st, or
        // the 2nd when today is the 1st, so it always differs from today.
        assertEquals("0/100", reset(today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1), 1));
        assertEquals(today.toString(), AddictionUtils.getAuthenticationResetTime());
        // A previous month clears the spent total as well.
        assertEquals("0/0", reset(today.minusMonths(1), 1));
        // For a guest (flag 0), 15 days keep the time and 16 days clear it; the spent total is not
        // asserted at 16 days.
        assertEquals("30/100", reset(today.minusDays(15), 0));
        assertTrue(reset(today.minusDays(16), 0).startsWith("0/"));
    }

    /** authenticate(id, name, time): age = year of time minus the birth year of an 18- or 15-digit id. */
    @Test
    public void authenticateAgeFromId() {
        // Age is the year of this time minus the birth year in the id. That gives 16 for the
        // 18-digit id; for the 15-digit id the test expects 39, with the two-digit year read in
        // the 1900s.
        long jan2024 = 1704110400000L;
        AddictionUtils.authenticate("110101200812311234", "张三", jan2024);
        assertTrue(AddictionUtils.isAuthenticate());
        assertEquals(16, AddictionUtils.getAuthenticationAge());
        assertEquals("110101200812311234", AddictionUtils.getAuthenticationId());
        assertEquals("张三", AddictionUtils.getAuthenticationName());
        AddictionUtils.authenticate("110101851231123", "李四", jan2024);
        assertEquals(39, AddictionUtils.getAuthenticationAge());
    }
}
