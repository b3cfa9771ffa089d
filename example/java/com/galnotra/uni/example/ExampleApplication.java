/*
 * Starts the SDK from the Application. attachBaseContext hands it the Application as soon as a
 * base Context exists, which is before onCreate. onCreate then runs the SDK's application-create
 * step, each after the framework's own work.
 */
package com.galnotra.uni.example;

import android.app.Application;
import android.content.Context;

import com.galnotra.uni.sdk.UniSDK;

/**
 * The example game's Application: it starts the SDK.
 */
public class ExampleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        UniSDK.getInstance().attachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UniSDK.getInstance().onApplicationCreate(this);
    }
}
