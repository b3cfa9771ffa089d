package com.galnotra.uni.sdk.model;

/**
 * The app that sharePhoto sends an image to.
 */
public class ShareTarget {
}
