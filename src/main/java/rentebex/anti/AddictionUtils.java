/*
 * Keeps process-wide anti-addiction state for minors in SharedObject under fixed keys: real-name
 * status, age, monthly spend and minutes played. The authenticate variants and authenticateGuest
 * record the outcome, dismiss the current stop alert and call start. start schedules a Handler
 * tick every minute that adds one minute played and re-runs cheakCanPlay until that returns false.
 * cheakCanPlay turns isCanPlay's code into a blocking alert whose confirm button closes the app.
 * cheakCanBuy gates purchases by age and monthly total, and resetGameTime uses server time to
 * clear the minutes and, in a new month, the spend. _handler and _run are shared by start, stop
 * and the tick, and a non-null _handler marks a running timer.
 */
package rentebex.anti;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.core.KengSDK;
import rentebex.data.ProductData;
import rentebex.dialog.Alert;
import rentebex.dialog.Authentication;
import rentebex.handler.PayHandler;
import rentebex.listeners.AlertCallListener;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.CommonCallListener;
import rentebex.listeners.PostListener;
import rentebex.utils.DateUtils;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 防沉迷静态方法类
 *
 */
public class AddictionUtils {
    /**
     * Acts as the "timer running" flag checked by start. It is cleared by stop or by a tick that
     * finds play no longer allowed.
     */
    private static Handler _handler;
    private static Runnable _run;

    /**
     * Notified by authenticate(int, String, String) and authenticateGuest. The Long-time overload
     * does not call it.
     */
    public static AuthenticationListener listener;
    /**
     * True only while the user is not authenticated and USE_THIRD_PARTY_ADDICTION is absent or
     * "unuse". Any other value of that meta-data makes this false.
     */
    public static Boolean isUseNativeAddication() {
        if (isAuthenticate() == false) {
            if (Utils.getMetaDataKey("USE_THIRD_PARTY_ADDICTION", "unuse").equals("unuse")) {
                return true;
            }
        }
        return false;
    }

    public static Boolean isNeedKengSdkLogin() {
        // Stored ints are compared with 1, so any other stored value reads as false.
        // isAuthenticate follows the same rule.
        return SharedObject.getInt("needKengSdkLogin") == 1;
    }

    public static Boolean isAuthenticate() {
        return SharedObject.getInt("authentication") == 1;
    }

    public static String getAuthenticationResetTime() {
        return SharedObject.getString("authentication_reset");
    }

    public static int getAuthenticationAge() {
        return SharedObject.getInt("authentication_age");
    }

    public static String getAuthenticationId() {
        return SharedObject.getString("authentication_id");
    }

    public static String getAuthenticationName() {
        return SharedObject.getString("authentication_name");
    }

    /**
     * Age comes from the ID: the birth year is characters 6-9 of an 18-character ID, otherwise
     * characters 6-7 plus 1900, subtracted from the year of time. E.g. time in 2024 and "2008" at
     * offset 6 give 16. Only years are compared, so month and day play no part. Non-digits at
     * those positions make parseInt throw after the id and name are already saved.
     */
    public static void authenticate(String id, String name, Long time) {
        SharedObject.updateKey("authentication", 1);
        SharedObject.updateKey("authentication_id", id);
        SharedObject.updateKey("authentication_name", name);
        // The year is formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        int ageYear = Integer.parseInt(sdf.format(new Date(time)));
        int birthyear = 0;
        if (id.length() == 18) {
            birthyear = Integer.parseInt(id.substring(6, 10));
        } else {
            //MARK: 对15位身份证做特殊采取 +1900
            birthyear = Integer.parseInt(id.substring(6, 8)) + 1900;
        }
        ageYear = ageYear - birthyear;
        SharedObject.updateKey("authentication_age", ageYear);
        //删除所有弹窗
        clearAllAlert();
        // Clearing the stop alert and then calling start resumes the per-minute timer. start
        // returns at once if one is already pending.
        start();
    }

    public static void agreeToPrivacyAgreement () {
        SharedObject.updateKey("agreeToPrivacyAgreement", 1);
    }

    public static Boolean isAgreeToPrivacyAgreement () {
        return SharedObject.getInt("agreeToPrivacyAgreement") == 1;
    }

