package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflineRecord;

import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * This subclass of {@link FileRequest} reads the response for the URI from the offline data of the
 * last offline user, as given by the {@link OfflineMgr}.
 */
public class OfflineDatabaseRequest extends FileRequest {

    /**
     * Builds the request through FileRequest; the response comes from stored offline data, not
     * from the network.
     */
    protected OfflineDatabaseRequest(Method method, String uri, Object content, List<String> supportedMethods, Map<String, Object> attributeMap) {
        super(method, uri, content, supportedMethods, attributeMap);
    }

    // no suffix is appended to the URI
    @Override
    protected void appendURiSuffix(StringBuffer uriStrBuff, String suffix) {
        // do nothing
    }

    @Override
    protected Representation createRepresentation(Context c, String uri) throws Exception {
        OfflineMgr mgr = OfflineMgr.getInstance();
        OfflineRecord person =  mgr.getLastOfflineUser();
        // Expects a last offline user to be recorded, and looks the response up by that user's
        // person number and the unsuffixed URI.
        String data = DataHelper.getInstance().getUriResponse(person.getPersonNum(), uri);
        // Always labelled as XML, whatever was stored.
        return new StringRepresentation(data, MediaType.APPLICATION_XML);
    }


}
