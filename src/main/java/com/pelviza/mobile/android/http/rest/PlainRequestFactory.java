package com.pelviza.mobile.android.http.rest;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Preference;

/**
 * Factory for plain REST requests that accept any media type.
 * 
 */
public class PlainRequestFactory extends RestRequestFactory2 {

    /**
     * Private, so each dispatch call creates a new factory instance.
     */
    private PlainRequestFactory(Context context) {
        super(context);
    }

    /**
     * Build a request and dispatch it
     * @param context App context
     * @param verbIn HTTP verb
     * @param uriIn URI to send to
     * @param requestContentIn outbound payload
     * @param supportedMethodsIn list of supported operations/method locations to include in request
     * @param attributesIn map of attributes to place in the request
     * @param handlerIn list of response handlers
     * @param cookiesIn extra bundle passed along with the request
     * @param showProgressIn if true, display progress when the request is sent
     * @param activateIn Whether or not to release the request over the radio, or just "do everything but"
     * @return the response fetcher
     */
    public static RestRequest2 dispatch(Context context, Method verbIn, String uriIn, Object requestContentIn, 
            List<String> supportedMethodsIn, Map<String, Object> attributesIn, List<? extends RESTResponseHandler> handlerIn, Bundle cookiesIn, 
            boolean showProgressIn, boolean activateIn) {
        // This short form always sends XML content and sets no feature id or token.
        return new PlainRequestFactory(context).executeRequestWithFeature(context, verbIn, uriIn, requestContentIn, supportedMethodsIn, attributesIn, 
                handlerIn, cookiesIn, showProgressIn, activateIn, 0, MediaType.APPLICATION_XML, null, null);                
    }

    public static RestRequest2 dispatch(Context context, Method verbIn, String uriIn, Object requestContentIn, 
            List<String> supportedMethodsIn, Map<String, Object> attributesIn, List<? extends RESTResponseHandler> handlerIn, Bundle cookiesIn, 
            boolean showProgressIn) {
        // Same as the form above, with activateIn set to true.
        return dispatch(context, verbIn, uriIn, requestContentIn, supportedMethodsIn, attributesIn, 
                handlerIn, cookiesIn, showProgressIn, true);
    }

    public static RestRequest2 dispatch(Context context, Method verbIn, String uriIn, Object requestContentIn, 
            List<String> supportedMethodsIn, Map<String, Object> attributesIn, List<? extends RESTResponseHandler> handlerIn, Bundle cookiesIn, 
            boolean showProgressIn, MediaType mediaTypeIn) {
        // Keeps activateIn true and leaves the feature id and token null.
        return dispatch(context, verbIn, uriIn, requestContentIn, supportedMethodsIn, attributesIn, 
                handlerIn, cookiesIn, showProgressIn, true, mediaTypeIn, null, null);
    }

    public static RestRequest2 dispatch(Context context, Method verbIn, String uriIn, Object requestContentIn, 
            List<String> supportedMethodsIn, Map<String, Object> attributesIn, List<? extends RESTResponseHandler> handlerIn, Bundle cookiesIn, 
            boolean showProgressIn, MediaType mediaTypeIn, String featureId, String featureToken) {
        // Every public overload ends in the full form below, which passes activateIn through.
        return dispatch(context, verbIn, uriIn, requestContentIn, supportedMethodsIn, attributesIn, 
                handlerIn, cookiesIn, showProgressIn, true, mediaTypeIn, featureId, featureToken);
    }

    public static RestRequest2 dispatch(Context context, Method verbIn, String uriIn, Object requestContentIn, 
            List<String> supportedMethodsIn, Map<String, Object> attributesIn, List<? extends RESTResponseHandler> handlerIn, Bundle cookiesIn, 
            boolean showProgressIn, boolean activateIn, MediaType mediaTypeIn, String featureId, String featureToken) {
        return new PlainRequestFactory(context).executeRequestWithFeature(context, verbIn, uriIn, requestContentIn, supportedMethodsIn, attributesIn, 
                handlerIn, cookiesIn, showProgressIn, activateIn, 0, mediaTypeIn, featureId, featureToken);                
    }

    /**
     * Used when no feature id or token is given.
     */
    @Override
    protected RestRequest createPlainRequest(Method verb, String uri, Object content, List<String> supportedMethods, Map<String, Object> attributeMap,
            MediaType mediaType) {
        return new PlainRequest(verb, uri, content, supportedMethods, attributeMap, mediaType);
    }

    /**
     * Carries the feature id and token through to the request.
     */
    @Override
    protected RestRequest createPlainRequestWithFeature(Method verb, String uri, Object content, List<String> supportedMethods, Map<String, Object> attributeMap,
        MediaType mediaType, String featureId, String featureToken) {
        return new PlainRequest(verb, uri, content, supportedMethods, attributeMap, mediaType,featureId, featureToken);
    }

    /**
     * Differs from a plain RestRequest only in accepting any response media type.
     */
    private static class PlainRequest extends RestRequest {
        
        private PlainRequest(Method verb, String uri, Object content, List<String> supportedMethods, Map<String, Object> attributeMap, 
                MediaType mediaType) {
            super(verb, uri, content, supportedMethods, attributeMap, mediaType);            
        }
        
        private PlainRequest(Method verb, String uri, Object content, List<String> supportedMethods, Map<String, Object> attributeMap, 
                MediaType mediaType, String featureId, String featureToken) {
            super(verb, uri, content, supportedMethods, attributeMap, mediaType,featureId,featureToken);            
        }

        @Override
        protected void addMediaTypePreferences(List<Preference<MediaType>> prefList) {
            // Adds a single preference for MediaType.ALL, so the Accept header admits every type.
            prefList.add(new Preference<MediaType>(MediaType.ALL));
        }
    }
}
