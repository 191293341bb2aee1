// Replacement for androidx.multidex: on API 21+ the runtime (ART) loads every dex of the APK itself,
// so install has nothing to do.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
