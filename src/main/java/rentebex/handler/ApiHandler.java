/*
 * Sends JSON POST requests through one shared Volley queue. Each call copies the given parameters
 * into a JSON body, adds an appKey read from manifest metadata, logs the URL and body, and reports
 * the parsed JSON reply or an error message to an optional PostListener. post uses the root
 * address and KENG_APPKEY; postv3 adds rootv3 in front and uses KENG_V3_APPKEY.
 */
package rentebex.handler;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * SDK 服务端接口：参数加上应用key以JSON POST提交，结果交给PostListener
 */
public class ApiHandler {

    /**
     * 接口根地址
     */
    public static String root = "https://api.kengsdk.example/";

    /**
     * v3接口根地址
     */
    public static String rootv3 = "https://api.v3.kengsdk.example/";

    /**
     * Built lazily by getQueue and rebuilt when the application context changes.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    public static void post(String path, Map<String, Object> params, PostListener listener) {
        // The path is not prefixed here; the four-argument post adds root when it does not start
        // with http.
        post(path, params, listener, Utils.getMetaDataKey("KENG_APPKEY"));
    }

    public static void postv3(String path, Map<String, Object> params, PostListener listener) {
        // rootv3 is added here, so the URL starts with http and the four-argument post uses it as
        // given.
        post(rootv3 + path, params, listener, Utils.getMetaDataKey("KENG_V3_APPKEY"));
    }

    /**
     * @param url 以http开头时原样使用，否则接在root之后
     */
    public static void post(String url, Map<String, Object> params, final PostListener listener, String appKey) {
        // For example "user/login" becomes root followed by "user/login", while a full https
        // address is kept as it is.
        final String api = url.startsWith("http") ? url : root + url;
        JSONObject body = new JSONObject();
        try {
            for (String key : params.keySet()) {
                body.put(key, params.get(key));
            }
            // Put after the parameters, so an appKey entry in params is replaced.
            body.put("appKey", appKey);
        } catch (JSONException e) {
            // A failed put is only printed; the request still goes out with whatever keys were
            // added.
            e.printStackTrace();
        }
        ZLog.log("请求接口：" + api + "，参数：" + body);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, api, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Volley delivers both callbacks on the main thread; with a null listener
                        // the reply is dropped.
                        if (listener != null) listener.onSuccess(json);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Some VolleyError types carry no message, so the error's toString is used
                // instead.
                String message = error.getMessage() != null ? error.getMessage() : error.toString();
                ZLog.error("接口请求失败：" + api + "，" + message);
                if (listener != null) listener.onError(message);
            }
        });
        // 每次结果都不同（服务器时间等），不走缓存
        request.setShouldCache(false);
        getQueue().add(request);
    }

    /**
     * 一个应用一个请求队列
     */
    private static RequestQueue getQueue() {
        Context context = Utils.getContext().getApplicationContext();
        // The comparison is by reference, so any other application context object gets a fresh
        // queue.
        if (queue == null || queueContext != context) {
            queueContext = context;
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }
}
