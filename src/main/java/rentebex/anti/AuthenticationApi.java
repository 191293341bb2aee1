/*
 * Thin wrappers that build request maps for ID-card checks and login/logout reporting and send
 * them through ApiHandler.postv3 to fixed paths. The response is left to the caller's
 * PostListener.
 */
package rentebex.anti;

import java.util.HashMap;
import java.util.Map;

import rentebex.handler.ApiHandler;
import rentebex.listeners.PostListener;

public class AuthenticationApi {

    public static void check(String idNum, String name, PostListener listener) {
        Map<String, Object> data = new HashMap<>();
        data.put("idNum", idNum);
        data.put("name", name);
        // check and query both send apiVersion 1003, while wclLoginout sends none.
        data.put("apiVersion", 1003);
        ApiHandler.postv3("third/nl/idCard/check", data, listener);
    }

    public static void query(String checkId, PostListener listener) {
        Map<String, Object> data = new HashMap<>();
        data.put("checkId", checkId);
        data.put("apiVersion", 1003);
        ApiHandler.postv3("third/nl/idCard/query", data, listener);
    }

    public static void wclLoginout(int checkType, String checkPi, long loginTime, long logoutTime, PostListener listener) {
        Map<String, Object> data = new HashMap<>();
        data.put("checkType", checkType);
        // A null checkPi is left out of the map instead of being sent as null.
        if (checkPi != null) {
            data.put("checkPi", checkPi);
        }
        data.put("loginTime", loginTime);
        data.put("logoutTime", logoutTime);
        ApiHandler.postv3("third/nl/idCard/wclLoginout", data, listener);
    }
}
