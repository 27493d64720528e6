/*
 * Declares a callback type that receives a RESTResponse, and one method to register such a
 * callback.
 */
package com.pelviza.mobile.android.test;

import com.pelviza.mobile.android.http.rest.RESTResponse;

public interface ResponseCallbackRegistrar {
    public interface ResponseCallback {
        public void onResponse(RESTResponse mapperResponse);
    }
    
    public void register(ResponseCallback callback);
}
