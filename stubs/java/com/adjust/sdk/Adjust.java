// Stand-in for the Adjust SDK (ad attribution), not the real SDK: it sends nothing and logs
// what it is given under the tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate " + config);
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Log.i(TAG, "session callback parameter " + key + "=" + value);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event);
    }
}
