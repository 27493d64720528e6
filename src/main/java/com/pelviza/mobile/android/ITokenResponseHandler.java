package com.pelviza.mobile.android;

import android.content.Context;

import com.pelviza.mobile.android.http.rest.RESTResponse;

/**
 * Token acquisition callbacks. Success and failure each have a background variant and a UI
 * variant, and failureCount is passed to both failure callbacks.
 */
public interface ITokenResponseHandler
{
   // token acquired successfully
   public void handleSuccessfulResponseInBg( String authToken, Context context );

   // token acquired successfully; takes action in UI
   public void handleSuccessfulResponseInUI( Context context );
   
   // token acquisition failed in background
   public void handleFailedResponseInBg( int statusCode, RESTResponse errorResponse, int failureCount, Context context );  
   
   // token acquisition failed in UI thread
   public void handleFailedResponseInUI( int statusCode, RESTResponse errorResponse, int failureCount, Context context );
}
