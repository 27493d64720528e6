package com.pelviza.mobile.android.test;

import com.pelviza.mobile.android.http.rest.RESTResponse;

/**
 * Interfaces for objects that can get URL request responses by notifying entities that can take the response
 * and use it in some test.
 */
public interface JUnitRESTResponseFetcher {

    /**
     * Callback invoked with each RESTResponse after the fetcher has handled it, so a test can
     * inspect the result.
     */
    interface Listener {

        void onResponseHandled(RESTResponse restResponse);

    }

    void setJUnitListener(Listener jUnitListener);
}
