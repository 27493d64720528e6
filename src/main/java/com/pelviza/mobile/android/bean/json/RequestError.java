/*
 * Turns a failed REST response into a RequestError. The response text is first run through the
 * HTML converter, then read as a JSON array, and only the first element's requestType, errorDetail
 * and errorType strings are used.
 */
package com.pelviza.mobile.android.bean.json;

import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.utils.HtmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestError{
	private String errorDetailMsg;
	private String errorType;
	private String requestType;
	public String getErrorDetailMsg() {
		return errorDetailMsg;
	}
	public void setErrorDetailMsg(String errorDetailMsg) {
		this.errorDetailMsg = errorDetailMsg;
	}
	public String getErrorType() {
		return errorType;
	}
	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}
	public String getRequestType() {
		return requestType;
	}
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * Returns a new instance and leaves this one unchanged, so it can be called on any throwaway
	 * RequestError.
	 */
	public RequestError parse(RESTResponse response){
		try
		{
			CharSequence string = HtmlUtils.fromHtmlCompat(response.getText());
			// Falls back to the raw response text when the HTML converter yields null.
			JSONArray array = new JSONArray(string!=null?string.toString():response.getText());
			// An empty array makes this throw JSONException, which ends in a null result.
			JSONObject errorInfo = array.getJSONObject(0);
			RequestError error = new RequestError();
			// Each of the three keys is required; if one is absent, the whole parse returns null.
			error.setRequestType(errorInfo.getString("requestType"));
			error.setErrorDetailMsg(errorInfo.getString("errorDetail"));
			error.setErrorType(errorInfo.getString("errorType"));

			return error;
		} catch (JSONException e){
			AppLog.error("KronosMobile", "Error processing failed response message " + e);
		}
		// Reached only after a JSONException has been logged.
		return null;
	}
}
