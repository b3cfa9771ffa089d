package com.galnotra.uni.sdk.model;

/**
 * A product of a channel store, as huaweiAbroadGetDetails lists it.
 */
public class LLHProductDetail {
}
