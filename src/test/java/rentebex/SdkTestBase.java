/*
 * Base class for the Robolectric tests here. One StubServer per test class is started before the
 * first test and stopped after the last, and the SDK is pointed at it. Subclasses drive the UI
 * through these helpers. idle() is what lets replies from background network threads come back
 * onto the main looper, so the helpers that click or launch end with it.
 */
package rentebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Shared setup: the stub server on 127.0.0.1, pointed at before ZAppliction is created, and looper helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public abstract class SdkTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Sends Android log output to standard output, where it appears in the test run.
        ShadowLog.stream = System.out;
        server = StubServer.start();
        server.pointSdkAtMe();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper, with short sleeps so Volley's network threads can answer. */
    protected static void idle() {
        // Thirty rounds of 20 ms give replies about 600 ms of real time. The final idle runs
        // whatever arrived during the last sleep.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // When interrupted it returns at once and skips the final idle.
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advancing the looper's clock makes delayed posts fire; idle() then waits for network
        // replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    protected static Dialog latestDialog() {
        // The most recently created dialog, whether showing or not.
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        idle();
        return a;
    }

    /** Sets (or, with null, removes) a meta-data switch of the application. */
    protected static void meta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle b = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value == null) b.remove(key); else b.putString(key, value);
    }

    /** Saves a PNG of a view under target/. */
    protected static void screenshot(View view, String name) throws Exception {
        // A view that was never laid out has size 0; 720×1280 is used then.
        int w = view.getWidth() > 0 ? view.getWidth() : 720, h = view.getHeight() > 0 ? view.getHeight() : 1280;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        // The target directory must already exist, or FileNotFoundException is thrown.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
