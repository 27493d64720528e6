/*
 * Keeps the automatic location context: it gets a device fix, matches it by distance against known
 * places, fetches the server's location mappings for the matched place, and applies that mapping's
 * saved location and hyperfind to the session. The state is kept in app preferences (matched place
 * id and name, fetch status) and on the logon settings' autoContext, so static readers such as
 * getLocationContextState and getLocationLabel work from any screen. Control runs
 * updateLocationContext, matchKnownPlace, fetchLocationMappings, applyMatchedKnownPlace,
 * applyContext, then loadSavedLocation and applyHyperfind, ending in updateHyperfind, which may
 * request a new module context answered by saveCallback. saveLocationMapping posts a new mapping,
 * and fetchCallback applies it with a refresh.
 */
package com.pelviza.mobile.android.preferences;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.sax.RootElement;

import com.pelviza.mobile.android.IMHereActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.MobileContext;
import com.pelviza.mobile.android.bean.adapter.AutoContextItem;
import com.pelviza.mobile.android.bean.adapter.LocationItem;
import com.pelviza.mobile.android.bean.adapter.SavedLocationsConfig;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.bean.xml.autocontext.LocationMapping;
import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.HyperFindConfiguration;
import com.pelviza.mobile.android.preferences.configuration.KnownPlacesConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class LocationContextParameters {

   /**
    * Status stored while a fix is being requested; getLocationLabel and getLocationContextState
    * turn it, compared ignoring case, into the waiting label.
    */
   public static final String waitingForLocation = "WAIT.LOCATION";
   /**
    * Status stored when no known place contains the fix or location services are off; any stored
    * status other than the waiting one gets the default label.
    */
   public static final String noLocationFound = "NO.LOCATION.FOUND";

   /**
    * The id and name keys are always written together by setMatchedKnownPlace, and
    * getMatchedKnownPlace needs both to return a place.
    */
   private static final String knownPlaceIdKey = "matched.knownplace.id";
   private static final String knownPlaceNameKey = "matched.knownplace.name";
   /**
    * Bundle key that carries the matched place through the mappings request so the success
    * callback can read it back from the response extras.
    */
   private static final String knownPlaceRequestKey = "matched.knownplace.request";
   /**
    * Capability key whose value hasLocationCapabilities parses as a boolean string.
    */
   private static final String locationMappingKey = "LocationMapping";
   /**
    * These two keys are prefixed with the class name; the first carries a newly posted mapping
    * through request extras, the second stores the fetch status in preferences.
    */
   private static final String newLocationMappingKey = LocationContextParameters.class.getName() +".new.loc.mapping";
   private static final String locationStatusKey = LocationContextParameters.class.getName() +".location.fetching.status";

   /**
    * Menu item state built by getLocationContextState; fields keep their defaults (null label, all
    * flags false) when the feature is unavailable, which leaves the item hidden.
    */
   public static class LocationContextState {
      private String label;
      private boolean visible;
      private boolean enabled;
      private boolean checked;

      public String getLabel() {
         return label;
      }

      public boolean isEnabled() {
         return enabled;
      }

      public boolean isChecked() {
         return checked;
      }

      public boolean isVisible() {
         return visible;
      }

      public void setEnabled(boolean enabled) {
         this.enabled = enabled;
      }

      public void setLabel(String label) {
         this.label = label;
      }

      public void setChecked(boolean checked) {
         this.checked = checked;
      }

      public void setVisible(boolean visible) {
         this.visible = visible;
      }

   }

   /**
    * Parses a LocationMappings XML response on the background thread into locationMappings, then
    * on success hands the list to onMappingsLoaded, or reports a server error to the top activity
    * when parsing failed. Subclasses override onMappingsLoaded and may override createRootElement
    * for a different document root.
    */
   public static class LocationMappingCallback extends RestListenerAdapter {

      /**
       * Null before a response and again after a parse failure, which onSuccess treats as an
       * error; set on the background callback and read on the success callback.
       */
      public ArrayList<LocationMapping> locationMappings;

      public LocationMappingCallback() {
         locationMappings = null;
      }

      /**
       * Each parsed LocationMapping child is appended to locationMappings, so the list must
       * already exist before parsing starts, as onResponseInBackground ensures.
       */
      public RootElement createRootElement() {
         RootElement root = new RootElement("LocationMappings");
         LocationMapping.bindXml(root.getChild(LocationMapping.MappingTag.LocationMapping
               .name()), new XmlBean.ElementCallback<LocationMapping>() {
            public void onParsed(LocationMapping element) {
               locationMappings.add(element);
            }
         });
         return root;
      }

      /**
       * Accepts only non-error statuses.
       */
      @Override
      public final boolean accepts(Status status) {
         return !status.isError();
      }

      @Override
      public final void onSuccess(Context context,
            Class<? extends Context> activityClass, RESTResponse response) {
         // Results go only to the top activity of the requesting class; when none is shown the
         // response is dropped.
         final KMActivity activity = (KMActivity) KMActivity.getTopActivity(activityClass);
         if (activity == null) {
            return;
         }

         if (locationMappings != null)
            onMappingsLoaded(activity, response);
         else
            activity.handleServerError();
      }

      @Override
      public final void onResponseInBackground(Context context,
            Class<? extends Context> activityClass, RESTResponse response) {
         try {
            // A fresh list per response keeps earlier mappings out; any parse exception resets it
            // to null so onSuccess takes the error branch.
            locationMappings = new ArrayList<LocationMapping>();
            BaseBean.parseXmlRepresentation(context, createRootElement(), response.getContent(), null);
         }
         catch (Exception e) {
            locationMappings = null;
         }
      }

      /**
       * Hook for subclasses, called only after a successful parse; it does nothing here.
       */
      public void onMappingsLoaded(KMActivity activity, RESTResponse response) {
      }

   }

   private LocationContextParameters() {
   }

   private Context context;
   /**
    * The stored context is used for the mapping requests, cache lookups and status writes;
    * construction logs whether the location capability is present.
    */
   public LocationContextParameters(Context context) {
      this();
      this.context = context;
      AppLog.info("TimeClockApp","LocationContextParameters : hasLocationCapabilities ? " + hasLocationCapabilities(context));      
   }

   public static void clearSavedLocation(Context context) {
      AppPreferences.setSavedLocationId(context, null);
   }

   /**
    * At most one listener is held and setListener replaces it; it is told to refresh after a miss,
    * after mappings are applied, and after the mappings response is handled in the background.
    */
   private Refreshable listener;
   public void setListener(Refreshable listener) {
      this.listener = listener;
   }

   public void clearListener(Refreshable listener) {
      this.listener = null;
   }

   /**
    * Hook for a refresh when a mapping is applied without switching the module context; it does
    * nothing here.
    */
   public void onLocationUpdated() {
   }

   public static String getMatchedKnownPlaceId(Context context) {
      return AppPreferences.getPrefString(context, knownPlaceIdKey, null);
   }

   public static String getMatchedKnownPlaceName(Context context) {
      return AppPreferences.getPrefString(context, knownPlaceNameKey, null);
   }

   /**
    * Returns the mapping that applyContext stored on the logon settings, or null after
    * clearAutoContext.
    */
   public static LocationMapping getAutoContext(Context context) {
      LogonResponse r = AppPreferences.getLogonSettings(context);
      return r.autoContext;
   }

   /**
    * Returns the name of the first place, in list order, whose radius contains the location; a
    * null list or no match gives null.
    */
   public static String findKnownPlaceName(GeoLocation location, ArrayList<AutoContextItem> knownPlaces) {
      if (knownPlaces != null) {
         for (AutoContextItem knownPlace : knownPlaces) {
            boolean inPlace = isInKnownPlace(location.latitude, location.longitude, knownPlace);
            if (inPlace) {
               return knownPlace.name;
            }
         }
      }

      return null;
   }

   /**
    * Returns the known places cache's current items; no listener is passed, so nothing is called
    * back if a load is still pending.
    */
   public static ArrayList<AutoContextItem> getKnownPlaces() {
      KnownPlacesConfiguration config = KnownPlacesConfiguration.getInstance(KMActivity.getTopActivity());
      return (ArrayList<AutoContextItem>) config.getItems(null);
   }

   public boolean areKnownPlacesLoaded() {
      return KnownPlacesConfiguration.getInstance(context).hasItems();
   }

   /**
    * Only the feature gate decides; the context argument is not consulted.
    */
   public static boolean isLocationAllowed(Context context) {
      return DefaultLocationFeatureGate.getInstance().isLocationAllowed();
   }

   /**
    * Active needs the capability, the gate's permission, and either a matched place or any stored
    * status; for example, capability on, allowed, no place but status NO.LOCATION.FOUND gives
    * true.
    */
   public static boolean isLocationContextActive(Context context) {
      boolean active = false;
      if (hasLocationCapabilities(context)) {
         KnownPlace place = LocationContextParameters.getMatchedKnownPlace(context);
         boolean allowed = DefaultLocationFeatureGate.getInstance().isLocationAllowed();
         String status = LocationContextParameters.getLocationStatus(context);
         active = allowed && (place != null || status != null);
      }
      return active;
   }
   

   /**
    * Demo mode returns a fixed fix at 0,0 without touching the status; otherwise the waiting
    * status is stored first, and the service may return null while a fix is pending.
    */
   private Location getCurrentLocation(Context context) {
      Location location;
      if (AppPreferences.isDemoMode(context)) {
         location = new Location("demo");
         location.setLatitude(0.0);
         location.setLongitude(0.0);
      }
      else {
         LocationContextParameters.setLocationStatus(context, LocationContextParameters.waitingForLocation);
         location = KronosLocationService.getCurrentLocation(context);
      }
      return location;
   }

   public static String getLocationStatus(Context context) {
      return AppPreferences.getPrefString(context, locationStatusKey, null);
   }

   /**
    * Rebuilt from the two preference strings on each call; if either is missing the result is
    * null.
    */
   public static KnownPlace getMatchedKnownPlace(Context context) {
      KnownPlace place = null;
      String name = AppPreferences.getPrefString(context, knownPlaceNameKey, null);
      String id = AppPreferences.getPrefString(context, knownPlaceIdKey, null);
      if (name != null && id != null) {
         place = new KnownPlace();
         place.name = name;
         place.id = id;
      }
      return place;
   }

   /**
    * Offline mode or a missing capability leaves the hidden default. Otherwise visibility follows
    * the isLocationContextActive rule; a matched place gives its name, enabled, and checked when
    * an autoContext exists; a status alone gives a disabled, unchecked item labelled waiting for
    * WAIT.LOCATION and default text for anything else.
    */
   public static LocationContextState getLocationContextState(Context context) {
      LocationContextState state = new LocationContextState();
      if (!AppPreferences.isOfflineEnabled(context) && hasLocationCapabilities(context)) {
         KnownPlace place = getMatchedKnownPlace(context);
         boolean allowed = isLocationAllowed(context);
         String status = getLocationStatus(context);

         state.setVisible(allowed && (place != null || status != null));

         if (place != null) {
            state.setLabel(place.name);
            state.setChecked(hasAutoContext(context));
            state.setEnabled(true);
         }
         else if (status != null) {
            state.setChecked(false);
            state.setEnabled(false);
            if (status.equalsIgnoreCase(waitingForLocation)) {
               state.setLabel(context.getString(R.string.app_menu_auto_location_waiting_text));
            }
            else {
               state.setLabel(context.getString(R.string.app_menu_auto_location_default_text));
            }
         }
      }
      return state;
   }

   /**
    * Chooses the label like getLocationContextState but without the offline and capability checks;
    * with neither place nor status stored, equalsIgnoreCase(null) is false, so the default text is
    * returned.
    */
   public static String getLocationLabel(Context context) {
      String result = "";
      KnownPlace place = getMatchedKnownPlace(context);
      if (place != null) {
         result = place.name;
      }
      else {
         String status = getLocationStatus(context);
         if (waitingForLocation.equalsIgnoreCase(status)) {
            result = context.getString(R.string.app_menu_auto_location_waiting_text);
         }
         else {
            result = context.getString(R.string.app_menu_auto_location_default_text);
         }
      }
      return result;
   }

   /**
    * Called once the saved locations cache has items, from loadSavedLocation.
    */
   public static void applySavedLocation(Context context, String locationId) {
      LocationItem location = SavedLocationsConfig.findById(context, locationId);
      AppPreferences.setSavedLocationId(context, locationId);
   }

   /**
    * The matched place is stored and the status cleared before mappings are searched, so the label
    * shows the place even when no mapping matches. The first mapping whose knownPlace equals the
    * place id ignoring case is applied without refresh. knownPlace must not be null, since its id
    * is read.
    */
   private void applyMatchedKnownPlace(final Context context, ArrayList<LocationMapping> locationMappings, KnownPlace knownPlace) {
      KnownPlace matched = knownPlace;
      setMatchedKnownPlace(context, matched);

      LocationMapping selectedMapping = null;
      setLocationStatus(context, null);
      for (LocationMapping m : locationMappings) {
         if (matched.id.equalsIgnoreCase(m.knownPlace)) {
            selectedMapping = m;
            break;
         }
      }

      if (selectedMapping != null) {
         applyContext(context, selectedMapping, false);
      }
   }

   /**
    * Passing null clears both the name and the id.
    */
   protected static void setMatchedKnownPlace(Context context, KnownPlace knownPlace) {
      AppPreferences.putString(context, knownPlaceNameKey, knownPlace == null ? null : knownPlace.name);
      AppPreferences.putString(context, knownPlaceIdKey, knownPlace != null ? knownPlace.id : null);
   }

   public static void setLocationStatus(Context context, String status) {
      AppPreferences.putString(context, locationStatusKey, status);
   }

   /**
    * Clears the status, the autoContext on the logon settings object returned, and the matched
    * place, after which isLocationContextActive returns false.
    */
   public static void clearAutoContext(Context context) {
      setLocationStatus(context, null);
      LogonResponse r = AppPreferences.getLogonSettings(context);
      if (r != null) {
         r.autoContext = null;
      }
      setMatchedKnownPlace(context, null);
   }

   public static boolean hasAutoContext(Context context) {
      return getAutoContext(context) != null;
   }

   /**
    * Boolean.parseBoolean accepts only "true" in any letter case; a missing capability defaults to
    * "false".
    */
   public static boolean hasLocationCapabilities(Context context) {
      return Boolean.valueOf(Boolean.parseBoolean(AppPreferences.getCapabilityString(context, locationMappingKey,
            "false")));
   }

   /**
    * Applies savedLocation once the saved locations cache has items: right away when getItems
    * returns them, or later from onLoaded. A load failure or error leaves the saved location
    * unchanged.
    */
   private void loadSavedLocation(Context context, final String savedLocation) {
      final Context target = context;
      SavedLocationsConfig sc = SavedLocationsConfig.getInstance(this.context);
      Object loadedSavedLocationCache = sc.getItems(new AbstractListCache.Listener<AbstractListCache<?>>(){
         @Override
         public Context getContext() {
            return target;
         }
   
         @Override
         public void onLoaded(AbstractListCache<?> cache) {
            LocationContextParameters.applySavedLocation(target, savedLocation);
         }
   
         @Override
         public void onLoadFailure(AbstractListCache<?> cache) {
         }
   
         @Override
         public void onError(RestRequest2 cancel) {
         }
      });
   
      if(loadedSavedLocationCache != null) { 
         LocationContextParameters.applySavedLocation(target, savedLocation); 
      }
   }

   /**
    * Builds a MobileContext from the session with the hyperfind id and its configured name, then
    * compares effective values ignoring case. A change requests the new context with saveCallback,
    * passing the inverse of doRefresh; no change with doRefresh only calls onLocationUpdated.
    * Without session info nothing happens.
    */
   private void updateHyperfind(final Context target, final String hyperfind, final boolean doRefresh) {
   
      LogonResponse r = AppPreferences.getLogonSettings(this.context);
      
      if(r.sessionInfo != null) {
         MobileContext mc = new MobileContext(r.sessionInfo);
         mc.setHyperFind(hyperfind, HyperFindConfiguration.findNameById(this.context, hyperfind));
   
         // only switch the context when the hyperfind actually changes
         if (!r.sessionInfo.getHyperFind().getEffectiveValue().equalsIgnoreCase(mc.getHyperFind().getEffectiveValue())) {
            // The context request is built on the current top activity, not on target.
            ModuleContext dc = new ModuleContext(KMActivity.getTopActivity());
            dc.requestContext(mc, !doRefresh, saveCallback);
         }
         else if (doRefresh) {
            onLocationUpdated();
         }
   
      }
   }

   /**
    * GETs all mappings, carrying the place in the extras. The first listener applies the matching
    * mapping; the second, after its default background handling, clears the status and stores the
    * place so the label shows it.
    */
   private void fetchLocationMappings(final AutoContextItem knownPlace) {
      Bundle extras = new Bundle();
      extras.putParcelable(knownPlaceRequestKey, knownPlace);
      RestRequestFactory2.executeXml(context, Method.GET,
            "/bridge/locationmappings/rest/{apiversion}/locationmappings", null, null, null,
            Arrays.asList(
                  (RestListenerAdapter) new LocationMappingCallback() {
                     @Override
                     public void onMappingsLoaded(KMActivity activity,
                           RESTResponse response) {
                        // The place is read back from the response extras, where this method put
                        // it.
                        KnownPlace ap = response.getExtras().getParcelable(knownPlaceRequestKey);
                        LocationContextParameters.this.applyMatchedKnownPlace(activity, this.locationMappings, ap);
                        if (LocationContextParameters.this.listener != null) {
                           LocationContextParameters.this.listener.onRefresh();
                        }
                     }
                  }, new ActivityRestCallback(true) {
                     @Override
                     public void onResponseInBackground(Context context, Class<? extends Context> type, RESTResponse response) {
                        super.onResponseInBackground(context, type, response);
                        // The writes use the top activity and are skipped when none is shown.
                        KMActivity activity = KMActivity.getTopActivity();
                        if(activity != null) {
                           LocationContextParameters.setLocationStatus(activity, null);
                           LocationContextParameters.setMatchedKnownPlace(activity, knownPlace);
                           if (LocationContextParameters.this.listener != null) {
                              LocationContextParameters.this.listener.onRefresh();
                           }
                        }
                     }
                  }), extras);
   }

   /**
    * Accepts every status.
    */
   RestListenerAdapter saveCallback = new RestListenerAdapter() {

      @Override
      public boolean accepts(Status status) {
         return true;
      }

      // After a context switch, an active IMHereActivity on top is finished with RESULT_OK and its
      // own intent; otherwise the top activity refreshes.
      @Override
      public void onSuccess(Context context, Class<? extends Context> activityClass, RESTResponse response) {
         KMActivity activity = (KMActivity) KMActivity.getTopActiveActivity(IMHereActivity.class);
         if (activity != null) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
         }
         else {
            KMActivity.getTopActivity().refresh();
         }
      }

   };

   /**
    * Parses a single LocationMapping root, the shape of the POST response, instead of a
    * LocationMappings list.
    */
   private LocationMappingCallback fetchCallback = new LocationMappingCallback() {

      @Override
      public RootElement createRootElement() {
         RootElement root = new RootElement(LocationMapping.MappingTag.LocationMapping.name());
         LocationMapping.bindXml(root, new XmlBean.ElementCallback<LocationMapping>() {
            public void onParsed(LocationMapping element) {
               locationMappings.add(element);
            }
         });
         return root;
      }

      @Override
      public void onMappingsLoaded(KMActivity activity, RESTResponse response) {
         // The mapping applied is the one that was posted, read from the extras; the parsed
         // response only decides between success and the server error path.
         LocationMapping locationMapping = response.getExtras().getParcelable(newLocationMappingKey);
         applyContext(activity, locationMapping, true);
      }

   };

   /**
    * Serializes the new mapping as the XML body and POSTs it to a path that carries the known
    * place id; fetchCallback then applies it with a refresh. The context must be a KMActivity, and
    * knownPlaceId must not be null, since String.replace rejects a null replacement.
    */
   public RestRequest2 saveLocationMapping(String knownPlaceId, String hyperfindId, String savedLocationId) {
      LocationMapping lm = new LocationMapping();
      lm.knownPlace = knownPlaceId;
      lm.hyperfind = hyperfindId;
      lm.savedLocation = savedLocationId;

      // 8192 is only the starting buffer size; ByteArrayOutputStream grows as needed.
      ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
      XmlSerializer factory = XmlBean.createSerializer(context, out);
      // A serialization exception is swallowed, and the document is still ended and sent.
      try {
         lm.serialize(factory);
      }
      catch (Exception e) {
      }
      XmlBean.endDocumentSafely(factory);
      Representation b = XmlBean.outputRepresentation(out);

      Bundle extras = new Bundle();
      extras.putParcelable(newLocationMappingKey, lm);
      String resourceRef = "/bridge/locationmappings/rest/{apiversion}/locationmappings/{location-id}";
      resourceRef = resourceRef.replace("{location-id}", lm.knownPlace);
      return RestRequestFactory2.executeXml(context, Method.POST, resourceRef, b, null, null, Arrays
            .asList((RestListenerAdapter) fetchCallback, new ActivityRestCallback(
                  (KMActivity) context, true)), extras);
   }

   /**
    * Stores the mapping as the autoContext, then loads or clears the saved location and applies
    * the hyperfind. For example, savedLocation null, hyperfind "h1" and refresh true clears the
    * saved location and calls applyHyperfind("h1", true).
    */
   public void applyContext(Context context, LocationMapping locationMapping, boolean refresh) {
      final LocationMapping mapping = locationMapping;
      LogonResponse r = AppPreferences.getLogonSettings(context);
      r.autoContext = mapping;

      if (locationMapping.savedLocation != null) {
         loadSavedLocation(context, locationMapping.savedLocation);
      }
      else {
         clearSavedLocation(context);
      }

      if(locationMapping.hyperfind != null) {
         applyHyperfind(context, locationMapping.hyperfind,refresh);
      }
      else if(refresh) {
         onLocationUpdated();
      }
   }

   /**
    * Waits for the hyperfind cache the same way loadSavedLocation waits for saved locations; on
    * load failure only the refresh hook runs, and only when doRefresh is set.
    */
   public void applyHyperfind(final Context target, final String hyperfind, final boolean doRefresh) {
      
      HyperFindConfiguration hc = HyperFindConfiguration.getInstance(KMActivity.getTopActivity());
      Object loadedHyperFindCache = hc.getItems(new AbstractListCache.Listener<AbstractListCache<?>>(){
         
         @Override
         public Context getContext() {
            return target;
         }
   
         @Override
         public void onLoaded(AbstractListCache<?> cache) {
            updateHyperfind(target, hyperfind, doRefresh);
         }
   
         @Override
         public void onLoadFailure(AbstractListCache<?> cache) {
            if (doRefresh) {
               onLocationUpdated();
            }
         }
   
         @Override
         public void onError(RestRequest2 cancel) {
         }
      });
   
      if(loadedHyperFindCache != null) { 
         updateHyperfind(target, hyperfind, doRefresh); 
      }
   }

   /**
    * When location is not allowed nothing is written. With services off the no-location status is
    * stored; a null fix leaves the waiting status that getCurrentLocation stored, and a fix is
    * matched once known places are available.
    */
   public void updateLocationContext() {
      if (LocationContextParameters.isLocationAllowed(context)) {
         if (DefaultLocationFeatureGate.getInstance().isLocationAllowed()) {
            if (KronosLocationService.isLocationEnabled(context)) {
               Location location = this.getCurrentLocation(context);
               if (location != null) {
            	   AppLog.debug("TimeClockApp", "Location: Found");
                  // A fix that comes while the known places load is matched once they are loaded. A
                  // failed load is not matched; the cache reports a server's error itself.
                  Object knownPlaces = KnownPlacesConfiguration.getInstance(context).getItems(new AbstractListCache.Listener<AbstractListCache<?>>(){
                     @Override
                     public Context getContext() {
                        return context;
                     }

                     @Override
                     public void onLoaded(AbstractListCache<?> cache) {
                        matchKnownPlace(location);
                     }

                     @Override
                     public void onLoadFailure(AbstractListCache<?> cache) {
                     }

                     @Override
                     public void onError(RestRequest2 cancel) {
                     }
                  });
                  if (knownPlaces != null) {
                     matchKnownPlace(location);
                  }
               }
               else {
            	   AppLog.debug("TimeClockApp", "Location: Wait");
               }
            } 
            else {
            	AppLog.debug("TimeClockApp", "Location: GPS OFF");
                LocationContextParameters.setLocationStatus(context,
                      LocationContextParameters.noLocationFound);
            }
            
         }
         else {
        	 AppLog.debug("TimeClockApp", "Location: GPS Not Allowed");
            LocationContextParameters.setLocationStatus(context,
                  LocationContextParameters.noLocationFound);
         }
      }
   }

   /**
    * The first place, in list order, that contains the fix starts the mapping fetch; no match
    * stores the no-location status and refreshes the listener. A null list or null location does
    * nothing.
    */
   public void matchKnownPlace(Location location) {
      ArrayList<AutoContextItem> knownPlaces = getKnownPlaces();
      if (knownPlaces != null && location != null) {
         double latitude = location.getLatitude();
         double longitude = location.getLongitude();
         boolean isIncontext = false;

         for (AutoContextItem place : knownPlaces) {
            isIncontext = isInKnownPlace(latitude, longitude, place);
            if (isIncontext) {
               // this is us
               fetchLocationMappings(place);
               break;
            }
         }

         if (!isIncontext) {
            setLocationStatus(context, noLocationFound);
            if (listener != null) {
               listener.onRefresh();
            }
         }
      }
   }

   /**
    * Compares the distance from the place's center to the point with contextRadius, counting the
    * boundary as inside: radius 100 and distance 100 is inside, 100.5 is outside. The center is
    * set only when both of its coordinates are present.
    */
   public static boolean isInKnownPlace(double currentLat, double currentLong, KnownPlace place) {
      Location currentLocation = new Location("point");
      currentLocation.setLatitude(currentLat);
      currentLocation.setLongitude(currentLong);

      Location contextLocation = new Location("Center");
      if (place.latitude != null && place.longitude != null) {
         // Geolatitude and longitude come together
         contextLocation.setLatitude(place.latitude);
         contextLocation.setLongitude(place.longitude);
      }

      double distanceToContext = KronosLocationService.distanceBetween(contextLocation, currentLocation);
      return distanceToContext <= place.contextRadius;
   }

}
