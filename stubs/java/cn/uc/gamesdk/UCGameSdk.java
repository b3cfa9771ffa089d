// Stand-in for the UC game SDK (sign-in and billing service), not the real SDK.
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each call with the event numbers the receivers subscribe to: 1 init done, 4 login
 * done with a token, 7 order created, 8 pay UI left, 13 logout done, 15 exit confirmed. No one is charged: a pay
 * is left unpaid unless a test called setNextPayPaid first.
 */
public class UCGameSdk {

    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk INSTANCE = new UCGameSdk();
    private final List<SDKEventReceiver> mReceivers = new CopyOnWriteArrayList<>();
    private boolean mInited;
    private boolean mNextPayPaid;

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * For tests only: the next pay is completed as paid.
     */
    public void setNextPayPaid(boolean paid) {
        mNextPayPaid = paid;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        Log.d(TAG, "initSdk " + params);
        mInited = true;
        dispatch(1);
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        dispatch(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Log.d(TAG, "logout");
        dispatch(13);
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        dispatch(15);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        Object orderId = params.get("cpOrderId");
        if (orderId == null || params.get("amount") == null || params.get("accountId") == null) {
            throw new IllegalArgumentException("cpOrderId, amount and accountId are required");
        }
        Log.d(TAG, "pay " + params);
        OrderInfo orderInfo = new OrderInfo(String.valueOf(orderId));
        if (mNextPayPaid) {
            mNextPayPaid = false;
            dispatch(7, orderInfo);
        }
        dispatch(8, orderInfo);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        if (params == null || params.get("roleId") == null || params.get("zoneId") == null) {
            throw new IllegalArgumentException("roleId and zoneId are required");
        }
        Log.d(TAG, "submitRoleData " + params);
    }

    private void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        if (!mInited) {
            throw new AliNotInitException("sdk is not initialized");
        }
    }

    private void dispatch(int event, Object... args) {
        for (SDKEventReceiver receiver : mReceivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, args);
                    } catch (Exception e) {
                        Log.e(TAG, "event " + event, e);
                    }
                }
            }
        }
    }
}
