/*
 * Checks reporting. Role data goes to the channel's submitRoleData, custom events are logged under
 * UniSDKLog, and named events reach Adjust with tokens from the report json table. Nothing reaches
 * Adjust before the agreement is accepted.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.uni.sdk.model.GameInfo;

import java.util.List;

import org.junit.Test;

public class ReportTest extends GameTestBase {

    @Test
    public void roleReportsReachTheChannel() throws Exception {
        launchAndLogin();
        GameInfo role = new GameInfo("role-7", "Hero", 12, 1700000000L, 3, "S3");
        UniSDK.getInstance().reportGameInfo(activity, EventType.LEVEL_UP, role, null);
        String submitted = logs("UCGameSdk", "submitRoleData ").get(0);
        assertTrue(submitted, submitted.contains("roleId=role-7") && submitted.contains("roleLevel=12") && submitted.contains("zoneId=3"));

        UniSDK.getInstance().reportCustomEvent(activity, "boss_killed", role, null);
        assertEquals("boss_killed: " + role, logs("UniSDKLog", "boss_killed").get(0));
    }

    @Test
    public void eventReportsUseTheTableOfReportJson() throws Exception {
        launchAndLogin();
        // The second argument is not used as the token, which comes from the table; level=3 is
        // kept and the pair with an empty value is left out.
        UniSDK.getInstance().report("login", "ignored", "level", "3", "empty", "");
        UniSDK.getInstance().reportWithRevenue("purchase", null, "CNY", 6.48, "sku");
        // An event missing from the table is not tracked, so only two trackEvent lines appear.
        UniSDK.getInstance().report("not_in_table", "token");
        List<String> tracked = logs("Adjust", "trackEvent ");
        assertEquals(2, tracked.size());
        assertEquals("trackEvent token=ex01lg, callbackParameters={new_event_name=login, level=3}", tracked.get(0));
        // Revenue is appended as amount and currency, and the sku does not appear.
        assertEquals("trackEvent token=ex02pc, callbackParameters={new_event_name=purchase}, revenue=6.48 CNY", tracked.get(1));
    }

    @Test
    public void eventsBeforeTheAgreementAreNotReported() throws Exception {
        launch();
        UniSDK.getInstance().report("login", "ignored", "level", "3");
        UniSDK.getInstance().reportWithRevenue("purchase", null, "CNY", 6.48, "sku");
        // Before the agreement, Adjust has tracked nothing.
        assertTrue(logs("Adjust", "trackEvent ").isEmpty());
    }
}
