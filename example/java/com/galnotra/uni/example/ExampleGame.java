package com.galnotra.uni.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.galnotra.uni.sdk.UniSDK;
import com.galnotra.uni.sdk.common.widget.ProtocolDialog;
import com.galnotra.uni.stubserver.StandInServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the example game under Robolectric, with the server stand-in running: the launcher
 * Activity opens, the player agrees to the user agreement, and the game logs in. The Activity
 * prints each notification. Started by: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        StandInServer.start();
        // setup drives the Activity through create, start, resume and visible, so onCreate has
        // already registered the observer when the dialog wait begins.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProtocolDialog;
            }
        });
        // ProtocolDialog extends AlertDialog, so the cast below reaches its positive button, and
        // performClick runs the agree listener just as a tap would.
        System.out.println("The player agrees to the user agreement.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UniSDK.getInstance().getCurrentUser() != null;
            }
        });
        System.out.println("Logged in as " + UniSDK.getInstance().getCurrentUser().getId());
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs everything posted to the main looper, so a dialog or result that
            // another thread posted there is seen by the very next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is tested only after the condition, so a condition that becomes true on
            // the last poll still passes. The deadline is 10000 ms after the call started.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep gives background threads time to post their results before the
            // looper is idled again.
            Thread.sleep(20);
        }
    }
}
