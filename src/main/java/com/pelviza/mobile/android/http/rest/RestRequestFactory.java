package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Preference;

/**
 * A factory for creating HTTP requests whose requests accept any media type in the response.
 */
public class RestRequestFactory extends RestRequestFactory2 {

	/**
	 * Private, so instances are made only by the static helpers. Each call builds a new factory.
	 */
	private RestRequestFactory(final Context context) {
		super(context);
	}

	/**
	 * Create a request with the specified parameters.
	 * 
	 * @param context
	 *            The context this request is being performed within.
	 * @param method
	 *            The HTTP method of this request.
	 * @param uri
	 *            The uri to call.
	 * @param body
	 *            The request body - should always be null for GET requests.
	 * @param matrixParams
	 *            A list of matrix parameters as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
	 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
	 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
	 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without an equal
	 *            sign. This list of matrixParams gets appended to the uri.
	 * @param queryParams
	 *            A Map of Query params as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate the
	 *            parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For example:
	 *            http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a parameter has no
	 *            value just pass in the parameter without an equal sign.
	 * @param resultHandlers
	 *            The handlers to be notified of XML Transformation events. May be null.
	 * @param contextSettings
	 *            A set of {@link #CONTEXT_BEANS} List&lt;{@link RestContextBean}&gt; and/or {@link #CONTEXT_CUSTOM}
	 *            (custom key/value pairs for use in the handlers) values for populating the RestletContext for HTTP calls.
	 *            May be null.
	 * @param showProgress
	 *            true if the UI should be updated while the call is in progress.
	 * @param retry
	 *            true if this should be retried on failure, false otherwise.
	 * @param mediaType
	 *            the type of data this request is expecting. Default type is XML.
	 * @param featureId
	 *            The feature id sent as a header with the request. May be null.
	 * @param featureToken
	 *            The feature token sent as a header with the request. May be null.
	 * @return The completed RestRequest. May return null if the uri is not valid.
	 */
	public static RestRequest2 createRequest(final Context context, final Method method, final String uri, final Object body,
			final List<String> matrixParams, final Map<String, Object> queryParams,
			final List<? extends RestResultHandler> resultHandlers, final Bundle contextSettings, final boolean showProgress,
			final boolean retry, final MediaType mediaType, final String featureId, final String featureToken) {
		// A new factory is made for every request, so no state carries over between calls.
		final RestRequestFactory requestFactory = new RestRequestFactory(context);
		return requestFactory.executeRequestWithFeature(context, method, uri, body, matrixParams, queryParams,
				resultHandlers, contextSettings, showProgress, retry, 0, mediaType, featureId, featureToken);
	}
	
	/**
	 * Create an <b>XML</b> request with the specified parameters that is retried on failure.
	 * 
	 * @param context
	 *            The context this request is being performed within.
	 * @param method
	 *            The HTTP method of this request.
	 * @param uri
	 *            The uri to call.
	 * @param body
	 *            The request body - should always be null for GET requests.
	 * @param matrixParams
	 *            A list of matrix parameters as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
	 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
	 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
	 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without an equal
	 *            sign. This list of matrixParams gets appended to the uri.
	 * @param queryParams
	 *            A Map of Query params as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate the
	 *            parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For example:
	 *            http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a parameter has no
	 *            value just pass in the parameter without an equal sign.
	 * @param resultHandlers
	 *            The handlers to be notified of XML Transformation events. May be null.
	 * @param contextSettings
	 *            A set of {@link #CONTEXT_BEANS} List&lt;{@link RestContextBean}&gt; and/or {@link #CONTEXT_CUSTOM}
	 *            (custom key/value pairs for use in the handlers) values for populating the RestletContext for HTTP calls.
	 *            May be null.
	 * @param showProgress
	 *            true if the UI should be updated while the call is in progress.
	 * @return The completed RestRequest. May return null if the uri is not valid.
	 */
	public static RestRequest2 executeXmlFlagged(final Context context, final Method method, final String uri,
			final Object body, final List<String> matrixParams, final Map<String, Object> queryParams,
			final List<? extends RestResultHandler> resultHandlers, final Bundle contextSettings,
			final boolean showProgress) {
		// Same as createXmlRequest with retry always on.
		return createXmlRequest(context, method, uri, body, matrixParams, queryParams, resultHandlers, contextSettings,
				showProgress, true);
	}
	
	/**
	 * Retries on failure and sends no feature headers. The response may be of any media type, and
	 * mediaType only labels the request.
	 */
	public static RestRequest2 executeFlaggedWithType(final Context context, final Method method, final String uri,
			final Object body, final List<String> matrixParams, final Map<String, Object> queryParams,
			final List<? extends RestResultHandler> resultHandlers, final Bundle contextSettings,
			final boolean showProgress, final MediaType mediaType) {
		return createRequest(context, method, uri, body, matrixParams, queryParams, resultHandlers, contextSettings,
				showProgress, true, mediaType, null, null);
	}

	/**
	 * Create a request that is retried on failure and carries the given feature id and token.
	 */
	public static RestRequest2 createFeatureRequest(final Context context, final Method method, final String uri,
			final Object body, final List<String> matrixParams, final Map<String, Object> queryParams,
			final List<? extends RestResultHandler> resultHandlers, final Bundle contextSettings,
			final boolean showProgress, final MediaType mediaType, final String featureId, final String featureToken) {
		// RestRequest.execute adds the feature headers only when both id and token are non-null.
		// If they are set on a non-HTTPS uri, execute returns null without sending.
		return createRequest(context, method, uri, body, matrixParams, queryParams, resultHandlers, contextSettings,
				showProgress, true, mediaType, featureId, featureToken);
	}

