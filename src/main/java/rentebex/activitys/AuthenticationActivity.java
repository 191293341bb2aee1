/*
 * Entry activity that resets the play-time record, then sends an already verified player straight
 * to the game, or else shows the real-name dialog and starts the game once the player verifies or
 * picks guest. Every path ends in startGame, which launches the activity named in the
 * KENG_ACTIVITY metadata and closes this one.
 */
package rentebex.activitys;

import android.os.Bundle;

import rentebex.anti.AddictionUtils;
import rentebex.dialog.Authentication;
import rentebex.listeners.AuthenticationListener;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 实名认证界面：重置游戏时间后，未实名时弹出实名认证，之后进入游戏（KENG_ACTIVITY）
 */
public class AuthenticationActivity extends KengBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Utils is initialised first because the later dialog and the activity launch both go
        // through it.
        Utils.init(this);
        hideBottomUIMenu();
        // The reset answers on success and on error alike, so a network failure does not block.
        AddictionUtils.resetGameTime(false, new CommonCallListener() {
            @Override
            public void onSuccess() {
                showAuthentication();
            }

            @Override
            public void onError(int code, String message) {
                ZLog.log("游戏时间重置失败：" + code + "(" + message + ")");
                showAuthentication();
            }
        });
    }

    private void showAuthentication() {
        if (AddictionUtils.isAuthenticate()) {
            ZLog.log("已实名认证，进入游戏");
            startGame();
            return;
        }
        // No reference to the dialog is kept; progress continues only through its two callbacks,
        // and both lead to the game.
        new Authentication(new AuthenticationListener() {
            @Override
            public void onGuest() {
                ZLog.log("游客进入游戏");
                startGame();
            }

            @Override
            public void onAuthentication() {
                ZLog.log("实名认证完成，进入游戏");
                startGame();
            }
        });
    }

    private void startGame() {
        Utils.runActivity(Utils.getMetaDataKey("KENG_ACTIVITY"));
        // finish removes this screen from the back stack, so Back from the game does not return to
        // the check.
        finish();
    }
}
