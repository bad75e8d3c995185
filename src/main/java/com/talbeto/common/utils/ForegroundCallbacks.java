/*
 * Tracks whether the app is in the foreground by counting resumed activities and tells registered
 * listeners when that changes. init seeds the flag from the process importance and registers the
 * one instance. Resume raises the count and switches to foreground, pause lowers it, and stop
 * switches to background only when nothing is resumed. Deciding on stop rather than on pause lets
 * one activity pause while the next resumes without a background event in between.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the activities' lifecycle to tell whether the app is in the foreground, and tells the
 * listeners when that changes.
 */
public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The single instance; it stays null until init runs, so get returns null before that.
     */
    private static ForegroundCallbacks instance;

    /**
     * Copy-on-write, so a listener added while a notification loop is iterating does not break
     * that loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities resumed and not yet paused; it never goes below zero.
     */
    private int resumed;
    private boolean foreground;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Registers the callbacks once. The process importance gives the first state; the resumed
     * count comes from the lifecycle callbacks alone.
     */
    public static ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            // If the process already counts as foreground here, the first onActivityResumed sends
            // no foreground event.
            instance.foreground = isProcessForeground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    private static boolean isProcessForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == android.os.Process.myPid()) {
                    // Only IMPORTANCE_FOREGROUND counts. Any other importance gives false, as does
                    // a null list or a pid missing from it.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clamped so that a pause without a matching resume, such as one for an activity resumed
        // before registration, cannot drive the count negative.
        resumed = Math.max(resumed - 1, 0);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: moving from activity A to B pauses A (count 0), resumes B (count 1), then stops
        // A; the count is 1, so no background event is sent.
        if (resumed == 0 && foreground) {
            foreground = false;
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