	/**
	 * Create an <b>XML</b> request with the specified parameters.
	 * 
	 * @param context
	 *            The context this request is being performed within.
	 * @param method
	 *            The HTTP method of this request.
	 * @param uri
	 *            The uri to call.
	 * @param body
	 *            The request body - should always be null for GET requests.
	 * @param matrixParams
	 *            A list of matrix parameters as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
	 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
	 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
	 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without an equal
	 *            sign. This list of matrixParams gets appended to the uri.
	 * @param queryParams
	 *            A Map of query params as specified in <a
	 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate the
	 *            parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For example:
	 *            http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a parameter has no
	 *            value just pass in the parameter without an equal sign.
	 * @param resultHandlers
	 *            The handlers to be notified of XML Transformation events. May be null.
	 * @param contextSettings
	 *            A set of {@link #CONTEXT_BEANS} List&lt;{@link RestContextBean}&gt; and/or {@link #CONTEXT_CUSTOM}
	 *            (custom key/value pairs for use in the handlers) values for populating the RestletContext for HTTP calls.
	 *            May be null.
	 * @param showProgress
	 *            true if the UI should be updated while the call is in progress.
	 * @param retry
	 *            true if this should be retried on failure, false otherwise.
	 * @return The completed RestRequest. May return null if the uri is not valid.
	 */
	public static RestRequest2 createXmlRequest(final Context context, final Method method, final String uri, final Object body,
			final List<String> matrixParams, final Map<String, Object> queryParams,
			final List<? extends RestResultHandler> resultHandlers, final Bundle contextSettings,
			final boolean showProgress, final boolean retry) {
		// Fixes the expected type to XML and sends no feature headers.
		return createRequest(context, method, uri, body, matrixParams, queryParams, resultHandlers, contextSettings,
				showProgress, retry, MediaType.APPLICATION_XML, null, null);
	}

	@Override
	protected RestRequest createPlainRequest(final Method method, final String uri, final Object body,
			final List<String> matrixParams, final Map<String, Object> queryParams, final MediaType mediaType) {
		return new AnyMediaTypeRequest(method, uri, body, matrixParams, queryParams, mediaType);
	}
	
	/**
	 * Same as createPlainRequest, but also carries the feature id and token for the headers added
	 * in RestRequest.execute.
	 */
	@Override
	protected RestRequest createPlainRequestWithFeature(final Method method, final String uri, final Object body, final List<String> matrixParams, final Map<String, Object> queryParams, 
			final MediaType mediaType, final String featureId, final String featureToken) {
		return new AnyMediaTypeRequest(method, uri, body, matrixParams, queryParams, mediaType, featureId, featureToken);
	}
	
	/**
	 * Differs from RestRequest only in the accepted media types.
	 */
	private static class AnyMediaTypeRequest extends RestRequest {
		/**
		 * Replaces the base behaviour of accepting only mediaType. mediaType is still used to wrap
		 * String bodies on POST and PUT, and for the status-only responses built in execute.
		 */
		@Override
		protected void addMediaTypePreferences(final List<Preference<MediaType>> mediaTypes) {
			// We don't/can't say that we accept this type of data since it could be many types of data.
			// Don't add the type that we expect in to the preferences; indicate we'll accept anything
			mediaTypes.add(new Preference<MediaType>(MediaType.ALL));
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
		 * @param matrixParams
		 *            A list of matrix parameters as specified in <a
		 *            href="http://en.wikipedia.org/wiki/Matrix_URI_scheme">http://en.wikipedia.org/wiki/Matrix_URI_scheme</a> .
		 *            Matrix parameters are separated from their values by an = character, multiple values for a parameter are
		 *            repeats of the parameter. For example, for the following parameters (x = 1, y = 2, x = 3) you would set
		 *            matrixParams to: ["x=1", "y=2", "x=3"]. If a parameter has no value just pass in the parameter without
		 *            an equal sign. This list of matrixParams gets appended to the uri.
		 * @param queryParams
		 *            A Map of Query params as specified in <a
		 *            href="http://en.wikipedia.org/wiki/Query_string">http://en.wikipedia.org/wiki/Query_string</a> . Separate
		 *            the parameter name from its value with an = sign. Separate multiple parameters with an ampersand (&). For
		 *            example: http://www.example.com/path/to/data?param1=value1&param2=another+value+with+spaces . If a
		 *            parameter has no value just pass in the parameter without an equal sign.
		 */
		private AnyMediaTypeRequest(final Method method, final String uri, final Object body, final List<String> matrixParams,
				final Map<String, Object> queryParams, final MediaType mediaType) {
			super(method, uri, body, matrixParams, queryParams, mediaType);
		}

		/**
		 * Create the request with feature id and token headers.
		 * 
		 * @param featureId
		 *            A featureId that will be added as a header to the request
		 * @param featureToken
		 *            The corresponding token that will be added as a header to the request
		 */
		private AnyMediaTypeRequest(final Method method, final String uri, final Object body, final List<String> matrixParams,
				final Map<String, Object> queryParams, final MediaType mediaType,  final String featureId,  final String featureToken) {
			super(method, uri, body, matrixParams, queryParams, mediaType, featureId, featureToken);
		}
	}
}
