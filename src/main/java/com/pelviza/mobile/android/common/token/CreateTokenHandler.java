/*
 * Requests an authentication token from the server and reports the outcome to a caller-supplied
 * ITokenResponseHandler. sendTokenRequest builds an XML body and a URI, then posts them through
 * WebServiceRequest with the inner TokenResponseHandler as the callback. The "ExtendedToken"
 * capability picks the endpoint and is read again when a response arrives, to decide whether the
 * body is parsed as a Token or taken as plain text. The tokenReadFailed flag, set in the
 * background success callback, decides whether the UI success callback reports success or failure.
 */
package com.pelviza.mobile.android.common.token;

import com.pelviza.mobile.android.ITokenResponseHandler;
import com.pelviza.mobile.android.bean.xml.Token;
import com.pelviza.mobile.android.http.rest.DefaultWebSvcResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.io.IOException;

import org.restlet.data.Method;
import org.restlet.representation.Representation;

public class CreateTokenHandler {

    /**
     * Wraps the caller's handler once per instance and is passed to every request this instance
     * sends, so all of them share its token and failure flag.
     */
    TokenResponseHandler tokenResponseHandler;
    private android.content.Context context;

    public CreateTokenHandler(ITokenResponseHandler tokenResponseHandler, android.content.Context context) {
        this.tokenResponseHandler = new TokenResponseHandler(tokenResponseHandler);
        this.context = context;
    }

    private boolean isTokenResponseXML() {
        // When the capability is absent this returns false, which selects the plain-text
        // createToken endpoint.
        return KronosMobilePreferences.getBooleanCapability("ExtendedToken", false);
    }

    /**
     * Sends the token request to the server. The response is handled by {@link TokenResponseHandler}
     * 
     * @return the fetcher for the sent request
     */
    public RestRequest2 sendTokenRequest() {
        String postData = getPostBody();
        String uri = getTokenURI();
        WebServiceRequest webServiceRequest = new WebServiceRequest(Method.POST, uri, null, postData,
                tokenResponseHandler, 1, context);
        RestRequest2 responseFetcher = webServiceRequest.send();
        return responseFetcher;
    }

    /**
     * @return the post data for a Token request.
     */
    String getPostBody() {
        Representation representation = Token.generateXMLPostBody(context);
        String postBody = null;
        try {
            postBody = representation.getText();
        } catch (IOException e) {
            // On IOException postBody stays null, and sendTokenRequest still sends the request
            // with that null body.
            AppLog.errorWithCause("KronosMobile", "Error generating post XML for token request .", e);
        }
        return postBody;
    }

    /**
     * @return the URI for the Token request.
     */
    String getTokenURI() {
        String uri;
        // The same capability check is made when parsing the response, so the endpoint and the
        // parsing match only if the setting does not change between send and reply.
        if (isTokenResponseXML()) {
            uri = "/bridge/services/tokens/rest/{apiversion}/token";
        } else {
            uri = "/bridge/services/tokens/rest/{apiversion}/createToken";
        }
        return uri;
    }

    /**
     * This class handles the responses for Token requests
     */
    class TokenResponseHandler extends DefaultWebSvcResponseHandler {

        private String token;
        /**
         * Volatile so that a value written in the background callback is visible when the UI
         * callback reads it on another thread.
         */
        private volatile boolean tokenReadFailed;
        private ITokenResponseHandler tokenHandler;

        public TokenResponseHandler(ITokenResponseHandler tokenHandler) {
            this.tokenHandler = tokenHandler;
        }

        @Override
        public void handleSuccessfulResponseInBackground(int requestType, RESTResponse response,
                                                         int processingAction, android.content.Context context) {
            // Reset on every successful response, so a read failure from an earlier response does
            // not turn this one into a failure.
            tokenReadFailed = false;
            try {
                if (isTokenResponseXML()) {
                    // With XML enabled, the token is the value field of the parsed Token;
                    // otherwise the whole response body is the token.
                    token = Token.create(context, response.getRepresentation()).value;
                } else {
                    token = response.getRepresentation().getText();
                }

                tokenHandler.handleSuccessfulResponseInBg(token, context);

            } catch (IOException e) {
                AppLog.errorWithCause("KronosMobile", "Error reading token.", e);
                // Set before notifying the caller, so that doHandleSuccessResponseInUI reports
                // failure even though the HTTP response itself succeeded.
                tokenReadFailed = true;
                tokenHandler.handleFailedResponseInBg(requestType, response, processingAction, context);
            }
        }

        @Override
        public void doHandleSuccessResponseInUI(int requestType, RESTResponse response, int processingAction,
                                                android.content.Context context) {
            if (tokenReadFailed) {
                tokenHandler.handleFailedResponseInUI(requestType, response, processingAction, context);
                return;
            }
            // The token is not passed here; the caller has already received it through
            // handleSuccessfulResponseInBg.
            tokenHandler.handleSuccessfulResponseInUI(context);
        }

        @Override
        public void handleFailedResponseInBackground(int requestType, RESTResponse response, int processingAction,
                                                     android.content.Context context) {
            // Failed to retrieve the token
            tokenHandler.handleFailedResponseInBg(requestType, response, processingAction, context);
        }

        @Override
        public void doHandleFailedResponseInUI(int requestType, RESTResponse response, int processingAction,
                                               android.content.Context context) {

            tokenHandler.handleFailedResponseInUI(requestType, response, processingAction, context);
        }
    }
}
