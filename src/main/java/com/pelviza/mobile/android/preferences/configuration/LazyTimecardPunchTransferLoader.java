/*
 * Fetches the latest used punch transfers for the timecard by sending a GET to the transfer
 * service's latestUsedTransfers endpoint. Everything other than building this request is inherited
 * from LazyPunchTransferLoader. Instances are obtained through LazyConfigDataLoaderFactory under
 * the TIMECARD_PUNCH_TRANSFER type, and the role passed to get is not kept by this class.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;

import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;

/**
 * Loads the latest used punch transfers for the timecard.
 */
public class LazyTimecardPunchTransferLoader extends LazyPunchTransferLoader {

	LazyTimecardPunchTransferLoader(Context context) {
		super(context);
	}
	
    /**
     * The cast holds only while the factory maps TIMECARD_PUNCH_TRANSFER to this class; any other
     * mapping makes it throw ClassCastException.
     */
    public static LazyTimecardPunchTransferLoader get(Context context, Role role) {
        return (LazyTimecardPunchTransferLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.TIMECARD_PUNCH_TRANSFER, role);
    }
    
    @Override
    protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
    	Map<String, Object> queryParams = new HashMap<String, Object>();
    	
        String token = KronosMobilePreferences.getCurrentToken(context);
    	// The token is added only when one is stored; without it the query map stays empty and the
    	// request carries no token parameter.
    	if (token != null) {
    		queryParams.put("token", token);
    	}

		RestRequest2 responseFetcher = RestRequestFactory2.executeXml(context, Method.GET,
				"/bridge/transfer/rest/{apiversion}/latestUsedTransfers?{_queryParams_}", null, null, queryParams, handlers, null);
		return responseFetcher;
    }
    
}
