/*
 * Adapts the UC game SDK to the BaseUniProxy contract: each operation starts with an SDK call
 * here, and its outcome comes back through the annotated event receiver, which turns it into a
 * notifyObservers call. Initialisation starts when the main activity is created. The success
 * callback sets bInited under mInitLock and wakes any login thread waiting on
 * mInitFinishCondition. Payment is two-step: a server order request returns a signature, the
 * PayRequest is parked in mPayReqMap, and the SDK's order-created and pay-exit callbacks move it
 * to mOrderSuccessMap and then report the result. The receiver is registered on activity create
 * and unregistered on destroy.
 */
package com.galnotra.uni.sdk.uc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.galnotra.uni.sdk.BaseUniProxy;
import com.galnotra.uni.sdk.EventType;
import com.galnotra.uni.sdk.SDKType;
import com.galnotra.uni.sdk.Utils;
import com.galnotra.uni.sdk.model.GameInfo;
import com.galnotra.uni.sdk.model.LoginConfig;
import com.galnotra.uni.sdk.model.PayRequest;
import com.galnotra.uni.sdk.model.UIConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class UniUCProxy extends BaseUniProxy {

    private final static String TAG = "UniUCProxy";
    /**
     * bInited and the two lock fields form the init handshake: startLogin waits on the condition
     * while bInited is false, and the init success callback sets it and signals under the same
     * lock.
     */
    private boolean bInited = false;
    private final Lock mInitLock = new ReentrantLock();
    private final Condition mInitFinishCondition = mInitLock.newCondition();
    /**
     * sdkParams is created by iniUCSDK and later passed unchanged to login, so login reuses the
     * pull-up info, log level and game parameters of the most recent init.
     */
    private String pullupInfo;
    private SDKParams sdkParams;
    /**
     * Both maps are keyed by the caller's order id. A request enters mPayReqMap just before the
     * SDK pay call and moves to mOrderSuccessMap once the SDK reports the order created; the pay
     * exit callback removes it from both.
     */
    private final Map<String, PayRequest> mPayReqMap = new HashMap<>();
    private final Map<String, PayRequest> mOrderSuccessMap = new HashMap<>();

    // notifications carry the action first: 0 login, 1 pay, 2 logout, 3 quit
    private final SDKEventReceiver mSDKEventReceiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            Log.d(TAG, "iniUCSDK===ON_INIT_SUCC");
            // A login thread rechecks bInited under this same lock, so it either sees true or is
            // already waiting. The order of the two lines inside does not matter, because waiters
            // resume only after unlock.
            mInitLock.lock();
            try {
                mInitFinishCondition.signalAll();
                bInited = true;
            } finally {
                mInitLock.unlock();
            }
        }

        @Subscribe(event = 2)
        private void onInitFailed(final String desc) {
            Log.d(TAG, "iniUCSDK===ON_INIT_FAILED");
            bInited = false;
            // Each failure re-runs iniUCSDK on the main thread with the base class's current
            // activity and shows the SDK's message. With no activity nothing is retried, and a
            // login thread already waiting stays blocked until a later success.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    Log.d(TAG, "iniUCSDK===ON_INIT_FAILED" + activity);
                    if (activity != null) {
                        iniUCSDK(activity);
                        Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String token) {
            // The SDK token is exchanged through the base class's auth request. Observers get a
            // copy of mCurrentUser only after that request succeeds, and a server failure passes
            // its own code and message through.
            postLilithAuthRequest("", token, null, new LilithRequestListener() {
                @Override
                protected void onSuccess(JSONObject response, Bundle extras) {
                    mObservable.notifyObservers(0, true, mCurrentUser.copy());
                }

                @Override
                protected void onFail(int code, String error, Bundle payload) {
                    mObservable.notifyObservers(0, false, code, error);
                }
            });
        }

        @Subscribe(event = 5)
        private void onLoginFailed(final String desc) {
            Log.d(TAG, "onLoginFailed " + desc);
            // The toast appears only for a non-empty message, but the login failure is reported
            // with -1 either way.
            if (!TextUtils.isEmpty(desc)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, desc, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            mObservable.notifyObservers(0, false, -1, desc);
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Only the request of the created order is promoted, so the pay exit handler can
            // report it as paid.
            PayRequest payRequest = mPayReqMap.remove(orderInfo.getOrderId());
            if (payRequest != null) {
                mOrderSuccessMap.put(orderInfo.getOrderId(), payRequest);
            }
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            // A null order is reported as failure -20. Otherwise an order found in
            // mOrderSuccessMap is reported as paid, and one found only in mPayReqMap as failure
            // -20; an id in neither map produces no notification.
            if (orderInfo == null) {
                mObservable.notifyObservers(1, false, -20, null);
            } else {
                PayRequest payRequest = mOrderSuccessMap.remove(orderInfo.getOrderId());
                if (payRequest != null) {
                    // This also clears any pending entry under the same id, so neither map keeps
                    // the finished order.
                    mPayReqMap.remove(orderInfo.getOrderId());
                    mObservable.notifyObservers(1, true, payRequest);
                } else {
                    payRequest = mPayReqMap.remove(orderInfo.getOrderId());
                    if (payRequest != null) {
                        mObservable.notifyObservers(1, false, -20, null);
                    }
                }
            }
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            // Logout and exit outcomes arrive only through these callbacks; quitLogin and exit
            // notify directly only when the SDK call cannot be made.
            mObservable.notifyObservers(2, true);
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            mObservable.notifyObservers(2, false, -1, null);
        }

        @Subscribe(event = 15)
        private void onExitSucc() {
            Log.d(TAG, "onExitSucc");
            mObservable.notifyObservers(3, true);
        }

        @Subscribe(event = 16)
        private void onExitCanceled() {
            Log.d(TAG, "onExitCanceled");
            mObservable.notifyObservers(3, false, -12, null);
        }
    };

    @Override
    public SDKType getType() {
        return SDKType.TYPE_UC;
    }

    @Override
    public void onMainActivityCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onMainActivityCreate");
        UCGameSdk.defaultSdk().registerSDKEventReceiver(mSDKEventReceiver);
        iniUCSDK(activity);

    }

    private void iniUCSDK(Activity activity) {
        Log.d(TAG, "iniUCSDK===");
        ParamInfo uc = new ParamInfo();
        //从AndroidManifest.xml的meta节点获取游戏id
        int gameId = Utils.getMetaValue(activity, Integer.class, "lilith_uni_uc_game_id");
        uc.setGameId(gameId);
        uc.setEnablePayHistory(true);
        uc.setEnableUserChange(true);

        Log.d(TAG, "pendingUIConfig = " + mPendingUIConfig);
        // Without a pending UI config, a default one is built; the orientation is forced only when
        // the config records that landscape was set explicitly.
        if (mPendingUIConfig == null) {
            mPendingUIConfig = new UIConfig.Builder().build();
        }
        if (mPendingUIConfig.hasSetIsLandscape) {
            uc.setOrientation(mPendingUIConfig.isLandscape ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
        }
        // getDataString returns null when the launching intent carries no data URI, and that null
        // is passed on as the pull-up info.
        pullupInfo = activity.getIntent().getDataString();
        sdkParams = new SDKParams();
        sdkParams.put("pullup_info", pullupInfo);
        sdkParams.put("logLevel", UCLogLevel.DEBUG);
        sdkParams.put("debugMode", false);
        sdkParams.put("gameParams", uc);

        // Resetting bInited before initSdk makes any login started from now on wait for a fresh
        // success callback rather than rely on an earlier init.
        bInited = false;
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        Log.d(TAG, "onMainActivityDestroy");
        // Unregistering stops SDK callbacks from reaching this proxy after the activity is gone.
        // Clearing mPendingUIConfig and bInited makes the next onMainActivityCreate use a default
        // UI config unless a new one was set, and repeat the init handshake.
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(mSDKEventReceiver);
        mPendingUIConfig = null;
        bInited = false;
    }

    @Override
    public void onMainActivityStart(Activity activity) {

    }

    @Override
    public void onMainActivityStop(Activity activity) {

    }

    @Override
    public void onMainActivityPause(Activity activity) {

    }

    @Override
    public void onMainActivityResume(Activity activity) {

    }

    @Override
    public void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean isHasInitNotify() {
        return true;
    }

    @Override
    public boolean isSwitchAccountValid() {
        return false;
    }

    @Override
    public void startLogin(final Activity activity, LoginConfig loginConfig) {
        if (activity == null) {
            mObservable.notifyObservers(0, false, -1, "activity is null");
            return;
        }
        Log.d(TAG, "init = " + bInited);
        if (!bInited) {
            // wait for the init callback off the main thread, then log in on the main thread
            new Thread() {
                @Override
                public void run() {
                    mInitLock.lock();
                    try {
                        // The flag is rechecked under the lock, so a success that lands between
                        // the outer check and lock() is not missed and the thread does not wait
                        // forever. An interrupt ends the wait early; login is still attempted, and
                        // an SDK that is still uninitialised then surfaces as the -30 failure in
                        // UCGameSdkLogin.
                        if (!bInited) {
                            mInitFinishCondition.await();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mInitLock.unlock();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UCGameSdkLogin(activity, sdkParams);
                        }
                    });
                }
            }.start();
        } else {
            UCGameSdkLogin(activity, sdkParams);
        }
    }

    /**
     * Exceptions thrown straight from the SDK call become login failures: -30 when the SDK is not
     * initialised and -1 when it lacks an activity, with the stack trace text as the message.
     */
    private void UCGameSdkLogin(Activity activity, SDKParams sdkParams) {
        try {
            UCGameSdk.defaultSdk().login(activity, sdkParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            mObservable.notifyObservers(0, false, -30, Utils.parseThrowableToString(e, "\n"));
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            mObservable.notifyObservers(0, false, -1, Utils.parseThrowableToString(e, "\n"));
        }
    }

    @Override
    public void switchAccount(Activity activity, LoginConfig config) {

    }

    @Override
    public void quitLogin(Activity activity, UIConfig uiConfig) {
        // A logout needs a finished init, an activity and a logged-in user. If any one is missing,
        // failure -1 is reported with no message and the SDK is not called.
        if (bInited && activity != null && mCurrentUser != null) {
            try {
                UCGameSdk.defaultSdk().logout(activity, null);
            } catch (AliLackActivityException e) {
                e.printStackTrace();
                mObservable.notifyObservers(2, false, -1, Utils.parseThrowableToString(e, "\n"));
            } catch (AliNotInitException e) {
                e.printStackTrace();
                mObservable.notifyObservers(2, false, -30, Utils.parseThrowableToString(e, "\n"));
            }
        } else {
            mObservable.notifyObservers(2, false, -1, null);
        }
    }

    @Override
    public void exit(Activity activity, UIConfig uiConfig) {
        if (activity == null) {
            mObservable.notifyObservers(3, false, -1, null);
            return;
        }
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliNotInitException e) {
            e.printStackTrace();
            mObservable.notifyObservers(3, false, -30, Utils.parseThrowableToString(e, "\n"));
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            mObservable.notifyObservers(3, false, -1, Utils.parseThrowableToString(e, "\n"));
        }
    }

    @Override
    public void startPay(final Activity activity, final PayRequest request, UIConfig uiConfig) {
        // Any missing precondition ends the payment with -1 before the order request is sent.
        if (!(bInited && activity != null && mCurrentUser != null && request != null)) {
            mObservable.notifyObservers(1, false, -1, null);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("callbackInfo", request.getExtension());
            // The price is taken in hundredths, so 1999 becomes "19.99"; Locale.US keeps the
            // decimal point whatever the device locale.
            params.put("amount", String.format(Locale.US, "%.2f", request.getPrice() / 100d));
            params.put("notifyUrl", getNotifyUrl("http"));
            params.put("cpOrderId", request.getOrderId());
            params.put("accountId", mCurrentUser.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postLilithOrderRequest(params, request.getExtension(), new LilithRequestListener() {
            @Override
            protected void onSuccess(JSONObject response, Bundle extras) {
                if (response == null || !response.has("data")) {
                    mObservable.notifyObservers(1, false, -1, null);
                    return;
                }
                final SDKParams sdkParams = new SDKParams();
                sdkParams.put("callbackInfo", request.getExtension());
                sdkParams.put("notifyUrl", getNotifyUrl("http"));
                sdkParams.put("amount", String.format(Locale.US, "%.2f", request.getPrice() / 100d));
                sdkParams.put("cpOrderId", request.getOrderId());
                sdkParams.put("accountId", mCurrentUser.getId());
                try {
                    // optString returns a nested object as its JSON text, so "data" parses whether
                    // the server sent it as an object or as a string. A parse failure leaves sign
                    // and signType out, and the payment still proceeds.
                    JSONObject data = new JSONObject(response.optString("data"));
                    if (data.has("sign")) {
                        sdkParams.put("sign", data.optString("sign"));
                    }
                    if (data.has("sign_type")) {
                        sdkParams.put("signType", data.optString("sign_type"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The request is stored under the caller's order id before the pay screen opens,
                // since that id is the key the order-created and pay-exit callbacks look up.
                mPayReqMap.put(request.getOrderId(), request);
                // The SDK pay call is posted to the main looper, whichever thread delivers the
                // server response.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UCGameSdk.defaultSdk().pay(activity, sdkParams);
                        } catch (AliLackActivityException e) {
                            e.printStackTrace();
                            mObservable.notifyObservers(1, false, -1, Utils.parseThrowableToString(e, "\n"));
                        } catch (AliNotInitException e) {
                            e.printStackTrace();
                            mObservable.notifyObservers(1, false, -30, Utils.parseThrowableToString(e, "\n"));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            mObservable.notifyObservers(1, false, -1, Utils.parseThrowableToString(e, "\n"));
                        }
                    }
                });
            }

            @Override
            protected void onFail(int code, String error, Bundle payload) {
                mObservable.notifyObservers(1, false, code, error);
            }
        });
    }

    @Override
    public void reportGameInfo(Activity activity, EventType eventType, GameInfo gameInfo, Map<String, Object> extras) {
        // Role data is sent only when a GameInfo is given. The level is widened to long and the
        // server id turned into a string; SDK exceptions are printed without notifying observers.
        if (gameInfo != null) {
            SDKParams sdkParams = new SDKParams();
            sdkParams.put("roleId", gameInfo.getRoleId());
            sdkParams.put("roleName", gameInfo.getRoleName());
            sdkParams.put("roleLevel", (long) gameInfo.getLevel());
            sdkParams.put("roleCTime", gameInfo.getRoleCreateTime());
            sdkParams.put("zoneId", String.valueOf(gameInfo.getServerId()));
            sdkParams.put("zoneName", gameInfo.getServerName());

            try {
                UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
