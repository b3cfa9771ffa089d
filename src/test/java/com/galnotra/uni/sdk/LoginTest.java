/*
 * Exercises login through the example game: the user the server returns, how server, HTTP and
 * argument failures reach the game as action 0 with a code, the captcha retry, and the stop for
 * maintenance. A final unit test pins how BaseUniProxy.JsonResponse classifies response bodies.
 * StandInServer's authError, failNext, captcha and maintenance switches pick each case, and
 * authRequests reads back the auth calls the SDK made.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.uni.sdk.common.widget.CommonDialog;
import com.galnotra.uni.sdk.model.User;
import com.galnotra.uni.stubserver.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends GameTestBase {

    /**
     * Only the auth calls to the game server, in the order they were sent, so a retry can be
     * compared with the first try.
     */
    private static List<String> authRequests() {
        List<String> auth = new ArrayList<>();
        for (String request : StandInServer.requests) {
            if (request.startsWith("test.gameserver.example:7443 /auth ")) {
                auth.add(request);
            }
        }
        return auth;
    }

    @Test
    public void loginSetsTheUserTheServerGaveAndKeepsTheLastOne() throws Exception {
        launch();
        answerAgreement(true);
        Object[] login = await(0);
        assertEquals(true, login[1]);
        User user = (User) login[2];
        // The id starts with uc and the user name is player_ followed by that id; the token must
        // be the one sent as plat_token.
        assertTrue(user.getId().startsWith("uc"));
        assertEquals("player_" + user.getId(), user.getUserName());
        assertTrue(authRequests().get(0).contains("plat_token=" + user.getToken()));
        assertTrue("the ad id is sent", authRequests().get(0).contains("google_aid="));
        assertEquals(user.getId(), UniSDK.getInstance().getCurrentUser().getId());
        // There is no last user until a second login replaces the first.
        assertNull(UniSDK.getInstance().getLastUser());

        UniSDK.getInstance().startLogin(activity, null);
        User second = (User) await(0)[2];
        assertFalse(second.getId().equals(user.getId()));
        // After the second login, the first user has become the last user.
        assertEquals(user.getId(), UniSDK.getInstance().getLastUser().getId());
    }

    @Test
    public void failuresReachTheGameWithTheirCodes() throws Exception {
        StandInServer.authError = 1011;
        launch();
        answerAgreement(true);
        // Server code 1011 reaches the game as -32 with no message, while 1020 below passes
        // through unchanged with the server's message.
        assertNotification(new Object[]{0, false, -32, null}, await(0));

        StandInServer.authError = 1020;
        UniSDK.getInstance().startLogin(activity, null);
        assertNotification(new Object[]{0, false, 1020, "login refused"}, await(0));

        // an HTTP error reaches the game as -2
        StandInServer.authError = 0;
        StandInServer.failNext.set(1);
        UniSDK.getInstance().startLogin(activity, null);
        Object[] failed = await(0);
        assertEquals(false, failed[1]);
        assertEquals(-2, failed[2]);

        // A null Activity fails at once with -1, and after these failures there is no current
        // user.
        UniSDK.getInstance().startLogin(null, null);
        assertNotification(new Object[]{0, false, -1, "activity is null"}, await(0));
        assertNull(UniSDK.getInstance().getCurrentUser());
    }

    @Test
    public void aCaptchaDemandIsMetAndTheLoginSentAgainWithItsTicket() throws Exception {
        StandInServer.captcha = true;
        launchAndLogin();
        List<String> auth = authRequests();
        // Two auth calls: the first draws the captcha demand, and the second carries the ticket
        // and rand string from meeting it.
        assertEquals(2, auth.size());
        assertFalse(auth.get(0).contains("captcha_ticket="));
        assertTrue(auth.get(1).contains("captcha_ticket="));
        assertTrue(auth.get(1).contains("captcha_randstr="));
    }

    @Test
    public void maintenanceTellsSixAndShowsTheMaintenanceDialog() throws Exception {
        StandInServer.maintenance = true;
        launch();
        answerAgreement(true);
        // Action 6 carries no values, and the user stays unset.
        assertNotification(new Object[]{6}, await(6));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof CommonDialog && dialog.isShowing();
            }
        });
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        // The title comes from the SDK's string resource, the content from the server's message,
        // and the quit button is hidden.
        assertEquals(activity.getString(R.string.lilith_uni_sdk_maint_title),
                ((TextView) dialog.findViewById(R.id.lilith_uni_sdk_common_dialog_title)).getText().toString());
        assertEquals("The server is under maintenance.",
                ((TextView) dialog.findViewById(R.id.lilith_uni_sdk_common_dialog_content)).getText().toString());
        Button left = (Button) dialog.findViewById(R.id.lilith_uni_sdk_common_dialog_left);
        assertEquals("Notice", left.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.lilith_uni_sdk_common_dialog_quit).getVisibility());
        assertNull(UniSDK.getInstance().getCurrentUser());
    }

    @Test
    public void responseParsingRules() {
        // A body with data and no error object is a success.
        assertTrue(BaseUniProxy.JsonResponse.parseData("{\"plat_uin\": \"1\"}").isSuccess());
        // A body that is not JSON gives code -1 and no data.
        BaseUniProxy.JsonResponse notJson = BaseUniProxy.JsonResponse.parseData("<html>");
        assertEquals(-1, notJson.getErrCode());
        assertNull(notJson.getData());
        // An error without a code counts as -1, and an explicit code 0 is kept as 0 yet is still
        // not a success, so success depends on the error being absent, not on its code.
        assertEquals(-1, BaseUniProxy.JsonResponse.parseData("{\"error\": {\"message\": \"x\"}}").getErrCode());
        BaseUniProxy.JsonResponse codeZero = BaseUniProxy.JsonResponse.parseData("{\"error\": {\"code\": 0, \"message\": \"x\"}}");
        assertEquals(0, codeZero.getErrCode());
        assertFalse(codeZero.isSuccess());
    }
}
