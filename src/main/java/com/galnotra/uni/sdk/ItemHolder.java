/*
 * Process-wide singleton with one mutable Application slot, filled by holdApplication and emptied
 * by releaseApplication. getApplication returns null before the slot is filled and after it is
 * released; Utils.isSensitivePermission then answers false.
 */
package com.galnotra.uni.sdk;

import android.app.Application;

/**
 * Holds the game's Application for code that has no Context at hand.
 */
public class ItemHolder {

    private static final ItemHolder INSTANCE = new ItemHolder();
    private Application mApplication;

    private ItemHolder() {
    }

    public static ItemHolder getInstance() {
        return INSTANCE;
    }

    public void holdApplication(Application application) {
        mApplication = application;
    }

    public void releaseApplication() {
        mApplication = null;
    }

    public Application getApplication() {
        return mApplication;
    }
}
