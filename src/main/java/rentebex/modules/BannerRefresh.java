/*
 * Rate-limits banner refreshes using elapsedRealtime, which is unaffected by wall-clock changes.
 */
package rentebex.modules;

import android.os.SystemClock;

/**
 * 横幅刷新限制：首次可刷新，之后距上次刷新满 120 秒才可再次刷新
 */
public class BannerRefresh {
    private static final long INTERVAL = 120 * 1000;
    private long lastTime = -1;

    public Boolean isRefresh() {
        long now = SystemClock.elapsedRealtime();
        // Only a true result moves lastTime: after a refresh at 10 s, a call at 100 s fails and
        // one at 130 s passes.
        if (lastTime < 0 || now - lastTime >= INTERVAL) {
            lastTime = now;
            return true;
        }
        return false;
    }
}
