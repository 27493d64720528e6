/*
 * Fetches request subtypes with their GTOR pay codes for the current date and turns each entry
 * into a TimeOffRequestItem carrying its allowed pay code amounts and subtype. There is no
 * getInstance here; ConfigurationCache builds the instance for REQUEST_GTOR_SUBTYPES. Items keep
 * document order and are not sorted.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.TimeOffRequestItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.request.RequestSubTypeWithPayCodes;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

public class RequestSubTypeGtorConfiguration extends AbstractListCache<TimeOffRequestItem> {


	protected RequestSubTypeGtorConfiguration(Context context) {
		super(context);
	}

	@Override
	protected RootElement buildRootElement(final List<TimeOffRequestItem> items) {
		RootElement root = new RootElement("GTORRequestSubTypeList");
		XmlBean.ElementCallback<RequestSubTypeWithPayCodes> gtorMapping = new XmlBean.ElementCallback<RequestSubTypeWithPayCodes>() {

			@Override
			public void onParsed(RequestSubTypeWithPayCodes details) {
					// The item is built from id and name, and then the allowed amounts and the
					// subtype are copied onto it.
					TimeOffRequestItem newItem = new TimeOffRequestItem(details.id, details.name);
					newItem.payCodeAllowedAmts = details.payCodeAllowedAmts;
					newItem.subType=details.subType;
					items.add(newItem);
			}
		};
		RequestSubTypeWithPayCodes.parseXml(root.getChild("RequestSubTypeWithGTORPayCodes"), gtorMapping);
		return root;
	}

	@Override
	public boolean hasItems() {
		// Answers with the base class's hasData() instead of the inherited hasItems rule.
		return hasData();
	}

	@Override
	protected List<TimeOffRequestItem> createList() {
		return new ArrayList<TimeOffRequestItem>();
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		Map<String, Object> queryParams = new HashMap<String, Object>();
		// The date is taken each time a request is built, so a cached instance that fetches again
		// on a later day asks for that day.
		queryParams.put("Date", DateTimeFormatHelper.formatDateIso(new LocalDate()));
		return RestRequestFactory2.executeXml(context,
				Method.GET,
				"/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestssubtypeswithgtor?{_queryParams_}",
				null, null, queryParams, handlers, null);
	}

}
