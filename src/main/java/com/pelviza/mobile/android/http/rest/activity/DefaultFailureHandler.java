/*
 * Handles failed or cancelled REST requests by finding the target KMActivity, ending its busy
 * state and, when asked, showing a server error message. The activity is looked up when the
 * failure is handled, not held by the handler. It is either the top activity of a given class or,
 * with the constructor that takes no class, whichever activity is on top.
 */
package com.pelviza.mobile.android.http.rest.activity;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.http.rest.AbstractRESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;

import org.restlet.data.Status;


public class DefaultFailureHandler extends AbstractRESTResponseHandler {

	private final Class<? extends KMActivity> forContextType;
	private final boolean genericContext;
	private final boolean showError;
	
	/**
	 * Targets the runtime class of the given activity; only the class is kept, not the instance.
	 */
	public DefaultFailureHandler(KMActivity ctx, boolean showError) {
		this.forContextType = ctx.getClass();
		this.showError = showError;
		this.genericContext = false;
	}
	
	public DefaultFailureHandler(Class<? extends KMActivity> forContextType, boolean showError) {
		this.forContextType = forContextType;
		this.showError = showError;
		this.genericContext = false;
	}
	
	public DefaultFailureHandler(boolean showError) {
		this.forContextType = null;
		this.showError = showError;
		this.genericContext = true;
	}
	
	/**
	 * Claims only error statuses, so successful responses go to other handlers.
	 */
	@Override
	public boolean matchesExpectedStatus(Status status) {
		return status.isError();
	}
	
	/**
	 * A cancelled request is treated like a user cancel: the activity is set idle and no message
	 * is shown, so the null response is never read.
	 */
	@Override
	public void handleCancelledRequest(Context context, Class<? extends Context> forContextType, RestRequest request) {
        handleFailure(true, null);                
	}
	
	@Override
	public void handleResponseInUI(Context context, Class<? extends Context> forContextType, RESTResponse response) {
		boolean userCancelled = RESTResponseHandler.STATUS_USER_CANCELLED_AUTH.equals(response.status);
        handleFailure(userCancelled, response);                
	}
	
	protected void handleFailure(boolean userCancelled, RESTResponse response) {
		// If no matching activity is on top, the failure is dropped without any effect.
		KMActivity activity = genericContext ? KMActivity.getTopActivity() : KMActivity.getTopActivity(forContextType);
		if (activity != null) {
			activity.onRequestComplete();
			if (showError && !userCancelled) {
				BusinessException be = getBusinessException(response, activity); 
				// The message comes from the parsed business exception's reason, else from the 500
				// error's message, and is null when neither yields one.
				String errorMessage;
				if (be != null) {
					errorMessage = be.reason;
				} else {
					com.pelviza.mobile.android.bean.xml.Error err = response.get500Error(activity);
					errorMessage = err == null ? null : err.errorMessage;
				}

				activity.handleServerError(errorMessage);				
			} else {
				activity.setIdle();
			}
		}		
	}
	
	/**
	 * Any parse error, and a null response, yields null, so handleFailure falls back to the 500
	 * error.
	 */
	protected BusinessException getBusinessException(RESTResponse response, KMActivity context) {
		try {
			return response == null ? null : BusinessException.parseFromRepresentation(context, response.getRepresentation());
		} catch (Throwable exception) {
		}
		
		return null;
	}

}
