/*
 * Lets a game drive a channel SDK through one object. Each public call is forwarded to a
 * BaseUniProxy subclass, whose class name is read from manifest meta-data and which is created by
 * reflection. While no proxy exists, most calls do nothing or return null or false.
 * onApplicationCreate creates the proxy, gives it the pending UI config and loads the report
 * mapping from assets. On API 14+ it also registers lifecycle callbacks that send the game
 * activity's events to the internal handlers and switch off the manual onMainActivity* entry
 * points. When the game activity is created, a version request decides whether a protocol dialog
 * is shown. Only after the user agrees does the proxy get its activity and create call, and only
 * then does the Adjust reporter start.
 */
package com.galnotra.uni.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.galnotra.uni.sdk.common.widget.ProtocolDialog;
import com.galnotra.uni.sdk.model.GameInfo;
import com.galnotra.uni.sdk.model.IDialogResultListener;
import com.galnotra.uni.sdk.model.LLHProductDetail;
import com.galnotra.uni.sdk.model.LoginConfig;
import com.galnotra.uni.sdk.model.PayRequest;
import com.galnotra.uni.sdk.model.ShareTarget;
import com.galnotra.uni.sdk.model.UIConfig;
import com.galnotra.uni.sdk.model.User;
import com.galnotra.uni.sdk.network.HttpsEngine;
import com.galnotra.uni.sdk.observer.UniSDKObserver;
import com.galnotra.uni.sdk.report.AdjustReporter;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UniSDK implements IUni {

    /**
     * Channel implementation that nearly every call delegates to. It stays null until
     * onApplicationCreate or attachBaseContext loads it, and while it is null most methods
     * silently do nothing or return null or false.
     */
    private BaseUniProxy mProxy;
    /**
     * Set once onApplicationCreate registers the lifecycle callbacks. From then on the public
     * onMainActivityCreate/Start/Resume/Pause/Stop/Destroy methods return at once, so the proxy
     * does not get each event twice.
     */
    private boolean mHasRegisterdListener = false;
    private static final String TAG="UniSDK";
    /* 所有监听这些生命周期方法的Activity的class必须在该集合内 */
    private Set<String> mListeningClasses = new HashSet<>();
    /**
     * Fully qualified name of the game activity whose lifecycle is forwarded. It comes from the
     * deprecated setter, else from meta-data, else from the package's launch intent.
     */
    private String mGameClassName;
    /**
     * UI config given to preSetUIConfig before any proxy existed. beforeProxyOnApplicationCreate
     * hands it to the proxy and then clears it.
     */
    private UIConfig mPendingUIConfig;
    /**
     * Created only after the protocol has been agreed to. Until then it is null, so report and
     * reportWithRevenue drop their events.
     */
    private AdjustReporter adjustReporter;
    /**
     * Text of the assets file reportJson.txt, read in onApplicationCreate and used to map report
     * keys to the pair passed to the Adjust reporter. When it is empty or null, nothing can be
     * reported.
     */
    private String reportJson;

    /**
     * True once lifecycle callbacks are registered, which means the manual lifecycle methods must
     * not forward.
     */
    private boolean shouldNotCallManually() {
        return mHasRegisterdListener;
    }

    private UniSDK() {
    }

    private static UniSDK INSTANCE;

    /**
     * Lazily creates the single instance, with a double check around a lock on the class object.
     * The private constructor keeps other classes from making one.
     */
    public static UniSDK getInstance() {
        if (INSTANCE == null) {
            synchronized (UniSDK.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UniSDK();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 注册SplashActivity的类，在SplashActivity生命周期方法发生时会自动调用UnisDK的相应回调方法
     *
     * @param activityClass
     */
    public void addListeningClass(Class<? extends Activity> activityClass) {
        if (activityClass == null) {
            return;
        }
        // Stored by name, so this overload and the String overload register the same entry, and
        // the set collapses duplicates.
        mListeningClasses.add(activityClass.getName());
    }

    /**
     * 注册SplashActivity的类，在SplashActivity生命周期方法发生时会自动调用UnisDK的相应回调方法
     *
     * @param activityClass
     */
    public void addListeningClass(String activityClass) {
        if (activityClass == null) {
            return;
        }
        mListeningClasses.add(activityClass);
    }

    /**
     * 取消注册SplashActivity的类
     *
     * @param activityClass
     */
    public void removeListeningClass(Class<? extends Activity> activityClass) {
        if (activityClass == null) {
            return;
        }
        // Removes only a name that was added explicitly. The game activity named by mGameClassName
        // is still notified, because shouldClassBeNotified checks it separately.
        mListeningClasses.remove(activityClass.getName());
    }

    /**
     * 取消注册SplashActivity的类
     *
     * @param activityClass
     */
    public void removeListeningClass(String activityClass) {
        if (activityClass == null) {
            return;
        }
        mListeningClasses.remove(activityClass);
    }

    /**
     * Matches by fully qualified class name, not by instance or subclass, so a subclass of a
     * registered activity has a different name and is not notified. Example: with mGameClassName
     * "com.demo.MainActivity", events from that class pass, and any other class passes only if its
     * name was added.
     */
    private boolean shouldClassBeNotified(Class<? extends Activity> activity) {
        if (activity == null) {
            return false;
        }
        if (activity.getName().equals(mGameClassName)) {
            return true;
        }
        if (mListeningClasses.contains(activity.getName())) {
            return true;
        }
        return false;
    }

    /**
     * 外部获取current activity
     */
    public Activity getActivity() {
        // Null when there is no proxy. Otherwise it is whatever the proxy reports; this class sets
        // that activity in the protocol path and clears it to null in
        // onMainActivityDestroyInternal.
        if (mProxy != null) {
            return mProxy.getActivity();
        }

        return null;
    }

    /**
     * 外部获取application.
     */
    public Application getApplication() {
        if (mProxy != null) {
            return mProxy.getApplication();
        }

        return null;
    }

    /**
     * Only the class name is kept. A null class is ignored here and the private overload ignores
     * an empty name, so an earlier value is never cleared.
     */
    @Deprecated
    public void setGameActivityClass(Class<? extends Activity> activityClass) {
        if (activityClass == null) {
            return;
        }
        setGameActivityClass(activityClass.getName());
    }

    private void setGameActivityClass(String activityClassName) {
        // An empty or null name leaves the current value in place, so a name resolved earlier is
        // not wiped.
        if (!TextUtils.isEmpty(activityClassName)) {
            this.mGameClassName = activityClassName;
        }
    }

    @Override
    public SDKType getType() {
        // Identity getters like this one return null without a proxy instead of failing.
        if (mProxy != null) {
            return mProxy.getType();
        }

        return null;
    }

    @Override
    public String getChannelID(Context context) {
        if (mProxy != null) {
            return mProxy.getChannelID(context);
        }

        return null;
    }

    @Override
    public String getThirdPartyVersion(Context context) {
        if (mProxy != null) {
            return mProxy.getThirdPartyVersion(context);
        }

        return null;
    }

    /**
     * Runs before the proxy's own onApplicationCreate, so the proxy already has a UI config while
     * it initialises. It uses a config saved by preSetUIConfig, or else a default one completed by
     * checkUIConfig. Clearing mPendingUIConfig afterwards means a later call never sends it again.
     */
    private void beforeProxyOnApplicationCreate() {
        if (mProxy != null) {
            if (mPendingUIConfig == null) {
                mPendingUIConfig = new UIConfig.Builder().build();
                checkUIConfig(mPendingUIConfig);
            }

            mProxy.preSetUIConfig(mPendingUIConfig);
            mPendingUIConfig = null;
        }
    }

    /**
     * Mutates the given config in place. When the caller left isLandscape or allowReverse unset,
     * it fills them from the main activity info's screenOrientation and marks them as set.
     * PORTRAIT gives portrait without reverse, SENSOR_PORTRAIT gives portrait with reverse,
     * SENSOR_LANDSCAPE gives landscape with reverse and LANDSCAPE gives landscape without reverse.
     * Any other orientation leaves both untouched.
     */
    private void checkUIConfig(UIConfig config) {
        if (config != null) {
            // Reads the application held by ItemHolder, which onApplicationCreate stores.
            ActivityInfo mainActivityInfo = Utils.getMainActivityInfo(ItemHolder.getInstance().getApplication());
            if (mainActivityInfo != null) {
                // Each field is checked on its own, so a caller who set only isLandscape still
                // gets allowReverse from the manifest.
                if (!config.hasSetIsLandscape) {
                    switch (mainActivityInfo.screenOrientation) {
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetIsLandscape = true;
                            config.isLandscape = false;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetIsLandscape = true;
                            config.isLandscape = false;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetIsLandscape = true;
                            config.isLandscape = true;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetIsLandscape = true;
                            config.isLandscape = true;
                            break;
                        default:
                            break;
                    }
                }

                if (!config.hasSetAllowReverse) {
                    switch (mainActivityInfo.screenOrientation) {
                        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetAllowReverse = true;
                            config.allowReverse = false;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetAllowReverse = true;
                            config.allowReverse = true;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetAllowReverse = true;
                            config.allowReverse = true;
                            break;
                        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                            // 判断两个值没有单独配置，上层没配置，是从代码获取
                            config.hasSetAllowReverse = true;
                            config.allowReverse = false;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onApplicationCreate(final Application application) {
        if (application == null) {
            return;
        }
        // Held first because checkUIConfig, which runs inside beforeProxyOnApplicationCreate,
        // reads the application from ItemHolder.
        ItemHolder.getInstance().holdApplication(application);


        //先尝试获取用户指定的wrapper类
        String proxy = Utils.getMetaValue(application, String.class, "lilith_uni_proxy");
        // Skipped when attachBaseContext has already created the proxy. If the class cannot be
        // loaded or has no no-argument constructor, the exception is printed and mProxy stays
        // null, leaving the SDK inert. A class that does not extend BaseUniProxy is silently
        // ignored.
        if (mProxy == null) {
            try {
                Class<?> proxyClass = Class.forName(proxy);
                if (BaseUniProxy.class.isAssignableFrom(proxyClass)) {
                    @SuppressWarnings("unchecked")
                    Constructor<BaseUniProxy> constructor = (Constructor<BaseUniProxy>) proxyClass.getDeclaredConstructor();
                    // Lets a private no-argument constructor be used.
                    constructor.setAccessible(true);
                    mProxy = constructor.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        beforeProxyOnApplicationCreate();
        reportJson = Utils.readStringFromAssets(application, "reportJson.txt");
        if (mProxy != null) {
            mProxy.onApplicationCreate(application);
        }


        /**
         * android-api-level 14以后
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //尝试从游戏那边的defaultConfig中获取游戏的入口Activity，作为第二全局生命周期回调
            if (TextUtils.isEmpty(mGameClassName)) {
                // Resolution order: a name already set through setGameActivityClass wins, then the
                // meta-data value, then the package's launch intent.
                setGameActivityClass(Utils.getStringMetaValue(application, "lilith_uni_game_activity_class"));
            }

            //如果meta模式未配置，通过启动account的launchIntent方式获取
            if (TextUtils.isEmpty(mGameClassName)) {
                Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
                if (launchIntent != null) {
                    // Takes the component of the package's launch intent, so the launcher activity
                    // is treated as the game activity.
                    mGameClassName = launchIntent.getComponent().getClassName();
                }
            }

            //设置Activity生命周期回调
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Each callback forwards only for the game activity or a registered class, and
                // onActivitySaveInstanceState forwards nothing. Restart, new intent, activity
                // results and permission results have no callback here, so those still need the
                // game's manual calls.
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity!=null) {
                        if(shouldClassBeNotified(activity.getClass())){
                            UniSDK.this.onMainActivityCreateInternal(activity, savedInstanceState);

                        }
                    }

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (activity!=null) {
                        if(shouldClassBeNotified(activity.getClass())){
                            UniSDK.this.onMainActivityStartInternal(activity);

                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity!=null) {
                        if(shouldClassBeNotified(activity.getClass())){
                            UniSDK.this.onMainActivityResumeInternal(activity);

                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity!=null) {
                        if(shouldClassBeNotified(activity.getClass())){
                            UniSDK.this.onMainActivityPauseInternal(activity);

                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activity!=null) {
                        if(shouldClassBeNotified(activity.getClass())){
                            UniSDK.this.onMainActivityStopInternal(activity);

                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity!=null) {
                        if(shouldClassBeNotified(activity.getClass())){
                            UniSDK.this.onMainActivityDestroyInternal(activity);

                        }
                    }
                }
            });
            // Set only on API 14+. On older devices no callbacks are registered and the game must
            // call the onMainActivity* methods itself.
            mHasRegisterdListener = true;
        }

    }

    @Override
    public void onApplicationTerminate(Application application) {
        // Releases the held application before notifying the proxy, so ItemHolder no longer
        // supplies it afterwards.
        ItemHolder.getInstance().releaseApplication();
        if (mProxy != null) {
            mProxy.onApplicationTerminate(application);
        }
    }

    @Override
    public void attachBaseContext(Application application) {
        if (application == null) {
            return;
        }

        // Clears any application ItemHolder holds. It is held again in onApplicationCreate.
        ItemHolder.getInstance().releaseApplication();

        String proxy = Utils.getMetaValue(application, String.class, "lilith_uni_proxy");
        // Same reflective creation as in onApplicationCreate. Whichever of the two runs first
        // creates the proxy, and the other reuses it.
        if (mProxy == null) {
            try {
                Class<?> proxyClass = Class.forName(proxy);
                if (BaseUniProxy.class.isAssignableFrom(proxyClass)) {
                    @SuppressWarnings("unchecked")
                    Constructor<BaseUniProxy> constructor = (Constructor<BaseUniProxy>) proxyClass.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    mProxy = constructor.newInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mProxy != null) {
            mProxy.attachBaseContext(application);
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Ignored once lifecycle callbacks are registered. In that case the native hook below is
        // skipped too, since the callback path calls only onMainActivityCreateInternal.
        if(shouldNotCallManually()){
            return;
        }

        UniSDKJni.onMainActivtyCreate(activity);
        onMainActivityCreateInternal(activity, savedInstanceState);
    }

    @Override
    public void onMainActivityStart(Activity activity) {
        if(shouldNotCallManually()){
            return;
        }
        onMainActivityStartInternal(activity);
    }

    @Override
    public void onMainActivityResume(Activity activity) {
        if(shouldNotCallManually()){
            return;
        }
        onMainActivityResumeInternal(activity);
    }

    @Override
    public void onMainActivityPause(Activity activity) {
        if(shouldNotCallManually()){
            return;
        }
        onMainActivityPauseInternal(activity);
    }

    @Override
    public void onMainActivityStop(Activity activity) {
        if(shouldNotCallManually()){
            return;
        }
        onMainActivityStopInternal(activity);
    }

    @Override
    public void onMainActivityDestroy(Activity activity) {
        if(shouldNotCallManually()){
            return;
        }
        // As with create, the native notification happens only on this manual path.
        UniSDKJni.onMainActivityDestory(activity);
        onMainActivityDestroyInternal(activity);
    }

    @Override
    public void onMainActivityRestart(Activity activity) {
        // Not gated by shouldNotCallManually. Restart has no lifecycle callback, so it is always
        // forwarded directly.
        if (mProxy != null) {
            mProxy.onMainActivityRestart(activity);
        }
    }

    @Override
    public void onMainActivityNewIntent(Activity activity, Intent intent) {
        if (mProxy != null) {
            mProxy.onMainActivityNewIntent(activity, intent);
        }
    }

    @Override
    public void onMainActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mProxy != null) {
            // For every result, the base handling runs before the subclass hook, both with the
            // same arguments.
            mProxy.onMainActivityResultInBase(activity, requestCode, resultCode, data);
            mProxy.onMainActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onMainActivityRequestPermissionsResult(Activity activity, int requestCode,
                                                       String[] permissions, int[] grantResults) {
        if(mProxy!=null){
            mProxy.onMainActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void initOnCreateFunction(Activity activity) {

    }
    /**
     * Handles creation of the game activity. The proxy's initOnCreateFunction runs at once. Its
     * onMainActivityCreate and setActivity, and the start of the Adjust reporter, wait for the
     * protocol flow started by the asynchronous version request.
     */
    private void onMainActivityCreateInternal(final Activity activity, final Bundle savedInstanceState) {
        if (mProxy != null) {
            mProxy.initOnCreateFunction(activity);
        }
        // This preferences file, named after the package, holds the last protocol version shown
        // and also the agreed flag that showProtocolDialog reads.
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        HttpsEngine httpsEngine = HttpsEngine.getInstance();
        httpsEngine.onCreate();
        httpsEngine.postHttpRequestAsync(
                "https",
                "uni-cn.lilithgame.com",
                443,
                "/version",
                null,
                null,
                new BaseUniProxy.LilithRequestListener() {
                    @Override
                    protected void onSuccess(final JSONObject jsonObject, Bundle bundle) {

                        Log.d(TAG, "onSuccess: "+jsonObject);
                        // Defaults to -1, so any non-negative server version counts as newer on
                        // first run. Example: stored -1 and server 3 shows the dialog and stores
                        // 3. On the next launch, stored 3 and server 3 take the showProtocolDialog
                        // path.
                        int sp_head_eula_version = sharedPreferences.getInt("IS_SHOWED_PROTOCOL_TAG", -1);
                        try {
                            if (jsonObject.has("eula_version")) {

                                int eula_version = jsonObject.getInt("eula_version");
                                if (eula_version > sp_head_eula_version) {
                                    Log.d(TAG, "onSuccess: 111");
                                    // The version is stored before the user answers, so it counts
                                    // as shown whatever the answer is. commit writes
                                    // synchronously.
                                    sharedPreferences.edit().putInt("IS_SHOWED_PROTOCOL_TAG", jsonObject.getInt("eula_version")).commit();
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ProtocolDialog(activity, new IDialogResultListener<String>() {
                                                @Override
                                                public void onDataResult(String result) {

                                                    if ("agree".endsWith(result)) {
                                                        if (mProxy != null) {
                                                            mProxy.setActivity(activity);
                                                            // On agreement the proxy gets the activity first,
                                                            // then its create call with the original saved
                                                            // state, then the agreed result, and only after that
                                                            // does Adjust start. A refusal only reports false,
                                                            // so the proxy's onMainActivityCreate never runs for
                                                            // this activity.
                                                            mProxy.onMainActivityCreate(activity, savedInstanceState);
                                                            mProxy.setProtocolResult(true);

                                                            adjustReporter =  new AdjustReporter(getApplication());
                                                            adjustReporter.initAdjustSDK();
                                                        }
                                                    }else{
                                                        if (mProxy!=null) {
                                                            mProxy.setProtocolResult(false);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    Log.d(TAG, "onSuccess: 222");
                                    showProtocolDialog(sharedPreferences, activity, savedInstanceState);
                                }

                            } else {
                                // A response without eula_version is handled the same as one with
                                // no newer version.
                                Log.d(TAG, "onSuccess: 222");
                                showProtocolDialog(sharedPreferences, activity, savedInstanceState);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed response or any exception in this handling falls back to
                            // showProtocolDialog, so the stored consent still decides.
                            showProtocolDialog(sharedPreferences, activity, savedInstanceState);
                        }
                    }

                    @Override
                    protected void onFail(int code, String message, Bundle bundle) {
                        Log.d(TAG, "onFail: 333");
                        // A failed request likewise falls back to the stored consent flag.
                        showProtocolDialog(sharedPreferences, activity, savedInstanceState);
                    }
                });
    }


    /**
     * Decides from the stored boolean protocol_flag, which defaults to false. When it is false, a
     * protocol dialog is shown and its answer handled as in the version path. When it is true, the
     * proxy's create sequence and the Adjust start run at once, with no dialog. Without a proxy,
     * agreement changes nothing and no Adjust reporter is created.
     */
    public void showProtocolDialog(SharedPreferences sharedPreferences, final Activity activity, final Bundle savedInstanceState) {
        boolean protocolFlag = sharedPreferences.getBoolean("protocol_flag", false);
        Log.e("aaa", "onMainActivityCreateInternal: "+protocolFlag);
        //protocolFlag是标识是否同意协议
        if (!protocolFlag) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ProtocolDialog(activity, new IDialogResultListener<String>() {
                        @Override
                        public void onDataResult(String result) {

                            if ("agree".endsWith(result)) {
                                if (mProxy != null) {
                                    mProxy.setActivity(activity);
                                    mProxy.onMainActivityCreate(activity, savedInstanceState);
                                    mProxy.setProtocolResult(true);
                                    adjustReporter =  new AdjustReporter(getApplication());
                                    adjustReporter.initAdjustSDK();
                                }
                            }else{
                                if (mProxy!=null) {
                                    mProxy.setProtocolResult(false);
                                }
                            }
                        }
                    });

                }
            });
        } else {
            if (mProxy!=null) {
                mProxy.setActivity(activity);
                mProxy.onMainActivityCreate(activity, savedInstanceState);
                mProxy.setProtocolResult(true);

                adjustReporter =  new AdjustReporter(getApplication());
                adjustReporter.initAdjustSDK();
            }
        }

    }

    private void onMainActivityStartInternal(Activity activity) {
        if (mProxy != null) {
            mProxy.onMainActivityStart(activity);
        }
    }

    private void onMainActivityResumeInternal(Activity activity) {
        if (mProxy != null) {
            mProxy.onMainActivityResume(activity);
            // Adjust is resumed here and paused below only while a proxy exists, next to the
            // proxy's own resume and pause.
            Adjust.onResume();
        }
    }

    private void onMainActivityPauseInternal(Activity activity) {
        if (mProxy != null) {
            mProxy.onMainActivityPause(activity);
            Adjust.onPause();
        }
    }

    private void onMainActivityStopInternal(Activity activity) {
        if (mProxy != null) {
            mProxy.onMainActivityStop(activity);
        }
    }

    private void onMainActivityDestroyInternal(final Activity activity) {
        if (mProxy != null) {
            mProxy.onMainActivityDestroy(activity);
            // The proxy's activity reference is cleared after its destroy call. Only the protocol
            // path sets it again.
            mProxy.setActivity(null);
        }
    }

    @Override
    public void addObserver(UniSDKObserver uniObserver) {
        if (mProxy != null) {
            mProxy.addObserver(uniObserver);
        }
    }

    @Override
    public void removeObserver(UniSDKObserver uniObserver) {
        if (mProxy != null) {
            mProxy.removeObserver(uniObserver);
        }
    }

    public void checkPermissions(final Activity activity) {
        // needSetting defaults to true.
        checkPermissions(activity, true);
    }

    @Override
    public void checkPermissions(Activity activity, boolean needSetting) {
        if (mProxy != null) {
            mProxy.checkPermissions(activity, needSetting);
        }
    }

    @Override
    public boolean isLoginValid() {
        // Capability checks return false without a proxy, so a missing channel looks like one that
        // supports nothing.
        if (mProxy != null) {
            return mProxy.isLoginValid();
        }
        return false;
    }

    @Override
    public boolean isPayValid() {
        if (mProxy != null) {
            return mProxy.isPayValid();
        }
        return false;
    }

    @Override
    public boolean isSwitchAccountValid() {
        if (mProxy != null) {
            return mProxy.isSwitchAccountValid();
        }
        return false;
    }

    @Override
    public boolean isQuitLoginValid() {
        if (mProxy != null) {
            return mProxy.isQuitLoginValid();
        }
        return false;
    }

    @Override
    public boolean isExitValid() {
        if (mProxy != null) {
            return mProxy.isExitValid();
        }
        return false;
    }

    @Override
    public boolean isEnterUserCenterValid() {
        if (mProxy != null) {
            return mProxy.isEnterUserCenterValid();
        }
        return false;
    }

    @Override
    public boolean isSetAuthenticationInfoValid() {
        if (mProxy != null) {
            return mProxy.isSetAuthenticationInfoValid();
        }
        return false;
    }

    @Override
    public boolean isSetFloatWindowValid() {
        if (mProxy != null) {
            return mProxy.isSetFloatWindowValid();
        }
        return false;
    }

    @Override
    public List<LLHProductDetail> huaweiAbroadGetDetails(List<String> payLoads) {
        if (mProxy != null) {
            return mProxy.huaweiAbroadGetDetails(payLoads);
        }
        return null;
    }

    @Override
    public boolean isHasInitNotify() {
        return false;
    }

    @Override
    public void setProtocolResult(boolean result) {
        if (mProxy != null) {
            mProxy.setProtocolResult(result);
        }
    }

    @Override
    public void preSetUIConfig(UIConfig config) {
        // A null config becomes a default one, and in both cases checkUIConfig completes it.
        // Without a proxy it is kept in mPendingUIConfig, replacing any earlier pending config,
        // and is sent when onApplicationCreate runs.
        if (config == null) {
            config = new UIConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.preSetUIConfig(config);
        } else {
            mPendingUIConfig = config;
        }
    }

    @Override
    public void shareImageToThird(Activity activity,String imagePath){
        if (mProxy!=null) {
            mProxy.shareImageToThird(activity,imagePath);
        }
    }

    @Override
    public boolean isSharePhotoValid(ShareTarget target){
        if (mProxy!=null) {
            return mProxy.isSharePhotoValid(target);
        }
        return false;
    }
    @Override
    public void sharePhoto(Activity activity, String imagePath, ShareTarget target){
        if (mProxy!=null) {
            mProxy.sharePhoto(activity,imagePath,target);
        }
    }

    @Override
    public void startLogin(Activity activity, LoginConfig config) {
        if (config == null) {
            config = new LoginConfig.Builder().build();
        }
        // LoginConfig is passed to checkUIConfig as a UIConfig, so login also gets orientation
        // defaults from the manifest.
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.startLogin(activity, config);
        }
    }

    @Override
    public void report(String key, String token, String... parameters) {

        // Reporting needs the mapping from assets. With an empty mapping the event is logged and
        // dropped.
        if (TextUtils.isEmpty(reportJson)) {
            Log.e("AdjustReporter", "reportJson is null,cant report any");
            return;
        }
        // Utils.getRealName looks up key in the mapping and yields the two values passed on to
        // AdjustReporter.report. The event goes on when at least one of them is non-empty.
        Pair<String, String> pairs = Utils.getRealName(reportJson, key);

        Log.d("AdjustReporter", "getRealName: pairs = " + pairs);
        if (pairs != null && (!TextUtils.isEmpty(pairs.first) || !TextUtils.isEmpty(pairs.second))) {
            Map<String, String> map = Utils.createParameterMapFromArray(parameters);
            // Still null before protocol agreement, so events reported earlier are dropped without
            // a log.
            if (adjustReporter != null) {
                adjustReporter.report(pairs.first, pairs.second, map);
            }
        } else {
            Log.e("AdjustReporter", "realToken or realName is null, cant report any ");
        }

    }


    @Override
    public void report(int adid_type, String key, String token, String... parameters) {

    }

    @Override
    public void reportWithRevenue(String key, String token, String revenueCurrency, double revenue, String... parameters) {

        if (TextUtils.isEmpty(reportJson)) {
            Log.e("AdjustReporter", "reportJson is null,cant report any");
            return;
        }
        // Same lookup as in report. revenueCurrency and revenue are passed unchanged alongside the
        // mapped pair.
        Pair<String, String> pairs = Utils.getRealName(reportJson, key);

        Log.d("AdjustReporter", "getRealName: pairs = " + pairs);
        if (pairs != null && (!TextUtils.isEmpty(pairs.first) || !TextUtils.isEmpty(pairs.second))) {
            Map<String, String> map = Utils.createParameterMapFromArray(parameters);
            if (adjustReporter != null) {
                adjustReporter.reportWithRevenue(pairs.first, pairs.second, revenueCurrency, revenue, map);
            }
        } else {
            Log.e("AdjustReporter", "realToken or realName is null,cant report any ");
        }

    }

    @Override
    public void reportWithRevenue(int adid_type, String key, String token, String revenueCurrency, double revenue, String... parameters) {

    }

    @Override
    public void showProtocol(Activity activity) {
        // Shows the protocol on demand and only records the answer with the proxy. Unlike the
        // create path, it does not start the proxy's activity setup or Adjust, and without a proxy
        // the answer is discarded.
        new ProtocolDialog(activity, new IDialogResultListener<String>() {
            @Override
            public void onDataResult(String result) {
                if (mProxy == null) {
                    return;
                }
                if ("agree".endsWith(result)) {
                    mProxy.setProtocolResult(true);
                }else{
                    mProxy.setProtocolResult(false);
                }
            }
        });
    }

    @Override
    public void switchAccount(Activity activity, LoginConfig config) {
        if (config == null) {
            config = new LoginConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.switchAccount(activity, config);
        }
    }

    @Override
    public void quitLogin(Activity activity, UIConfig config) {
        if (config == null) {
            config = new UIConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.quitLogin(activity, config);
        }
    }

    @Override
    public void exit(Activity activity, UIConfig config) {
        if (config == null) {
            config = new UIConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.exit(activity, config);
        }
    }

    @Override
    public User getCurrentUser() {
        if (mProxy != null) {
            return mProxy.getCurrentUser();
        }
        return null;
    }

    @Override
    public User getLastUser() {
        if (mProxy != null) {
            return mProxy.getLastUser();
        }
        return null;
    }

    @Override
    public void getCurUserIdentifyStatus() {
        if (mProxy != null) {
            mProxy.getCurUserIdentifyStatus();
        }
    }

    @Override
    public void enterUserCenter(Activity activity, UIConfig config) {
        if (config == null) {
            config = new UIConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.enterUserCenter(activity, config);
        }
    }

    @Override
    public void startPay(Activity activity, PayRequest payRequest, UIConfig config) {
        // As in the other UI calls, the config is defaulted and completed before delegation, even
        // when there is no proxy to use it.
        if (config == null) {
            config = new UIConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.startPay(activity, payRequest, config);
        }
    }

    @Override
    public void startPayWithApplyingOrderId(Activity activity, PayRequest payRequest, UIConfig config) {
        if (config == null) {
            config = new UIConfig.Builder().build();
        }
        checkUIConfig(config);
        if (mProxy != null) {
            mProxy.startPayWithApplyingOrderId(activity, payRequest, config);
        }
    }

    @Override
    public void reportGameInfo(Activity activity, EventType eventType, GameInfo gameInfo, Map<String, Object> extras) {
        if (mProxy != null) {
            mProxy.reportGameInfo(activity, eventType, gameInfo, extras);
        }
    }

    @Override
    public void reportCustomEvent(Activity activity, String eventName, GameInfo gameInfo, Map<String, Object> extras) {
        if (mProxy != null) {
            mProxy.reportCustomEvent(activity, eventName, gameInfo, extras);
        }
    }

    @Override
    public void setFloatWindowPositon(final Activity activity, int position) {
        if (mProxy != null) {
            mProxy.setFloatWindowPositon(activity, position);
        }
    }

    @Override
    public void startAuthenticationInfo(Activity activity) {
        if (mProxy != null) {
            mProxy.startAuthenticationInfo(activity);
        }
    }

    @Override
    public void registerPushToken(String token) {
        if (mProxy != null) {
            mProxy.registerPushToken(token);
        }
    }

    @Override
    public String getDeviceId() {
        if (mProxy != null) {
            return mProxy.getDeviceId();
        }
        return null;
    }

    @Override
    public String getAdid() {
        if (mProxy != null) {
            return mProxy.getAdid();
        }
        return null;
    }

    /**
     * Returns the proxy itself, or null when none was created.
     */
    public BaseUniProxy getProxy() {
        if (mProxy != null) {
            return mProxy;
        }
        return null;
    }

    /**
     * 获取当前渠道是否可以过滤CP的值
     *
     * @return
     */
    public boolean curChannelCanFifterCP() {

        // Returns true when the current proxy's SDKType, compared with ==, appears in
        // FilterCPChannel.strFilterChannel. A null or empty list gives false.
        if (FilterCPChannel.strFilterChannel == null || FilterCPChannel.strFilterChannel.length == 0) {
            return false;
        }
        for (SDKType sdkType : FilterCPChannel.strFilterChannel) {
            if (sdkType == getInstance().getType()) {
                return true;
            }
        }
        return false;
    }
}
