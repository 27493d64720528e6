package com.pelviza.mobile.android;

/**
 * Provides an interface for launching something, typically an Activity.
 */
public interface ILauncher
{

   /**
    * Launches the activity which would be displayed next after the current
    * activity.
    */
   void launchNextActivity();

   /**
    * Shows a Play Services error dialog using the specified error code.
    * 
    * @param errorCode the error code returned from Play Services
    */
   void showPlayServicesErrorDialog(int errorCode);
}
