/*
 * Checks checkPermissions for two dangerous permissions. Denied ones are requested, and a grant
 * reports action 5 with true. A permanent denial shows a dialog that opens the app's settings
 * screen. A denial with rationale is requested once more and then explained. Results are fed back
 * through the Activity's own dispatchRequestPermissionsResult, so they take the same path into the
 * SDK as on a device.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PermissionTest extends GameTestBase {

    /**
     * Kept in sorted order, since lastRequest sorts what was requested before it is compared.
     */
    private static final String[] DANGEROUS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /**
     * Robolectric's package manager lacks the platform's permission table, which a device has.
     */
    @Before
    public void declarePlatformPermissions() {
        // Marks each permission dangerous and gives it a label resource, as the platform table
        // would.
        for (String permission : DANGEROUS) {
            PermissionInfo info = new PermissionInfo();
            info.name = permission;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            info.labelRes = android.R.string.unknownName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    /**
     * The action of the intent that a runtime permission request starts; seeing it tells the test
     * that a request was made.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    private String nextStartedAction() {
        // Takes the oldest unread started intent, so each call consumes one; null when none is
        // queued.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started == null ? null : started.intent.getAction();
    }

    private String[] lastRequest() {
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Sorted in place, so the comparison does not depend on the order the SDK asks in.
        Arrays.sort(requested);
        return requested;
    }

    /**
     * Delivers a permission result the way the platform does, through the example Activity.
     */
    private AlertDialog answerResult(int[] results) {
        // Reset first, so getLatestAlertDialog returns only a dialog that this result opens, or
        // null.
        ShadowAlertDialog.reset();
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", DANGEROUS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Request code 23333 is passed as is, and the extras carry the names and results in the
        // platform's format.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 23333), ReflectionHelpers.ClassParameter.from(Intent.class, data));
        // Idling runs whatever the SDK posted to the main looper, such as showing its dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void deniedPermissionsAreRequestedAndAGrantIsReported() throws Exception {
        launchAndLogin();
        UniSDK.getInstance().checkPermissions(activity);
        assertArrayEquals(DANGEROUS, lastRequest());

        shadowOf(activity.getApplication()).grantPermissions(DANGEROUS);
        // Granted before the result is delivered, so the app's permission state agrees with the
        // result.
        answerResult(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotification(new Object[]{5, true}, await(5));
    }

    @Test
    public void permissionsDeniedForGoodAreSentToTheSettingsScreenAndBack() throws Exception {
        launchAndLogin();
        UniSDK.getInstance().checkPermissions(activity);
        AlertDialog dialog = answerResult(DENIED);
        // A permanent denial opens a dialog naming the app label; the request intent from
        // checkPermissions is still queued and is read here.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Example Game"));
        assertEquals(REQUEST, nextStartedAction());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The positive button opens the app details settings screen for a result.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());

        shadowOf(activity.getApplication()).grantPermissions(DANGEROUS);
        // Coming back from settings with the request code the SDK used checks again, and now
        // reports true.
        UniSDK.getInstance().onMainActivityResult(activity, settings.requestCode, Activity.RESULT_OK, null);
        assertNotification(new Object[]{5, true}, await(5));

        shadowOf(activity.getApplication()).denyPermissions(DANGEROUS);
        UniSDK.getInstance().checkPermissions(activity);
        // The negative button on the same dialog reports false.
        answerResult(DENIED).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotification(new Object[]{5, false}, await(5));
    }

    @Test
    public void aDenialWithRationaleIsAskedAgainThenExplained() throws Exception {
        launchAndLogin();
        for (String permission : DANGEROUS) {
            // Rationale is on for both permissions, so a denial counts as one that can be
            // explained rather than as permanent.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        UniSDK.getInstance().checkPermissions(activity);
        assertEquals(REQUEST, nextStartedAction());
        answerResult(DENIED);
        // The first denial with rationale asks again straight away, with no dialog.
        assertEquals(REQUEST, nextStartedAction());

        AlertDialog explained = answerResult(DENIED);
        // The second denial starts no request; a dialog explains instead, and its positive button
        // requests again.
        assertNull(nextStartedAction());
        assertTrue(shadowOf(explained).getMessage().toString().startsWith("游戏需要以下权限"));
        explained.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(REQUEST, nextStartedAction());
        assertArrayEquals(DANGEROUS, lastRequest());
    }
}
