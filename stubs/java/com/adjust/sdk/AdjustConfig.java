// Stand-in for the Adjust SDK (ad attribution), not the real SDK.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String mAppToken;
    private final String mEnvironment;
    private double mDelayStart;
    private LogLevel mLogLevel;
    private long mSecretId;

    public AdjustConfig(Context context, String appToken, String environment) {
        mAppToken = appToken;
        mEnvironment = environment;
    }

    public void setDelayStart(double delayStart) {
        mDelayStart = delayStart;
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    /**
     * Only secretId is kept and info1 to info4 are ignored, while Adjust uses all five as its app
     * secret.
     */
    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        mSecretId = secretId;
    }

    @Override
    public String toString() {
        return "appToken=" + mAppToken + ", environment=" + mEnvironment + ", delayStart=" + mDelayStart
                + ", logLevel=" + mLogLevel + ", secretId=" + mSecretId;
    }
}
