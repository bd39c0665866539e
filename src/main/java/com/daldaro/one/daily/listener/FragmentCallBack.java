/*
 * Single-method callback passing one boolean show flag to its implementer.
 */
package com.daldaro.one.daily.listener;

public interface FragmentCallBack {

    void callWisdomFragment(boolean isShow);

}
