/*
 * Enum of channels, each carrying a fixed lowercase name that getName returns unchanged.
 */
package com.galnotra.uni.sdk;

/**
 * The channel a proxy talks to. The name is sent to the server as "plat" and is part of the pay
 * notify URL.
 */
public enum SDKType {
    TYPE_UC("uc"),
    TYPE_HUAWEIABROAD("huawei_abroad");

    private final String mName;

    SDKType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
