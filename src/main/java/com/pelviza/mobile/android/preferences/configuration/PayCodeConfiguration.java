/*
 * Fetches pay codes as XML, turns each PayCode element into a TypedNamedItem of id, name and type,
 * and keeps the list sorted. getInstance returns the instance ConfigurationCache holds for the
 * user role.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.TypedNamedItem;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

public class PayCodeConfiguration extends AbstractListCache<TypedNamedItem> {

	PayCodeConfiguration( Context context) {
		super(context);
	}

	public static PayCodeConfiguration getInstance( Context context ) {
		return (PayCodeConfiguration) ConfigurationCache.getConfiguration(context, ConfigurationCache.ConfigurationType.PAYCODES);
	}

	@Override
	protected void setItems( List<TypedNamedItem> items ) {
		// Zero or one item needs no sort; longer lists are sorted by TypedNamedItem's natural
		// order before the base class stores them.
		if ( items != null && items.size() > 1 ) {
			Collections.sort(items);
		}
		super.setItems( items );
	}

	@Override
	protected RootElement buildRootElement(final List<TypedNamedItem> items) {
		RootElement root = new RootElement( "PayCodes" );

		// Items are appended in document order and sorted afterward by setItems.
		Paycode.parsePaycode(true,root.getChild( "PayCode" ), new XmlBean.ElementCallback<Paycode>() {

			@Override
			public void onParsed(Paycode item) {
				items.add( new TypedNamedItem(item.id, item.name, item.type) );
			}
		});
		return root;
	}

	@Override
	protected List<TypedNamedItem> createList() {
		return new ArrayList<TypedNamedItem>();
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		// Plain GET with no body or query parameters.
		return RestRequestFactory2.executeXml( context,
                Method.GET, 
                "/bridge/paycodes/rest/{apiversion}/paycodes",
                null, null, null, handlers, null );
	}
}
