/*
 * RestRequest that answers from files unpacked from demo.zip instead of the network. The
 * constructor moves a query string from the URI into queryParams when none were given. execute
 * derives a file name from the URI, selected query values and the method, then returns that file
 * as the body with status OK. If any step throws, it returns an empty body with the cancelled
 * status instead.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import app.assets.AssetFiles;

import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.ModuleContext;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.FileRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

public class DemoRequest extends RestRequest {
	public static String DEMO_URL = "http%3A%2F%2Flocalhost%2Fwfc%2Fbridge%2Frest%2Flogon-POST.xml";

	@Override
	protected RESTResponse execute(Context context) {

		// A null URI returns no response at all rather than an error response.
		if(uri == null) {
			return null;
		}

		Status status = Status.SUCCESS_OK;
		
		String file = buildFileUri(uri, method.getName());
		AppLog.info("UKGMobile", "FileRequest: file uri=" + file);
		RESTResponse response = null;
		try {
			Representation representation = openRepresentation(context, file);
			response = new RESTResponse(status, representation.getMediaType(), representation , this);
			RestRequestFactory2.isDebugMode(context);
			return response;
		} catch (Throwable e) {
			// Any Throwable, including a missing file or a failed unpack, maps to the cancelled
			// status. The finally block runs on the successful return too, but response is
			// non-null there, so nothing changes.
			status = RestResultHandler.USER_CANCELLED_STATUS;
		} finally {
			if(response == null)
				response = new RESTResponse(status, null, 
						new StringRepresentation(""), this);
		}
		return response;
	}

	/**
	 * The whole file URI, URL-encoded as UTF-8, is the file name in the app's files directory. The
	 * body gets the request's media type, not one derived from the file.
	 */
	protected Representation openRepresentation(Context context, String uri) throws Exception {
		if(!unpackDemoFiles(context)) {
			throw new Exception("Unable to read file for Demo");
		}
		File file = AssetFiles.getFileInFilesDir(context, URLEncoder.encode(uri, "UTF-8"));
		// A POST without its own file falls back to the GET file of the same request. The
		// reassigned uri means the error below names the GET file.
		if((file == null || !file.exists()) && method == Method.POST){
			// Fall back to the GET file of the same request
			uri = buildFileUri(this.uri, Method.GET.getName());
			file = AssetFiles.getFileInFilesDir(context, URLEncoder.encode(uri, "UTF-8"));
		}
		if(file == null || !file.exists()) {
			throw new Exception("Unable to read file for Demo, uri = " + uri);
		}
		return new FileRepresentation(file, mediaType);
	}

	/**
	 * Defaults the media type to APPLICATION_XML.
	 */
	protected DemoRequest(Method method, String uri, Object data, List<String>args, Map<String,Object> queryParams) {
		this(method, uri, data, args, queryParams, MediaType.APPLICATION_XML);
	}

	protected DemoRequest(Method method, String uri, Object data, List<String>args, Map<String,Object> queryParams, MediaType mediaType) {

		// stripping data by the "?" symbol  
		// example: http://domain:port/rest-path/log-GET.xml?personId=11605&timeFrameId=5002
		//  the uri will be "http://domain:port/rest-path/log-GET.xml"
		//	and the data will be "personId=11605&timeFrameId=5002"

		super(method, uri, data, args, queryParams,mediaType );

		// if no query parameters were given, take them from the uri
		int index = uri.indexOf("?");
		// Only when no queryParams were passed. A pair without a value gets an empty value; for a
		// duplicate key the last value wins, and values are kept as strings.
		if(queryParams == null && index != -1){
			// Values are not URL-decoded, and "a=b=c" stores only "b" for key "a".
			String dataPart = uri.substring(index + 1);
			String uriPart = uri.substring(0, index);
			Map<String,Object> params = new HashMap<String, Object>();
			String[] dataStrings = dataPart.split("&");
			for (String string : dataStrings) {
				String[] keyValue = string.split("=");
				params.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
			// The superclass was constructed with the full URI; from here on the URI without the
			// query is used.
			this.uri = uriPart;
			this.queryParams = params;
		}

	}

	/*
	 * Builds the demo file name from the uri without its query, some of the query parameters and the method.
	 */
	private String buildFileUri(String uri, String method){
		int index = uri.indexOf('?');
		StringBuffer sb = new StringBuffer();
		if(index > -1) {
			sb.append(uri.substring(0,index));
		}else {
			sb.append(uri);
		}

		/*Appending personId, timeFrameId, trx, category */
		if(queryParams != null) {
			// Parts are always appended in the order personId, timeFrameId, trx, category. The
			// timeFrameId value itself is ignored and CURRENTPAY is appended in its place.
			if(queryParams.containsKey("personId")){
				sb.append("-");
				sb.append(queryParams.get("personId"));
			}

			if(queryParams.containsKey("timeFrameId")){
				sb.append("-");
				sb.append(PayPeriodSelection.PayPeriod.CURRENTPAY);
			}

			if(queryParams.containsKey("trx")){
				sb.append("-");
				sb.append(queryParams.get("trx"));
			}

			if(queryParams.containsKey("category")){
				Object obj = queryParams.get("category");
				String cat = null;
				// A category may be a CommentCategory, which contributes its enum name, or a
				// String. A null String appends only the dash.
				if(obj instanceof CommentNote.CommentCategory) {
					cat = ((CommentNote.CommentCategory)obj).name();
				} else {
					cat = (String) obj;
				}
				sb.append("-");
				sb.append(cat==null ? "" : cat);
			}
		}
		
		// Any name starting with this prefix collapses to the bare prefix, dropping the path tail
		// and all query-derived parts, before the method suffix is added.
		if(sb.toString().startsWith("http://localhost/wfc/bridge/facp/rest/1.0/facps")) {
			sb = new StringBuffer("http://localhost/wfc/bridge/facp/rest/1.0/facps");
		}

		/*Appending method */
		appendSuffix(sb, method);
		return sb.toString();
	}

	/**
	 * Appends "-" plus the method name plus ".xml", for example "-GET.xml".
	 */
	protected void appendSuffix(StringBuffer sb, String method) {
		sb.append("-");
		sb.append(method);
		sb.append(".xml");
	}

	protected PayPeriodSelection.PayPeriod getPayCode(KMActivity context) {
		return new ModuleContext(context).getTimeFrameType();
	}

	/**
	 * Unpacks only when the preference says the files aren't unpacked yet. An unpack failure is
	 * logged and returns false, which makes openRepresentation throw.
	 */
	private boolean unpackDemoFiles(Context context) {
		final boolean[] success = new boolean[1];
		success[0] = AppPreferences.isDemoFilesUnpacked(context);
		if(!success[0]) {
			try {
				success[0] = AssetFiles.unpackZip(context, "demo.zip");
			} catch (Exception e) {
				success[0] = false;
				AppLog.errorWithCause("UKGMobile", "Could not un-pack demo files.", e);
			}
		}
		return success[0];
	}
}
