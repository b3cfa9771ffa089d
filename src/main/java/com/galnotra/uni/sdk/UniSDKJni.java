/*
 * Keeps the main Activity for native code in a static weak reference, so the reference alone never
 * keeps a destroyed Activity alive. getActivity gives null before onMainActivtyCreate, after
 * onMainActivityDestory, or once the Activity has been collected. onMainActivityDestory clears the
 * reference whichever Activity it is given.
 */
package com.galnotra.uni.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Bridge to the game's native side, which reads the game Activity through getActivity.
 */
public class UniSDKJni {

    private static WeakReference<Activity> sActivity;

    public static void onMainActivtyCreate(Activity activity) {
        sActivity = new WeakReference<>(activity);
    }

    public static void onMainActivityDestory(Activity activity) {
        sActivity = null;
    }

    public static Activity getActivity() {
        return sActivity == null ? null : sActivity.get();
    }
}
