/*
 * Exposes device-state queries and account dialogs as plugin methods, returning string values such
 * as "true" or "false" instead of booleans. The checks are delegated to `Utils`, `Build` and
 * `TelephonyManager`, and the login and exit methods construct dialogs.
 */
package rentebex.core;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import rentebex.dialog.Alert;
import rentebex.dialog.Exit;
import rentebex.dialog.Login;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.Plugin;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class KengSDKPlugin extends Plugin {
    @Override
    public void onInit(CommonCallListener listener) {
        ZLog.log("KengSDKPlugin.init()");
    }

    /**
     * The boolean checks return the literal strings "true" or "false".
     */
    public String getIsWifi(){
        return Utils.isWifi()?"true":"false";
    }

    public String getIsRoot(){
        return Utils.isRoot()?"true":"false";
    }

    public String getIsXposed(){
        return Utils.isXposed()?"true":"false";
    }

    public String getIsUsbAdb(){
        return Utils.isUSBAdb()?"true":"false";
    }

    /**
     * Brand and model joined by a single space.
     */
    public String getPhoneModel(){
        return "" + Build.BRAND + " " + Build.MODEL;
    }

    /**
     * Returns an empty string when the SIM reports no operator code.
     */
    public String getNetOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator.length() > 0) {
            // Known operator codes map to one of three carrier labels; any other non-empty code
            // gives the unknown label.
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004") || operator.equals("46007") || operator.equals("46008")) {
                return "中国移动";
            } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                return "中国电信";
            } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
                return "中国联通";
            }
            return "未知";
        }
        return "";
    }

    public String getAndroidVersion(){
        // No separator is added, so release "11" becomes "Android11".
        return "Android" + Build.VERSION.RELEASE;
    }

    public void exitAccount() {
        // The instance is not kept, so the dialog's constructor must do all the work.
        new Exit();
    }

    public void loginAccount() {
        ZLog.log("KengSDKPlugin.login()");
        new Login();
    }

    public void showAlert(String title, String content){
        Alert.show(title, content);
    }
}
