/*
 * Fetches the known places list with no query parameters. Each parsed KnownPlace bean is turned
 * into a KnownPlaceItem by copying its fields one by one. Items are kept in parse order, since
 * assignData is not overridden to sort them.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.KnownPlaceItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LazyKnownPlacesLoader extends LazyConfigDataLoader<KnownPlaceItem> {

    private static final String KNOWN_PLACES = "KnownPlaces";

    protected LazyKnownPlacesLoader(Context context) {
        super(context);
    }

    public static LazyKnownPlacesLoader get(Context context) {
        // The factory always builds a LazyKnownPlacesLoader for KNOWN_PLACES, so this cast holds.
        return (LazyKnownPlacesLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.KNOWN_PLACES);
    }

    @Override
    protected List<KnownPlaceItem> newListForData() {
        return new ArrayList<KnownPlaceItem>();
    }

    @Override
    protected RootElement getXMLHandler(final List<KnownPlaceItem> dataList) {
        final RootElement root = new RootElement(KNOWN_PLACES);

        // The child tag name comes from the KnownPlace enum constant's name, so renaming that
        // constant changes which elements are matched.
        KnownPlace.bindXml(root.getChild(KnownPlace.KnownPlaceTag.KnownPlace.name()), new XmlBean.StartEndListener<KnownPlace>() {

            @Override
            public void end(final KnownPlace knownPlace) {
                // Only the ten fields below are carried over. A field added to KnownPlace reaches
                // the item only if it is also copied here.
                final KnownPlaceItem place = new KnownPlaceItem();
                place.id = knownPlace.id;
                place.contextRadius = knownPlace.contextRadius;
                place.latitude = knownPlace.latitude;
                place.longitude = knownPlace.longitude;
                place.name = knownPlace.name;
                place.punchRadius = knownPlace.punchRadius;
                place.description = knownPlace.description;
                place.faultTolerance = knownPlace.faultTolerance;
                place.NFC_ID = knownPlace.NFC_ID;
                place.nfcTime_Interval = knownPlace.nfcTime_Interval;

                dataList.add(place);
            }
        });

        return root;
    }

    @Override
    protected RestRequest2 retrieveXMLFromServer(final Context context, final List<RESTResponseHandler> handlers) {
        return RestRequestFactory2
                .executeXml(context, Method.GET, "/bridge/knownplaces/rest/{apiversion}/knownplaces", null, null, null, handlers, null);
    }
}
