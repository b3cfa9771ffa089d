/*
 * Static helpers shared by the SDK. They read the package (manifest meta-data, launcher Activity,
 * assets, permissions, version and APK comment) and the device (ids, model, ABI, OS version), and
 * do small conversions. Nearly every helper catches its own checked exception, logs or prints it,
 * and returns null, 0 or an empty map, so callers test the result rather than handle errors.
 * isSensitivePermission needs ItemHolder to hold the Application, and getGoogleAdId blocks. Those
 * two therefore carry an order or thread requirement that the other helpers lack.
 */
package com.galnotra.uni.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * The application's manifest meta-data under key, or null when it is missing or of another
     * type.
     */
    public static <T> T getMetaValue(Context context, Class<T> cls, String key) {
        // A null context gives null, not an exception.
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so the key lookup
            // is skipped then.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // isInstance rejects both null and a value of another type. For example, asking for
            // String.class when the manifest holds the number 1.0, stored as a Float, gives null.
            return cls.isInstance(value) ? cls.cast(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Meta-data of any type as text, since a value such as 1.0 is stored as a number.
     */
    public static String getStringMetaValue(Context context, String key) {
        Object value = getMetaValue(context, Object.class, key);
        // String.valueOf gives the stored object's text: a Float stored for 1.0 gives "1.0", an
        // Integer 5 gives "5" and a Boolean gives "true".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The ActivityInfo of the package's launcher Activity, or null when it has none.
     */
    public static ActivityInfo getMainActivityInfo(Application application) {
        if (application == null) {
            return null;
        }
        PackageManager pm = application.getPackageManager();
        // The launch intent names the launcher component explicitly, so its ComponentName can be
        // looked up directly below.
        Intent launchIntent = pm.getLaunchIntentForPackage(application.getPackageName());
        if (launchIntent == null) {
            return null;
        }
        try {
            ComponentName component = launchIntent.getComponent();
            // Flags 0 ask only for the basic ActivityInfo, without meta-data.
            return pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The whole text of an asset, or null when it cannot be read.
     */
    public static String readStringFromAssets(Context context, String fileName) {
        // Declared outside the try so that the finally block can close it.
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            // All bytes are collected before decoding, so a multi-byte UTF-8 character that is
            // split across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing asset also ends here, because the failed open throws an IOException, so it
            // gives null after one log line.
            Log.e(TAG, "readStringFromAssets: " + fileName + " " + e.getMessage());
        } finally {
            // The stream is closed on both success and failure. A failed close is only printed and
            // does not change the returned text.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * reportJson maps each report key to an object with the Adjust event "name" and "token",
     * for example {"login": {"name": "login", "token": "abc123"}}. Gives the pair for key, or null
     * when the key or the table is missing.
     */
    public static Pair<String, String> getRealName(String reportJson, String key) {
        // Returns null for a null or empty table and for a null key, before any parsing.
        if (TextUtils.isEmpty(reportJson) || key == null) {
            return null;
        }
        try {
            // optJSONObject yields null both for an absent key and for a key whose value is not an
            // object.
            JSONObject entry = new JSONObject(reportJson).optJSONObject(key);
            if (entry == null) {
                return null;
            }
            // A missing name or token does not make the result null; that side of the pair then
            // holds optString's default.
            return new Pair<>(entry.optString("name"), entry.optString("token"));
        } catch (JSONException e) {
            // Malformed JSON is printed and gives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the array as key, value, key, value. A last key without a value is left out.
     */
    public static Map<String, String> createParameterMapFromArray(String... parameters) {
        Map<String, String> map = new HashMap<>();
        // A null array gives an empty, mutable map, never null.
        if (parameters == null) {
            return map;
        }
        // The test i + 1 < length stops before an unpaired last key. For ("a","1","b") the loop
        // runs only for i = 0, giving {a=1}; at i = 2 the test 3 < 3 fails. A repeated key keeps
        // its last value.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            map.put(parameters[i], parameters[i + 1]);
        }
        return map;
    }

    /**
     * The throwable's text and its stack, one entry per separator; null for no throwable.
     */
    public static String parseThrowableToString(Throwable throwable, String separator) {
        if (throwable == null) {
            return null;
        }
        // Starts with Throwable.toString, which gives the class name and message, then adds each
        // frame of this throwable's own stack after a separator. Causes are not walked. With
        // separator "\n" each frame sits on its own line, and a throwable with no frames gives
        // just its toString.
        StringBuilder builder = new StringBuilder(throwable.toString());
        for (StackTraceElement element : throwable.getStackTrace()) {
            builder.append(separator).append(element.toString());
        }
        return builder.toString();
    }

    /**
     * Returns the permission names that the manifest requests, as GET_PERMISSIONS fills
     * requestedPermissions. The result is null when the package requests none or the lookup fails,
     * so callers must test for null.
     */
    public static String[] getManifestDeclaredPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True for a permission of dangerous protection level, which must be granted at run time.
     */
    public static boolean isSensitivePermission(String permission) {
        PermissionInfo info = getPermissionInfo(ItemHolder.getInstance().getApplication(), permission);
        // PROTECTION_MASK_BASE strips flag bits from protectionLevel before the comparison, so a
        // dangerous permission with extra flags still counts. An unknown permission, or no
        // Application held in ItemHolder, gives false.
        return info != null && (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
    }

    public static PermissionInfo getPermissionInfo(Context context, String permission) {
        // A null context or an empty or null name gives null without asking the PackageManager.
        if (context == null || TextUtils.isEmpty(permission)) {
            return null;
        }
        try {
            return context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AlertDialog.Builder getDeviceAlertBuilder(Activity activity) {
        // The builder uses the system's light alert-dialog theme instead of the Activity's own
        // theme.
        return new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static String getAppName(Context context) {
        // loadLabel gives the manifest label, or the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context == null ? null : context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when no PackageInfo could be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * Flags 0 fill only the basic fields, which include versionCode and versionName.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        // Reads the ANDROID_ID value from Settings.Secure through the context's ContentResolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress(Context context) {
        try {
            // Any exception, including one from a null context or a missing service, is caught and
            // gives null.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getCPUModel() {
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI. An empty array gives
        // null.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The zip comment of the installed APK, where channel packaging writes its data; null when
     * there is none or the file cannot be read.
     */
    public static String getApkComment(Context context) {
        if (context == null) {
            return null;
        }
        ZipFile zipFile = null;
        try {
            // sourceDir is the path of the installed base APK, which is opened as a zip so that
            // its archive comment can be read.
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            // getComment returns null when the archive has no comment.
            return zipFile.getComment();
        } catch (IOException e) {
            Log.e(TAG, "getApkComment: " + e.getMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The distribution info that the APK comment carries as a JSON object (aos_channel, aos_adid,
     * game_id), or null when the APK carries none.
     */
    public static Map<String, String> getDapInfo(Application application) {
        String comment = getApkComment(application);
        // A null or empty comment gives null, not an empty map.
        if (TextUtils.isEmpty(comment)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(comment);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            // Every top-level key is copied through optString, so numbers and nested objects
            // become their text. For example, {"game_id": 12} gives game_id = "12".
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
            return map;
        } catch (JSONException e) {
            // A comment that is not a JSON object gives null.
            e.printStackTrace();
        }
        return null;
    }

    public static String base64Encode(String content) {
        // NO_WRAP keeps the output on one line with no trailing newline. For example, "ab" encodes
        // to "YWI=".
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Blocks on Google's advertising id client, so it must not run on the main thread. Null when
     * the id cannot be had.
     */
    public static String getGoogleAdId(Context context) {
        try {
            // Any failure from the advertising id client is caught and gives null.
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
