// Stand-in for the Adjust SDK (ad attribution), not the real SDK.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String mToken;
    private final Map<String, String> mCallbackParameters = new LinkedHashMap<>();
    private Double mRevenue;
    private String mCurrency;

    /**
     * Any token is accepted here, while Adjust rejects events whose token is malformed.
     */
    public AdjustEvent(String token) {
        mToken = token;
    }

    public void addCallbackParameter(String key, String value) {
        mCallbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        mRevenue = revenue;
        mCurrency = currency;
    }

    @Override
    public String toString() {
        return "token=" + mToken + ", callbackParameters=" + mCallbackParameters
                + (mRevenue == null ? "" : ", revenue=" + mRevenue + " " + mCurrency);
    }
}
