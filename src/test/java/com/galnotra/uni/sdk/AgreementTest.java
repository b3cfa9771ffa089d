/*
 * Checks the user-agreement prompt across launches. Agreeing reports action 10 with true, starts
 * the channel SDK and Adjust, and is remembered until the server's agreement version changes.
 * Refusing reports false, and the prompt returns on the next launch. Dialog counts come from
 * Robolectric's record of shown dialogs, which keeps growing across relaunches within one test.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.galnotra.uni.sdk.common.widget.ProtocolDialog;
import com.galnotra.uni.stubserver.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgreementTest extends GameTestBase {

    /**
     * Counts every ProtocolDialog shown so far in this test, so each relaunch that asks again
     * raises the count by one.
     */
    private static int protocolDialogsShown() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProtocolDialog) {
                count++;
            }
        }
        return count;
    }

    private void relaunch() {
        // Ends the current Activity fully before starting a new one, so the relaunch goes through
        // creation again while the same UniSDK instance keeps its stored answer.
        controller.pause().stop().destroy();
        launch();
    }

    @Test
    public void agreeingStartsTheChannelAndAdjustAndIsAskedOncePerVersion() throws Exception {
        launch();
        answerAgreement(true);
        assertNotification(new Object[]{10, true}, await(10));
        // The first server request is the version query, and Adjust was created exactly once with
        // the example token.
        assertTrue(StandInServer.requests.get(0), StandInServer.requests.get(0).startsWith("uni-cn.lilithgame.com /version"));
        assertEquals(1, logs("Adjust", "onCreate appToken=exampletoken01").size());
        // the channel SDK is up: the example game's login goes through
        assertTrue((Boolean) await(0)[1]);

        relaunch();
        assertNotification(new Object[]{10, true}, await(10));
        // Still one dialog: the stored answer for version 1 was reused without asking.
        assertEquals(1, protocolDialogsShown());

        StandInServer.eulaVersion = 2;
        relaunch();
        answerAgreement(true);
        assertNotification(new Object[]{10, true}, await(10));
        // Raising eulaVersion to 2 made the relaunch ask again, for a second dialog in all.
        assertEquals(2, protocolDialogsShown());
    }

    @Test
    public void refusingTellsFalseAndAsksAgainOnTheNextLaunch() throws Exception {
        launch();
        answerAgreement(false);
        assertNotification(new Object[]{10, false}, await(10));
        assertTrue(logs("Adjust", "onCreate").isEmpty());

        // a failed version request falls back to the stored answer, which is still no
        StandInServer.failNext.set(1);
        relaunch();
        answerAgreement(true);
        assertNotification(new Object[]{10, true}, await(10));
        // Two dialogs: the refusal was kept as no, so the relaunch asked again.
        assertEquals(2, protocolDialogsShown());
    }

    @Test
    public void showProtocolAsksAgain() throws Exception {
        launchAndLogin();
        assertNotification(new Object[]{10, true}, await(10));
        UniSDK.getInstance().showProtocol(activity);
        answerAgreement(false);
        assertNotification(new Object[]{10, false}, await(10));
    }
}
