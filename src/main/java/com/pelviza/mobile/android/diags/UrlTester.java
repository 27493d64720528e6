/*
 * Sends a GET for a relative URL through WebServiceCaller and reports the outcome to a Listener.
 * The background callbacks copy the response text and request URI into fields of the anonymous
 * handler. The UI callbacks then pass those fields, with the response code, to the listener, so
 * success and failure reach the listener the same way.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.http.rest.IWebServiceResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.WebServiceCaller;

public class UrlTester {
   /**
    * Receives the full request URI, the HTTP response code and the body text; the URI and text are
    * null if no background callback ran before the UI callback.
    */
   public interface Listener {
      public void onUrlResult (String url, int httpResponseCode, String contents);
   }
   private Listener listener;
   private String relativeURL;
   
   public UrlTester (String relativeURL, Listener listener) {
      this.listener = listener;
      this.relativeURL = relativeURL;
   }
   
   public void get () {
      IWebServiceResponseHandler handler = new IWebServiceResponseHandler () {
         
         private String contents;
         private String fullURL;
         
         @Override
         public void handleSuccessfulResponseInUI (int requestCode, RESTResponse response, int responseCode, Context context) {
            listener.onUrlResult(fullURL, responseCode, contents);
         }
         
         @Override
         public void handleSuccessfulResponseInBackground (int requestCode, RESTResponse response, int responseCode, Context context) {
            contents = response.getText();
            fullURL = response.request.uri;
         }
         
         @Override
         public void handleFailedResponseInUI (int requestCode, RESTResponse response, int responseCode, Context context) {
            listener.onUrlResult(fullURL, responseCode, contents);
         }
         
         @Override
         public void handleFailedResponseInBackground (int requestCode, RESTResponse response, int responseCode, Context context) {
            // Reuses the success path so that a failed response still records its body and URI for
            // the UI callback.
            handleSuccessfulResponseInBackground(requestCode, response, responseCode, context);
            
         }
      };
      
      WebServiceCaller caller = new WebServiceCaller ();
      caller.get(relativeURL, 0, KronosMobile.getInstance(), handler, true);
   }
}
