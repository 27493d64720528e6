/*
 * Reads a failed REST reply into request type, error detail and error type strings, held in plain
 * getter/setter fields.
 */
package app.rest;

import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.utils.HtmlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse {
	
	private String requestType;
	
	private String errorDetail;
	
	private String errorType;

	public String getErrorDetail() {
	
		return errorDetail;
	}

	public String getErrorType() {
	
		return errorType;
	}

	public String getRequestType() {
	
		return requestType;
	}
	
	/**
	 * Fills a new instance rather than this one; returns null when the body cannot be read as a
	 * JSON array whose first object has all three keys.
	 */
	public ErrorResponse parse(RESTResponse restResponse) {
		ErrorResponse errObj 	= null;
		JSONObject errorResponse	= null;	
		CharSequence decodedResponse = null;
		try {
			decodedResponse=HtmlUtils.fromHtmlCompat(restResponse.getBody());
			// When the HTML-decoding helper yields null, the raw body is parsed instead.
			if(decodedResponse != null) {
				// Only the first element of the array is read; any further errors are ignored.
				errorResponse 	= (new JSONArray(decodedResponse.toString())).getJSONObject(0);
			} else {
				errorResponse 	= (new JSONArray(restResponse.getBody())).getJSONObject(0);
			}
			errObj 		= new ErrorResponse();
			errObj.setRequestType(errorResponse.getString("requestType"));
			errObj.setErrorDetail(errorResponse.getString("errorDetail"));
			errObj.setErrorType(errorResponse.getString("errorType"));
		} catch(JSONException ex) {
			AppLog.error("ExampleApp", "Error processing failed response message " + ex);
			return null;
		}

		return errObj;
	}

	public void setErrorDetail(String errorDetail) {
	
		this.errorDetail = errorDetail;
	}

	public void setErrorType(String errorType) {
	
		this.errorType = errorType;
	}

	public void setRequestType(String requestType) {
	
		this.requestType = requestType;
	}

}
