// Stand-in for the captcha client, not the real one.
package com.parkclient.captchacenter;

import com.lilithclient.base.archs.LLCResult;

public interface CaptchaListener {
    void onCallback(LLCResult result);
}
