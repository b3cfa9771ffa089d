/*
 * Shared Robolectric harness for the SDK tests. Before each test it resets the StandInServer
 * switches and request log and registers a recorder observer. Tests pull records back with await,
 * which waits for the oldest match and removes it. After each test it waits until the server log
 * stops growing, destroys the Activity and clears the UniSDK singleton by reflection.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.galnotra.uni.example.ExampleActivity;
import com.galnotra.uni.example.ExampleGame;
import com.galnotra.uni.sdk.common.widget.ProtocolDialog;
import com.galnotra.uni.sdk.observer.UniSDKObserver;
import com.galnotra.uni.stubserver.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example game with the server stand-in, records every notification as the action
 * code followed by its values, and starts each test with a new UniSDK.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Copy-on-write because SDK callbacks may add records from network threads while await
     * iterates and removes on the test thread.
     */
    protected final List<Object[]> notifications = new CopyOnWriteArrayList<>();
    protected ActivityController<ExampleActivity> controller;
    protected ExampleActivity activity;

    private final UniSDKObserver recorder = new UniSDKObserver() {
        @Override
        public void onUpdate(int action, Object... values) {
            // Rebuilds the flat argument shape, e.g. onUpdate(0, true, user) is stored as [0,
            // true, user], which is the shape assertNotification compares against.
            Object[] record = new Object[values.length + 1];
            record[0] = action;
            System.arraycopy(values, 0, record, 1, values.length);
            notifications.add(record);
        }
    };

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        StandInServer.eulaVersion = 1;
        StandInServer.maintenance = false;
        StandInServer.captcha = false;
        StandInServer.authError = 0;
        StandInServer.failNext.set(0);
        StandInServer.requests.clear();
        // dropSdk in the previous teardown makes this a new instance, so the recorder never sits
        // on an earlier test's SDK.
        UniSDK.getInstance().addObserver(recorder);
    }

    @After
    public void resetSdk() throws Exception {
        // requests this test started must not reach the next one: wait until the server is quiet
        int seen;
        // Stops only when one 200 ms sleep plus a main-looper idle adds no request; idling lets
        // queued callbacks send any follow-up requests they make.
        do {
            seen = StandInServer.requests.size();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        } while (seen != StandInServer.requests.size());
        if (controller != null) {
            // Skipped when a test already destroyed its Activity and set controller to null.
            controller.pause().stop().destroy();
        }
        dropSdk();
    }

    /**
     * Drops the UniSDK instance, so that the next getInstance makes a new one.
     */
    protected static void dropSdk() throws Exception {
        // Relies on UniSDK keeping its singleton in a static field named INSTANCE; if that field
        // is renamed, getDeclaredField throws and every teardown fails.
        Field instance = UniSDK.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected ExampleActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the example Activity is
        // resumed when this returns.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Launches, agrees to the user agreement, and returns once the login that the example game
     * then starts has answered.
     */
    protected ExampleActivity launchAndLogin() throws Exception {
        launch();
        answerAgreement(true);
        // Index 1 is the login's success flag, so a failed login stops the test here.
        assertTrue((Boolean) await(0)[1]);
        return activity;
    }

    protected void answerAgreement(boolean agree) throws Exception {
        // Waits until the newest dialog is a showing ProtocolDialog, so an earlier dialog is never
        // clicked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof ProtocolDialog && dialog.isShowing();
            }
        });
        // The cast assumes ProtocolDialog is an AlertDialog, since its buttons are read through
        // getButton.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissed explicitly, so a later wait for a new prompt cannot match this one while it is
        // still showing.
        dialog.dismiss();
    }

    /**
     * Waits for the first notification of this action not yet taken, and takes it.
     */
    protected Object[] await(final int action) throws Exception {
        // One-element array, so the anonymous Callable can hand the record back.
        final Object[][] found = new Object[1][];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans oldest first and removes only the first match, so two records of one
                // action are taken in arrival order by two calls; equals compares the stored
                // Integer with the boxed action.
                for (Object[] record : notifications) {
                    if (record[0].equals(action)) {
                        notifications.remove(record);
                        found[0] = record;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polling interval and time limit are whatever ExampleGame.waitFor uses.
        ExampleGame.waitFor(condition);
    }

    /**
     * The messages logged under tag that start with prefix, oldest first.
     */
    protected static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    protected static void assertNotification(Object[] expected, Object[] actual) {
        // Arrays.equals compares element by element with equals, so each object must be equal and
        // each expected null must be null.
        assertTrue("expected " + Arrays.toString(expected) + " got " + Arrays.toString(actual), Arrays.equals(expected, actual));
    }
}
