// Stand-in for the captcha client, not the real one.
package com.parkclient.tencentcaptcha;

public class TencentCaptchaResult {
    public final String ticket;
    public final String randstr;

    public TencentCaptchaResult(String ticket, String randstr) {
        this.ticket = ticket;
        this.randstr = randstr;
    }
}
