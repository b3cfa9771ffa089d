/*
 * Public fields paired with hasSet flags and filled through the Builder. Each setter raises the
 * flag together with its value, so a false flag means the game left that field alone rather than
 * chose false.
 */
package com.galnotra.uni.sdk.model;

/**
 * Screen settings for the SDK's UI. A field whose hasSet flag is false is filled from the
 * manifest by UniSDK.
 */
public class UIConfig {
    public boolean hasSetIsLandscape;
    public boolean isLandscape;
    public boolean hasSetAllowReverse;
    public boolean allowReverse;

    public static class Builder {
        private final UIConfig mConfig;

        public Builder() {
            this(new UIConfig());
        }

        /**
         * Protected so that LoginConfig.Builder can pass in its own subclass instance; all setters
         * then write into that object.
         */
        protected Builder(UIConfig config) {
            mConfig = config;
        }

        public Builder setIsLandscape(boolean isLandscape) {
            mConfig.hasSetIsLandscape = true;
            mConfig.isLandscape = isLandscape;
            return this;
        }

        public Builder setAllowReverse(boolean allowReverse) {
            mConfig.hasSetAllowReverse = true;
            mConfig.allowReverse = allowReverse;
            return this;
        }

        public UIConfig build() {
            return mConfig;
        }
    }
}
