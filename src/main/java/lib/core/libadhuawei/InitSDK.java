/*
 * Runs ad-library setup when the activity init hook fires: after the base class's handling, it
 * turns on HiAd logging, enables user info and obtains the SharedInfoService instance for the app
 * context.
 */
package lib.core.libadhuawei;

import android.app.Activity;

import com.huawei.openalliance.ad.inter.HiAd;

import rentebex.modules.ActivitysInit;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class InitSDK extends ActivitysInit {

    /**
     * 初始化函数
     */

    @Override
    public void onActivitysInit(Activity app) {
        super.onActivitysInit(app);
        ZLog.log("华为广告ApplicationInit开始初始化");
        HiAd.getInstance(Utils.getContext()).initLog(true, 4);
        HiAd.getInstance(Utils.getContext()).enableUserInfo(true);
        SharedInfoService.getInstance(Utils.getContext());
    }
}
