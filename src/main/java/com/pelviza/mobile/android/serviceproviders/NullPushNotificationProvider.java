/*
 * Push provider whose methods all do nothing; isRealProvider() returns false so callers can tell
 * it apart from one that registers.
 */
package com.pelviza.mobile.android.serviceproviders;

/**
 * A Null implementation of {@link IPushNotificationProvider}.
 */
public class NullPushNotificationProvider implements IPushNotificationProvider {

    @Override
    public void register() {
    }
    @Override
    public void doRegister() {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void postRegister() {
    }

    @Override
    public boolean isRealProvider() {
      return false;
    }
}
