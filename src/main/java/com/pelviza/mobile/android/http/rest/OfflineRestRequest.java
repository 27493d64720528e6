package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflineRecord;

import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * A HTTP(s) request that gets the data from the local offline repository.
 */
public class OfflineRestRequest extends DemoRequest {
    
    /**
     * The body, matrix and query parameters are kept by the superclass, but openRepresentation
     * ignores the parameters.
     */
    protected OfflineRestRequest(Method method, String uri, Object body, List<String> matrixParams, Map<String, Object> queryParams) {
        super(method, uri, body, matrixParams, queryParams);
    }

    /**
     * The current user's offline record must exist. A null record fails with a
     * NullPointerException before any lookup.
     */
    @Override
    protected Representation openRepresentation(Context context, String uri) throws Exception {
        // The "uri" param is looked up as is in the offline database of the current user.
        // The matrixParams and queryParams are ignored.

        OfflineRecord record = OfflineMgr.getInstance().getLastOfflineUser();
        
        // The uri is used as the lookup key exactly as given. The result is always labelled XML,
        // whatever was stored.
        String result = MobileDatabase.getDefaultInstance().getUriValue(record.getPersonNum(), uri);
        return new StringRepresentation(result, MediaType.APPLICATION_XML);
    }

    /**
     * Leaving the uri unchanged keeps it identical to the key stored in the offline database.
     */
    @Override
    protected void appendSuffix(StringBuffer uri, String suffix) {
        // When dealing with an offline request, we don't want to append the suffix to the uri.
    }
}
