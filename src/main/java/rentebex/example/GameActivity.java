/*
 * Sample game activity showing how the SDK is wired in: onCreate sets it up, and every lifecycle
 * and result callback is passed to the same KengSDK instance after the system's own handling.
 */
package rentebex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import rentebex.core.KengSDK;

/**
 * 示例游戏界面（KENG_ACTIVITY）：游戏接入 KengSDK 的最少步骤。
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init receives this activity before any getInstance call here, and initCore then runs on
        // that instance.
        KengSDK.init(this);
        KengSDK.getInstance().initCore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each forwarding call comes after super, so the SDK sees the activity in its updated
        // state.
        KengSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KengSDK.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        KengSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KengSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KengSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KengSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KengSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for activities started by SDK code arrive at the game's activity, so forwarding
        // them here is how SDK code gets them.
        KengSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on unchanged, including request codes the game uses for
        // itself.
        KengSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
