/*
 * Wraps the settings for one REST call and, through send(), hands them to one of two request
 * factories. The call goes with an inner handler that turns each result into a success or failure
 * callback on an IWebServiceResponseHandler, tagged with requestID. The constructors fill the
 * fields, and the setters adjust the transport. send() picks the factory: PlainRequestFactory when
 * acceptAll or bypassInternalHandlers is set, otherwise RestRequestFactory2. The setters affect a
 * request only if they are called before send().
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;

import java.util.Arrays;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class WebServiceRequest {
    private Method httpMethod;
    private String uri;
    private Map<String, Object> queryParams;
    private Object httpBody;
    private IWebServiceResponseHandler responseHandler;
    private Context context;
    private MediaType mediaType;
    private int requestID;
    /**
     * When either this flag or bypassInternalHandlers is true, send() takes the
     * PlainRequestFactory path.
     */
    private boolean acceptAll = false;
    private int connectionTimeout = 0;
    /**
     * Both stay null unless the constructor that takes them is used; send() passes them through on
     * either path.
     */
    private String featureName, featureToken;
	private boolean bypassInternalHandlers = false;
    
    public void setAcceptAll(boolean acceptAll) {
        this.acceptAll = acceptAll;
    }
    
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
    
	public void setBypassInternalHandlers(boolean bypassInternalHandlers) {
    	this.bypassInternalHandlers = bypassInternalHandlers;
    }

    /**
     * Always uses GET and leaves queryParams and httpBody null, so only the uri and mediaType
     * shape the request.
     */
    public WebServiceRequest(String uri, int requestID, Context context, IWebServiceResponseHandler responseHandler, MediaType mediaType) {
        httpMethod = Method.GET;
        this.uri = uri;
        this.responseHandler = responseHandler;
        this.requestID = requestID;
        this.context = context;
        this.mediaType = mediaType;
    }
    
    public WebServiceRequest(Method httpMethod, String uri, Map<String, Object> queryParams, Object httpBody, IWebServiceResponseHandler responseHandler, int requestID, Context context, String featureName, String featureToken) {
        this.httpMethod = httpMethod;
        this.uri = uri;
        this.queryParams = queryParams;
        this.httpBody = httpBody;
        this.responseHandler = responseHandler;
        this.requestID = requestID;
        this.context = context;
        // This constructor takes no media type and always uses XML.
        this.mediaType = MediaType.APPLICATION_XML;
        this.featureName = featureName;
        this.featureToken = featureToken;
    }
    
    
    public WebServiceRequest(Method httpMethod, String uri, Map<String, Object> queryParams, Object httpBody,
            IWebServiceResponseHandler responseHandler, int requestID, Context context, MediaType mediaType) {
        super();
        this.httpMethod = httpMethod;
        this.uri = uri;
        this.queryParams = queryParams;
        this.httpBody = httpBody;
        this.responseHandler = responseHandler;
        this.requestID = requestID;
        this.context = context;
        this.mediaType = mediaType;
    }
    
    public WebServiceRequest(Method httpMethod, String uri, Map<String, Object> queryParams, Object httpBody,
            IWebServiceResponseHandler responseHandler, int requestID, Context context) {
    	// Same as the constructor above, with the media type set to XML.
    	this(httpMethod, uri, queryParams, httpBody, responseHandler, requestID, context, MediaType.APPLICATION_XML);
    }
    
    public WebServiceRequest(String uri, int requestID, Context context, IWebServiceResponseHandler responseHandler) {
    	// Gives a GET request with XML media type through the first constructor.
    	this(uri, requestID, context, responseHandler, MediaType.APPLICATION_XML);
    }
    
    /**
     * Each request gets its own handler. matchesExpectedStatus accepts every status and stores it,
     * and both handleResponse methods branch on that stored status. For example, a 404 goes to the
     * failure callbacks with code 404.
     */
    RESTResponseHandler restResponseHandler = new RESTResponseHandler() {
		Status responseStatus;
		@Override
		public boolean matchesExpectedStatus(Status status) {
			this.responseStatus = status;
			return true;
		}
		// Cancellation produces no callback on responseHandler.
		@Override
		public void handleCancelledRequest(Context ctx, Class<? extends Context> forContextType, RestRequest request) {
		}
		
		// The background and UI variants mirror each other; each passes on requestID, the
		// response, the numeric status code and the context it was given.
		@Override
		public void handleResponseInBackground(Context ctx, Class<? extends Context> forContextType, RESTResponse response) {
			if (responseStatus.isSuccess()) {
				responseHandler.handleSuccessfulResponseInBackground(requestID, response, responseStatus.getCode(), ctx);
			} else {
				responseHandler.handleFailedResponseInBackground(requestID, response, responseStatus.getCode(), ctx);
			}
		}
		
		@Override
		public void handleResponseInUI(Context ctx, Class<? extends Context> forContextType, RESTResponse response) {
			if (responseStatus.isSuccess()) {
				responseHandler.handleSuccessfulResponseInUI(requestID, response, responseStatus.getCode(), ctx);
			} else {
				responseHandler.handleFailedResponseInUI(requestID, response, responseStatus.getCode(), ctx);
			}
		}
	};
    
    @SuppressWarnings("unchecked")
	public RestRequest2 send() {

        final RestRequest2 response;

        // On this path connectionTimeout is ignored and a fixed true is passed in its place. The
        // timeout applies only to RestRequestFactory2.
        if (acceptAll || bypassInternalHandlers) {
            response = PlainRequestFactory.dispatch(context, httpMethod, uri, httpBody, null,
                    queryParams, Arrays.asList(restResponseHandler), null, true, mediaType, featureName, featureToken);
        }
        else {
            // The boolean argument is true only when connectionTimeout equals LONG_TIMEOUT
            // exactly, so the default 0 passes false.
            response = RestRequestFactory2.getInstance(context).executeRequestWithFeature(context, httpMethod, uri, httpBody, null,
                    queryParams, Arrays.asList(restResponseHandler), null, connectionTimeout == RestRequestFactory2.LONG_TIMEOUT, true, 0, mediaType, featureName, featureToken);
        }
        // When the context is a KMActivity, the returned request is registered with it for
        // auto-cancellation; other contexts skip this step.
        if (context instanceof KMActivity)
        {
            ((KMActivity) context).registerForAutoCancellation(response);
        }
        return response;        
    }
}
