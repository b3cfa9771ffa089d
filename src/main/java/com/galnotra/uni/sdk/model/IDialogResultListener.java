/*
 * One-method callback that delivers a dialog's result typed by T. ProtocolDialog uses it with
 * String.
 */
package com.galnotra.uni.sdk.model;

public interface IDialogResultListener<T> {
    void onDataResult(T result);
}
