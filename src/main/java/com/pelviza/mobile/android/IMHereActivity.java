/*
 * Lets the user choose a hyperfind and a saved location for the place matched by
 * LocationContextParameters, with a map shown when allowed, and posts that pair with
 * saveLocationMapping. onCreate restores earlier picks from the saved state, then builds the map
 * and views through initMap. It then requests the phone, media or storage, and location
 * permissions it lacks. handleIntent fills the ids and names from the logon settings' autoContext
 * when nothing was restored. Tapping a list row opens CodeListSearchActivity, and its result
 * replaces one id and name. When the posted request reports onLocationUpdated, the activity
 * returns RESULT_OK and finishes.
 */
package com.pelviza.mobile.android;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.SavedLocationsConfig;
import com.pelviza.mobile.android.bean.xml.autocontext.LocationMapping;
import com.pelviza.mobile.android.adapter.ImHereListAdapter;
import com.pelviza.mobile.android.geotagging.GeotaggingMapListener;
import com.pelviza.mobile.android.geotagging.GeotaggingStatus;
import com.pelviza.mobile.android.geotagging.MapFragment2;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.configuration.HyperFindConfiguration;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.MapProviderFactory;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the map status, map listener and permission callback interfaces itself; the
 * GeotaggingStatus answers below describe a fixed, monitoring-only state.
 */
public class IMHereActivity extends KMActivity implements GeotaggingStatus, GeotaggingMapListener, AppPermissionHelper.PermissionCallback
{
    /**
     * Handles every permission check and request in this activity and also receives the raw
     * results forwarded by onRequestPermissionsResult.
     */
    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    /**
     * Request code matched in onActivityResult; results arriving under any other code are ignored.
     */
    private static final int REQUEST_CODE_SEARCH = 5100;
    /**
     * Zoom level used when onMapReady centres the map on the resolved location.
     */
    public static final float DEFAULT_ZOOM = 12;
    private static final String LAST_LOCATION_KEY = "last.known.location";
    /**
     * Bundle keys for onSaveInstanceState and onCreate; HYPERFIND_KEY and SAVED_LOCATION_KEY hold
     * display names, while the keys ending in .id hold the ids.
     */
    private static final String HYPERFIND_KEY = IMHereActivity.class.getName() + ".hyperfind";
    private static final String SAVED_LOCATION_KEY = IMHereActivity.class.getName() + ".savedlocation";
    private static final String HYPERFIND_ID_KEY = IMHereActivity.class.getName() + ".hyperfind.id";
    private static final String SAVED_LOCATION_ID_KEY = IMHereActivity.class.getName() + ".savedlocation.id";

    private FrameLayout mapContainer;
    /**
     * Last non-null fix found by resolveLocation, kept across recreation so the map still has a
     * position when the location service returns null.
     */
    private Location lastLocation;
    /**
     * Mapping read from the logon settings; updateStatusIcon compares the chosen ids with it.
     */
    private LocationMapping autoContext;
    private ImageView statusIcon;
    private TextView cityNameView;
    private Button doneButton;

    MapFragment2 mapFragment;
    /**
     * True only when location is allowed and the map provider is a real one; it decides whether
     * the map container is visible.
     */
    boolean mapEnabled;

    /**
     * Current selection: ids are sent on submit and names are shown in the list, and either pair
     * may be null when nothing is chosen.
     */
    private String hyperfindName;
    private String savedLocationName;
    private String hyperfindId;
    private String savedLocationId;

    private ListView paramList;
    private ImHereListAdapter paramAdapter;

    /**
     * Checks the view id, so only the done button triggers a submit.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.im_here_button_done) {
                submitSelection();
            }
        }
    };

    /**
     * Done is allowed once at least one of the two ids is chosen; with both null the button is
     * disabled.
     */
    private void updateDoneButton() {
        boolean enabled = (hyperfindId != null || savedLocationId != null);
        doneButton.setEnabled(enabled);
    }

    /**
     * Shows the associated icon only when an autoContext exists and neither chosen id differs from
     * it, ignoring case; a null id counts as no difference. Example: autoContext hyperfind "HF1"
     * with hyperfindId "hf1" and savedLocationId null gives the associated icon, while hyperfindId
     * "HF2" gives the not-associated one.
     */
    private void updateStatusIcon() {
        boolean nonAuto = autoContext == null ||
            (hyperfindId != null && !hyperfindId.equalsIgnoreCase(autoContext.hyperfind)) ||
            (savedLocationId != null && !savedLocationId.equalsIgnoreCase(autoContext.savedLocation));

        statusIcon.setImageResource(nonAuto ? R.drawable.android_auto_location_not_associated
            : R.drawable.android_auto_location_associated);
        cityNameView.setTextColor(nonAuto ? getResources().getColor(R.color.imhere_textview_city_color_not_associated)
            : getResources().getColor(R.color.imhere_textview_city_color_associated));
    }

