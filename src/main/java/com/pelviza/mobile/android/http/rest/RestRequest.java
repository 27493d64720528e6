package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.common.webview.WebViewCookies;
import com.pelviza.mobile.android.logging.AppLog;

import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.restlet.data.CharacterSet;
import org.restlet.data.ClientInfo;
import org.restlet.data.Encoding;
import org.restlet.data.Form;
import org.restlet.data.Header;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Preference;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.restlet.util.Series;

/**
 * A class to encapsulate a REST request.
 * 
 * @see RestRequestFactory
 */
public class RestRequest {
	// The headers used for feature token requests
	public static final String FEATURE_ID_HEADER = "X-AUTH-FEATURE-ID";
	/**
	 * The id and token headers are sent together only when both are set and the uri is HTTPS.
	 */
	public static final String FEATURE_TOKEN_HEADER = "X-AUTH-FEATURE-TOKEN";
	
	/**
	 * These challenge headers are read from error responses, and their values are copied onto the
	 * RESTResponse in execute.
	 */
	private static final String CHALLENGE_HEADER = "X-AUTH-CHALLENGE";
	private static final String CHALLENGE_ID_HEADER = "X-AUTH-CHALLENGE-ID";
	private static final String RESPONSE_HEADER = "X-AUTH-RESPONSE";

	public Method method;
	public String uri;
	public Object body;
	public List<String> matrixParams;
	public Map<String, Object> queryParams;
	protected MediaType mediaType;
	public String featureId;
	public String featureToken;
	
