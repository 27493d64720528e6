/*
 * Declares one no-argument callback, onRefresh, with no return value.
 */
package com.pelviza.mobile.android.preferences;

public interface Refreshable {
   void onRefresh();
}
