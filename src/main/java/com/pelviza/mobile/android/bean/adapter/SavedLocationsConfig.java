/*
 * Caches the saved locations fetched from the server and offers static lookups by ID over them. A
 * module flag read at construction decides whether getItems consults the cache at all; when it is
 * off, every caller sees an empty list. On a successful fetch, the parser bound in
 * buildRootElement adds an all-home entry and then each saved location to the list given to it.
 */
package com.pelviza.mobile.android.bean.adapter;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.HomeLocations;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.ConfigurationCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

public class SavedLocationsConfig extends AbstractListCache< LocationItem >
{
    private final boolean savedLocationsEnabled;

    public SavedLocationsConfig( final Context context )
    {
        super( context );
        // Read once; changing the module flag later does not affect an existing instance.
        this.savedLocationsEnabled = ModuleContext.readContextFlag( context );
    }

    public static SavedLocationsConfig getInstance( final Context context )
    {
        // The shared instance comes from ConfigurationCache under SAVED_LOCATIONS and is cast to
        // this type.
        return (SavedLocationsConfig) ConfigurationCache.getConfiguration( context,
                ConfigurationCache.ConfigurationType.SAVED_LOCATIONS );
    }

    public static LocationItem findById( final Context context, final String id )
    {
        // No listener is passed. A null list or an ID with no match both yield null, and when
        // saved locations are off the list is empty.
        final List< LocationItem > list = getInstance( context ).getItems( null );
        if (list == null)
        {
            return null;
        }

        for (LocationItem item : list)
        {
            if (item.id.equals( id ))
            {
                return item;
            }
        }

        return null;
    }

    public static String findNameById( final Context context, final String id )
    {
        // Same scan as findById, but returns the matching item's name.
        final List< LocationItem > list = getInstance( context ).getItems( null );
        if (list == null)
        {
            return null;
        }

        for (LocationItem item : list)
        {
            if (item.id.equals( id ))
            {
                return item.name;
            }
        }

        return null;
    }

    /**
     * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache#getItems(com.pelviza.mobile.android.preferences.configuration.AbstractListCache.Listener)
     *      {@inheritDoc}
     */
    @Override
    public List< LocationItem > getItems( final Listener< ? > listener )
    {
        // A fresh zero-capacity list is returned each time the feature is off, and super.getItems
        // is not called, so the listener is not notified by this call.
        return savedLocationsEnabled ? super.getItems( listener ) : new ArrayList< LocationItem >( 0 );
    }

    /**
     * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache#buildRootElement(java.util.List)
     *      {@inheritDoc}
     */
    @Override
    protected RootElement buildRootElement( final List< LocationItem > items )
    {
        final RootElement root = new RootElement( "Locations" );
        HomeLocations.bindHomeLocations( root, new XmlBean.ElementCallback< HomeLocations >() {
            /**
             * @see com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback#onParsed(java.lang.Object)
             *      {@inheritDoc}
             */
            @Override
            public void onParsed( final HomeLocations obj )
            {
                // The all-home entry is built from the parsed HomeLocations fields and added
                // before the saved ones, so it always sits first among the items this callback
                // adds.
                LocationItem allItem = new LocationItem();
                allItem.setLocationType( LocationItem.LocationType.TYPE_ALL_HOME );
                allItem.id = obj.allHomeLocationsId;
                allItem.name = obj.allHomeLocationsName;
                items.add( allItem );

                for (LocationItem item : obj.savedLocationList)
                {
                    // Parsed saved locations are retagged as TYPE_SAVED_LOCATION before being
                    // added, in the order parsed.
                    item.setLocationType( LocationItem.LocationType.TYPE_SAVED_LOCATION );
                    items.add( item );
                }
            }
        } );
        return root;
    }

    /**
     * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache#createList()
     *      {@inheritDoc}
     */
    @Override
    protected List< LocationItem > createList()
    {
        return new ArrayList< LocationItem >();
    }

    /**
     * @see com.pelviza.mobile.android.preferences.configuration.AbstractListCache#buildRequest(android.content.Context,
     *      java.util.List)
     *      {@inheritDoc}
     */
    @Override
    protected RestRequest2 buildRequest( final Context context, final List< RestResultHandler > handlers )
    {
        final Map< String, Object > queryParams = new HashMap< String, Object >();
        // Date is today's local date in ISO form; token is the current token read from
        // AppPreferences.
        queryParams.put( "Date", DateTimeFormatHelper.formatDateIso( new LocalDate() ) );
        queryParams.put( "token", AppPreferences.getCurrentToken( context ) );
        // Issues a GET through RestRequestFactory2.executeXml with the query map and the handlers
        // passed in by the cache.
        return RestRequestFactory2.executeXml( context, Method.GET,
                "/bridge/locations/rest/{apiversion}/locations?{_queryParams_}", null, null,
                queryParams, handlers, null );
    }

}
