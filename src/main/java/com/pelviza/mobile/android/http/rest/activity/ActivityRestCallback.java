package com.pelviza.mobile.android.http.rest.activity;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.BusinessException;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import org.restlet.data.Status;

public class ActivityRestCallback extends RestListenerAdapter {

	private final Class<? extends KMActivity> activityClass;

	private final boolean showErrors;
	private final boolean topActivityOnly;

	/**
	 * Constructs a new callback bound to the specified activity.
	 * 
	 * @param activity
	 *            The activity to bind.
	 * @param showErrors
	 *            Whether to show error messages.
	 */
	public ActivityRestCallback(KMActivity activity, boolean showErrors) {
		// Only the class is kept, not the instance, so the activity is looked up again when the
		// request finishes. The unchecked cast holds because getClass() of a KMActivity is always
		// a KMActivity subclass.
		activityClass = (Class<? extends KMActivity>) activity.getClass();
		this.showErrors = showErrors;
		topActivityOnly = false;
	}

	/**
	 * Constructs a new callback bound to the specified activity.
	 * 
	 * @param clazz
	 *            The class of the activity to bind.
	 * @param showErrors
	 *            Whether to show error messages.
	 */
	public ActivityRestCallback(Class<? extends KMActivity> clazz, boolean showErrors) {
		activityClass = clazz;
		this.showErrors = showErrors;
		topActivityOnly = false;
	}

	/**
	 * Constructs a new callback bound to whatever activity is currently on top.
	 * 
	 * @param showErrors
	 *            Whether to show error messages.
	 */
	public ActivityRestCallback(boolean showErrors) {
		activityClass = null;
		this.showErrors = showErrors;
		// With no class given, results go to whatever KMActivity is on top when the request
		// finishes.
		topActivityOnly = true;
	}

	@Override
	public boolean accepts(Status status) {
		// Any error status is accepted.
		return status.isError();
	}

	@Override
	public void onSuccess(Context context, Class<? extends Context> callerClass, RESTResponse result) {
		// Only the user-cancelled status counts as success here. Every other status takes the
		// error path when showErrors is set.
		handleRequestResult(RestResultHandler.USER_CANCELLED_STATUS.equals(result.status), result);
	}

	@Override
	public void onRequestCancelled(Context context, Class<? extends Context> callerClass, RestRequest request) {
		// A cancelled request is passed on as a successful completion with no result, so the
		// activity gets onRequestComplete() and setIdle().
		handleRequestResult(true, null);
	}

	/**
	 * Helper to get BusinessException, or null
	 */
	protected BusinessException parseErrorBean(RESTResponse result, KMActivity activity) {
		// Returns null when result is null or when parsing throws; every throwable is swallowed.
		BusinessException bean = null;

		if (result != null) {
			try {
				bean = BusinessException.parseFromRepresentation(activity, result.getRepresentation());
			} catch (Throwable t) {
			}
		}

		return bean;
	}

	/**
	 * Nothing happens if no matching activity is found. A BusinessException reason takes priority
	 * over an ErrorResponse message, and if neither parses, handleServerError receives null.
	 */
	protected void handleRequestResult(boolean success, RESTResponse result) {
		KMActivity activity = topActivityOnly ? KMActivity.getTopActivity() : KMActivity
				.getTopActivity(activityClass);

		if (activity != null) {
			activity.onRequestComplete();
			if (showErrors && !success) {
				String errorMessage = null;
				BusinessException businessException = parseErrorBean(result, activity);
				if (businessException != null) {
					errorMessage = businessException.reason;
				} else {
					ErrorResponse errorResponse = result.parseBean(activity);
					errorMessage = (errorResponse == null ? null : errorResponse.errorMessage);
				}
				activity.handleServerError(errorMessage);
			}
			else {
				activity.setIdle();
			}
		}
	}
}