    /**
     * The caller supplies the age here. The listener is told before the alerts are cleared and the
     * timer is started.
     */
    public static void authenticate(int age, String id, String name) {
        SharedObject.updateKey("authentication", 1);
        SharedObject.updateKey("authentication_id", id);
        SharedObject.updateKey("authentication_name", name);
        SharedObject.updateKey("authentication_age", age);
        if(listener != null) {
            listener.onAuthentication();
        }
        ZLog.log("listener=" + listener);
        //删除所有弹窗
        clearAllAlert();
        start();
    }

    /**
     * Guests store nothing; only the listener call, alert clearing and timer start run.
     */
    public static void authenticateGuest() {
        if(listener != null) {
            listener.onGuest();
        }
        clearAllAlert();
        start();
    }

    //MARK: 记录通过id充值的情况,主要记录消耗情况
    public static void buyPropById(int id) {
        //获取已累计充值
        int payNum = SharedObject.getInt("keng_authentication_buymoney");
        ProductData code = PayHandler.getInstance().payCodes.getProductData(id);
        // The price is truncated to int and added to the running total, and an unknown id adds 0.
        // E.g. a total of 120 plus a product priced 30.0 stores 150.
        payNum += code != null ? (int)code.getPrice() : 0;
        //保存
        SharedObject.updateKey("keng_authentication_buymoney", payNum);
    }

    //MARK: 获取已累计充值
    public static int getBuyMoney() {
        return SharedObject.getInt("keng_authentication_buymoney");
    }

    //MARK: 获取已游戏的时间分钟数
    public static int getAuthenticationTime() {
        return SharedObject.getInt("authentication_time");
    }

    /**
     * Returns only 0 (allowed) or 5 (blocked). Adults get 0. A minor gets 5 outside 20:00-21:00 as
     * judged by DateUtils.isCurrentInTimeScope, on any day other than Friday, Saturday or Sunday,
     * or once 60 minutes are recorded.
     */
    public static int isCanPlay() {
        //1.判断年龄大于18岁，放行
        int age = getAuthenticationAge();
        if(age >= 18) {
            return 0;
        }

        if(!DateUtils.isCurrentInTimeScope(20, 0, 21, 0)) {
            // 时间不在 20-21 时之间--> 如果不在晚上20到21点范围内,禁止
            return 5;
        }

        //非周五、周六、周日 --> 禁止游玩
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so after subtracting 1, Sunday is 0,
        // Friday is 5 and Saturday is 6.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0) day = 0;

        if(day == 0 || day == 6 || day == 5) {
            // 如果周五、周六、周日
            if(getAuthenticationTime() >= 60) {
                return 5;
            }
        } else {
            return 5;
        }

        return 0;
    }
    /**
     * Unauthenticated users are refused and sent to the SDK login (USE_THIRD_PARTY_LOGIN = "use")
     * or the Authentication dialog. Adults pass. Minors under 8 have cap 0, 8-15 cap 200 and 16-17
     * cap 400, and reaching the cap shows the matching notice. Otherwise a single price must stay
     * below 50 (ages 8-15) or 100 (ages 16-17). E.g. age 12 with 180 spent and a price of 30
     * passes both checks and returns true.
     */
    public static Boolean cheakCanBuy(int productId) {

        if(!isAuthenticate()) {
            if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
                //调用SDK登录
                KengSDK.getInstance().login();
            } else {
                //显示实名认证界面
                new Authentication(null);
            }
            return false;
        }
        //获取实名认证年龄
        int age = getAuthenticationAge();

        int payNum = getBuyMoney();

        ZLog.log("输出当前未成年人年龄：" + age);
        ZLog.log("输出当前支付总金额：" + payNum);
        if(age >= 18) return true;

        int maxNum = 0;
        // Ages below 8 keep maxNum at 0, so any non-negative total takes the limit branch and
        // shows the under-8 notice.
        if(age >= 8) {
            if (age >= 8 && age < 16) {
                maxNum = 200;
            } else if (age >= 16 && age < 18 ) {
                maxNum = 400;
            }
        }

