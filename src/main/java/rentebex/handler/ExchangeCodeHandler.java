/*
 * Redeems an exchange code. showExchangeCode opens an input dialog through DialogHandler. The
 * trimmed code is posted with the device ID and channel, and the server's reply is mapped onto
 * ExchangeListener. DialogHandler and this class must both be initialised first; each
 * initAppliction call replaces the instance.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rentebex.activitys.AlertDialog;
import rentebex.listeners.DialogListener;
import rentebex.listeners.ExchangeListener;
import rentebex.listeners.PostListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 兑换码：输入框输入兑换码，提交服务器兑换，结果交给ExchangeListener
 */
public class ExchangeCodeHandler {

    private static ExchangeCodeHandler instance;

    public static void initAppliction() {
        instance = new ExchangeCodeHandler();
    }

    public static ExchangeCodeHandler getInstance() {
        return instance;
    }

    public void showExchangeCode(final ExchangeListener listener) {
        DialogHandler.getInstance().showEditDialog("兑换码", "请输入兑换码", "兑换", "取消", 32, new DialogListener() {
            @Override
            public void onSure(AlertDialog dialog) {
                // Input that is null or only whitespace shows a toast and sends no request; the
                // dialog callback simply returns.
                String code = dialog.getInputText() == null ? "" : dialog.getInputText().trim();
                if (code.isEmpty()) {
                    Utils.showLongToast("请输入兑换码");
                    return;
                }
                exchange(code, listener);
            }

            @Override
            public void onChannel() {
                ZLog.log("取消兑换");
            }
        });
    }

    private void exchange(String code, final ExchangeListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("deviceId", Utils.getDeviceId());
        params.put("channel", Utils.getChannel());
        ApiHandler.post("kengsdk/api/exchangeCode", params, new PostListener() {
            @Override
            public void onSuccess(JSONObject json) {
                ZLog.log("兑换结果：" + json);
                // A reply without a numeric code counts as -1 and goes to onError. Only code 0
                // reaches onSuccess, with the "data" object, or null if it is absent.
                int code = json.optInt("code", -1);
                // The reply is logged even when no listener was given.
                if (listener == null) return;
                if (code == 0) {
                    listener.onSuccess(json.optJSONObject("data"));
                } else {
                    listener.onError(code, json.optString("message", "兑换失败"));
                }
            }

            @Override
            public void onError(String message) {
                ZLog.error("兑换码请求失败：" + message);
                // Transport failures use code -1, the same code a reply missing its code field
                // gets.
                if (listener != null) listener.onError(-1, message);
            }
        });
    }
}
