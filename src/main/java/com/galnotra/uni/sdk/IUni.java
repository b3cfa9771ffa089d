/*
 * Declares everything a game may call: application and main-activity lifecycle hooks, observer
 * registration, capability queries, and the account, payment, sharing, reporting and device-id
 * calls. The action calls, such as startLogin or startPay, return nothing. Their outcomes reach
 * the game through registered UniSDKObservers or through later getters; the example game polls
 * getCurrentUser until it is no longer null. The lifecycle hooks take the Application or Activity
 * from which the game forwards each callback.
 */
package com.galnotra.uni.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.uni.sdk.model.GameInfo;
import com.galnotra.uni.sdk.model.LLHProductDetail;
import com.galnotra.uni.sdk.model.LoginConfig;
import com.galnotra.uni.sdk.model.PayRequest;
import com.galnotra.uni.sdk.model.ShareTarget;
import com.galnotra.uni.sdk.model.UIConfig;
import com.galnotra.uni.sdk.model.User;
import com.galnotra.uni.sdk.observer.UniSDKObserver;

import java.util.List;
import java.util.Map;

/**
 * The calls a game makes on the SDK. UniSDK forwards each of them to a BaseUniProxy.
 */
public interface IUni {

    SDKType getType();

    String getChannelID(Context context);

    String getThirdPartyVersion(Context context);

    /**
     * Takes the Application itself. The example calls it from Application.attachBaseContext, so it
     * runs before onApplicationCreate.
     */
    void attachBaseContext(Application application);

    void onApplicationCreate(Application application);

    void onApplicationTerminate(Application application);

    void initOnCreateFunction(Activity activity);

    void onMainActivityCreate(Activity activity, Bundle savedInstanceState);

    void onMainActivityStart(Activity activity);

    /**
     * Each main-activity hook takes the Activity together with the framework callback's own
     * arguments as they came, such as requestCode, permissions and grantResults.
     */
    void onMainActivityRestart(Activity activity);

    void onMainActivityResume(Activity activity);

    void onMainActivityPause(Activity activity);

    void onMainActivityStop(Activity activity);

    void onMainActivityDestroy(Activity activity);

    void onMainActivityNewIntent(Activity activity, Intent intent);

    void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onMainActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * The example adds its observer in onCreate and removes that same instance in onDestroy, so
     * the registration lasts only as long as the Activity.
     */
    void addObserver(UniSDKObserver observer);

    void removeObserver(UniSDKObserver observer);

    void checkPermissions(Activity activity, boolean needSetting);

    boolean isLoginValid();

    boolean isPayValid();

    boolean isSwitchAccountValid();

    boolean isQuitLoginValid();

    boolean isExitValid();

    boolean isEnterUserCenterValid();

    boolean isSetAuthenticationInfoValid();

    boolean isSetFloatWindowValid();

    /**
     * Unlike the other is...Valid queries, this one depends on its argument, the ShareTarget that
     * sharePhoto would send to.
     */
    boolean isSharePhotoValid(ShareTarget target);

    boolean isHasInitNotify();

    List<LLHProductDetail> huaweiAbroadGetDetails(List<String> productIds);

    void setProtocolResult(boolean result);

    void showProtocol(Activity activity);

    void preSetUIConfig(UIConfig config);

    void shareImageToThird(Activity activity, String imagePath);

    void sharePhoto(Activity activity, String imagePath, ShareTarget target);

    /**
     * LoginConfig extends UIConfig, so login and account switching take the same screen settings
     * through their own builder. The example passes null here.
     */
    void startLogin(Activity activity, LoginConfig config);

    void switchAccount(Activity activity, LoginConfig config);

    void quitLogin(Activity activity, UIConfig config);

    void exit(Activity activity, UIConfig config);

    User getCurrentUser();

    User getLastUser();

    void getCurUserIdentifyStatus();

    void enterUserCenter(Activity activity, UIConfig config);

    /**
     * PayRequest prices are in cents, so a price of 6.00 is given as setPrice(600).
     */
    void startPay(Activity activity, PayRequest payRequest, UIConfig config);

    void startPayWithApplyingOrderId(Activity activity, PayRequest payRequest, UIConfig config);

    /**
     * key and token have the shape of the name and token pair that Utils.getRealName reads.
     * parameters is the flat key, value list that Utils.createParameterMapFromArray pairs up.
     */
    void report(String key, String token, String... parameters);

    void report(int adidType, String key, String token, String... parameters);

    void reportWithRevenue(String key, String token, String revenueCurrency, double revenue, String... parameters);

    void reportWithRevenue(int adidType, String key, String token, String revenueCurrency, double revenue, String... parameters);

    void reportGameInfo(Activity activity, EventType eventType, GameInfo gameInfo, Map<String, Object> extras);

    void reportCustomEvent(Activity activity, String eventName, GameInfo gameInfo, Map<String, Object> extras);

    void setFloatWindowPositon(Activity activity, int position);

    void startAuthenticationInfo(Activity activity);

    void registerPushToken(String token);

    String getDeviceId();

    String getAdid();
}
