/*
 * Keeps a list of UniSDKObserver callbacks and hands each notification to all of them, splitting
 * the first argument off as the action code. The copy-on-write list lets a notification iterate a
 * snapshot while observers are added or removed from another thread.
 */
package com.galnotra.uni.sdk.observer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifications arrive from network threads as well as the main thread.
 */
public class BaseObservable<T extends UniSDKObserver> {
    private final List<T> mObservers = new CopyOnWriteArrayList<>();

    public void addObserver(T observer) {
        // Null and duplicate observers are ignored, so an observer added twice is told only once.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void deleteObserver(T observer) {
        mObservers.remove(observer);
    }

    /**
     * The first argument is the action code, the rest its values.
     */
    public void notifyObservers(Object... args) {
        // args[0] must be an Integer action; values is the rest, empty when only the action is
        // passed.
        int action = (Integer) args[0];
        Object[] values = Arrays.copyOfRange(args, 1, args.length);
        for (T observer : mObservers) {
            observer.onUpdate(action, values);
        }
    }
}
