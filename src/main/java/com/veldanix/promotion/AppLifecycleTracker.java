package com.veldanix.promotion;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.veldanix.promotion.Unity3d.BoolResultCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Calls appInBackground when the last activity it saw start stops, that is when the app goes to
 * the background.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static BoolResultCallback appInBackground;

    private final Set<Activity> startedActivities = new HashSet<>();

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities.remove(activity) && startedActivities.isEmpty() && appInBackground != null) {
            appInBackground.OnResult(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
