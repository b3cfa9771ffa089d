// Stand-in for the captcha client, not the real one: every captcha is passed at once.
package com.parkclient.captchacenter;

import android.app.Activity;
import android.util.Log;

import com.lilithclient.base.archs.LLCResult;
import com.parkclient.tencentcaptcha.TencentCaptchaResult;

import java.util.Map;
import java.util.UUID;

public class CaptchaCenter {
    private static final String TAG = "CaptchaCenter";
    private final Map<String, String> mConfig;

    public CaptchaCenter(Map<String, String> config) {
        mConfig = config;
    }

    /**
     * Answers err 0 with a new ticket and random string.
     */
    public void captcha(Activity activity, int type, CaptchaListener listener) {
        Log.d(TAG, "captcha " + mConfig + " type " + type);
        String ticket = UUID.randomUUID().toString();
        String randstr = Long.toHexString(Double.doubleToLongBits(Math.random()));
        listener.onCallback(new LLCResult(0, new TencentCaptchaResult(ticket, randstr)));
    }
}
