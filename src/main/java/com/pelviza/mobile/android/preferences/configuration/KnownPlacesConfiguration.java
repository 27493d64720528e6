/*
 * Fetches known places as XML and turns each KnownPlace element into an AutoContextItem, keeping
 * document order. The base list cache calls createList, buildRootElement and buildRequest as
 * hooks. getInstance returns the instance ConfigurationCache holds for the user role.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.AutoContextItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class KnownPlacesConfiguration extends AbstractListCache<AutoContextItem> {

	private static final String rootName = "KnownPlaces";

	protected KnownPlacesConfiguration(Context context) {
		super(context);
	}

	public static KnownPlacesConfiguration getInstance( Context context) {
		return (KnownPlacesConfiguration) ConfigurationCache.getConfiguration(context, ConfigurationCache.ConfigurationType.KNOWN_PLACES);
	}

	@Override
	protected RootElement buildRootElement(final List<AutoContextItem> items) {
		RootElement root = new RootElement( rootName );

		// Copies each parsed KnownPlace field by field into a new AutoContextItem and appends it:
		// id, name, description, both radii, coordinates, fault tolerance and the NFC fields. A
		// field added to KnownPlace is left out unless it is copied here too.
		KnownPlace.bindXml( root.getChild( KnownPlace.KnownPlaceTag.KnownPlace.name() ), new XmlBean.ElementCallback<KnownPlace>() {

			@Override
			public void onParsed(KnownPlace item) {
				AutoContextItem knownPlace = new AutoContextItem();
				knownPlace.id = item.id;
				knownPlace.contextRadius = item.contextRadius;
				knownPlace.latitude = item.latitude;
				knownPlace.longitude = item.longitude;
				knownPlace.name = item.name;
				knownPlace.punchRadius = item.punchRadius;
				knownPlace.description = item.description;
				knownPlace.faultTolerance = item.faultTolerance;
				knownPlace.NFC_ID=item.NFC_ID;
				knownPlace.nfcTime_Interval=item.nfcTime_Interval;
				items.add( knownPlace );
			}
		});

		return root;
	}

	@Override
	protected List<AutoContextItem> createList() {
		return new ArrayList<AutoContextItem>();
	}

	@Override
	protected RestRequest2 buildRequest( Context context, List<RestResultHandler> handlers) {
		
		// Plain GET with no body or query parameters; the {apiversion} token is passed unchanged
		// to executeXml.
		return RestRequestFactory2.executeXml( context,
				Method.GET, 
				"/bridge/knownplaces/rest/{apiversion}/knownplaces",
				null, null, null, handlers, null );
	}

}
