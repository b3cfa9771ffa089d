/*
 * Sends analytics events through the Adjust SDK. The constructor captures the Android ID and MAC
 * address once. initAdjustSDK starts Adjust from two string resources and registers those
 * identifiers, channel data and the IMEI as session callback parameters, which Adjust attaches to
 * later sessions and events. report and reportWithRevenue each build one AdjustEvent per call,
 * carrying the event name as the "new_event_name" callback parameter plus the caller's non-empty
 * pairs, run it through wrapEvent and hand it to Adjust.trackEvent.
 */
package com.galnotra.uni.sdk.report;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.galnotra.uni.sdk.Utils;

import java.util.Map;

public class AdjustReporter {
    private static final String TAG="AdjustReporter";
    private final String mAndroidId;
    private final String mMacAddress;
    private Application mApplication;
    private String msaOaid;
    /**
     * Both device identifiers are read here once and kept in final fields, so every later
     * initAdjustSDK call sends these same values.
     */
    public AdjustReporter(Application application){
        Log.d(TAG, "AdjustReporter:");
        mApplication=application;
        mAndroidId = Utils.getAndroidId(application);
        mMacAddress = Utils.getMacAddress(application);

    }
    public void initAdjustSDK(){
        Log.d(TAG, "initAdjustSDK: init");
        // getIdentifier returns 0 when the name is not a string resource of this package, and
        // getString(0) then throws Resources.NotFoundException, so both resources must exist for
        // initialisation to get past this point.
        int token=mApplication.getResources().getIdentifier("lilith_sdk_adjust_app_token","string",mApplication.getPackageName());
        int secretId=mApplication.getResources().getIdentifier("lilith_sdk_adjust_app_secrets","string",mApplication.getPackageName());
        String appToken=mApplication.getResources().getString(token);
        String secrets=mApplication.getResources().getString(secretId);
        Log.d(TAG, "initAdjustSDK: "+appToken);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(mApplication, appToken, environment);
        // Adjust holds back the first session by two seconds, and the production environment marks
        // tracked data as live traffic rather than sandbox traffic.
        config.setDelayStart(2);
        config.setLogLevel(LogLevel.ERROR);
        Adjust.onCreate(config);

        // secrets resource holds five comma separated numbers: secret id followed by four info values
        if (!TextUtils.isEmpty(secrets)) {
            String[] secret = secrets.split(",");
            // split never returns null. Fewer than five fields skips the secret, and fields past
            // the fifth are ignored. One non-numeric field aborts all five, so setAppSecret gets
            // either every value or none; for example " 7, 1,2,3,4" trims to 7,1,2,3,4.
            if (secret != null && secret.length >= 5) {
                try {
                    long v1 = Long.parseLong(secret[0].trim());
                    long v2 = Long.parseLong(secret[1].trim());
                    long v3 = Long.parseLong(secret[2].trim());
                    long v4 = Long.parseLong(secret[3].trim());
                    long v5 = Long.parseLong(secret[4].trim());
                    config.setAppSecret(v1, v2, v3, v4, v5);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Session callback parameters accompany each later session and event, on top of the
        // per-event parameters added in report.
        Adjust.addSessionCallbackParameter("android_id", mAndroidId);
        Adjust.addSessionCallbackParameter("mac_address", mMacAddress);
        // When getDapInfo returns null, the three channel keys are left out entirely; a map that
        // lacks one of the keys passes a null value for it.
        Map<String, String> dapInfo = Utils.getDapInfo(mApplication);
        if (dapInfo != null) {
            Adjust.addSessionCallbackParameter("aos_channel", dapInfo.get("aos_channel"));
            Adjust.addSessionCallbackParameter("aos_adid", dapInfo.get("aos_adid"));
            Adjust.addSessionCallbackParameter("game_id", dapInfo.get("game_id"));
        }
        try {
            // getDeviceId needs the phone-state permission and throws SecurityException without
            // it; the catch turns that, or any other failure, into an IMEI that is simply not
            // sent.
            TelephonyManager telephonyManager = (TelephonyManager) mApplication.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }
            if (!TextUtils.isEmpty(imei)) {
                Adjust.addSessionCallbackParameter("imei", imei);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 事件上报
     *
     * @param eventName             上报的事件名称
     * @param token                 上报的token
     * @param params                上报的参数
     */
    public void report(String eventName,String token,Map<String,String> params){
        // An empty event name or token drops the event silently: nothing is tracked and the caller
        // is not told.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(token)) {
            return;
        }
        Log.d(TAG, "reportname =" + eventName + ",token = " + token);

        AdjustEvent adjustEvent = new AdjustEvent(token);
        // The token selects the Adjust event, while the readable name travels only as this
        // callback parameter.
        adjustEvent.addCallbackParameter("new_event_name", eventName);

        // Pairs with an empty key or value are dropped one by one; for example
        // {"level":"3","tag":""} sends only level=3.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    Log.d(TAG, "key -" + key + ",value - " + value);
                    adjustEvent.addCallbackParameter(key, value);
                }
            }
        }

        // wrapEvent runs before trackEvent so anything it adds is part of the tracked event.
        wrapEvent(adjustEvent);
        Adjust.trackEvent(adjustEvent);


    }

    /**
     * 带付费的事件上报
     *
     * @param eventName               上报的事件名称
     * @param token                   上报的token
     * @param currency                支付的货币类型
     * @param revenue                 收入
     * @param params                  上报的参数
     */
    public void reportWithRevenue(String eventName, String token, String currency, double revenue, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(token)) {
            return;
        }
        Log.d(TAG, "reportWithRevenue=" + eventName + ",token=" + token);

        AdjustEvent adjustEvent = new AdjustEvent(token);
        adjustEvent.addCallbackParameter("new_event_name", eventName);

        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    adjustEvent.addCallbackParameter(key, value);
                }
            }
        }
        // Revenue and currency go to Adjust unchanged; unlike the name and token, they are not
        // checked here.
        adjustEvent.setRevenue(revenue, currency);
        wrapEvent(adjustEvent);
        Adjust.trackEvent(adjustEvent);
    }
    private void wrapEvent(AdjustEvent event) {
        if (event == null) {
            return;
        }
        if (msaOaid != null && !"".equals(msaOaid)) {
            event.addCallbackParameter("oaid", msaOaid);
        }
    }
}
