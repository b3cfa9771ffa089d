/*
 * Launcher Activity of the example game. It registers one observer with the UniSDK singleton for
 * its whole life and hands the restart, new-intent, activity-result and permission-result
 * callbacks on to the SDK's main-activity methods. The observer prints every notification. On
 * action 10, when the first value is Boolean.TRUE, it starts a login with this Activity and no
 * LoginConfig.
 */
package com.galnotra.uni.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.uni.sdk.UniSDK;
import com.galnotra.uni.sdk.observer.UniSDKObserver;

import java.util.Arrays;

/**
 * The example game's launcher Activity. It prints each notification of the SDK, logs in once the
 * user agreement is given, and forwards what the SDK's lifecycle callbacks do not carry.
 */
public class ExampleActivity extends Activity {

    private final UniSDKObserver mObserver = new UniSDKObserver() {
        @Override
        public void onUpdate(int action, Object... values) {
            System.out.println("UniSDK notification: action " + action + " " + Arrays.toString(values));
            // Boolean.TRUE.equals is false for a null or non-Boolean first value, so only a real
            // TRUE starts the login.
            if (action == 10 && Boolean.TRUE.equals(values[0])) {
                UniSDK.getInstance().startLogin(ExampleActivity.this, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UniSDK.getInstance().addObserver(mObserver);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy, so the singleton stops holding this
        // Activity through the anonymous observer once it is destroyed.
        UniSDK.getInstance().removeObserver(mObserver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each forwarding call runs after the framework's own handling of the callback, passing
        // the arguments unchanged.
        UniSDK.getInstance().onMainActivityRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UniSDK.getInstance().onMainActivityNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UniSDK.getInstance().onMainActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UniSDK.getInstance().onMainActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
