/*
 * Sends a POST asking the server for a token and hands the outcome to a RestResponseListener
 * through the inner TokenCallback. The ExtendedToken global capability selects both the endpoint
 * path and how a successful reply is parsed. The constructor wraps the listener in the callback
 * that requestToken later passes to RestRequest3. On success the listener gets showMessage with
 * the token and then onSessionExpired; a read failure goes to onRestError and an error reply goes
 * to onRestResponse.
 */
package com.pelviza.mobile.android.common.token;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.TokenHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandlerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.RestResponseListener;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.IOException;

import org.restlet.data.Method;
import org.restlet.representation.Representation;

/**
 * Used to start a request for a token. Connects the response callback 
 * @see TokenCallback
 *
 */
public class TokenRequest {
	private Context context;

    public TokenRequest(RestResponseListener callback, Context context) {
    	this.callback = new TokenCallback(callback);
    	this.context = context;
    }
	/**
	 * Read from global preferences on every call, both when choosing the path and when parsing the
	 * reply.
	 */
	private boolean isExtendedToken() {
		return AppPreferences.getGlobalCapabilityBoolean("ExtendedToken", false);
	}

	/**
	 * Build request for preparing for POST.
	 * 
	 * @return Representation that will be used in http
	 */
	String buildTokenRequestBody() {
		Representation rep = TokenHandler.buildTokenRequest(context);
		// Stays null if reading the representation fails; the error is logged and requestToken
		// still sends the POST with that null body.
		String body = null;
		try {
			body = rep.getText();
		} catch (IOException e) {
			AppLog.errorWithCause("UKGMobile", "Error generating post XML for token request .", e);
		}
		return body;
	}
	
	String getTokenPath() {
		String tokenPath;
		// Extended tokens use the token endpoint; all others use createToken.
		if (isExtendedToken()) {
			tokenPath = "/bridge/services/tokens/rest/{apiversion}/token";
		}
		else {
			tokenPath = "/bridge/services/tokens/rest/{apiversion}/createToken";
		}
		return tokenPath;
	}
	
	public RestRequest2 requestToken() {
		String body = buildTokenRequestBody();
		String tokenPath = getTokenPath();
    	// Builds the body and path, then sends the request through RestRequest3 with the wrapped
    	// callback and returns what execute returns, typed as RestRequest2.
    	return new RestRequest3(Method.POST, tokenPath, null,  body, callback, 1, context).execute();
    }

	

    /**
     * Turns raw REST callbacks into listener calls, and reads the token out of a successful reply
     * before notifying the listener.
     */
    class TokenCallback extends ResponseHandlerAdapter {
		private RestResponseListener listener;
		/**
		 * Holds the last token read by this callback.
		 */
		private String token;

		public TokenCallback(RestResponseListener callback) {
			listener = callback;
		}
		@Override
		/**
		 * Extract token from response
		 */
		public void handleSuccessResponse(int requestCode, RESTResponse response, int responseCode, Context context) {
			Representation rep = null;
			try {
				// An extended reply is parsed by TokenHandler and its value taken; a plain reply
				// uses the whole body text as the token.
				if (isExtendedToken()) {
					rep = response.getRepresentation();
					token = TokenHandler.fetchToken(context, rep).value;
				}
				else {
					rep = response.getRepresentation();
					token = rep.getText();
				}
				listener.showMessage(token, context);
				// Callers that go on once the token is stored do so in onSessionExpired.
				handleTokenResponse(requestCode, response, responseCode, context);

			} catch (IOException e) {
				// If reading fails, the listener is told through onRestError.
				AppLog.errorWithCause("UKGMobile", "Error reading token.", e);
				handleRestError(requestCode, response, responseCode, context);
			}

		}

		@Override
		public void handleErrorResponse(int requestCode, RESTResponse response, int responseCode, Context context) {
			// Error replies skip token parsing entirely and go to the listener's general
			// onRestResponse.
			listener.onRestResponse(requestCode, response, responseCode, context);
		}

		public void handleTokenResponse(int requestCode, RESTResponse response, int responseCode, Context context) {
			listener.onSessionExpired(context);
		}

		public void handleRestError(int requestCode, RESTResponse response, int responseCode, Context context) {
			listener.onRestError(requestCode, response, responseCode, context);
		}
	}
    /**
     * Contains the response callback
     */
    TokenCallback callback; 
}