    /**
     * replace leaves a single map fragment even when initMap runs twice;
     * executePendingTransactions commits at once, so the fragment is attached before initMap
     * continues.
     */
    private void showMapFragment() {
        mapFragment = new MapFragment2();
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.geo_map_container, mapFragment).commit();
        fm.executePendingTransactions();
    }

    /**
     * Fixed answers for the map: monitoring on, never in a shift, and no punch markers, with a
     * fresh empty list on each call.
     */
    @Override
    public boolean isMonitoring() {
        return true;
    }

    @Override
    public boolean isInShift() {
        return false;
    }

    @Override
    public List<PunchMapInfo> getPunchMapInfos() {
        return new ArrayList<PunchMapInfo>();
    }

    /**
     * Centres the map at DEFAULT_ZOOM on the best known location and moves the marker there; the
     * location is null when no fix has ever been found.
     */
    @Override
    public void onMapReady() {
        Location location = resolveLocation();
        mapFragment.focusOnLocation(location, DEFAULT_ZOOM);
        mapFragment.updateLocationMarker(location);
    }

    @Override
    public void onTouch(Coordinate coord) {
    }

    @Override
    public void onMapClosed() {
    }

    /**
     * Prefers a live fix and caches it in lastLocation. When the service returns null, the cached
     * fix, possibly restored from saved state, is used, and null comes back if neither exists.
     */
    private Location resolveLocation() {
        Location location = KronosLocationService.getCurrentLocation(this);
        if (location == null) {
            location = lastLocation;
        } else {
            lastLocation = location;    // store most recently found location
        }
        return location;
    }

    /**
     * Launches the search activity.
     *
     * @param position an integer representing the type of search result to return.
     */
    private void openSearch(int position) {
        Intent intent = new Intent(this, CodeListSearchActivity.class);
        intent.putExtra(CodeListSearchActivity.EXTRA_MODE, CodeListSearchActivity.MODE_RETURN);
        // Row 0 is the hyperfind row and row 1 the saved-location row; the current id is passed
        // along with it. Any other position starts the search without a list name.
        switch (position) {
            case 0:
                intent.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_HYPERFIND);
                intent.putExtra(CodeListSearchActivity.EXTRA_TITLE, getString(R.string.code_list_search_activity_hyperfinds_title));
                intent.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, hyperfindId);
                break;
            case 1:
                intent.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_LOCATION);
                intent.putExtra(CodeListSearchActivity.EXTRA_TITLE, getString(R.string.code_list_search_activity_locations_title));
                intent.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, savedLocationId);
                break;
        }
        // Started for a result under REQUEST_CODE_SEARCH, so the pick comes back through
        // onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
        ViewUtils.slideForward(this);
    }

    private void submitSelection() {
        // The anonymous subclass supplies the completion step. Either id may be null here, since
        // the done button needs only one of them.
        RestRequest2 req = new LocationContextParameters(this) {
            @Override
            public void onLocationUpdated() {
                IMHereActivity.this.setResult(RESULT_OK);
                IMHereActivity.this.finish();
            }
        }.saveLocationMapping(LocationContextParameters.getMatchedKnownPlaceId(this), hyperfindId,
                savedLocationId);
        // setBusy also disables the done button, which blocks a second submit while this request
        // runs; the request is then registered for the activity's auto-cancellation.
        setBusy();
        registerForAutoCancellation(req);
    }

    /**
     * Runs from onCreate and again from onPermissionGranted. The map fragment is created every
     * time, and only the container's visibility follows mapEnabled.
     */
    private void initMap() {
        showMapFragment();
        boolean locationAllowed = DefaultLocationFeatureGate.getInstance().isLocationAllowed();
        boolean isRealMaps = MapProviderFactory.getInstance().getProvider().isRealProvider();

        mapEnabled = locationAllowed && isRealMaps;
        mapContainer = (FrameLayout) findViewById(R.id.geo_map_container);

        if (!mapEnabled) {
            mapContainer.setVisibility(View.GONE);
        } else {
            mapContainer.setVisibility(View.VISIBLE);
        }

        setTitle(R.string.auto_context_im_here_activity_title);
        // Views must exist before handleIntent, which writes to the status icon, the done button
        // and the list.
        initViews();
        handleIntent();
    }

    private void initViews() {
        statusIcon = (ImageView)findViewById(R.id.tracker_status_icon);
        cityNameView = (TextView)findViewById(R.id.textview_city_name);

        doneButton = (Button)findViewById(R.id.im_here_button_done);
        doneButton.setOnClickListener(doneClickListener);

        // Name of the matched known place, or empty text when there is none.
        String nameText = LocationContextParameters.getMatchedKnownPlaceName(IMHereActivity.this);
        cityNameView.setText(nameText != null ? nameText : "");

        paramList = (ListView)findViewById(R.id.param_list);
        // Both calls together remove the divider and any gap between rows.
        paramList.setDivider(null);
        paramList.setDividerHeight(0);
        setEmptyListView(paramList, 0, 0);

        paramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSearch(position);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults )
    {
        // This activity was handed to the manager as the PermissionCallback in onCreate.
        appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    @Override
    public void onPermissionGranted( int requestCode )
    {
        // Every granted request code lands here, so the check reads the overall permission state
        // rather than requestCode; the map is rebuilt only when both conditions hold.
        if (appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()){
            ContextHooks.onAppStop(KronosMobile.getInstance());
            initMap();
        }
    }

    @Override
    public void onPermissionDenied( int requestCode )
    {
    }

    @Override
    protected void handleIntent(Timestamped data) {
        // Reloaded on each call, so the stored mapping is the baseline for the defaults below.
        autoContext = AppPreferences.getLogonSettings(this).autoContext;
        paramAdapter = new ImHereListAdapter(this);

        // Get names associated with id's
        if (savedLocationName == null && autoContext != null) {
            // Defaults apply only while the name is still null, so picks restored in onCreate or
            // made through the search screen are kept.
            savedLocationId = autoContext.savedLocation;
            savedLocationName = SavedLocationsConfig.findNameById(this, savedLocationId);
        }

        if (hyperfindName == null && autoContext != null) {
            hyperfindId = autoContext.hyperfind;
            hyperfindName = HyperFindConfiguration.findNameById(this, hyperfindId);
        }

        // Icon and button are refreshed after the defaults are applied, since both read the ids.
        updateStatusIcon();
        updateDoneButton();

        paramAdapter.setHyperfindAndLocation(hyperfindName, hyperfindId, savedLocationName, savedLocationId);
		// A new adapter is built on each call and carries the names and ids into the list rows.
		paramList.setAdapter(paramAdapter);
    }

    @Override
    protected void applyGoBackAnimation() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked id comes from the "item.id" extra and the list name from EXTRA_CL_NAME. A
        // value of -1 matches neither case, which leaves the selection unchanged while the icon
        // and button are still refreshed.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SEARCH) {
            String selectedId = data.getStringExtra("item.id");
            int section = data.getIntExtra(CodeListSearchActivity.EXTRA_CL_NAME, -1);
            switch (section) {
                case CodeListSearchActivity.PICKER_HYPERFIND:
                    hyperfindId = selectedId;
                    hyperfindName = HyperFindConfiguration.findNameById(this, hyperfindId);
                    // Only the adapter's value changes here; notifyDataSetChanged below redraws
                    // the row.
                    paramAdapter.setHyperfindValue(hyperfindId, hyperfindName);
                    break;
                case CodeListSearchActivity.PICKER_LOCATION:
                    savedLocationId = selectedId;
                    savedLocationName = SavedLocationsConfig.findNameById(this, savedLocationId);
                    paramAdapter.setLocationValue(savedLocationId, savedLocationName);
                    break;
            }
            updateStatusIcon();
            updateDoneButton();
            paramAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Picks are restored before initMap, so handleIntent finds non-null names and keeps
            // them instead of the autoContext defaults.
            lastLocation = savedInstanceState.getParcelable(LAST_LOCATION_KEY);
            hyperfindId = savedInstanceState.getString(HYPERFIND_ID_KEY);
            hyperfindName = savedInstanceState.getString(HYPERFIND_KEY);
            savedLocationName = savedInstanceState.getString(SAVED_LOCATION_KEY);
            savedLocationId = savedInstanceState.getString(SAVED_LOCATION_ID_KEY);
        }
        setContentView(R.layout.auto_context_im_here);
        initMap();

        //make sure we have permission for required items
        if (!appPermissionsMgr.isServiceAvailableOrSupported()) {
            // On API 33 and up, media images are requested; below that, external storage is
            // requested instead. This activity is the callback for each request.
            appPermissionsMgr.checkOrRequest(this, this, new String[]{ Manifest.permission.READ_PHONE_STATE }, IAppPermissionsMgr.PHONE_REQUEST_CODE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appPermissionsMgr.checkOrRequest(this, this, new String[]{ Manifest.permission.READ_MEDIA_IMAGES }, IAppPermissionsMgr.MEDIA_REQUEST_CODE);
            } else {
                appPermissionsMgr.checkOrRequest(this, this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, IAppPermissionsMgr.STORAGE_REQUEST_CODE);
            }
        }
        // Location is requested whenever it is missing, independent of the block above.
        if (!appPermissionsMgr.hasLocationPermission()) {
            appPermissionsMgr.requestPermissions(this, this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, IAppPermissionsMgr.LOCATION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Here the button follows only the busy state; the id rule in updateDoneButton applies
        // again the next time handleIntent or onActivityResult runs.
        doneButton.setEnabled(!isBusy());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(HYPERFIND_ID_KEY, hyperfindId);
        outState.putString(HYPERFIND_KEY, hyperfindName);
        outState.putString(SAVED_LOCATION_KEY, savedLocationName);
        outState.putString(SAVED_LOCATION_ID_KEY, savedLocationId);
        // Stored only when a fix exists; for a missing key, onCreate reads back null.
        if (lastLocation != null) {
            outState.putParcelable(LAST_LOCATION_KEY, lastLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setBusy() {
        // Keeps the done button in step with the base busy state: disabled while busy, and enabled
        // again on idle whatever the selection.
        super.setBusy();
        doneButton.setEnabled(false);
    }

    @Override
    protected void setIdle() {
        super.setIdle();
        doneButton.setEnabled(true);
    }
}
