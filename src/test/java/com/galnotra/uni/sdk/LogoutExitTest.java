/*
 * Checks logout (action 2) and exit (action 3). After a login both succeed and logout is told
 * once; with no user, or with a null Activity, each fails with -1 and no message.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LogoutExitTest extends GameTestBase {

    @Test
    public void logoutAndExit() throws Exception {
        launchAndLogin();
        UniSDK.getInstance().quitLogin(activity, null);
        assertNotification(new Object[]{2, true}, await(2));
        // await already took the one logout record, so any other record with action 2 would be a
        // duplicate.
        for (Object[] record : notifications) {
            assertFalse("logout is told once", record[0].equals(2));
        }
        UniSDK.getInstance().exit(activity, null);
        assertNotification(new Object[]{3, true}, await(3));
    }

    @Test
    public void logoutNeedsAUserAndExitAnActivity() throws Exception {
        launch();
        UniSDK.getInstance().quitLogin(activity, null);
        assertNotification(new Object[]{2, false, -1, null}, await(2));
        UniSDK.getInstance().exit(null, null);
        assertNotification(new Object[]{3, false, -1, null}, await(3));
    }
}
