/*
 * UIConfig subtype whose Builder starts from a new LoginConfig through UIConfig.Builder's
 * protected constructor, so the cast in build always succeeds.
 */
package com.galnotra.uni.sdk.model;

public class LoginConfig extends UIConfig {

    public static class Builder extends UIConfig.Builder {

        public Builder() {
            super(new LoginConfig());
        }

        @Override
        public LoginConfig build() {
            return (LoginConfig) super.build();
        }
    }
}
