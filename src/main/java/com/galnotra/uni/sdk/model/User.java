/*
 * Account data made through a Builder, which writes into one User and returns it from build. copy
 * builds a separate User with the same five values, so later changes to either one do not reach
 * the other.
 */
package com.galnotra.uni.sdk.model;

public class User {
    private String mId;
    private String mToken;
    private String mUserName;
    private String mAvatarUrl;
    private String mIp;

    public String getId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public String getIp() {
        return mIp;
    }

    public User copy() {
        return new Builder().setId(mId).setToken(mToken).setUserName(mUserName).setAvatarUrl(mAvatarUrl).setIp(mIp).build();
    }

    /**
     * Only the id and name are shown, so the token, avatar URL and IP stay out of logs.
     */
    @Override
    public String toString() {
        return "User{id=" + mId + ", name=" + mUserName + "}";
    }

    public static class Builder {
        private final User mUser = new User();

        public Builder setId(String id) {
            mUser.mId = id;
            return this;
        }

        public Builder setToken(String token) {
            mUser.mToken = token;
            return this;
        }

        public Builder setUserName(String userName) {
            mUser.mUserName = userName;
            return this;
        }

        public Builder setAvatarUrl(String avatarUrl) {
            mUser.mAvatarUrl = avatarUrl;
            return this;
        }

        public Builder setIp(String ip) {
            mUser.mIp = ip;
            return this;
        }

        /**
         * Returns the same instance on every call, so setter calls made later change Users that
         * were already built.
         */
        public User build() {
            return mUser;
        }
    }
}
