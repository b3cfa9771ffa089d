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
import org.robolectric.shadows.ShadowLog;

public class LifecycleTest extends GameTestBase {

    private static int adjustLogs(String msg) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            if (item.msg.equals(msg)) {
                count++;
            }
        }
        return count;
    }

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
        assertEquals(1, adjustLogs("onResume"));
        controller.pause();
        assertEquals(1, adjustLogs("onPause"));
        controller.resume();
        assertEquals(2, adjustLogs("onResume"));
        controller.pause().stop().destroy();
        controller = null;
        assertNull(UniSDK.getInstance().getActivity());

        // another Activity is followed only once it is listened to
        StandInServer.requests.clear();
        Robolectric.buildActivity(Activity.class).setup();
        UniSDK.getInstance().addListeningClass(Activity.class);
        Robolectric.buildActivity(Activity.class).setup();
        awaitVersionRequests(1);
        assertEquals(3, adjustLogs("onResume"));
    }

    @Test
    public void manualCallsCountOnlyWhereCallbacksAreNotRegistered() throws Exception {
        launch();
        awaitVersionRequests(1);
        UniSDK.getInstance().onMainActivityCreate(activity, null);
        UniSDK.getInstance().onMainActivityResume(activity);
        assertNull(UniSDKJni.getActivity());
        assertEquals(1, adjustLogs("onResume"));

        Field registered = UniSDK.class.getDeclaredField("mHasRegisterdListener");
        registered.setAccessible(true);
        registered.set(UniSDK.getInstance(), false);
        UniSDK.getInstance().onMainActivityCreate(activity, null);
        UniSDK.getInstance().onMainActivityResume(activity);
        assertSame(activity, UniSDKJni.getActivity());
        assertEquals(2, adjustLogs("onResume"));
        awaitVersionRequests(2);
        UniSDK.getInstance().onMainActivityDestroy(activity);
        assertNull(UniSDKJni.getActivity());
    }
}
