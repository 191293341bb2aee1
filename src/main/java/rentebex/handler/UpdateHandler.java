/*
 * Offers an app update driven by online parameters. When UPDATE_VERSION_CODE is above the app's
 * versionCode and UPDATE_URL is set, an alert shows UPDATE_CONTENT and opens the URL with
 * ACTION_VIEW.
 */
package rentebex.handler;

import android.content.Intent;
import android.net.Uri;

import rentebex.core.KengSDK;
import rentebex.dialog.Alert;
import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 版本更新：在线参数UPDATE_VERSION_CODE大于当前versionCode时提示更新，确定打开UPDATE_URL
 */
public class UpdateHandler {

    public void cheakUpdate() {
        KengSDK sdk = KengSDK.getInstance();
        int version;
        try {
            // A missing value defaults to "0", which is not above any positive version, so no
            // prompt appears; a non-integer value logs and stops.
            version = Integer.parseInt(sdk.getOnlineData("UPDATE_VERSION_CODE", "0").trim());
        } catch (NumberFormatException e) {
            ZLog.error("在线参数UPDATE_VERSION_CODE不是整数");
            return;
        }
        if (version <= sdk.getAppVersion()) {
            ZLog.log("当前已是最新版本");
            return;
        }
        final String url = sdk.getOnlineData("UPDATE_URL", null);
        if (url == null) {
            ZLog.error("有新版本，但在线参数UPDATE_URL为空");
            return;
        }
        String content = sdk.getOnlineData("UPDATE_CONTENT", "发现新版本，是否立即更新？");
        Alert.show("版本更新", content, "立即更新", "稍后再说", new AlertCallListener() {
            @Override
            public Boolean onOk(Alert alert) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the intent is started from a Context that may not be
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utils.getContext().startActivity(intent);
                return true;
            }

            @Override
            public Boolean onCannel(Alert alert) {
                return true;
            }
        });
    }
}
