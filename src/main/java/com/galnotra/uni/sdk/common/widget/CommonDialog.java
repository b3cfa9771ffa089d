/*
 * Dialog built from a fixed layout. Its five views are found once in the constructor and kept in
 * final fields, and the setters later change their text, visibility and the left button's action.
 * The right and quit buttons are wired to dismiss at construction. The left button does nothing
 * until setLeftButton gives it a listener, which is then called with the dialog and
 * BUTTON_POSITIVE and does not dismiss.
 */
package com.galnotra.uni.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.uni.sdk.R;

/**
 * A dialog with a title, a text, two buttons and a quit button. The right and quit buttons
 * close it.
 */
public class CommonDialog extends Dialog {

    /**
     * Callback for the left button. The which argument is always DialogInterface.BUTTON_POSITIVE
     * here.
     */
    public interface OnClickListener {
        void onClick(CommonDialog dialog, int which);
    }

    private final TextView mTitle;
    private final TextView mContent;
    private final Button mLeftButton;
    private final Button mRightButton;
    private final Button mQuitButton;

    public CommonDialog(Activity activity) {
        super(activity);
        // setContentView must come before the findViewById calls, or the lookups find no views.
        setContentView(R.layout.lilith_uni_sdk_common_dialog);
        mTitle = (TextView) findViewById(R.id.lilith_uni_sdk_common_dialog_title);
        mContent = (TextView) findViewById(R.id.lilith_uni_sdk_common_dialog_content);
        mLeftButton = (Button) findViewById(R.id.lilith_uni_sdk_common_dialog_left);
        mRightButton = (Button) findViewById(R.id.lilith_uni_sdk_common_dialog_right);
        mQuitButton = (Button) findViewById(R.id.lilith_uni_sdk_common_dialog_quit);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mRightButton.setOnClickListener(dismiss);
        mQuitButton.setOnClickListener(dismiss);
    }

    public void setDialogTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    /**
     * Each call replaces the previous click listener. With a null listener the button stays
     * clickable but does nothing, and the dialog stays open.
     */
    public void setLeftButton(String text, final OnClickListener listener) {
        mLeftButton.setText(text);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * The visibility value, such as View.VISIBLE, INVISIBLE or GONE, is passed straight to the
     * button.
     */
    public void setLeftButtonVisibility(int visibility) {
        mLeftButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setQuitButtonVisibility(int visibility) {
        mQuitButton.setVisibility(visibility);
    }
}
