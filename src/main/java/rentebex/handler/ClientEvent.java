/*
 * Reports an app start to the statistics endpoint with the device, channel, app version, SDK
 * version and network type, and does not wait for or handle the reply.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.utils.Utils;

/**
 * 客户端启动上报
 */
public class ClientEvent {

    public static void reportClientAction() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "start");
        params.put("deviceId", Utils.getDeviceId());
        params.put("channel", Utils.getChannel());
        params.put("versionCode", Utils.getVersionCode());
        params.put("sdkVersion", KengSDK.getVersion());
        params.put("networkType", Utils.getNetworkType());
        // With a null listener, the request and any failure only show up in ApiHandler's logs.
        ApiHandler.post("statistics/api/reportClientAction", params, null);
    }
}
