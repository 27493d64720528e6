/*
 * Callbacks DemoModeLauncher invokes before sending the demo logon and after its success.
 */
package com.pelviza.mobile.android.logon;

public interface IDemoModeLauncherHost {
    void performTasksBeforeDemoRequest();
    void updateUIOnSuccessfulResponseForDemoRequest();
}
