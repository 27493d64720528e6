/*
 * Change-password screen that always reports the change as forced.
 */
package com.pelviza.mobile.android.logon;

public class NativeLogonChangePasswordActivity extends ChangePasswordActivity {

    @Override
    public boolean isForcedChange() {
        return true;
    }
}
