/*
 * Checks image sharing and the fixed answers of UniSDK's capability checks and device ids. Sharing
 * wraps a send intent for an existing file in a chooser, and starts nothing for a missing file.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareAndCapabilityTest extends GameTestBase {

    @Test
    public void anImageIsOfferedThroughTheChooser() throws Exception {
        launch();
        File image = new File(activity.getCacheDir(), "shot.png");
        // An empty file is enough for the share to go ahead.
        new FileOutputStream(image).close();
        UniSDK.getInstance().shareImageToThird(activity, image.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the file Uri of the image path.
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        UniSDK.getInstance().shareImageToThird(activity, new File(activity.getCacheDir(), "none.png").getPath());
        // Nothing is started for the missing file.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void capabilityFlagsAndDeviceIds() {
        UniSDK sdk = UniSDK.getInstance();
        // Login, pay, logout and exit are supported; switching account, the user center,
        // authentication info, the float window and photo sharing are not.
        assertTrue(sdk.isLoginValid() && sdk.isPayValid() && sdk.isQuitLoginValid() && sdk.isExitValid());
        assertFalse(sdk.isSwitchAccountValid());
        assertFalse(sdk.isEnterUserCenterValid() || sdk.isSetAuthenticationInfoValid() || sdk.isSetFloatWindowValid());
        assertFalse(sdk.isSharePhotoValid(null));
        // the UC proxy has an init notify, but UniSDK always answers false
        assertTrue(sdk.getProxy().isHasInitNotify());
        assertFalse(sdk.isHasInitNotify());
        assertNull(sdk.huaweiAbroadGetDetails(null));
        // The ad id is the same across calls and not empty.
        assertEquals(sdk.getAdid(), sdk.getAdid());
        assertTrue(sdk.getAdid().length() > 0);
        // The device id equals Utils.getAndroidId for the application.
        assertEquals(Utils.getAndroidId(RuntimeEnvironment.getApplication()), sdk.getDeviceId());
    }
}
