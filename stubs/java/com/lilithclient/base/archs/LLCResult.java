// Stand-in for the captcha client's result type, not the real one.
package com.lilithclient.base.archs;

public class LLCResult {
    private final int mErr;
    private final Object mData;

    public LLCResult(int err, Object data) {
        mErr = err;
        mData = data;
    }

    public int getErr() {
        return mErr;
    }

    public Object getData() {
        return mData;
    }
}
