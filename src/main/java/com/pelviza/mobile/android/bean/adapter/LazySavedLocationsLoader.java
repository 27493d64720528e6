package com.pelviza.mobile.android.bean.adapter;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Locations;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

/**
 * LazyConfigDataLoader for saved smart tool locations list
 */
public class LazySavedLocationsLoader extends LazyConfigDataLoader<SavedLocationItem> {
	/**
	 * Read once at construction. Later capability changes are not seen by this loader.
	 */
	private final boolean hasContextCapabilities;

	/**
	 * Constructor 
	 * @param c the context
	 */
	public LazySavedLocationsLoader(Context c) {
	    super(c); 
	    hasContextCapabilities = ModuleContextParameters.hasContextCapabilities(c);
	}
	
	/**
	 * get the LazySavedLocationsLoader object from the loader factory
	 */
	public static LazySavedLocationsLoader get(Context c) {
		// The cast relies on the factory returning this class for SAVED_LOCATIONS.
		return (LazySavedLocationsLoader)LazyConfigDataLoaderFactory.get(c, LazyConfigDataLoaderFactory.Type.SAVED_LOCATIONS);        
	}
	
	/**
	 * Create a new empty saved locations data structure
	 */
    @Override
    protected List<SavedLocationItem> newListForData() {
    	return new ArrayList<SavedLocationItem>(); 
    }    
	
    /**
     * Get the root element for the xml return from the call to get the saved locations list.
     */
    @Override
    protected RootElement getXMLHandler(final List<SavedLocationItem> data) {
        RootElement root = new RootElement("Locations");
        
        // When Locations ends, the all-home entry is added first, then the saved locations in
        // document order. Index 0 is therefore the all-home item.
        Locations.pullXml(root, new XmlBean.StartEndListener<Locations>() {
            @Override
            public void end(Locations bean) { 
                //add "All Home Locations" and then add all saved locations to the list
            	SavedLocationItem item = new SavedLocationItem();                
            	// The type tag lets callers tell the all-home entry from saved locations.
            	item.setLocationType(SavedLocationItem.LocationType.TYPE_ALL_HOME);
                item.id = (bean.allHomeLocationsId);
                item.name = (bean.allHomeLocationsName);                
                data.add(item);
                
                for (SavedLocationItem slItem : bean.savedLocationList) {
                	slItem.setLocationType(SavedLocationItem.LocationType.TYPE_SAVED_LOCATION);
                    data.add(slItem);
                }
            }
        });
        return root;
    }
    
    /**
     * Get the name of the saved or home location
     * @param c the context
     * @param id the id of the saved or home location
     * @return the name
     */
    public static String getName(Context c, String id) {
    	// A null result is handled by returning null. Without context capabilities the list is
    	// empty and the lookup also yields null.
    	List<SavedLocationItem> data = get(c).getData(null);    	
    	if (data == null) { return null; }
    	
    	for (SavedLocationItem item : data) {
    		// Exact, case-sensitive match, and the first hit wins. The all-home entry is searched
    		// too.
    		if (item.id.equals(id)) {
    			return item.name;    			
    		}
    	}
    	
    	return null;
    }

    /**
     * Get the actual item from the lookup list or null if not there
     * @param c the context
     * @param id the location id
     * @return the location or null if not found
     */
    public static SavedLocationItem getItemById(Context c, String id) {
    	List<SavedLocationItem> data = get(c).getData(null);
    	if (data == null) {
    		return null;
    	}

    	for (SavedLocationItem item : data) {
    		if (item.id.equals(id)) {
    			return item;
    		}
    	}

    	return null;
    }
    
    /**
     * Returns an empty list without loading anything when there are no context capabilities
     */
    @Override
    public List<SavedLocationItem> getData(LazyConfigDataLoader.LoadListener<?> listener) {
    	// Without capabilities, super.getData is never called, so nothing is loaded. Each call
    	// returns a new empty list.
    	if (hasContextCapabilities) {
    		return super.getData(listener);
    	}
    	else {
    		return new ArrayList<SavedLocationItem>(0);
    	}
    }

    /**
     * Retrieve the xml from the server and give it to the response handler.
     */
    @Override
    protected RestRequest2 retrieveXMLFromServer(Context c, List<RESTResponseHandler> callbacks) {
    	Map<String, Object> params = new HashMap<String, Object>();
		// Today's date in the device's default time zone, as an ISO 8601 string.
		params.put("Date", Formatting.toISO8601String(new LocalDate()));
		params.put("token", KronosMobilePreferences.getCurrentToken(c));
		// The fetched response goes to the given callbacks.
		return RestRequestFactory2.executeXml(c, Method.GET, 
				"/bridge/locations/rest/{apiversion}/locations?{_queryParams_}",
				null, null, params, callbacks, null);
    }
}
