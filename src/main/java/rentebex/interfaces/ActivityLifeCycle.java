/*
 * Callbacks a component implements to receive the host activity's lifecycle events, along with
 * activity results, new intents and permission results.
 */
package rentebex.interfaces;

import android.content.Intent;

/**
 * Activity 生命周期回调
 */
public interface ActivityLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onStop();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();
}
