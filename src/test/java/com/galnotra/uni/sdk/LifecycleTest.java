/*
 * Checks that Activity lifecycle events reach UniSDK, the channel proxy and Adjust. This happens
 * on its own for the game's Activity and for any class added with addListeningClass. The manual
 * onMainActivity calls take effect only when UniSDK has not registered its callbacks. Progress is
 * measured by counting log lines and StandInServer version requests, since each followed Activity
 * that is created makes one version request.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.galnotra.uni.stubserver.StandInServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTest extends GameTestBase {

    /**
     * Polls until exactly count requests are logged; a count already passed never matches, so
     * callers clear the log first or count from the start.
     */
    private void awaitVersionRequests(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.requests.size() == count;
            }
        });
    }

    @Test
    public void lifecycleOfTheGameAndListenedActivitiesReachesTheProxyAndAdjust() throws Exception {
        launchAndLogin();
        assertSame(activity, UniSDK.getInstance().getActivity());
        assertEquals(1, logs("Adjust", "onResume").size());
        controller.pause();
        assertEquals(1, logs("Adjust", "onPause").size());
        controller.resume();
        assertEquals(2, logs("Adjust", "onResume").size());
        controller.pause().stop().destroy();
        // Cleared so that teardown does not destroy this Activity a second time.
        controller = null;
        assertNull(UniSDK.getInstance().getActivity());

        // another Activity is followed only once it is listened to
        StandInServer.requests.clear();
        // Built before addListeningClass, so this Activity is not followed and adds no request and
        // no Adjust resume.
        Robolectric.buildActivity(Activity.class).setup();
        UniSDK.getInstance().addListeningClass(Activity.class);
        ActivityController<Activity> listened = Robolectric.buildActivity(Activity.class).setup();
        awaitVersionRequests(1);
        // Three resumes: two from the game Activity and one from the listened Activity.
        assertEquals(3, logs("Adjust", "onResume").size());
        // the stored agreement starts the channel for it too; its end must stop the channel again,
        // or the channel's events would reach this test's proxy in the tests that follow
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logs("UniUCProxy", "onMainActivityCreate").size() == 2;
            }
        });
        listened.pause().stop().destroy();
    }

    @Test
    public void manualCallsCountOnlyWhereCallbacksAreNotRegistered() throws Exception {
        launch();
        awaitVersionRequests(1);
        // With callbacks registered, these manual calls are ignored: UniSDKJni gets no Activity
        // and Adjust still has one resume.
        UniSDK.getInstance().onMainActivityCreate(activity, null);
        UniSDK.getInstance().onMainActivityResume(activity);
        assertNull(UniSDKJni.getActivity());
        assertEquals(1, logs("Adjust", "onResume").size());

        // mHasRegisterdListener is set to false by reflection, so UniSDK acts as if no callbacks
        // were registered and the manual calls take effect.
        Field registered = UniSDK.class.getDeclaredField("mHasRegisterdListener");
        registered.setAccessible(true);
        registered.set(UniSDK.getInstance(), false);
        UniSDK.getInstance().onMainActivityCreate(activity, null);
        UniSDK.getInstance().onMainActivityResume(activity);
        assertSame(activity, UniSDKJni.getActivity());
        assertEquals(2, logs("Adjust", "onResume").size());
        // The manual create made the second version request; waiting for it keeps it from leaking
        // into teardown.
        awaitVersionRequests(2);
        UniSDK.getInstance().onMainActivityDestroy(activity);
        assertNull(UniSDKJni.getActivity());
    }
}
