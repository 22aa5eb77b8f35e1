package com.garbevan;

import android.app.Activity;
import android.os.Bundle;

/**
 * Told each lifecycle step of the game's activities (and of the dashboard); keeps the activity that
 * is currently in front, which dialogs of the SDK are shown on.
 */
public class GarbevanGameActivityObserver {
    private static Activity currentActivity;

    static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    public static void onStart(Activity activity) {
        currentActivity = activity;
    }

    public static void onRestart(Activity activity) {
        currentActivity = activity;
    }

    public static void onResume(Activity activity) {
        currentActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
