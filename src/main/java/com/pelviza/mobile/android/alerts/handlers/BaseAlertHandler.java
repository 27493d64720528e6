/*
 * Holds the activity, listener, alert id and type that concrete handlers read, and supplies
 * helpers for posting a redraw onto the UI thread, building an error-only REST callback, logging
 * and sleeping. populateView is left to subclasses.
 */
package com.pelviza.mobile.android.alerts.handlers;

import android.app.Activity;
import android.content.Context;

import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;

import org.restlet.data.Status;

/**
 * Shared state and helpers for alert handlers. init must run before any method that uses activity
 * or listener, and release must not come before they finish.
 */
public abstract class BaseAlertHandler implements AlertHandler {
	
    protected Activity activity;
    
    protected AlertHandlerListener listener;
    
    protected String alertId;

	protected String type;
	
    @Override
    public void release() {
        this.activity = null;
        this.listener = null;
    }

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void init(Activity activity, AlertHandlerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void setAlertId(String id) {
		this.alertId = id;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
	
	protected void notifyListenerOnUiThread() {
        // The listener is read when the posted Runnable runs, not when it is posted, so a release
        // in between skips the refresh instead of calling a null listener; activity itself must
        // still be set when this is called.
        activity.runOnUiThread(new Runnable(){
        	@Override
        	public void run() {
        		AlertHandlerListener current = listener;
        		if (current != null) {
        			current.refreshDisplay();
        		}
        	}
        });
	}
	
	/**
	 * The callback accepts only error statuses. In onSuccess it clears the busy state, so activity
	 * must be a KMActivity.
	 */
	protected RestResultHandler createRestCallback() {
		return new RestResultHandler() {
			@Override
			public boolean accepts(Status status) {
				return status.isError();
			}
			@Override
			public void onRequestCancelled(Context context, Class<? extends Context> caller, RestRequest request) {
			}
			@Override
			public void onSuccess(Context context, Class<? extends Context> caller, RESTResponse response) {
		        ((KMActivity) activity).setBusyState(false);
			}
			@Override
			public void onResponseInBackground(Context context, Class<? extends Context> caller, RESTResponse response) {
			}
		};
	}
    
	protected void logError(String msg) {
		// Both log helpers send messages under the same tag with an AlertHandler:: prefix.
		AppLog.info("UKGMobile", "AlertHandler::"+ msg);
	}
	
    protected void logInfo(String msg) {
        AppLog.warn("UKGMobile", "AlertHandler::"+ msg);
    }

    protected void sleepMillis(long millis) {
        // Returns early if interrupted and does not rethrow, so a polling caller such as
        // TorLoadTask's loop just checks its condition again.
        try { 
        	Thread.sleep(millis); 
        } catch (InterruptedException e) { 
        }
    }

}
