/*
 * Walks the host app from its startup screen to the game under the real application class, and
 * gives PayTest its starting point through walkToGame. Each step asserts the intent for the next
 * screen and then builds that activity from it, because Robolectric only records started
 * activities and does not launch them. Native graphics mode lets screenshot() draw real pixels
 * when a prefix is given.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import rentebex.activitys.AuthenticationActivity;
import rentebex.activitys.StartupPageActivity;
import rentebex.activitys.ZAppliction;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.example.GameActivity;

/** The start (mvn -q test -Pstart): the host's part, the path a first-time user takes to the game. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ZAppliction.class)
public class StartApp extends SdkTestBase {

    /** Answers every permission request the activity makes with "allow", as the user would. */
    static void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest last = null;
        // At most five rounds. It stops when there is no request, or when the same request object
        // comes back, which means no new one was made.
        for (int i = 0; i < 5; i++) {
            ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
            if (req == null || req == last) {
                return;
            }
            last = req;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            // as the system answers: through dispatchRequestPermissionsResult, which ends the pending request
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", req.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[req.requestedPermissions.length]);
            ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, req.requestCode), ClassParameter.from(Intent.class, answer));
            idle();
        }
    }

    /** Startup screen -> privacy prompt (agree) -> permissions -> start ad -> real-name screen (guest) -> game. */
    static GameActivity walkToGame(String shotPrefix) throws Exception {
        StartupPageActivity start = launch(StartupPageActivity.class, null);
        Dialog prompt = latestDialog();
        if (shotPrefix != null) {
            screenshot(start.getWindow().getDecorView(), shotPrefix + "1_startup");
            screenshot(prompt.getWindow().getDecorView(), shotPrefix + "2_privacy_prompt");
        }
        // Agreeing to the privacy prompt is what lets the permission requests begin.
        click(prompt, R.id.close);
        allowPermissions(start);
        // 3.5 s of looper time covers the start ad before the real-name screen is started.
        idleFor(3500);
        Intent auth = nextStarted();
        assertNotNull("实名认证界面未启动", auth);
        assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());

        AuthenticationActivity authActivity = launch(AuthenticationActivity.class, auth);
        Dialog dialog = latestDialog();
        if (shotPrefix != null) {
            screenshot(dialog.getWindow().getDecorView(), shotPrefix + "3_authentication");
        }
        ((CheckBox) dialog.findViewById(R.id.cheakbox)).setChecked(true);
        click(dialog, R.id.cannel); // 游客体验
        Intent game = nextStarted();
        assertNotNull("游戏界面未启动", game);
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());

        GameActivity activity = launch(GameActivity.class, game);
        // Lets delayed work in the game run, such as a dialog it shows at start.
        idleFor(1000);
        if (shotPrefix != null) {
            screenshot(activity.getWindow().getDecorView(), shotPrefix + "4_game");
            // Captured only if a dialog newer than the real-name one exists and is still showing.
            if (latestDialog() != dialog && latestDialog().isShowing()) {
                screenshot(latestDialog().getWindow().getDecorView(), shotPrefix + "5_game_dialog");
            }
        }
        return activity;
    }

    @Test
    public void start() throws Exception {
        // The "start_" prefix turns on the screenshots, saved as target/start_*.png.
        GameActivity game = walkToGame("start_");
        assertNotNull(KengSDK.getInstance());
        System.out.println("游戏界面已启动: " + game.getClass().getName() + ", KengSDK " + KengSDK.getVersion()
                + " 已初始化, 可支付: " + KengSDK.getInstance().isCanPay() + ", 截图在 target/start_*.png");
    }
}