	public String getSuccessMessage() {
		return successMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	private String errorMessage = null;
	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private String successMessage = null;
	/**
	 * Holds the String form of a POST body after execute replaces body with a
	 * StringRepresentation. A later feature request restores it, so the body is wrapped again.
	 */
	private String savedBody = null;
	
	boolean retryEnabled;
	/**
	 * When false, execute overrides the two retries set by setRetryPolicy with zero.
	 */
	boolean retryOnFailure;

	/**
	 * Passed to RestRequestFactory2.getContext when the Restlet context is built.
	 */
	int timeout;

	/**
	 * Create the request.
	 * 
	 * @param method
	 *            The HTTP method of this request.
	 * @param uri
	 *            The uri to call.
	 * @param body
	 *            The request body - should always be null for GET requests.
	 * @param queryParams
	 *            A Map of Query params as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate
	 *            the parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For
	 *            example: http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a
	 *            parameter has no value just pass in the parameter without an equal sign.
	 * @param matrixParams
	 *            A list of matrix parameters as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
	 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
	 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
	 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without
	 *            an equal sign. This list of matrixParams gets appended to the uri.
	 * @param mediaType the type of data this request is expecting.
	 */
	protected RestRequest(Method method, String uri, Object body, List<String> matrixParams,
			Map<String, Object> queryParams, MediaType mediaType) {
		// No feature id or token is set, so this request never carries the feature headers.
		this.method = method;
		this.uri = uri;
		this.body = body;
		this.matrixParams = matrixParams;
		this.queryParams = queryParams;
		this.successMessage = this.errorMessage = null;
		this.mediaType = mediaType;
	}
	
	/**
	 * Create the request.
	 * 
	 * @param method
	 *            The HTTP method of this request.
	 * @param uri
	 *            The uri to call.
	 * @param body
	 *            The request body - should always be null for GET requests.
	 * @param queryParams
	 *            A Map of Query params as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate
	 *            the parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For
	 *            example: http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a
	 *            parameter has no value just pass in the parameter without an equal sign.
	 * @param matrixParams
	 *            A list of matrix parameters as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
	 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
	 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
	 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without
	 *            an equal sign. This list of matrixParams gets appended to the uri.
	 */
	protected RestRequest(Method method, String uri, Object body, List<String> matrixParams,
			Map<String, Object> queryParams) {
		// Expects XML by default.
		this(method, uri, body, matrixParams, queryParams, MediaType.APPLICATION_XML);
	}

	/**
	 * Create the request.
	 * 
	 * @param method
	 *            The HTTP method of this request.
	 * @param uri
	 *            The uri to call.
	 * @param body
	 *            The request body - should always be null for GET requests.
	 * @param queryParams
	 *            A Map of Query params as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate
	 *            the parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For
	 *            example: http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a
	 *            parameter has no value just pass in the parameter without an equal sign.
	 * @param matrixParams
	 *            A list of matrix parameters as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
	 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
	 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
	 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without
	 *            an equal sign. This list of matrixParams gets appended to the uri.
	 * @param mediaType the type of data this request is expecting.
	 * @param featureId The feature id sent in the X-AUTH-FEATURE-ID header. May be null.
	 * @param featureToken The feature token sent in the X-AUTH-FEATURE-TOKEN header. May be null.
	 */
	protected RestRequest(Method method, String uri, Object body, List<String> matrixParams,
			Map<String, Object> queryParams, MediaType mediaType, String featureId, String featureToken) {
		this.method = method;
		this.uri = uri;
		this.body = body;
		this.matrixParams = matrixParams;
		this.queryParams = queryParams;
		this.successMessage = this.errorMessage = null;
		this.mediaType = mediaType;
		this.featureId = featureId;
		this.featureToken = featureToken;
	}
	
	/**
	 * Take in a set of query string parameters and append them to a string. Handle multi-value and nested arrays
	 * properly.
	 * 
	 * @param key
	 *            the key to add
	 * @param value
	 *            the value to add. Can be a single value, array or Collection
	 * @param uri
	 *            the base portion of the Uri
	 */
	@SuppressWarnings("rawtypes")
	private static void appendQueryParam(String key, Object value, StringBuffer uri) {
		// A null value, an empty array or an empty collection adds "&key=" with no value. Arrays
		// and collections recurse, so nested ones are flattened into repeated keys.
		if (value == null)
			// If the value is null add as a parameter with an empty value
			// i.e. ...&myparam=&...
			uri.append('&').append(encode(key)).append('=');
		else if (value.getClass().isArray()) {
			// Only object arrays are handled. A primitive array such as int[] fails this cast with
			// ClassCastException.
			Object[] arr = (Object[]) value;
			if (arr.length == 0)
				appendQueryParam(key, null, uri);
			else
				for (Object o : arr)
					appendQueryParam(key, o, uri);
		} else if (value instanceof Collection) {
			// Each element becomes its own "&key=value" pair, in the collection's iteration order.
			Collection c = (Collection) value;
			if (c.isEmpty())
				appendQueryParam(key, null, uri);
			else
				for (Object o : c)
					appendQueryParam(key, o, uri);
		} else {
			// Normal parameter
			uri.append('&').append(encode(key)).append('=').append(encodeForPath(value.toString()));
		}
	}

	/**
	 * Return the uri with the matrixParams and queryParams added. The first {_matrixParams_&#125; placeholder
	 * is replaced by the matrix parameters and every {_queryParams_&#125; placeholder by the query parameters.
	 * A "?&amp;" left by the leading ampersand of the query parameters is reduced to "?".
	 * 
	 * @param uri A string containing the uri with the placeholders.
	 * @param matrixParams
	 *            A list of matrix parameters, joined with ";".
	 * @param queryParams
	 *            A Map of Query params, each appended as "&amp;"+encodedParamName+"="+encodedParamValue.
	 * @return The uri with the matrixParams and queryParams interpolated.
	 * @see <a href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a>
	 * @see <a href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a>
	 */
	public static String expandUri(String uri, List<String> matrixParams, Map<String, Object> queryParams) {
		final String FORMAT_PARAM_MAT = "\\{_matrixParams_\\}";
		final String FORMAT_PARAM_QUERY = "\\{_queryParams_\\}";

		return uri.replaceFirst(FORMAT_PARAM_MAT, buildMatrixParams(matrixParams)).replaceAll(FORMAT_PARAM_QUERY,
				buildQueryParams(queryParams)).replaceFirst("\\?&", "?");

	}
	
	/**
	 * Prints the response headers if response data exists. 
	 * @param client The client resource containing the response
	 */
	private void logResponseHeaders(ClientResource client) {
		// Any failure while reading headers is swallowed, so logging can never change the returned
		// response.
		try {
			Object headerObj = client.getResponse().getAttributes().get("org.restlet.http.headers");
			if (headerObj != null && headerObj instanceof Form) {
				Form form = (Form) headerObj;
				Map<String, String> headers = form.getValuesMap();
				AppLog.debug("UKGMobile", "Response Headers:");
				for (String key : headers.keySet())
					AppLog.debug("UKGMobile" ,"   Header:[" + key + ":" + headers.get(key) + "]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Build a String of matrix params delimited.
	 * 
	 * @param matrixParams
	 *            encodedParamName and encodedParamValue is the parameter name and parameter value are expected to be
	 *            encoded appropriately (i.e. PATH) and adhere to the <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">format specified</a> above.
	 * 
	 * @return the encoded matrix parameters joined with ";"
	 */
	public static String buildMatrixParams(List<String> matrixParams) {
		StringBuffer result = new StringBuffer();
		// A null or empty list gives "". The name and value of each entry are URL-encoded
		// separately, so "a=1" stays "a=1".
		if (matrixParams != null && matrixParams.size() > 0)
			for (String matrixParam : matrixParams)
				if (result.length() == 0)
					result.append(encodeMatrixParam(matrixParam));
				else
					result.append(';').append(encodeMatrixParam(matrixParam));
		return result.toString();
	}

	private static String encodeMatrixParam(String matrixParam) {
		int eq = matrixParam == null ? -1 : matrixParam.indexOf('=');
		if (eq < 0)
			return encode(matrixParam);
		return encode(matrixParam.substring(0, eq)) + '=' + encode(matrixParam.substring(eq + 1));
	}

	/**
	 * Take in a set of query string parameters and return them as a string. Handle multi-value parameters properly.
	 * 
	 * @param parsedQueryString the query parameters by name
	 * @return the query parameters, each preceded by "&amp;"
	 */
	public static String buildQueryParams(Map<String, Object> parsedQueryString) {
		StringBuffer uri = new StringBuffer();
		// Parameters are emitted in the map's key iteration order.
		if (parsedQueryString != null && parsedQueryString.size() > 0)

			for (String key : parsedQueryString.keySet())
				appendQueryParam(key, parsedQueryString.get(key), uri);

		return uri.toString();
	}

	private void applyClientPreferences(ClientResource client) {
		ClientInfo clientInfo = client.getRequest().getClientInfo();
		ArrayList<Preference<CharacterSet>> charsetsList = new ArrayList<Preference<CharacterSet>>();
		addCharsetPreferences(charsetsList);
		clientInfo.setAcceptedCharacterSets(charsetsList);
		ArrayList<Preference<Encoding>> encodingsList = new ArrayList<Preference<Encoding>>();
		addEncodingPreferences(encodingsList);
		clientInfo.setAcceptedEncodings(encodingsList);
		ArrayList<Preference<MediaType>> mediaTypesList = new ArrayList<Preference<MediaType>>();
		addMediaTypePreferences(mediaTypesList);
		clientInfo.setAcceptedMediaTypes(mediaTypesList);
		client.getRequest().setClientInfo(clientInfo);
	}
	
	/**
	 * Two retries, 1000 ms apart. execute lowers the attempts to 0 afterwards when retryOnFailure
	 * is false, so this must run first.
	 */
	private void setRetryPolicy(ClientResource client) {
		client.setRetryAttempts(2);
		client.setRetryDelay(1000);
	}

	private void setUserAgent(ClientResource client) {
		client.getRequest().getClientInfo().setAgent(KronosMobile.getUserAgent());
	}
	
	/**
	 * URLEncode a string str. Encode the string using the java method URLEncoder.encode and catch any of the thrown
	 * exceptions.
	 * 
	 * @param str
	 *            the String to encode
	 * 
	 * @return the updated String
	 */
	public static String encode(final String str) {
		// If encoding fails, the input is returned unchanged. A null input therefore returns null.
		String result = str;
		try {
			result = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			// Keep the original string if it cannot be encoded
		}
		return result;
	}

	/**
	 * URLEncode a string for use on the URL PATH. Spaces are encoded as %20 instead of +.
	 * 
	 * @param s
	 *            the String to encode
	 * 
	 * @return the updated String
	 */
	public static String encodeForPath(String s) {
		// Example: "a b+c" encodes to "a+b%2Bc", which becomes "a%20b%2Bc". A literal '+' is
		// already %2B, so only spaces change.
		return encode(s).replace("+", "%20");
	}

	/**
	 * Add preferred character set information to the request.
	 * 
	 * @param prefs
	 *            The preference list to add to.
	 */
	protected void addCharsetPreferences(List<Preference<CharacterSet>> prefs) {
		prefs.add(new Preference<CharacterSet>(CharacterSet.UTF_8));
	}

	/**
	 * Add preferred encoding information to the request.
	 * 
	 * @param prefs
	 *            The preference list to add to.
	 */
	protected void addEncodingPreferences(List<Preference<Encoding>> prefs) {
		// gzip (q=0.8) is preferred over deflate (q=0.5).
		prefs.add(new Preference<Encoding>(Encoding.GZIP, 0.8f));
		prefs.add(new Preference<Encoding>(Encoding.DEFLATE, 0.5f));
	}

	/**
	 * Add preferred media type information to the request.
	 * 
	 * @param prefs
	 *            The preference list to add to.
	 */
	protected void addMediaTypePreferences(List<Preference<MediaType>> prefs) {
		prefs.add(new Preference<MediaType>(mediaType));
	}

	/**
	 * Execute the request.
	 * 
	 * @param anContext
	 *            The context in which this request was created.
	 * 
	 * @return The RESTResponse object.
	 */
	protected RESTResponse execute(Context anContext) {
		RESTResponse response;
		// A null uri returns null. A uri that is not http(s), or that still contains {apiversion},
		// returns HOST_NOT_FOUND_STATUS. A uri ending in "/null" returns 200 echoing the body.
		// None of these three cases touches the network.
		if (uri == null)
			response = null;
		else if (!uri.startsWith("http") || uri.contains("{apiversion}"))
			response = new RESTResponse(RestResultHandler.HOST_NOT_FOUND_STATUS, mediaType, null, this);
		else if (uri.endsWith("/null"))
			response = new RESTResponse(Status.SUCCESS_OK, mediaType, (body != null ? new StringRepresentation(body
					.toString()) : null), this);
		else {
			String uriComplete = expandUri(uri, matrixParams, queryParams);
			// The context depends on timeout.
			org.restlet.Context context = RestRequestFactory2.getContext(anContext, timeout);

			KMClientResource client = new KMClientResource(context, method, uriComplete);
			
			// Cookies are generated for the unexpanded uri, before matrix and query parameters are
			// added. They are stored for the WebView before any feature check.
			String destUrl = this.uri;
			List<HttpCookie> cookies = NativeCookieProvider.generateCookies(destUrl, anContext);
			WebViewCookies.setCookies(destUrl, cookies);

			// Add the feature id/token headers when both are set
			if (featureId != null && featureToken != null)
			{
				AppLog.info("UKGMobile", "Attempting request for feature: " + featureId);
				
				// MUST have HTTPS
				if (!uri.startsWith("https"))
				{
					// Returning here sends nothing, but the cookies above are already stored.
					AppLog.error("UKGMobile", "Feature request invalid due to non-HTTPS! Cancelling request.");
					return null;
				}
				
				AppLog.info("UKGMobile", "Feature request is valid and using HTTPS, adding appropriate headers...");
				
				// Get the headers
				Series<Header> headers = (Series<Header>)client.getRequestAttributes().get("org.restlet.http.headers");
				// Without an existing header series, a new one must be created and put back into
				// the attributes, or the added headers would not be attached.
				if (headers == null) {
					headers = new Series<Header>(Header.class);
					client.getRequestAttributes().put("org.restlet.http.headers", headers);
				}
				
				// Add feature id/token headers
				headers.add(FEATURE_ID_HEADER, featureId);
				headers.add(FEATURE_TOKEN_HEADER, featureToken);
				
				// Restore the String body saved by an earlier POST
				if (savedBody != null)
					body = savedBody;
			}
			// Requests go through the shared restletClient.
			client.setNext(RestRequestFactory2.restletClient);
			
			setRetryPolicy(client);
			applyClientPreferences(client);
			setUserAgent(client);
			
			// This must follow setRetryPolicy, or the two retries would be restored.
			if (!retryOnFailure) {
				client.setRetryAttempts(0);
			}
			
			try {
				Representation bodyRepresentation;
				AppLog.info("UKGMobile", "Request(" + method + ") made. Uri=" + uriComplete);
				if (Method.GET.equals(method))
					bodyRepresentation = client.get();
				else if (Method.POST.equals(method))
					if (body != null && body instanceof Representation)
						bodyRepresentation = client.post((Representation) body);
					else {
						// Wrap a String body in a StringRepresentation of the expected media type, keeping the
						// original String as 'savedBody'.
						String bodyStr = null;
						// A body that is neither a Representation nor a String, including null, is
						// posted as is.
						if (body != null && body instanceof String) {
							bodyStr = (String)body;
							// Only POST records savedBody. PUT wraps its String body without
							// keeping the original.
							savedBody = bodyStr;
							body = new StringRepresentation(bodyStr, mediaType);
						}
						AppLog.debug("UKGMobile", "About to POST: url=" + uri + ", body=" + body);
						bodyRepresentation = client.post(body);
					}
				else if (Method.PUT.equals(method))
					if (body != null && body instanceof Representation)
						bodyRepresentation = client.put((Representation) body);
					else {
						// Wrap a String body in a StringRepresentation of the expected media type
						if (body != null && body instanceof String) {
							String bodyStr = (String)body;
							body = new StringRepresentation(bodyStr, mediaType);
						}
						bodyRepresentation = client.put(body);
					}
				else if (Method.DELETE.equals(method))
					bodyRepresentation = client.delete();
				else
					bodyRepresentation = client.get();
				// The response takes the media type of the returned entity, not the requested
				// mediaType.
				response = new RESTResponse(client.getStatus(), bodyRepresentation.getMediaType(), bodyRepresentation, this);
			} catch (ResourceException re) {
				// Note: This can happen if we got an unexpected response from the server.
				response = new RESTResponse(re.getStatus(), null, client.getResponse().getEntity(), this);
				// This local body, and the local uri below, shadow the fields. The request's own
				// body and uri are not changed here.
				String body = response.readText();
				
				Object headerObj = client.getResponse().getAttributes().get("org.restlet.http.headers");
				if (headerObj != null && headerObj instanceof Series) {
					Series<Header> responseHeaders = (Series<Header>)headerObj;
					// A missing header gives null for ref or uri.
					String ref = responseHeaders.getFirstValue(CHALLENGE_HEADER, true);
					String uri = responseHeaders.getFirstValue(CHALLENGE_ID_HEADER, true);
					
					response.setRef(ref);
					response.setUri(uri);
				}
				
				AppLog.warn("UKGMobile", "ResourceException occurred with HTTP-status=" + re.getStatus());
				// At most 300 characters of the error body are logged.
				if (body != null && body.length() > 0) {
					 // Only show the first 300 characters in the log
					 AppLog.warn("UKGMobile", "ResourceException occurred with response:\n" + (body.length() > 300 ? body.substring(0, 300) + "[********* TRUNCATED ********]" : body));
				}
				
				client.getResponse().release();
				client.getRequest().release();
				client.release();
			} catch (Throwable t) {
				AppLog.errorWithCause("UKGMobile", "Error occurred.", t);
				// Any other failure becomes CONNECTOR_ERROR_INTERNAL, with the exception text as
				// the body.
				response = new RESTResponse(Status.CONNECTOR_ERROR_INTERNAL, null, 
						new StringRepresentation(t.toString()), this);
				client.getResponse().release();
				client.getRequest().release();
				client.release();
			} finally {
				client.getRequest().release();
			}
			logResponseHeaders(client);
		}
		return response;
	}

}
