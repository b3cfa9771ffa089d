/*
 * AlertDialog for the user agreement that its constructor sets up fully and shows, so creating one
 * is enough to display it. It cannot be dismissed with back or an outside touch, which leaves the
 * two buttons as the only way out.
 */
package com.galnotra.uni.sdk.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galnotra.uni.sdk.R;
import com.galnotra.uni.sdk.model.IDialogResultListener;

/**
 * The user agreement. It shows itself when built and answers "agree" or "refuse". Agreeing stores
 * protocol_flag in the package-named preferences, which UniSDK reads on the next start.
 */
public class ProtocolDialog extends AlertDialog {

    public ProtocolDialog(final Activity activity, final IDialogResultListener<String> listener) {
        super(activity);
        setTitle(R.string.lilith_uni_sdk_protocol_title);
        setMessage(activity.getString(R.string.lilith_uni_sdk_protocol_message));
        setCancelable(false);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.lilith_uni_sdk_protocol_agree), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the flag is stored before the listener hears
                // "agree". A refusal stores nothing.
                activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                        .edit().putBoolean("protocol_flag", true).commit();
                // Both buttons call the listener directly, so the constructor must be given a
                // non-null one.
                listener.onDataResult("agree");
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.lilith_uni_sdk_protocol_refuse), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDataResult("refuse");
            }
        });
        show();
    }
}
