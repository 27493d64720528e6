package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.IOException;
import java.util.Observable;

import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * Base for all fetchers: it sends the request, parses the body, stores the result in the cache,
 * then notifies observers with the raw response.
 */
public abstract class AbstractFetcher<T> extends Observable implements Fetcher<T> {

    /**
     * the callback to use
     */
    DataCache.DataCallback<T> callback;

    /**
     * an AbstractFetcher gets its callback
     */
    public AbstractFetcher(DataCache.DataCallback<T> scallback) {
        callback = scallback;
    }

    /**
     * The outcome arrives through the handler below, not through a return value.
     */
    @Override
    public void fetch(final DataCache cache, final DataCache.DataKey key) {
        ResponseHandler cacher = new ResponseHandler() {

            /**
             * keep hold of the data between onSuccessInBackground and onSuccess.
             */
            T result = null;

            @Override
            public void onSuccessInBackground(int serviceId, RESTResponse response,
                    int statusCode, Context context) {
                try {
                    Representation re = response.getRepresentation();
                    // Copied into a StringRepresentation so the body can be parsed and then read
                    // again for the observer notification.
                    StringRepresentation sr = new StringRepresentation(re.getText());
                    // Cached before observers are notified and before onSuccess hands it to the
                    // callback.
                    result = parse(context, sr);
                    // put the parsed object in the data cache
                    cache.put(key, result);

                    SessionData s = new SessionData(SessionData.SessionEvent.URI_FETCHED);
                    String body = sr.getText();
                    s.put("uri", AppPreferences.getCapability(context, getUrl()));
                    s.put("response", body);
                    s.put("personNum", AppPreferences.getLogonSettings(context).personId);
                    // Without setChanged, Observable.notifyObservers does nothing.
                    setChanged();
                    notifyObservers(s);

                } catch (IOException e) {

                    // On a read failure nothing is cached and result stays null, so onSuccess
                    // reports the failure to the callback instead.
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int serviceId, RESTResponse response,
                    int statusCode, Context context) {
                // result is only set in onSuccessInBackground, so this relies on onSuccessInBackground running first on this
                // same handler.
                if (result != null) {
                    // only a parsed result is reported here
                    callback.onLoaded(result);
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onError(int serviceId, RESTResponse response,
                    int statusCode, Context context) {
                // always call the callback, regardless
                callback.onResult(null);
            }

            @Override
            public void onErrorInBackground(int serviceId, RESTResponse response,
                    int statusCode, Context context) {

            }
        };
        String capability = getUrl();
        KronosMobile listener = KronosMobile.getInstance();

        // A new handler is built for each fetch, so result never carries over between calls.
        RestRequest3 req = new RestRequest3(capability, 1, listener, cacher);
        req.execute();
    }

    /**
     * @return the URL for the service being called
     */
    protected abstract String getUrl();

    /**
     * given a Representation containing the payload, return the parsed
     * object.
     * 
     * @param representation the REST data
     * @return the correctly parsed object.
     */
    protected abstract T parse(Context context, Representation representation);
}
