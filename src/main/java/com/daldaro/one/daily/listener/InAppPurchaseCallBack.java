/*
 * Single-method callback with no arguments, implemented by its receiver.
 */
package com.daldaro.one.daily.listener;

public interface InAppPurchaseCallBack {

    void InAppPurchaseCallBack();

}
