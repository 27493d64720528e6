/*
 * Single-method contract for a yes-or-no check on the device.
 */
package com.pelviza.mobile.android.utils;

public interface DeviceCheck {

  boolean check();
}