        if(payNum >= maxNum) {
            //提示当前已经达到当月充值限额
            switch (maxNum) {
                case 0:
                    Alert.show("温馨提示", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满8周岁，暂无法提供充值服务。");
                    break;
                case 200:
                    Alert.show("温馨提示", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满16周岁，本月充值已累计200元，暂无法提供充值服务。");
                    break;
                case 400:
                    Alert.show("温馨提示", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18周岁，本月充值已累计400元，暂无法提供充值服务。");
                    break;
            }
            return false;
        }

        // A product id missing from payCodes refuses the purchase with a maintenance notice.
        ProductData code = PayHandler.getInstance().payCodes.getProductData(productId);
        if(code != null) {
            if (age < 8) {
                //直接提示当前不允许充值
                return false;
            } else if(age >= 8 && age < 16) {

                // A price of exactly 50 is already refused because the comparison is >=. The same
                // applies to 100 below.
                if(code.getPrice() >= 50) {
                    Alert.show("温馨提示", "8周岁以上未满16周岁的用户，单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币。");
                    return false;
                }
                return true;
            } else if (age >= 16 && age < 18 ){
                if(code.getPrice() >= 100) {
                    Alert.show("温馨提示", "16周岁以上未满18周岁的用户，单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币。");
                    return false;
                }
                return true;
            }
        } else {
            Alert.show("温馨提示", "因服务器维护原因，充值入口暂时关闭，请稍后再试。");
            return false;
        }
        return true;
    }

    /**
     * 结束游戏相关定时器
     */
    public static void stop() {
        // removeCallbacks cancels a pending tick. Nulling _handler lets a later start schedule a
        // new one.
        if(_handler != null) {
            _handler.removeCallbacks(_run);
        }
        _handler = null;
    }

    /**
     * 开启防沉迷定时器
     */
    public static void start() {
        // If either KENGSDK_UN_AUTHENTICATION or ADDICTION_NOT_USE is "use", no timer is started.
        // The _handler check keeps a second timer from being stacked on a pending one.
        if("use".equals(Utils.getMetaDataKey("KENGSDK_UN_AUTHENTICATION", "unuse"))) {
            return;
        }
        //检查不适用防沉迷，或定时器已启动
        if("use".equals(Utils.getMetaDataKey("ADDICTION_NOT_USE", "unuse")) || _handler != null) {
            ZLog.error("已实名认证：" + Utils.getMetaDataKey("ADDICTION_NOT_USE", "unuse"));
            return;
        }

        ZLog.error("未实名认证，启动防沉迷");
        //检测是否允许游玩:
        AddictionUtils.cheakCanPlay();

        // The check just above runs once immediately, so a blocked minor sees the alert at once;
        // the first tick follows a minute later. new Handler() binds to the calling thread's
        // Looper, so start must be called on a thread that has one.
        _handler = new Handler();
        _run = new Runnable() {
            @Override
            public void run() {
                //累计游戏时间
                SharedObject.updateKey("authentication_time", SharedObject.getInt("authentication_time") + 1);
                //检查游戏状态
                if(!AddictionUtils.cheakCanPlay())
                {
                    // A blocked result ends the chain: the tick is not reposted and both fields
                    // are cleared, so a later start can run again.
                    _handler.removeCallbacks(_run);
                    _run = null;
                    _handler = null;
                } else {
                    // Each tick reposts itself, giving one increment per 60,000 ms while play
                    // stays allowed.
                    _handler.postDelayed(_run, 1000 * 60);//每分钟计时一次
                }
            }
        };
        _handler.postDelayed(_run, 1000 * 60);
    }

    /**
     * Holds only the latest blocking alert from stopPlay, so clearAllAlert can dismiss it.
     */
    public static Alert stopAlert;
    /**
     * 检查当前可否游玩
     */
    public static Boolean cheakCanPlay() {
        //获取年龄
        int age = getAuthenticationAge();
        // Adults return true without consulting isCanPlay.
        if(age >= 18) {
            return true;
        }
        Boolean result = true;
        // Codes 1, 2, 3 and 5 replace any stop alert with one whose confirm closes the app, and
        // give false. Code 4 shows an authentication prompt and returns false without storing that
        // alert in stopAlert.
        switch (isCanPlay()) {
            case 1:
            {//需要提示结束当前游戏,
                stopPlay("温馨提示", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，您未满18周岁，在00:00~08:00—22:00~24:00期间无法登陆游戏，请您合理安排时间。");
                result = false;
            }
                break;
            case 2:
            {
                stopPlay("温馨提示", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，未满18周岁，非节假日游戏时间不得超过1.5小时。您今日的游戏时间已累计达到1.5小时，请您合理安排时间。");
                result = false;
            }
                break;
            case 3:
            {
                //周五、周六、周日和节假日游戏时间不得超过三个小时
                stopPlay("温馨提示", "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，未满18周岁，节假日游戏时间不得超过3小时。您今日的游戏时间已累计达到3小时，请您合理安排时间。");
                result = false;
            }
                break;
            case 4:
            {   //游客账号游戏时间累计达到1小时，弹窗提示实名认证
                // Confirming opens Authentication. A guest result re-runs the check, and a
                // completed authentication restarts the timer.
                Alert.show("温馨提示", "游客账号已累计游玩1小时，请完成实名认证后畅玩游戏。", "去实名认证", null, new AlertCallListener() {
                    @Override
                    public Boolean onOk(Alert alert) {
                        new Authentication(new AuthenticationListener() {
                            @Override
                            public void onGuest() {
                                //重新检查
                                cheakCanPlay();
                            }

                            @Override
                            public void onAuthentication() {
                                //重新启动累计计时
                                start();
                            }
                        });
                        return true;
                    }

                    @Override
                    public Boolean onCannel(Alert alert) {
                        return false;
                    }
                });
                return false;
            }
            case 5:
            {
                stopPlay("温馨提示", "根据国家新闻出版署《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，您未满18周岁，非周五、周六、周日和法定节假日20时至21时，无法进行游戏，请您合理安排时间。");
                result = false;
            }
                break;
            case 0:
                break;
        }
        return result;
    }

    /**
     * Dismisses only the alert held in stopAlert. Alerts shown through other Alert.show calls are
     * not tracked.
     */
    public static void clearAllAlert() {
        if(stopAlert != null) {
            stopAlert.dismiss();
            stopAlert = null;
        }
    }

    public static void stopPlay(String title, String content) {
        //删除所有弹窗
        clearAllAlert();
        // Both buttons return true, but only confirm calls Utils.close.
        stopAlert = Alert.show(title, content, "确认并退出游戏", null, new AlertCallListener() {
            @Override
            public Boolean onOk(Alert alert) {
                Utils.close();
                return true;
            }

            @Override
            public Boolean onCannel(Alert alert) {
                return true;
            }
        });
    }

    /**
     * No stored reset date always resets. Unauthenticated users reset only when DateUtils.dateDiff
     * gives more than 15; authenticated users reset whenever the stored string differs from now. A
     * reset zeroes the minutes played and stores now, and also zeroes the spend when there is no
     * previous date or the month differs. The listener gets onSuccess whether or not a reset
     * happened, and onError(400, ...) on a request failure or a missing "data" field.
     */
    public static void resetGameTime(Boolean force, CommonCallListener listener) {
        //获取网络时间
        Utils.getServerTime(new PostListener() {
            @Override
            public void onSuccess(JSONObject data) {
                //获取上次重置时间
                String resetTime = getAuthenticationResetTime();
                try {
                    //获取服务器当前时间
                    String now = DateUtils.getDate(data.getLong("data"));
                    // 校准当前时间有效性
                    Boolean needRest = false;
                    if(resetTime == null) {
                        needRest = true;
                    } else {
                        //是否实名
                        if (!isAuthenticate()) {
                            //MARK: 未实名时间隔大于15天才重置
                            if (DateUtils.dateDiff(resetTime, now) > 15) {
                                needRest = true;
                            }
                        } else {
                            //前后日期不一致，重置时间
                            if (resetTime.equals(now) == false) {
                                needRest = true;
                            }
                        }
                    }

                    // E.g. a reset stored in one month and now in the next month clears both the
                    // minutes and the spend.
                    if(needRest) {
                        // 重置时间 和 消费金额
                        //不是同一个月则重置消费金额
                        if(resetTime == null ||
                                !DateUtils.cheakMonthSame(resetTime, now)
                        ) {
                            SharedObject.updateKey("keng_authentication_buymoney", 0);
                        }

                        SharedObject.updateKey("authentication_time", 0);
                        SharedObject.updateKey("authentication_reset", now);
                    }
                    listener.onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(400, "网络异常");
                }
            }

            @Override
            public void onError(String message) {
                listener.onError(400, "网络异常");
            }
        });
    }
}
