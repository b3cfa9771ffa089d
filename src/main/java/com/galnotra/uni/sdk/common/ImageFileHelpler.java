/*
 * Shares one image file through an ACTION_SEND chooser. It first checks that there is an Activity
 * and that the path names an existing regular file; otherwise it only logs and returns.
 */
package com.galnotra.uni.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class ImageFileHelpler {

    private static final String TAG = "ImageFileHelpler";

    /**
     * Offers the image file to other apps through the system chooser.
     */
    public static void shareImage(Activity activity, String imagePath) {
        // isFile is false for a directory as well as for a missing path, so neither reaches the
        // chooser.
        if (activity == null || TextUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
            Log.e(TAG, "shareImage: no image at " + imagePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null chooser title lets the system use its default.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
