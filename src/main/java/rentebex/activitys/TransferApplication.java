package rentebex.activitys;

import android.app.Application;

/**
 * 中转 Application：ZAppliction 继承它；游戏需要自己的 Application 时可插在这一层。
 */
public class TransferApplication extends Application {
}
