/*
 * A static array that is empty as declared. It is public and not final, so other code can replace
 * it.
 */
package com.galnotra.uni.sdk;

/**
 * Channels whose SDK asks for runtime permissions itself, so UniSDK.checkPermissions may skip
 * the check there. None does so yet.
 */
public class FilterCPChannel {
    public static SDKType[] strFilterChannel = {};
}
