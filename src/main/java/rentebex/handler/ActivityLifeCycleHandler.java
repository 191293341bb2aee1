/*
 * Fans out activity lifecycle callbacks to a list of registered modules, and is itself an
 * ActivityLifeCycle, so the caller needs a single reference. Registration appends to the list and
 * nothing removes entries, so a module added twice is called twice per event. Each dispatch loops
 * in list order, and an exception from one module stops the loop before the later ones.
 */
package rentebex.handler;

import android.content.Intent;

import java.util.ArrayList;

import rentebex.interfaces.ActivityLifeCycle;

/**
 * Hands every activity life-cycle call on to each registered module, in the order they were
 * added. Created on first use, because the factories register modules while the Application
 * starts, before KengSDK exists.
 */
public class ActivityLifeCycleHandler implements ActivityLifeCycle {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static ActivityLifeCycleHandler mActivityLifeCycleHandler;
    /**
     * Insertion order is the call order for every event.
     */
    private final ArrayList<ActivityLifeCycle> _lifeCycles = new ArrayList<>();

    public static ActivityLifeCycleHandler getInstance() {
        if (mActivityLifeCycleHandler == null) {
            mActivityLifeCycleHandler = new ActivityLifeCycleHandler();
        }
        return mActivityLifeCycleHandler;
    }

    /**
     * 注册生命周期
     */
    public void addActivityLifeCycle(ActivityLifeCycle lifeCycle) {
        _lifeCycles.add(lifeCycle);
    }

    @Override
    public void onResume() {
        // Each event reaches the modules in registration order; the same holds for every method
        // below.
        for (ActivityLifeCycle l : _lifeCycles) l.onResume();
    }

    @Override
    public void onPause() {
        for (ActivityLifeCycle l : _lifeCycles) l.onPause();
    }

    @Override
    public void onDestroy() {
        for (ActivityLifeCycle l : _lifeCycles) l.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ActivityLifeCycle l : _lifeCycles) l.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycle l : _lifeCycles) l.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        for (ActivityLifeCycle l : _lifeCycles) l.onStart();
    }

    @Override
    public void onStop() {
        for (ActivityLifeCycle l : _lifeCycles) l.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The arguments are passed unchanged to every module, so all of them see the same arrays.
        for (ActivityLifeCycle l : _lifeCycles) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        for (ActivityLifeCycle l : _lifeCycles) l.onRestart();
    }
}
