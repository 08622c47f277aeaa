/*
 * Declares a single no-argument callback that carries no value and returns nothing.
 */
package com.mellelor.library.http.subsciber;

/**
 * dialog取消时的回调接口
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
