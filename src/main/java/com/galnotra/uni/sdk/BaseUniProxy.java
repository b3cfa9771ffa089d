/*
 * Base for the SDK bridge that platform-specific subclasses extend, with defaults for most IUni
 * calls plus shared login, payment and runtime-permission flows. onApplicationCreate must run
 * first: it keeps the Application, starts the HTTPS engine and reads the debug flag and ids from
 * manifest meta-data, which every request builder and host choice below reads. Server calls go
 * through postLilithRequest, and LilithRequestListener turns each JSON reply into a success or a
 * numeric failure. Results reach the game through mObservable as integer codes with arguments. The
 * permission flow spans checkPermissions, the permission-result callback, two dialogs and the
 * settings-screen result, which all share declaredPermissions and mPerRequest.
 */
package com.galnotra.uni.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.galnotra.uni.sdk.common.ImageFileHelpler;
import com.galnotra.uni.sdk.common.widget.CommonDialog;
import com.galnotra.uni.sdk.model.GameInfo;
import com.galnotra.uni.sdk.model.LLHProductDetail;
import com.galnotra.uni.sdk.model.LoginConfig;
import com.galnotra.uni.sdk.model.PayRequest;
import com.galnotra.uni.sdk.model.ShareTarget;
import com.galnotra.uni.sdk.model.UIConfig;
import com.galnotra.uni.sdk.model.User;
import com.galnotra.uni.sdk.network.HttpsEngine;
import com.galnotra.uni.sdk.observer.BaseObservable;
import com.galnotra.uni.sdk.observer.UniSDKObserver;
import com.lilithclient.base.archs.LLCResult;
import com.parkclient.captchacenter.CaptchaCenter;
import com.parkclient.captchacenter.CaptchaListener;
import com.parkclient.tencentcaptcha.TencentCaptchaResult;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUniProxy implements IUni {

    private static final String TAG = "BaseUniProxy";
    /**
     * Both references are weak, so an Application or Activity that is gone makes the getters
     * return null; callers must allow for that.
     */
    private Reference<Application> mAppRef;
    private Reference<Activity> mActRef;
    /**
     * Every result to the game goes out through this as an integer code plus arguments, for
     * example code 5 with a boolean after a permission check and code 1 with false, an error code
     * and a message after a failed pay setup.
     */
    protected final BaseObservable<UniSDKObserver> mObservable = new BaseObservable<>();
    /**
     * Replaced only through setCurrentUser, which first moves the old value into mLastUser.
     */
    protected User mCurrentUser;
    protected User mLastUser;

    protected UIConfig mPendingUIConfig;
    protected final HttpsEngine mEngine = HttpsEngine.getInstance();
    /**
     * Request code passed to requestPermissions in all three places that ask the system for
     * permissions.
     */
    private static final int REQUEST_PERMISSION = 23333;
    //是否为调试环境
    public boolean mIsDebug = true;
    //SDK分配的游戏ID
    protected int mAppId;
    //游戏ID
    protected int mGameId;
    //验证码的ID
    protected int mCaptchaId;
    private LogReceiver mLogReceiver;

    /**
     * A null activity clears the existing weak reference instead of dropping it, so getActivity
     * then returns null.
     */
    void setActivity(Activity act) {
        if(act == null){
            if(mActRef != null){
                mActRef.clear();
            }
        }else{
            mActRef = new WeakReference<>(act);
        }
    }

    protected final Application getApplication(){
        return mAppRef == null ? null : mAppRef.get();
    }

    protected final Activity getActivity(){
        return mActRef == null ? null : mActRef.get();
    }

    /**
     * Splits a server reply into an error code, an error message and the parsed body; isSuccess is
     * true only when the body parsed, carries no "error" object and the code is 0.
     */
    protected static final class JsonResponse{

        /**
         * Worked cases: "{}" gives code 0 and success; {"error":{"code":3,"message":"m"}} gives
         * code 3 and message "m"; {"error":{}} gives code -1 and a null message; text that is not
         * JSON leaves data null with code -1. All of these except "{}" fail isSuccess.
         */
        public static final JsonResponse parseData(String jsonStr){
            JsonResponse response = new JsonResponse(jsonStr);
            try {
                response.data = new JSONObject(response.jsonResponse);
                // Any "error" key counts as a failure, even {"error":{"code":0,"message":"m"}},
                // which ends with code 0 but a non-null message and so fails isSuccess.
                if(response.data.has("error")){
                    response.errCode = -1;
                    response.errMsg = null;
                    JSONObject obj = response.data.getJSONObject("error");
                    if(obj != null && obj.has("code")){
                        response.errCode = obj.getInt("code");
                        response.errMsg = obj.getString("message");
                    }
                }else{
                    response.errCode = 0;
                    response.errMsg = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response.errCode = -1;
                response.errMsg = null;
            }
            return response;
        }

        private int errCode;
        private String errMsg;
        private String jsonResponse;
        private JSONObject data;

        private JsonResponse(String jsonStr){
            jsonResponse = jsonStr;
        }

        public int getErrCode(){
            return  errCode;
        }

        public String getErrMsg(){
            return errMsg;
        }

        public String getJsonResponse(){
            return jsonResponse;
        }

        public JSONObject getData(){
            return data;
        }

        public boolean isSuccess(){
            return data != null && errMsg == null && errCode == 0;
        }
    }

    /**
     * Adapts HttpsEngine callbacks into two outcomes. A reply whose body is not a success becomes
     * onFail with the server code (or -1 when it has none), and a transport exception becomes
     * onFail with -2 and the exception text.
     */
    public static abstract  class LilithRequestListener implements HttpsEngine.HttpRequestListener{

        private JsonResponse jsonResponse;

        protected LilithRequestListener(){}

        /**
         * Lets the onFail path still read the parsed body. The auth listener uses this to find a
         * "maint" block inside a failed reply. Returns null before any reply arrives or after a
         * transport failure.
         */
        protected JSONObject getResponseData(){
            if(jsonResponse == null){
                return null;
            }
            return jsonResponse.getData();
        }

        @Override
        public final void onSuccess(int id, String response, Bundle extra) {
            jsonResponse = JsonResponse.parseData(response);
            if(jsonResponse.isSuccess()){
                onSuccess(jsonResponse.getData(), extra);
            }else{
                onFail(jsonResponse.getErrCode(), jsonResponse.getErrMsg(), extra);
            }
        }

        @Override
        public final void onFail(int id, Exception exception, Bundle extra) {
            onFail(-2, Utils.parseThrowableToString(exception,"\n"), extra);
        }

        protected abstract void onFail(int unionCode, String errStr, Bundle extra);

        protected abstract void onSuccess(JSONObject jsonData, Bundle extra);
    }

    @Override
    public String getChannelID(Context context) {
        if(context == null) return null;
        InputStream is = null;
        try{
            String name = "lilith_uni_channel.properties";
            try {
                is = context.getAssets().open(name);
                Properties properties = new Properties();
                properties.load(is);
                return properties.getProperty("lilith.uni.channel", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String getThirdPartyVersion(Context context){
        return Utils.getStringMetaValue(context,"lilith_third_version");
    }

    @Override
    public void attachBaseContext(Application context){

    }

    @Override
    public void onApplicationCreate(Application app) {
        // Must come before the meta-data reads and any request, since getApplication feeds the
        // channel id, package name and device fields of every request body.
        mAppRef = new WeakReference<>(app);
        mEngine.onCreate();

        // Each value comes from manifest meta-data through Utils.getMetaValue and is unboxed into
        // the primitive field.
        mIsDebug = Utils.getMetaValue(app, Boolean.class, "lilith_uni_debug");
        mAppId = Utils.getMetaValue(app, Integer.class, "lilith_uni_app_id");
        mGameId = Utils.getMetaValue(app, Integer.class, "lilith_uni_game_id");
        mCaptchaId = Utils.getMetaValue(app, Integer.class, "lilith_uni_captcha_id");

        // Listens for the package-specific action "<package name>.lilith.error.log";
        // onApplicationTerminate unregisters the receiver.
        mLogReceiver = new LogReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(app.getPackageName()+".lilith.error.log");
        app.registerReceiver(mLogReceiver,filter);
    }

    @Override
    public void onApplicationTerminate(Application app) {
        mEngine.onDestroy();
        if(mAppRef != null){
            mAppRef.clear();
        }
        if(mLogReceiver != null){
            app.unregisterReceiver(mLogReceiver);
        }
    }

    @Override
    public void onMainActivityRestart(Activity activity) {

    }

    @Override
    public void onMainActivityNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onMainActivityRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if(declaredPermissions == null || declaredPermissions.length == 0){
            return;
        }

        //检测是否还有权限
        final Set<String> notGrantedPermissions = new HashSet<>();
        // Holds denied permissions for which the system would show no rationale, the case where
        // the code below sends the user to the settings screen.
        final Set<String> showSettingPermissions = new HashSet<>();
        for (String permission : declaredPermissions) {
            if(TextUtils.isEmpty(permission) || !Utils.isSensitivePermission(permission)){
                continue;
            }

            // Only sensitive permissions declared in the manifest are checked, the same filter
            // checkPermissions uses.
            if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
                notGrantedPermissions.add(permission);
                //只有是第一次请求或者勾选了不再询问的权限才需要在Setting界面设置
                if(!activity.shouldShowRequestPermissionRationale(permission)){
                    showSettingPermissions.add(permission);
                }
            }
        }

        // Three outcomes. Any permission with no rationale opens the settings dialog on the main
        // thread. Otherwise the first retry asks the system directly and later ones show the
        // explain-and-retry dialog. With nothing denied, code 5 goes out with true.
        if(!notGrantedPermissions.isEmpty()){
            if(!showSettingPermissions.isEmpty()){

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showPermissionRequestDialog(activity, notGrantedPermissions.toArray(new String[0]));
                    }
                });
            }else{

                // mPerRequest counts the re-requests made from this flow, not the first request
                // from checkPermissions. At 0 the system prompt is shown again without a dialog;
                // from 1 on, needRequestPer explains first.
                if(mPerRequest != 0){
                    needRequestPer(notGrantedPermissions);
                }
                else {
                    activity.requestPermissions(notGrantedPermissions.toArray(new String[0]), REQUEST_PERMISSION);
                    mPerRequest++;
                }

            }
        }else{
            mObservable.notifyObservers(5, true);
        }
    }

    /**
     * Dialog that lists the missing permissions and offers to ask again or to quit the game. It
     * needs a live activity from getActivity, since every step calls it without a null check.
     * Asking again goes back through the permission-result callback, so the loop goes on until all
     * are granted or the user quits.
     */
    private void needRequestPer(final Set<String> per){
        if(per == null) return;
        final String[] permissions = per.toArray(new String[0]);
        StringBuilder permissionLable = new StringBuilder();
        String splitStr = "\n";
        if(permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                // Each readable label is added as a line ending in a period; two labels A and B
                // give "\nA.\nB.". Permissions with no PermissionInfo are left out.
                PermissionInfo permissionInfo = Utils.getPermissionInfo(getActivity(), permissions[i]);
                if (permissionInfo != null) {
                    String label = getActivity().getString(permissionInfo.labelRes);
                    if (!TextUtils.isEmpty(label)) {
                        permissionLable.append(splitStr + label + ".");
                    }
                }
            }
        }
        AlertDialog dialog = Utils.getDeviceAlertBuilder(getActivity())
                .setMessage(getActivity().getString(R.string.lilith_uni_sdk_permission_message, permissionLable.toString()))
                .setPositiveButton(R.string.lilith_uni_sdk_permission_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            dialog.dismiss();
                            // Asks for the same set that was denied and bumps the counter, so the
                            // next denial comes back to this dialog rather than the direct
                            // request.
                            getActivity().requestPermissions(per.toArray(new String[0]), REQUEST_PERMISSION);
                            mPerRequest++;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.lilith_uni_sdk_permission_exit_game, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Quitting finishes the activity and then ends the process with
                            // System.exit.
                            getActivity().finish();
                            System.exit(0);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).create();
        // Keeps a tap outside the dialog from dismissing it, so the user has to pick one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        try {
            // Showing on a finishing activity is skipped, and any exception from show is caught
            // and logged.
            if (!getActivity().isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerPushToken(String pushToken){

    }

    @Override
    public void addObserver(UniSDKObserver observer) {
        mObservable.addObserver(observer);
    }

    @Override
    public void removeObserver(UniSDKObserver observer) {
        mObservable.deleteObserver(observer);
    }

    /**
     * Set by each checkPermissions call that gets past its early returns. The permission-result
     * callback checks this list again rather than the arrays the system passes in.
     */
    private String[] declaredPermissions;
    private int mPerRequest = 0;
    @Override
    public void checkPermissions(Activity activity, boolean filterCheckChannel) {

        if(filterCheckChannel && UniSDK.getInstance().curChannelCanFifterCP()){
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity == null){
            mObservable.notifyObservers(5, true);
            return;
        }

        declaredPermissions = Utils.getManifestDeclaredPermissions(activity);
        if(declaredPermissions == null || declaredPermissions.length == 0){
            mObservable.notifyObservers(5, true);
            return;
        }

        //检测是否还有权限
        final Set<String> notGrantedPermissions = new HashSet<>();
        for (String permission : declaredPermissions) {
            if(TextUtils.isEmpty(permission) || !Utils.isSensitivePermission(permission)){
                continue;
            }

            if(activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED){
                notGrantedPermissions.add(permission);
            }
        }

        if(!notGrantedPermissions.isEmpty()){
            activity.requestPermissions(notGrantedPermissions.toArray(new String[0]), REQUEST_PERMISSION);

        }else{
            mObservable.notifyObservers(5, true);
        }
    }

    /**
     * Request code for the app-details settings screen; onMainActivityResultInBase matches on it
     * to run the permission check again.
     */
    private static final int REQUEST_SETTING_ACTIVITY = 23334;

    /**
     * Dialog that explains why the app needs the listed permissions and links to the app's system
     * settings. Returns true only when the dialog was actually shown. A null activity, a finishing
     * activity or an exception from show gives false.
     */
    private boolean showPermissionRequestDialog(final Activity activity, final String[] permissions){
        if(activity == null) return false;
        StringBuilder permissionLable = new StringBuilder();
        if(permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                PermissionInfo permissionInfo = Utils.getPermissionInfo(activity, permissions[i]);
                if (permissionInfo != null) {
                    String label = activity.getString(permissionInfo.labelRes);
                    if (!TextUtils.isEmpty(label)) {
                        // Labels are joined with a full-width comma, added after each entry except
                        // the last element of the array.
                        permissionLable.append(label);
                        if (i < permissions.length - 1) {
                            permissionLable.append("，");
                        }
                    }
                }
            }
        }
        AlertDialog dialog = Utils.getDeviceAlertBuilder(activity)
                .setCancelable(true)
                .setMessage(activity.getString(R.string.lilith_uni_sdk_permission_request, Utils.getAppName(activity), permissionLable.toString()))
                .setPositiveButton(R.string.lilith_uni_sdk_permission_request_positive_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the current activity from the weak reference rather than the
                        // captured one, so nothing happens if it has gone by the time the button
                        // is pressed.
                        final Activity activity = getActivity();
                        if(activity != null && !activity.isFinishing()){
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            // The result comes back through onMainActivityResultInBase with
                            // REQUEST_SETTING_ACTIVITY, which runs checkPermissions again without
                            // the channel filter.
                            activity.startActivityForResult(intent,REQUEST_SETTING_ACTIVITY);
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.lilith_uni_sdk_permission_request_negative_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       Activity activity = getActivity();
                       if(activity != null && !activity.isFinishing()){
                            try {
                                // cancel() fires the OnCancelListener below, which reports code 5
                                // with false. The return here keeps that from being reported a
                                // second time.
                                dialog.cancel();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                       //通知用户未授权
                       mObservable.notifyObservers(5, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //通知用户未授权
                        mObservable.notifyObservers(5, false);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            if (!activity.isFinishing()) {
                dialog.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Final so subclasses cannot override it; they must call it from their activity-result
     * handling for the settings return to re-check permissions.
     */
    public final void onMainActivityResultInBase(Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTING_ACTIVITY) {
            checkPermissions(activity,false);
        }
    }

    @Override
    public void startPayWithApplyingOrderId(final Activity activity, final PayRequest payRequest, final UIConfig config){
        if(activity == null|| mCurrentUser == null || payRequest == null){
            mObservable.notifyObservers(1, false, -1, null);
            return;
        }
        String desc = payRequest.getExtension();
        // The copy lets the order id be set without changing the caller's PayRequest.
        final PayRequest.Builder builder = payRequest.copyToBuilder();
        postLilithOrderIdRequest(payRequest.getPrice(), desc, null, new LilithRequestListener() {
            @Override
            protected void onSuccess(JSONObject jsonData, Bundle extra) {
                if(jsonData == null || !jsonData.has("serial")){
                    Log.e(TAG, "order id request data response = "+(jsonData == null ? "null" : jsonData.toString()));
                    mObservable.notifyObservers(1, false, -1, null);
                    return;
                }

                String serialId = jsonData.optString("serial");
                builder.setOrderId(serialId);
                // The listener may be called off the main thread, and startPay works with the
                // activity, so the call is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PayRequest request = builder.build();
                        Log.i(TAG, "ready to pay, order id = "+request.getOrderId());
                        startPay(activity, request,config);
                    }
                });
            }

            @Override
            protected void onFail(int errCode, String errMsg, Bundle extra) {
                mObservable.notifyObservers(1, false, errCode, errMsg);
            }
        });
    }

    @Override
    public void showProtocol(Activity activity) {
    }

    @Override
    public void preSetUIConfig(UIConfig config){
        // Kept for subclasses to read later; nothing in this class reads it.
        mPendingUIConfig = config;
    }

    @Override
    public void startAuthenticationInfo(Activity activity) {
    }

    @Override
    public void setFloatWindowPositon(Activity activity, int position) {
    }

    @Override
    public void reportGameInfo(Activity activity, EventType eventType, GameInfo gameInfo, Map<String, Object> extra) {

        if (gameInfo != null) {
            Log.i("UniSDKLog", gameInfo.toString());
        }
    }

    @Override
    public void reportCustomEvent(Activity activity, String eventName, GameInfo gameInfo, Map<String, Object> extra) {

        if (gameInfo != null) {
            // Locale.US keeps the "name: info" format the same on every device locale.
            Log.i("UniSDKLog", String.format(Locale.US, "%s: %s", eventName, gameInfo.toString()));
        }
    }

    @Override
    public void shareImageToThird(final Activity activity, String imagePath){
        ImageFileHelpler.shareImage(activity,imagePath);
    }

    @Override
    public void setProtocolResult(final boolean isAgree) {
        // Passes the user's protocol choice to observers as code 10 with the boolean.
        mObservable.notifyObservers(10, isAgree);
    }

    @Override
    public void initOnCreateFunction(Activity activity) {

    }

    @Override
    public User getCurrentUser() {
        // Hands out mCurrentUser.copy() rather than the stored object.
        return mCurrentUser == null ? null : mCurrentUser.copy();
    }

    @Override
    public User getLastUser() {
        return mLastUser == null ? null : mLastUser.copy();
    }

    @Override
    public String getDeviceId(){
        return Utils.getAndroidId(getApplication());
    }

    @Override
    public String getAdid(){
        // Ad id lookup through Utils; postLilithAuthRequest makes this same call on a worker
        // thread of its own.
        return Utils.getGoogleAdId(getApplication());
    }

    @Override
    public void reportWithRevenue(int resultCode, String eventName, String productId, String pricing, double revenue, String... extras){

    }

    @Override
    public void reportWithRevenue(String eventName, String productId, String pricing, double revenue, String... extras){

    }

    @Override
    public void report(String eventName, String pricing, String... extras) {

    }

    @Override
    public void report(int resultCode, String eventName, String pricing, String... extras) {

    }

    /**
     * Shifts the old current user into mLastUser before replacing it, so getLastUser reflects the
     * user before the last change, which may be null.
     */
    protected void setCurrentUser(User user){
        mLastUser = mCurrentUser;
        mCurrentUser = user;
    }

    @Override
    public void sharePhoto(Activity activity, String imagePath, ShareTarget target) {

    }

    @Override
    public boolean isHasInitNotify(){
        return false;
    }

    @Override
    public boolean isLoginValid(){
        return true;
    }

    @Override
    public boolean isQuitLoginValid() {
        return true;
    }

    @Override
    public boolean isSwitchAccountValid() {
        return true;
    }

    @Override
    public boolean isExitValid() {
        return true;
    }

    @Override
    public boolean isPayValid() {
        return true;
    }

    @Override
    public boolean isEnterUserCenterValid() {
        return false;
    }

    @Override
    public boolean isSetAuthenticationInfoValid() {
        return false;
    }

    @Override
    public boolean isSetFloatWindowValid() {
        return false;
    }

    @Override
    public boolean isSharePhotoValid(ShareTarget target) {
        return false;
    }

    @Override
    public void enterUserCenter(Activity activity, UIConfig config) {

    }

    @Override
    public List<LLHProductDetail> huaweiAbroadGetDetails(List<String> productIds) {
        if(UniSDK.getInstance().getType()== SDKType.TYPE_HUAWEIABROAD)
            return getDetails(productIds);

        return null;
    }
    protected List<LLHProductDetail> getDetails(List<String> productIds){return null;}

    @Override
    public void getCurUserIdentifyStatus() {

    }

    /**
     * Registered and unregistered with the Application, but its onReceive takes no action.
     */
    private static final class LogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    public void startLogin(Activity activity,LoginConfig params) {}

    protected String getNotifyUrl(String protocol){

        StringBuilder builder = new StringBuilder("/pay/callback");
        SDKType type = getType();
        // With no type or an empty name the platform segment is left out, giving
        // "/pay/callback/42".
        if(type != null && !TextUtils.isEmpty(type.getName())){
            builder.append('/');
            builder.append(type.getName());
        }
        builder.append('/');
        builder.append(mAppId);

        int defaultPort;
        // Debug uses the test ports, 8070 for "http" and 7443 for anything else; release uses the
        // standard 80 and 443.
        if(mIsDebug){
            if("http".equals(protocol)){
                defaultPort = 8070;
            }else{
                defaultPort = 7443;
            }
        }else{
            if("http".equals(protocol)){
                defaultPort = 80;
            }else{
                defaultPort = 443;
            }
        }

        try {
            URL url = new URL(protocol,mIsDebug ? "test.gameserver.example" : "cn.gameserver.example" ,defaultPort,builder.toString());
            return url.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Debug always uses the test host. In release, app id 9105753 on the Huawei abroad type goes
     * to the global host and everything else to the cn host.
     */
    public final String getFinalHost(){
        if(mAppId == 9105753&&SDKType.TYPE_HUAWEIABROAD == UniSDK.getInstance().getType()){
            return mIsDebug ? "test.gameserver.example" : "global.gameserver.example";
        }
        return mIsDebug ? "test.gameserver.example" : "cn.gameserver.example";
    }

    /**
     * Port paired with the host above for every postLilithRequest call.
     */
    public final int getPort(){
        return mIsDebug ? 7443 : 443;
    }

    /**
     * Same choice as getFinalHost, except that the release cn case uses the cn-1 host.
     */
    public final String getRetryHost(){
        if(mAppId == 9105753&&SDKType.TYPE_HUAWEIABROAD == UniSDK.getInstance().getType()){
            return mIsDebug ? "test.gameserver.example" : "global.gameserver.example";
        }
        return mIsDebug ? "test.gameserver.example" : "cn-1.gameserver.example";
    }

    /**
     * All server calls except holiday go through these: always HTTPS, to the host and port chosen
     * by the debug flag and app id above.
     */
    protected void postLilithRequest(String urlPath, Map<String, String> params,Bundle extra, LilithRequestListener listener){
        mEngine.postHttpRequestAsync("https",getFinalHost(),getPort(),urlPath,params,extra, listener);
    }

    protected void postLilithRequest(String urlPath, Map<String, String> params,Bundle extra,int requestId, LilithRequestListener listener){
        mEngine.postHttpRequestAsync("https",getFinalHost(),getPort(),urlPath,params,extra, requestId, listener);
    }

    /**
     * Returns true when the body has a "maint" object whose is_maint is 0. It then sends code 6 to
     * observers and, on the main thread, shows a dialog that cannot be dismissed with the server's
     * message. A button opening the server's url is shown only when url and button are non-null.
     * Returns false with no activity or no body, so callers go on with normal handling.
     */
    private boolean checkMaintStatus(JSONObject jsonObject){
        final Activity activity = getActivity();
        if(activity == null || jsonObject == null){
            return false;
        }
        boolean isMaint = false;

        JSONObject maintObj;

        String maintUrl = null;
        String maintMsg = null;
        String maintButton = null;

        if(jsonObject.has("maint") && (maintObj = jsonObject.optJSONObject("maint")) != null){
            // A missing is_maint defaults to -1 and so does not count.
            isMaint = maintObj.optInt("is_maint", -1) == 0;
            maintUrl = maintObj.optString("url");
            maintMsg = maintObj.optString("msg");
            maintButton = maintObj.optString("button");
        }

        if(isMaint){
            // Observers hear code 6 before the dialog appears, since showing it is posted to a
            // later turn of the main loop.
            mObservable.notifyObservers(6);

            final String finalMainMsg = maintMsg;
            final String finalMainUrl = maintUrl;
            final String finalMainBtn = maintButton;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CommonDialog dialog = new CommonDialog(activity);
                    dialog.setCancelable(false);
                    dialog.setQuitButtonVisibility(View.GONE);
                    dialog.setDialogTitle(R.string.lilith_uni_sdk_maint_title);
                    dialog.setContent(finalMainMsg);
                    if(finalMainUrl == null || finalMainBtn == null){
                        dialog.setLeftButtonVisibility(View.GONE);
                    }else{
                        final Uri maintUri = Uri.parse(finalMainUrl);
                        dialog.setLeftButtonVisibility(View.VISIBLE);
                        dialog.setLeftButton(finalMainBtn, new CommonDialog.OnClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(maintUri);
                                activity.startActivity(intent);
                            }
                        });
                    }
                    dialog.setRightButtonVisibility(View.GONE);
                    dialog.show();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Same request with no extra parameters.
     */
    protected void postLilithAuthRequest(final String uniUin, final String uniToken, Bundle extra, LilithRequestListener lilithListener){
        postLilithAuthRequest(uniUin, uniToken, null,extra, lilithListener);
    }

    /**
     * These hold the arguments of the latest auth request so captchaForLogin can send it again
     * with the captcha fields added.
     */
    private String loginId;
    private String loginToken;
    private Bundle loginExtra;
    private LilithRequestListener loginListener;

    /**
     * Replaced only when a call passes a non-empty map. Otherwise the earlier map stays and keeps
     * any captcha fields already added to it.
     */
    private Map<String, String> loginOthers = new HashMap<>();

    /**
     * Sends the platform account and token to "/auth" together with app, package and device
     * fields. On success it stores the returned user and then calls the caller's listener. A
     * maintenance reply is handled here and never reaches the listener. Codes 1035 and 1036 start
     * the captcha and resend instead of reporting. Code 1011 reaches the listener as -32, and
     * other failures pass through unchanged.
     */
    protected void postLilithAuthRequest(final String uniUin, final String uniToken, Map<String, String> others,final Bundle extra, LilithRequestListener lilithListener){
        loginId = uniUin;
        loginToken = uniToken;
        loginExtra = extra;
        loginListener = lilithListener;

        final Map<String, String> params = new HashMap<>();
        if(others != null && !others.isEmpty()){
            loginOthers = others;
            // Caller-supplied entries go in first, so any of the fixed keys below with the same
            // name overwrite them.
            params.putAll(others);
        }
        final LilithRequestListener listener = lilithListener;
        params.put("channel_id", getChannelID(getApplication()));
        params.put("plat", getType() == null ? null : getType().getName());
        params.put("app_id", String.valueOf(mAppId));
        params.put("game_id", String.valueOf(mGameId));
        params.put("package_name", Utils.getPackageName(getApplication()));
        params.put("version_code", String.valueOf(Utils.getVersionCode(getApplication())));
        params.put("plat_uin", uniUin);
        params.put("android_id", Utils.getAndroidId(getApplication()));
        params.put("plat_token", uniToken);

        //增加设备的相关信息
        params.put("os_type", "android");
        params.put("app_version", Utils.getVersionName(getApplication()));
        params.put("device_model", Utils.getDeviceModel());
        params.put("sdk_version", Utils.getVersionName(getApplication()));
        params.put("ip_type", Utils.getMacAddress(getApplication()));
        params.put("device_abi", Utils.getCPUModel());
        params.put("os_version", Utils.getOSVersion());
        // A null APK comment is sent as an empty string.
        params.put("apk_comment", Utils.getApkComment(getApplication()) == null ? "" : Utils.getApkComment(getApplication()));

        final LilithRequestListener authListener = new LilithRequestListener() {
            @Override
            protected void onSuccess(JSONObject jsonData,Bundle extra) {
                Log.e(TAG, "onSuccess-->"+jsonData.toString());
                if (jsonData == null) {
                    if (listener != null) {
                        listener.onFail(-1, (String) null,extra);
                    }
                    return;
                }
                // Maintenance is checked even on a successful reply, and in that case the listener
                // is never called.
                if(checkMaintStatus(jsonData)){
                    //如果是维护中
                    return;
                }
                String name = null;
                String avatar = null;
                String ip = null;
                if (jsonData.has("name")) {
                    name = jsonData.optString("name");
                }
                if (jsonData.has("avatar")) {
                    avatar = jsonData.optString("avatar");
                }
                if (jsonData.has("ip")) {
                    ip = jsonData.optString("ip");
                }
                // Server values win. The extra bundle gives the name or avatar only when the reply
                // left it empty.
                if (extra != null) {
                    if (TextUtils.isEmpty(name) && extra.containsKey("name")) {
                        name = extra.getString("name");
                    }
                    if (TextUtils.isEmpty(avatar) && extra.containsKey("avatar")) {
                        avatar = extra.getString("avatar");
                    }
                }
                // The stored user's id and token come from the server's "plat_uin" and
                // "plat_token" fields, not from the arguments sent.
                setCurrentUser(new User.Builder()
                        .setId(jsonData.optString("plat_uin"))
                        .setToken(jsonData.optString("plat_token"))
                        .setUserName(name)
                        .setAvatarUrl(avatar)
                        .setIp(ip)
                        .build());

                if (listener != null) {
                    listener.onSuccess(jsonData,extra);
                }
            }

            @Override
            protected void onFail(int unionCode, String errStr,Bundle extra) {
                Log.e(TAG, "onFail-->"+unionCode);
                // The parsed body is still there on a server-side failure, so a maintenance notice
                // can come with an error code.
                JSONObject responseData = getResponseData();
                if(checkMaintStatus(responseData)){
                    //如果是维护中
                    return;
                }

                //需要人机验证，验证通过后重新登录
                if (unionCode == 1035 || 1036 == unionCode) {
                    captchaForLogin();
                } else if (unionCode == 1011) {
                    if (listener != null) {
                        // This code is passed on as -32 with no message, whatever text the server
                        // sent.
                        listener.onFail(-32, (String) null,extra);
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(unionCode, errStr,extra);
                    }
                }
            }
        };
        // The ad id is looked up off the calling thread once the other fields are in, and the
        // request is sent from that thread with it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String googleAId = Utils.getGoogleAdId(getApplication());
                params.put("google_aid",googleAId);
                postLilithRequest("/auth", params,extra, authListener);
            }
        }).start();
    }

    /**
     * Runs on the UI thread of the current activity, which must be alive. A captcha id of 0 from
     * meta-data shows a toast and stops there, so the login neither resends nor reports. On
     * success the ticket and randstr go into loginOthers and the saved auth request is sent again.
     * A failed captcha or a result that cannot be cast shows the captcha again.
     */
    private void captchaForLogin() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                if (mCaptchaId == 0) {
                    Toast.makeText(getActivity(), R.string.lilith_uni_sdk_captcha_init_error, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "captchaForLogin===11==" + mCaptchaId);
                    return;
                }
                // The meta-data captcha id is passed to CaptchaCenter as its "tencent_app_id".
                map.put("tencent_app_id", String.valueOf(mCaptchaId));
                CaptchaCenter captchaCenter = new CaptchaCenter(map);

                captchaCenter.captcha(getActivity(), 0, new CaptchaListener() {
                    @Override
                    public void onCallback(LLCResult result) {
                        if (result != null && result.getErr() == 0) {
                            try {
                                TencentCaptchaResult tencentCaptchaResult = (TencentCaptchaResult) result.getData();
                                loginOthers.put("captcha_ticket", tencentCaptchaResult.ticket);
                                loginOthers.put("captcha_randstr", tencentCaptchaResult.randstr);
                                postLilithAuthRequest(loginId, loginToken, loginOthers, loginExtra, loginListener);
                            } catch (Exception e) {//数据转换异常重新请求一次
                                captchaForLogin();
                                Log.e(TAG, "captchaForLogin===" + e.getMessage());
                            }

                        } else {
                            captchaForLogin();
                        }

                    }
                });
            }
        });

    }

    /**
     * Applies for a payment at "/pay/apply". A null ext is sent as an empty string, and jsonData,
     * when present, is sent Base64-encoded as "data".
     */
    protected void postLilithOrderRequest(JSONObject jsonData, String extra, LilithRequestListener lilithListener){
        if(extra == null){
            extra = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("channel_id", getChannelID(getApplication()));
        params.put("plat", getType() == null ? null : getType().getName());
        params.put("app_id", String.valueOf(mAppId));
        params.put("game_id", String.valueOf(mGameId));
        params.put("package_name", Utils.getPackageName(getApplication()));
        params.put("version_code", String.valueOf(Utils.getVersionCode(getApplication())));
        // The device id is read from ItemHolder's application, not from this class's own
        // reference.
        params.put("device_id",Utils.getAndroidId(ItemHolder.getInstance().getApplication()));

        params.put("ext", extra);
        if(jsonData != null){
            params.put("data", Utils.base64Encode(jsonData.toString()));
        }

        postLilithRequest("/pay/apply", params,null, lilithListener);
    }

    /**
     * Reports a finished purchase to "/pay/report_charge". The purchase data, the signature passed
     * as purchaseToken and the request id go in their own fields, along with the common app and
     * device fields.
     */
    protected void postLilithReportChargeRequest(String purchaseData, String purchaseToken, String requestId, LilithRequestListener lilithListener){
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", getChannelID(getApplication()));
        params.put("plat", getType() == null ? null : getType().getName());
        params.put("app_id", String.valueOf(mAppId));
        params.put("game_id", String.valueOf(mGameId));
        params.put("package_name", Utils.getPackageName(getApplication()));
        params.put("version_code", String.valueOf(Utils.getVersionCode(getApplication())));
        params.put("device_id",Utils.getAndroidId(ItemHolder.getInstance().getApplication()));

        params.put("in_app_purchase_data", purchaseData);
        params.put("in_app_data_signature", purchaseToken);
        params.put("request_id", requestId);

        postLilithRequest("/pay/report_charge", params,null, lilithListener);
    }

    /**
     * Sends the common fields plus every entry of orders to "/pay/query_oppo_aborad_switch".
     * orders is added last, so an entry with a common key replaces it, and orders must not be
     * null.
     */
    protected void postLilithCheckCharge(Map<String, String> orders, LilithRequestListener listener){
        Map<String, String> params = new HashMap<>();
        params.put("channel_id", getChannelID(getApplication()));
        params.put("plat", getType() == null ? null : getType().getName());
        params.put("app_id", String.valueOf(mAppId));
        params.put("game_id", String.valueOf(mGameId));
        params.put("package_name", Utils.getPackageName(getApplication()));
        params.put("version_code", String.valueOf(Utils.getVersionCode(getApplication())));
        params.put("device_id",Utils.getAndroidId(ItemHolder.getInstance().getApplication()));

        params.putAll(orders);
        postLilithRequest("/pay/query_oppo_aborad_switch", params,null, listener);
    }


    /**
     * Asks "/pay/apply_order_id" for an order serial for the given amount. Needs mCurrentUser to
     * be non-null, since its id is sent as "plat_uid"; startPayWithApplyingOrderId checks this
     * before calling.
     */
    protected void postLilithOrderIdRequest(int money, String extra, JSONObject jsonData, LilithRequestListener lilithListener){
        if(extra == null){
            extra = "";
        }

        Map<String, String> params = new HashMap<>();
        params.put("channel_id", getChannelID(getApplication()));
        params.put("plat", getType() == null ? null : getType().getName());
        params.put("app_id", String.valueOf(mAppId));
        params.put("game_id", String.valueOf(mGameId));
        params.put("package_name", Utils.getPackageName(getApplication()));
        params.put("version_code", String.valueOf(Utils.getVersionCode(getApplication())));
        params.put("device_id",Utils.getAndroidId(ItemHolder.getInstance().getApplication()));

        params.put("order_money", String.valueOf(money));
        params.put("ext", extra);
        params.put("plat_uid", mCurrentUser.getId());

        if(jsonData != null){
            params.put("data", Utils.base64Encode(jsonData.toString()));
        }

        postLilithRequest("/pay/apply_order_id", params,null, lilithListener);
    }

    protected void postLilithHolidayRequest(LilithRequestListener lilithListener){
        try{
            // Unlike postLilithRequest, debug here uses plain HTTP on 8070 and sends no
            // parameters. Release uses HTTPS on 443 at the cn host.
            mEngine.postHttpRequestAsync(mIsDebug ? "http" : "https", mIsDebug ? "test.gameserver.example" : "cn.gameserver.example",
                    mIsDebug ? 8070 : 443, "/holiday", null,null, lilithListener);
        }catch(Exception e){
            // An exception thrown while starting the request goes through the listener's final
            // transport-failure path, so the subclass sees -2 with the exception text; the -1
            // passed here is dropped as the request id.
            lilithListener.onFail(-1,e,null);
            e.printStackTrace();
        }
    }

    /**
     * Each flag defaults to true and takes the config value only when the config marks it as set.
     * A null config gives (true, true).
     */
    protected Pair<Boolean, Boolean> checkOrientation(UIConfig config){
        boolean isLand = true;
        boolean allowReverse = true;
        if(config != null){
            isLand = config.hasSetIsLandscape ? config.isLandscape : true;
            allowReverse = config.hasSetAllowReverse ? config.allowReverse : true;
        }
        return new Pair<>(isLand, allowReverse);
    }

    /**
     * Same defaults as checkOrientation, mapped to a screen orientation constant. A null config
     * gives SCREEN_ORIENTATION_SENSOR_LANDSCAPE. Landscape set to false with reverse unset gives
     * SENSOR_PORTRAIT, and landscape with reverse set to false gives the fixed LANDSCAPE.
     */
    protected int checkOrientationToActivityInfo(UIConfig config){
        boolean isLand = true;
        boolean allowReverse = true;
        if(config != null){
            isLand = config.hasSetIsLandscape ? config.isLandscape : true;
            allowReverse = config.hasSetAllowReverse ? config.allowReverse : true;
        }
        if(isLand){
            return allowReverse ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        return allowReverse ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
