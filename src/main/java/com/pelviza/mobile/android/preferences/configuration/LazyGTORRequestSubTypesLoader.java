/*
 * Loads the time-off request subtypes that carry GTOR pay codes for the device's current date,
 * keeping items in the order they are parsed. Each "RequestSubTypeWithGTORPayCodes" element
 * becomes a GTORRequestSubTypeItem with its id, name, allowed pay code amounts and subtype.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.adapter.GTORRequestSubTypeItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.GTORRequestSubType;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

public class LazyGTORRequestSubTypesLoader extends LazyConfigDataLoader<GTORRequestSubTypeItem> {


    protected LazyGTORRequestSubTypesLoader(Context context) {
        super(context);
    }
    
    @Override
    protected List<GTORRequestSubTypeItem> newListForData() {
        return new ArrayList<GTORRequestSubTypeItem>();
    }
    
    @Override
    protected RootElement getXMLHandler(final List<GTORRequestSubTypeItem> dataList) {
    	RootElement root = new RootElement("GTORRequestSubTypeList");
    	
		GTORRequestSubType.pullXML(root.getChild("RequestSubTypeWithGTORPayCodes"), new XmlBean.StartEndListener<GTORRequestSubType>() {
			@Override
			public void end(GTORRequestSubType requestSubType) {
				GTORRequestSubTypeItem item = new GTORRequestSubTypeItem(requestSubType.id, requestSubType.name);
				item.payCodeAllowedAmts = requestSubType.payCodeAllowedAmts;
				item.subType = requestSubType.subType;
				dataList.add(item);
			}
		});
		
		return root;
    }
    
    /**
     * An empty list counts as not loaded here. The base getData still fetches again only when data
     * is null, so an empty result stays cached until release or refresh.
     */
    @Override
    public boolean hasBeenLoadedSuccessfully() {
        return hasValidDataItems();
    }
    
    @Override
    protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
        Map<String, Object> urlParams = new HashMap<String, Object>();
        // The date is read each time a request is built, so a refresh on a later day sends that
        // day's date rather than the one used for the first load.
        urlParams.put("Date", Formatting.toISO8601String(new LocalDate()));
        
        return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestssubtypeswithgtor?{_queryParams_}", null, null, urlParams, handlers, null);
    }
}
