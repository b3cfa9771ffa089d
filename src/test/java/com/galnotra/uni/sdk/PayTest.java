/*
 * Checks payment, action 1, through the UCGameSdk stub. The SDK applies to the game server for the
 * order and then calls the channel's pay. It reports success only when the stub's next pay is set
 * to paid. lastChannelPay reads the newest pay call from the channel's log.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.uni.sdk.model.PayRequest;
import com.galnotra.uni.stubserver.StandInServer;

import cn.uc.gamesdk.UCGameSdk;

import java.util.List;

import org.junit.Test;

public class PayTest extends GameTestBase {

    private static PayRequest request(String orderId) {
        // A price of 648 reaches the channel as amount=6.48, so the price counts hundredths.
        return new PayRequest.Builder().setPrice(648).setExtension("gems").setOrderId(orderId).build();
    }

    private static String lastChannelPay() {
        List<String> pays = logs("UCGameSdk", "pay ");
        return pays.get(pays.size() - 1);
    }

    @Test
    public void aPayIsUnpaidUnlessTheChannelCompletesIt() throws Exception {
        launchAndLogin();
        UniSDK.getInstance().startPay(activity, request("order-1"), null);
        // Unpaid by default: the game gets -20 with no message.
        assertNotification(new Object[]{1, false, -20, null}, await(1));
        String pay = lastChannelPay();
        assertTrue(pay, pay.contains("amount=6.48"));
        assertTrue(pay, pay.contains("notifyUrl=http://test.gameserver.example:8070/pay/callback/uc/1001"));
        assertTrue(pay, pay.contains("signType=SHA256"));
        assertTrue(StandInServer.requests.get(StandInServer.requests.size() - 1).contains("/pay/apply "));

        // Only the next pay is marked paid.
        UCGameSdk.defaultSdk().setNextPayPaid(true);
        PayRequest paid = request("order-2");
        UniSDK.getInstance().startPay(activity, paid, null);
        // On success the record holds the PayRequest passed in, compared with equals.
        assertNotification(new Object[]{1, true, paid}, await(1));
    }

    @Test
    public void applyingAnOrderIdPaysWithTheServersSerial() throws Exception {
        launchAndLogin();
        UCGameSdk.defaultSdk().setNextPayPaid(true);
        UniSDK.getInstance().startPayWithApplyingOrderId(activity, request(null), null);
        Object[] result = await(1);
        assertEquals(true, result[1]);
        // With no orderId given, the server's serial beginning 2002- becomes the order id and is
        // sent to the channel as cpOrderId.
        assertTrue(((PayRequest) result[2]).getOrderId().startsWith("2002-"));
        assertTrue(lastChannelPay().contains("cpOrderId=" + ((PayRequest) result[2]).getOrderId()));
    }

    @Test
    public void payFailsWithoutAUserOrWhenTheServerFails() throws Exception {
        launch();
        UniSDK.getInstance().startPay(activity, request("order-1"), null);
        // Without a login, both pay calls fail at once with -1.
        assertNotification(new Object[]{1, false, -1, null}, await(1));
        UniSDK.getInstance().startPayWithApplyingOrderId(activity, request(null), null);
        assertNotification(new Object[]{1, false, -1, null}, await(1));

        answerAgreement(true);
        await(0);
        // After logging in, a failed order application reaches the game as -2, the same code as a
        // failed login request.
        StandInServer.failNext.set(1);
        UniSDK.getInstance().startPay(activity, request("order-1"), null);
        Object[] failed = await(1);
        assertEquals(false, failed[1]);
        assertEquals(-2, failed[2]);
    }

    @Test
    public void onlyTheOrderTheChannelCreatedIsPaid() throws Exception {
        launchAndLogin();
        StandInServer.requests.clear();
        // Only one paid mark for two pays, so at most one of them can succeed.
        UCGameSdk.defaultSdk().setNextPayPaid(true);
        UniSDK.getInstance().startPay(activity, request("order-1"), null);
        UniSDK.getInstance().startPay(activity, request("order-2"), null);
        // both orders are applied for before the channel's pay screens run on the main looper
        for (int i = 0; i < 500 && StandInServer.requests.size() < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        Object[] first = await(1);
        Object[] second = await(1);
        // Exactly one result is true: the paid mark went to one of the two orders, never to both.
        assertTrue(first[1].equals(true) != second[1].equals(true));
    }
}
