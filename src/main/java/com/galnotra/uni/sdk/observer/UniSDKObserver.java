/*
 * The single callback the SDK calls for every event, with an action code and that event's values.
 */
package com.galnotra.uni.sdk.observer;

/**
 * The game's callback. action is 0 login, 1 pay, 2 logout, 3 exit, 5 permissions,
 * 6 maintenance, 10 agreement answer. values follow as the SDK sends them: a success flag, then
 * the User or PayRequest on success, or the error code and message on failure.
 */
public interface UniSDKObserver {
    void onUpdate(int action, Object... values);
}
