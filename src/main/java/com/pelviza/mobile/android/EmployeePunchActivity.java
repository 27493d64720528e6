/*
 * Runs the employee punch screen, where the user picks an optional transfer, sees their location
 * state and sends a punch. onCreate binds the views and the map fragment, builds the punch
 * controller from the intent's AccessPermissions and, through handleIntent, loads the
 * SelectionItem and cached transfers. The punch button runs the PunchPolicy on
 * selectionItem.primaryAdapter and the current geofence: rejections open a result dialog that
 * reads punchResult, and accepted punches may first pass device authentication before
 * performPunch. performPunch either stores the XML punch offline or POSTs it, and the static
 * response handlers find this activity again to show the result. Location callbacks, NFC session
 * events and activity results all end in refreshLocation or applyTransfer, which keep the status
 * text, map controls and transfer controls in step.
 */
package com.pelviza.mobile.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.SimplePunchRequest;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationActivity;
import com.pelviza.mobile.android.geofencing.PunchLocation;
import com.pelviza.mobile.android.geotagging.GeotaggingMapListener;
import com.pelviza.mobile.android.geotagging.GeotaggingStatus;
import com.pelviza.mobile.android.geotagging.MapFragment2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.activity.LocationServicesDialog;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.location.LocationFeature;
import com.pelviza.mobile.android.location.LocationFeatureGate;
import com.pelviza.mobile.android.location.MockLocationDetector;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflineTimestamp;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.PermissionSet;
import com.pelviza.mobile.android.punch.PunchCheckerFactory;
import com.pelviza.mobile.android.punch.PunchHandler;
import com.pelviza.mobile.android.punch.PunchHandlerFactory;
import com.pelviza.mobile.android.punch.PunchPolicy;
import com.pelviza.mobile.android.punch.PunchResult;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.MapProviderFactory;
import com.pelviza.mobile.android.serviceproviders.MapProviderSetup;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.transfer.TransferFragment;
import com.pelviza.mobile.android.transfer.TransferSelection;
import com.pelviza.mobile.android.transfer.TransferSelectionDialog;
import com.pelviza.mobile.android.transfer.TransferSelectionListener;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.joda.time.LocalDateTime;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

import roboguice.inject.InjectView;

/**
 * Shared hub for the punch screen's dialogs and fragments: they call back through the host and
 * listener interfaces it implements, reading punchResult, selectionItem.title,
 * offlinePunchDateTime and the punch controller, and starting transfer, barcode, authentication
 * and preference flows.
 */
public class EmployeePunchActivity extends KMActivity implements 
    GeotaggingStatus, GeotaggingMapListener, TransferSelectionDialog.DialogHost,
    PunchResultDialog2.PunchResultHost, PunchResultDialog2.PunchResultListener,
    PunchResultDialog.PunchResultHost, NfcPunchResultDialog.NfcPunchResultHost,
    NfcPunchResultDialog.OnConfirmListener, TransferSelectionListener,
    AppPermissionHelper.PermissionCallback {

  /**
   * Request codes for startActivityForResult; onActivityResult tells the flows apart by these
   * values, so each one must differ from the others and from PREF_REQUEST_CODE.
   */
  private static final int NEW_TRANSFER_REQUEST_CODE = 120;
  public static final int BARCODE_REQUEST_CODE = 130;
  /**
   * Zoom passed to focusOnLocation whenever refreshLocation centres the map on the fence location.
   */
  public static final float MAP_ZOOM_LEVEL = 12.0f;
  private static final int LOCAL_AUTH_REQUEST_CODE = 1;
  /**
   * Keys into the base class's config-change state map, written by saveConfigState in onStop and
   * read back by restoreState in onCreate.
   */
  private static final String PUNCH_RESULT_STATE_KEY = "punchResultkey";
  private static final String OFFLINE_PUNCH_TIME_KEY = "offlinePunchDateTimeKey";
  
  private static final boolean TRUE_FLAG = true;
  private static final boolean FALSE_FLAG = false;
  

  @InjectView( R.id.punch_button_parent ) View punchButtonParent; 
  @InjectView( R.id.map_imgview ) View mapImageView; 
  @InjectView( R.id.punch_emplpoyee_name_layout ) View employeeNameLayout; 
  @InjectView( R.id.transferActivityFragment ) View transferFragmentView;
  @InjectView( R.id.cancel_deduction_layout ) View cancelDeductionLayout;
  @InjectView( R.id.geoMapLayout )  LinearLayout geoMapLayout;
  
  /**
   * Extra key for the transfers cache; handleIntent passes its string value to
   * loadEmployeeTransfers as the cache key.
   */
  public static final String RESPONSE_KEY = EmployeePunchActivity.class.getName() + ".response";
  public static final String TRANSFERS_KEY = EmployeePunchActivity.class.getName() + ".transfers";
  /**
   * Bundle keys for the selection item and for the fence status kept while device authentication
   * runs.
   */
  public static final String PUNCH_ITEM_KEY = EmployeePunchActivity.class.getName() + "EmployeePunchKey";
  public static final String PUNCH_FENCE_KEY = EmployeePunchActivity.class.getName() + "PunchComment";
  
  private TextView fullNameText;
  private TextView statusMessageText;
  private MapFragment2 mapFragment;
  protected TransferSelection transferSelection ;
  /**
   * Static-nested listener that finds the top EmployeePunchActivity itself, so one instance can
   * stay registered with the location service without referring to this object.
   */
  private final KronosLocationService.LocationCallback locationCallback = new LocationEventListener();
  
  
 @Inject private IAppPermissionsMgr appPermissionsMgr;
  
  private ServiceConnection locationServiceConnection;
  private TransferFragment transferFragment;

  private Button mapButton;
  private View cleanButton;
  private Button punchButton;
  private ImageView gpsButton;
  private Switch cancelDeductionCheck;

  private String moduleTitle;
  private Observer sessionObserver;

  /**
   * Built in initPunchController from the intent permissions; handleIntent, every click handler
   * and refreshLocation use it, so it must exist before handleIntent runs.
   */
  private PunchHandler punchController = null;
  /**
   * Last rejected policy result; the failure dialogs read it through getPunchResult, and it
   * survives config changes through the state map.
   */
  private PunchResult punchResult = null;
  
  /**
   * True when the user may pick any of recent, built or scanned transfers; it controls the
   * transfer fragment, the clean button and whether an empty transfer is sent as null.
   */
  private boolean anyTransferSource;
  /**
   * Permission to cancel meal deductions; it sets the visibility of the deduction switch and is
   * passed to writeXml.
   */
  private boolean cancelMealDeducts;
  /**
   * True while the map fills the screen; onBackPressed uses it to leave map mode instead of
   * closing the activity.
   */
  private boolean mapMode;
  /**
   * Layout height of the map container as inflated, captured before any map-mode change so
   * setMapMode(false) can restore it.
   */
  private int originalMapHeight;
  private MenuItemState menuItemState;
  /**
   * Whether the map provider is a real one; when false updateMapControls keeps the map layout and
   * map button hidden.
   */
  private boolean realMapProvider;
  /**
   * Fence status of a punch waiting on device authentication; it is kept in the instance state in
   * case the activity is recreated before the authentication result comes back.
   */
  private PunchResult.FenceStatus pendingFenceStatus;
  /**
   * Time of the last offline punch; ClockPunchDialog reads it through getPunchDateTime.
   */
  private LocalDateTime offlinePunchDateTime;
  /**
   * Transfers loaded from the local cache in handleIntent; passed on to the add-new-transfer
   * activity.
   */
  private EmployeeTransfers employeeTransfers;
  
  /**
   * Current punch context: primaryAdapter holds the chosen transfer, selected goes into the
   * request, and title holds the last server response.
   */
  private SelectionItem selectionItem;
  protected AccessPermissions accessPermissions;
  private ModuleList.PunchModule punchModule;
  /**
   * Ties the busy state, and so the enabled state of the punch controls, to the list adapter's
   * load lifecycle.
   */
  SelectableListAdapter.SelectionListener selectionListener = new SelectableListAdapter.SelectionListener() {

    // A refresh or a failed load returns the screen to idle; a load start makes it busy.
    @Override
    public void onDataRefreshed() {
      setIdle();
    }

    @Override
    public void onLoadStarted() {
      setBusy();
      
    }

    @Override
    public void onLoadFailed() {
      setIdle();
    }
    
  };

  @Inject private MockLocationDetector mockLocationDetector;

  @Override
  protected void handleIntent(Timestamped payload)
  {    
	// Without stored logon settings there is no person to punch for, so the screen closes before
	// touching the payload.
	LogonResponse logonResponse = AppPreferences.getLogonSettings(this);

    if (logonResponse == null)
    {
      finish();
      return;
    }

    // The payload is expected to be a SelectionItem; any other Timestamped type fails this cast.
    this.selectionItem = (SelectionItem) payload;


    // The controller receives the item before the permissions so its punch state starts from this
    // selection.
    punchController.setPunchResult(selectionItem);
    String key = getIntent().getStringExtra(TRANSFERS_KEY);
    accessPermissions = getIntent().getParcelableExtra(AccessPermissions.class.getName());


    if (accessPermissions != null)
    {
      punchController.setPunchConfig(accessPermissions);

      // The cached transfers are read only when the controller reports ready and the intent
      // carried a cache key; otherwise employeeTransfers stays null.
      if (punchController.isBluetoothReady() && key != null)
      {
      	 employeeTransfers = (EmployeeTransfers)loadEmployeeTransfers(key);
    	 punchController.setLocationRecord(employeeTransfers);
      }
      // NFC tags are matched against the known places: these load now, before a tag is read.
      if (punchController.isBluetoothReady()) LocationContextParameters.getKnownPlaces();
    }

    // Needs punchController and transferFragment, so onCreate must set both before calling into
    // this method.
    initTransferSelection();

    String fullName;
    // With a first name the string resource formats last and first name together; without one only
    // the last name is shown.
    if (logonResponse.firstName != null) {
      fullName = getString(R.string.header_fullname, logonResponse.lastName, logonResponse.firstName);
    } else {
      fullName = logonResponse.lastName;
    }

    fullNameText.setText(fullName);

    // Runs after all the setup above so the busy state is checked against the finished screen.
    checkBusy();
  }


  /**
   * Reads the cached transfers XML for the logged-on person under the given key and parses it; the
   * verbose log marks the time after parsing.
   */
  protected Timestamped loadEmployeeTransfers(String transKey) {
	  Timestamped data = null;
	  		  
	  LogonResponse logonData = AppPreferences.getLogonSettings(this);
	  MobileDatabase dao = MobileDatabase.getDefaultInstance();

  	  AppLog.info("UKGMobile", "Reading EmployeeTransfers XML from DB.");
  	  data = EmployeeTransfers.parseFromString(this, dao.getCacheStringByPersonNum(logonData.personId, transKey));
  	  AppLog.verbose("", "punch transition: after unmarshalling"+System.currentTimeMillis());
	  
	  return data;
  }
  
  /**
   * A view is shown only when both the caller's own visibility and the location gate allow it; for
   * example, a true request with location disallowed gives GONE.
   */
  protected void setViewVisibilityIfAllowed(LocationFeatureGate featureGate, View view, boolean originalVisibility)
  {
    boolean visible = featureGate.isLocationAllowed() && originalVisibility;
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public boolean isBarcodeEnabled() {
    return CaptureActivity.isScannerAvailable(this);
  }

  /**
   * Three outcomes: the gate asks for a prompt, location is already allowed and the service
   * starts, or nothing happens.
   */
  protected void checkLocationFeatures()
  {
    LocationFeatureGate featureGate = DefaultLocationFeatureGate.getInstance();
    if (featureGate.shouldPromptForLocation(LocationFeature.PUNCH_WITH_LOCATION, LocationFeature.GEO_FENCING))
    {
      LocationServicesDialog locationDialog = new LocationServicesDialog();
      locationDialog.setListener(new LocationServicesDialog.LocationServicesListener() {
        
        @Override
        public void onDeclined()
        {
          // Nothing to do
        }
        
        @Override
        public void onAccepted()
        {
          // Accepting restarts this screen with the same intent so setup runs again under the new
          // location settings.
          finish();
          startActivity(getIntent());
        }
      });
      locationDialog.show(getFragmentManager(), "LocationDialogFragment");
    }
    else if (featureGate.isLocationAllowed())
    {
      startLocationService();
    }
  }

  /**
   * Builds the policy fresh for each punch click from the current controller state.
   */
  protected PunchPolicy getPunchPolicy(PunchHandler controller)
  {
    return PunchCheckerFactory.createPunchChecker(controller);
  }

  
  @Override
  public boolean isMonitoring()
  {
    return true;
  }
  
  @Override
  public CharSequence getFullName()
  {
    return fullNameText.getText();
  }
  
  @Override
  public boolean isRootActivity()
  {
    return true;
  }

  public void onClockClicked() {
  }
  
  @Override
  public boolean isInShift()
  {
    return false;
  }

  /**
   * A transfer chosen from the selection dialog is shown on the recent tab and marks the item as
   * not selected, the opposite of restoreRecentTransfer; that flag goes into the punch request.
   */
  @Override
  public void onTransferSelected(TransferRecord transfer)
  {
    selectionItem.primaryAdapter = transfer;
    transferFragment.select(transfer == null ? null : transfer.transferString, TransferFragment.TransferTab.RECENT);
    updateTransferControls();
    selectionItem.touch();
    selectionItem.selected = Boolean.FALSE;
  }

  @Override
  public void onTransferCleared()
  {
    clearTransferSelection();
  }

  /**
   * Shown when a scanned barcode cannot be parsed into a transfer; the only button just dismisses
   * it.
   */
  private void showInvalidBarcodeDialog()
  {
    DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    };
    
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    
    // Build dialog
    dialogBuilder
    .setTitle(R.string.inavlid_barcode_error_title)
    .setMessage(R.string.invalid_barcode_error_msg)
    .setPositiveButton(R.string.dialog_positive, closeListener)
    .setCancelable(true);
    
    dialogBuilder.show();
  }

  /**
   * Shared by scan, build and NFC paths; a null transfer clears the fragment's selection on the
   * given tab, and touch() marks the item as changed.
   */
  private void applyTransfer(TransferRecord transfer, TransferFragment.TransferTab tab) {
    String raw = transfer != null ? transfer.transferString : null;
    transferFragment.select(raw, tab);
    updateTransferControls();
    selectionItem.primaryAdapter = transfer;
    selectionItem.touch();
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // A new observer is created on each resume and removed in onPause, so only a visible screen
    // reacts; it ignores everything but NFC tag-discovered session events.
    sessionObserver = new Observer() {

      @Override
      public void update(Observable observable, Object data) {
        if (data instanceof SessionData == false) {
          return;
        }

        SessionData sessionData = (SessionData)data;
        if (sessionData.getEvent().equals(SessionData.SessionEvent.NFC_TAG_DISCOVERED) == false) {
          return;
        }

        handleNfcScan();
      }
    };

    KronosMobile.addGlobalObserver(sessionObserver);

    // Also checks once on every resume, so a transfer the controller already holds from a tag is
    // applied without waiting for a new event.
    handleNfcScan();
  }

  @Override
  protected void onPause()
  {
    KronosMobile.removeGlobalObserver(sessionObserver);
    super.onPause();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    
    // Saves the selection and any fence status waiting on authentication; onRestoreInstanceState
    // reads both back.
    if(outState!=null)
    {
      outState.putParcelable(PUNCH_ITEM_KEY, selectionItem);
      outState.putSerializable(PUNCH_FENCE_KEY, pendingFenceStatus);
    }
  }

  private void handleNfcScan() {
    // Posted to the UI thread because it changes views and can be reached from the observer
    // callback.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        TransferRecord transfer = punchController.getPunchAdapter(transferSelection);
        if (transfer != null) {
          // The old transfer is dropped before the tag's transfer is applied on the scan tab, then
          // the location display is refreshed for the new selection.
          selectionItem.primaryAdapter = null;
          applyTransfer(transfer, TransferFragment.TransferTab.SCAN);

          onLocationUpdated();
        } else {
          // With no transfer from the tag, a selection is cleared only when the current fence
          // carries NFC info.
          if (punchController.getGeoFence() != null &&
              punchController.getGeoFence().getNfcInfo() != null ) {
            clearTransferSelection();
          }
        }
      }
    });
  }

private void focusMap(Location location)
  {
    mapFragment.focusOnLocation(location, MAP_ZOOM_LEVEL);
  }


  /**
   * Rebuilt on each call from the stored permission flags; setMapMode(false) calls it again to
   * restore the transfer and deduction views that map mode hid.
   */
  private void initTransferSelection() {
    PermissionSet permissionSet = new PermissionSet(this);

    transferSelection = new TransferSelection();

    // Each source tab follows its own permission flag: recent, built and scanned transfers map to
    // the job, account and work-rule transfer flags.
    transferSelection.enableBarcode = punchController.isBluetoothReady();
    transferSelection.showRecent = permissionSet.hasFlag(PermissionSet.AccessFlag.TS_JOB_TRANSFERS);
    transferSelection.showBuild = permissionSet.hasFlag(PermissionSet.AccessFlag.TS_ACCOUNT_TRANSFERS);
    transferSelection.showScan = permissionSet.hasFlag(PermissionSet.AccessFlag.TS_WORKRULE_TRANSFERS);
    transferSelection.userType = UserRole.emp;
    transferSelection.module = TransferSelection.ModuleType.PUNCH_MODULE;

    // For example, only the job-transfer flag set gives showRecent true and the others false, so
    // anyTransferSource is true and the fragment is shown.
    anyTransferSource = transferSelection.showRecent || transferSelection.showBuild || transferSelection.showScan;
    cancelMealDeducts = permissionSet.hasFlag(PermissionSet.AccessFlag.TS_CANCEL_MEAL_DEDUCTS);

    findViewById(R.id.cancel_deduction_layout).setVisibility(cancelMealDeducts ? View.VISIBLE : View.GONE);

    if (anyTransferSource) {
		transferFragment.showView();
	}else{
		transferFragment.hideView();
	}
  }
  
  /**
   * Binds the location service and registers the callback; onDestroy undoes both.
   */
  private void startLocationService() {
    locationServiceConnection = KronosLocationService.bindService(this);
    KronosLocationService.addListener(locationCallback);
  
  }
  
  /**
   * Called when the NFC result dialog is confirmed: the controller's punch state and the on-screen
   * transfer are both reset.
   */
  private void discardPunch() { 
    punchController.clearPunchState();
    clearTransferSelection();
  }
  
  /**
   * Clears the deduction switch and the transfer, then refreshes the clear controls; selectionItem
   * must already exist.
   */
  private void clearTransferSelection() {
    cancelDeductionCheck.setChecked(false);
    transferFragment.select(null, null);
    selectionItem.primaryAdapter = null;
    selectionItem.touch();
    updateTransferControls();
  }

  private void initMapFragment() {
    mapFragment = new MapFragment2();
  
    FragmentManager fragmentManager = getFragmentManager();
    // Pending transactions run right away so the map fragment is attached before later code calls
    // into it.
    fragmentManager.beginTransaction().replace(R.id.geoMapLayout, mapFragment).commit();
    fragmentManager.executePendingTransactions();
  }

  /**
   * Reads the permissions from the intent here as well, because the handler must exist before
   * handleIntent runs.
   */
  private void initPunchController() {
  
    accessPermissions = getIntent().getParcelableExtra(AccessPermissions.class.getName());
    punchController = PunchHandlerFactory.createPunchHandler(accessPermissions);
  }

  /**
   * Runs from onStart: when no transfer is chosen, the controller's last record is shown on the
   * recent tab and the item is marked selected.
   */
  private void restoreRecentTransfer() {
  
    if (null == selectionItem.primaryAdapter) {
      TransferInfo2 jobTransfer = punchController.getLastRecord();
      if (jobTransfer != null) {
        selectionItem.selected = Boolean.TRUE;
        selectionItem.primaryAdapter = new TransferRecord(jobTransfer);
        transferFragment.select(jobTransfer.transferString, TransferFragment.TransferTab.RECENT);
        updateTransferControls();
      }
    }
  }

  private void bindViews() {
    fullNameText = (TextView) findViewById(R.id.full_name);
    statusMessageText = (TextView) findViewById(R.id.status_message);

    gpsButton = (ImageView) findViewById(R.id.gps_button);
    punchButton = (Button) findViewById(R.id.punch_button);
    cancelDeductionCheck = (Switch) findViewById(R.id.cancel_deduction_chk);

    // Evaluates the punch against the selected transfer and the current fence; the location is
    // read at click time and goes to performPunch unless authentication is needed first.
    punchButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Context context = EmployeePunchActivity.this;
        Location location = KronosLocationService.getCurrentLocation(context);
        
        PunchLocation fence = punchController.getGeoFence();
        PunchPolicy policy = getPunchPolicy(punchController);
        PunchResult result = policy.evaluatePunch(selectionItem.primaryAdapter, fence);
        PunchResult.PunchAction resultcheck = result.punchAction;
        // Geofence rejections and NFC rejections open different dialogs; both read the stored
        // result through getPunchResult.
        if ( resultcheck == PunchResult.PunchAction.REJECT_PUNCH_LOCATION_INFO_MISSING || resultcheck == PunchResult.PunchAction.REJECT_PUNCH_OUTSIDE_FENCE ) {
   		      punchResult = result;
		      PunchResultDialog dialog = new PunchResultDialog();
		      dialog.show(getFragmentManager(), "FailedGeofencedPunchDialogFragment");
        } else if ( resultcheck == PunchResult.PunchAction.REJECT_PUNCH_NFC_EXPIRED || 
            resultcheck == PunchResult.PunchAction.REJECT_PUNCH_NFC_INFO_MISSING ) {
              punchResult = result;
              NfcPunchResultDialog dialog = new NfcPunchResultDialog();
              dialog.show(getFragmentManager(), "FailedNFCPunchDialogFragment");
        } else if ( resultcheck == PunchResult.PunchAction.REJECT_PUNCH_NFC_TRX_ALTERED ) {
              punchResult = result;
              NfcPunchResultDialog dialog = new NfcPunchResultDialog();
              dialog.show(getFragmentManager(), "FailedNFCPunchDialogFragment");
        } else if ( resultcheck == PunchResult.PunchAction.FORWARD_PUNCH_TO_SERVER ) {

      	  
      	    // See if local auth is required
      	    LogonResponse logonData = AppPreferences.getLogonSettings(EmployeePunchActivity.this);

      	    // Only these two access flags for the logged-on person are fetched from the local
      	    // database.
      	    String[] desiredFacps = new String[] { "MOBILE_PUNCH_WITH_NO_LOCAL_AUTH",
      	        "MP_LOCAL_AUTH_WO_FINGERPRINT" };

      	    AccessPermissions facps = MobileDatabase.getDefaultInstance().getFacpCollection(logonData.personId, desiredFacps);

      	    boolean localAuthRequested = AppPreferences.getGlobalCapabilityBoolean("LocalAuthentication", false);
      	    boolean noLocalAuth = facps.isAllowed("MOBILE_PUNCH_WITH_NO_LOCAL_AUTH");
      	    boolean withoutFingerprint = facps.isAllowed("MP_LOCAL_AUTH_WO_FINGERPRINT");

      	    DeviceAuthentication.AuthenticationType reqAuthType = DeviceAuthentication.AuthenticationType.NONE;

      	    // Authentication is needed only when the global capability is on and punching without
      	    // local authentication is not allowed; for example, capability on, no-auth false and
      	    // without-fingerprint true gives ANY, while without-fingerprint false gives
      	    // FINGERPRINT.
      	    if (!noLocalAuth & localAuthRequested & !withoutFingerprint)
      	    {
      	      AppLog.debug("UKGMobile", "Punch requires fingerprint authentication.");

      	      reqAuthType = DeviceAuthentication.AuthenticationType.FINGERPRINT;
      	    }
      	    else if (withoutFingerprint & (!noLocalAuth & localAuthRequested))
      	    {
        	    AppLog.debug("UKGMobile", "Punch requires any local authentication.");
        	    reqAuthType = DeviceAuthentication.AuthenticationType.ANY;
      	    }

      	    // With authentication required, the fence status is kept and the punch resumes in
      	    // onLocalAuthActivityResult; otherwise it is sent right away.
      	    if (reqAuthType != DeviceAuthentication.AuthenticationType.NONE)
      	    {
      	      pendingFenceStatus = result.fenceStatus;
      	      launchDeviceAuthentication(reqAuthType);
      	    }
      	    else
      	    {
              AppLog.debug("UKGMobile", "Punch does not require authentication.");
          	  performPunch(context, location, result.fenceStatus);
      	    }
        }
      }
	
    });
  }

  /**
   * The result comes back under LOCAL_AUTH_REQUEST_CODE; the extras tell the authentication screen
   * which type to enforce and the device SDK level.
   */
  private void launchDeviceAuthentication(DeviceAuthentication.AuthenticationType authType)
  {
    Intent intent = new Intent(getApplicationContext(), DeviceAuthenticationActivity.class);

    intent.putExtra("LocalAuthenticationType", authType);
    intent.putExtra("BUILD_SDK_INT", Build.VERSION.SDK_INT);

    startActivityForResult(intent, LOCAL_AUTH_REQUEST_CODE);

  }

  /**
   * Exceptions, such as those from views not yet bound, are swallowed so busy and idle changes
   * never fail.
   */
  private void setPunchButtonsEnabled(boolean enabled) {
    try {
      punchButton.setEnabled(enabled);
      cancelDeductionCheck.setEnabled(enabled);
    } catch (Exception e) {
      // Ignore errors from null button
    }
  }

  /**
   * Map mode hides the punch controls and lets the map fill its parent; leaving it restores the
   * saved height, the module title and the transfer views.
   */
  void setMapMode(boolean enabled) {
    int state = enabled ? View.GONE : View.VISIBLE;
    int height = enabled ? ViewGroup.LayoutParams.MATCH_PARENT : originalMapHeight;

    if (enabled) {
      setTitle(R.string.employee_punch_map_title);
      // Only entering map mode hides these two directly; leaving it relies on
      // initTransferSelection to show them again according to the permissions.
      transferFragmentView.setVisibility(state);
      cancelDeductionLayout.setVisibility(state);
      
    } else {
      setTitle(moduleTitle);
      initTransferSelection();
    }

    mapButton.setVisibility(state);
    punchButtonParent.setVisibility(state);
    mapImageView.setVisibility(state);
    employeeNameLayout.setVisibility(state);    
    
    geoMapLayout.getLayoutParams().height = height;

    mapMode = enabled;

    // The map and status are refreshed in both directions so the marker and text match the new
    // layout.
    refreshLocation();
  }

  /**
   * Clears the controller's recorded fence entry, reads the current fence, and records that one
   * again before its name drives the status text.
   */
  private void refreshLocation() {
    punchController.recordFenceEntry(null);

    PunchLocation mapLocation = punchController.getGeoFence();
    punchController.recordFenceEntry(mapLocation);

    String statusMessage = punchController.getFenceName(mapLocation);
    updateStatusMessage(mapLocation, statusMessage);

    LocationFeatureGate allowLocation = 
        DefaultLocationFeatureGate.getInstance();

    // The map is moved only when a fence location exists and location use is allowed.
    if (mapLocation != null && allowLocation.isLocationAllowed()) {
      focusMap(mapLocation.getLocation());
      mapFragment.updateLocationMarker(mapLocation.getLocation());
    }
  }


  private void onLocationUpdated() {
    refreshLocation();
  }

  /**
   * Reached when the location service reports a mock location; the detector shows its dialog on
   * this screen's fragment manager.
   */
  void showMockLocationDialog()
  {
    mockLocationDetector.showDialog(getFragmentManager());
  }
  
  /**
   * A non-empty fence name wins; otherwise the first matching case sets the text: server geo off
   * outside demo mode, location disallowed, no GPS fix, no location yet, and finally the raw
   * coordinates.
   */
  void updateStatusMessage(PunchLocation mapLocation, String statusMessage) {
    if (!TextUtils.isEmpty(statusMessage)) {

      setStatusMessage(statusMessage,
            R.color.punch_service_enabled);
      updateMapControls(mapLocation);
    } else {
      LocationFeatureGate allowLocation = 
          DefaultLocationFeatureGate.getInstance();

      if (!DefaultLocationFeatureGate.getInstance().isPunchGeoEnabled() && !AppPreferences.isDemoMode(this)) {
        setStatusMessage(
              getString(R.string.location_recording_not_available_on_server),
              R.color.punch_service_not_enabled);
      } else if (!allowLocation.isLocationAllowed()) {
        setStatusMessage(
              getString(R.string.employee_punch_activity_gps_disallowed),
              R.color.punch_service_not_enabled);
        // The listener is set after setStatusMessage because that method clears any click
        // listener; tapping opens preferences, and the return refreshes the location through
        // onActivityResult.
        statusMessageText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent pref = new Intent(EmployeePunchActivity.this,KronosMobilePreferencesActivity.class);
            ActivityContextWrapperFactory.create(EmployeePunchActivity.this).startActivityForResult(pref, PREF_REQUEST_CODE);
          }
        });
        updateMapControls(null);
      }  else if (!KronosLocationService.hasLocationFix(this)) {
        setStatusMessage(
            getString(R.string.employee_punch_activity_gps_off),
            R.color.punch_service_enabled);
      } else if (mapLocation == null || mapLocation.getLocation() == null) {
        setStatusMessage(
            getString(R.string.employee_punch_activity_gps_waiting),
            R.color.punch_service_enabled);
      } else if (TextUtils.isEmpty(statusMessage)) {
        updateMapControls(mapLocation);
        // Six fixed decimals with optional integer digits; for example, latitude 40.7128 prints as
        // 40.712800 and longitude -74.006 as -74.006000.
        DecimalFormat fmt = new DecimalFormat("##.000000");
        setStatusMessage(fmt.format(mapLocation.getLocation().getLatitude())+", "+fmt.format(mapLocation.getLocation().getLongitude()), R.color.punch_service_enabled);
      }
    }
  }
  
  /**
   * Looks the text view up on demand because onCreate can show the waiting message before
   * bindViews runs; a color of -1 leaves the current color.
   */
  void setStatusMessage(String message, int color) {
    if (statusMessageText == null) {
      statusMessageText = (TextView) findViewById(R.id.status_message); 
    }
    
    statusMessageText.setText(message);
    statusMessageText.setOnClickListener(null);
    if (color != -1) {
      statusMessageText.setTextColor(getResources().getColor(color));
    }
  }
  
  /**
   * With a location, the map button shows and the placeholder image hides, and the GPS icon's
   * drawable level goes from 0 to 1; without one the reverse.
   */
  private void updateMapControls(PunchLocation mapLocation) {
    Location cLocation = mapLocation != null ? mapLocation.getLocation(): null;
    mapButton.setVisibility(cLocation != null ? View.VISIBLE : View.GONE);
    findViewById(R.id.geoMapLayout);
    mapImageView.setVisibility(cLocation != null ? View.GONE :View.VISIBLE);
    gpsButton.getDrawable().setLevel(cLocation != null ? 1 : 0);
    
    // If the real provider is not being used, turn off all but the imageview,
    // and stay out of the map.
    if (!realMapProvider) {
      geoMapLayout.setVisibility(View.GONE);
      mapButton.setVisibility(View.GONE);
    }
  }
  /**
   * Must run before any setMapMode call, which overwrites the layout height.
   */
  private void captureMapLayoutHeight() {
    ViewGroup.LayoutParams params = geoMapLayout.getLayoutParams();
    originalMapHeight = params.height;
  }

  /**
   * The request is built once; offline mode stores its text locally, otherwise it is posted and
   * the screen stays busy until a response handler calls setIdle.
   */
  private void performPunch(Context context,Location location, PunchResult.FenceStatus fenceStatus) {

    Representation representation = buildPunchRequest(location, cancelDeductionCheck.isChecked(), fenceStatus);
    if (AppPreferences.isOfflineEnabled(this)) {
      recordOfflinePunch(readResponseText(representation));
    } else {
      Map<String,Object> map = new HashMap<String,Object>();
      // The punch widget's instance id goes into the request's query parameters.
      map.put("widgetInstanceId", getWidgetInstanceId());

      RestRequestFactory2.executeXml(context, Method.POST, "/bridge/punch/rest/{apiversion}/punch?{_queryParams_}", representation,
              null, map, Arrays.asList(new RestListenerAdapter[] { new PunchResponseHandler(), new ServerErrorHandler() }), null);

      setBusy();
    }
  }

  /**
   * Returns null if the representation cannot be read as text.
   */
  private String readResponseText(Representation representation) {
  
    try {
      return representation.getText();
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Stores the punch for the logged-on person with the offline clock's time and whether that time
   * is server-based, sets the data-access flag for the current server, and remembers the time for
   * the confirmation dialog.
   */
  private void recordOfflinePunch(String responseText) {
    OfflineTimestamp timeStamp = OfflineMgr.getInstance().currentTime();
    MobileDatabase mobileDatabase = MobileDatabase.getDefaultInstance();
    LogonResponse settings = AppPreferences.getLogonSettings(this);
    mobileDatabase.insertPunch(settings.personId, timeStamp.getTimestampMS(), responseText, timeStamp.isServer());
    DataAccess.getInstance().setFlag(AppPreferences.getServerUrl(this));
    offlinePunchDateTime = new LocalDateTime(timeStamp.getTimestampMS());
    ClockPunchDialog punchDialog = new ClockPunchDialog();
    punchDialog.show(getFragmentManager(), "PunchHandeledDialogFragment");
  }

  private Representation buildPunchRequest(Location location,
          boolean cancelMealPunch, PunchResult.FenceStatus fenceStatus) {

    // The buffer starts at 8192 bytes and grows as needed; it holds the whole XML document.
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(8192);

    // When transfer sources exist and the selection holds no usable data, the request carries no
    // transfer at all instead of an empty record.
    TransferRecord transferRecord = 
          anyTransferSource && isTransferEmpty(selectionItem.primaryAdapter) ? 
              null : selectionItem.primaryAdapter;

    SimplePunchRequest punchRequest = new SimplePunchRequest(location, 
        System.currentTimeMillis(), cancelMealPunch,
        transferRecord, fenceStatus, selectionItem.selected.booleanValue());
    XmlSerializer serializer = XmlBean.createSerializer(this,  byteStream);

    try
    {
      // A serialization failure is only logged; the document is still closed and whatever was
      // written is returned.
      punchRequest.writeXml(serializer, cancelMealDeducts, getSelection());
    }
    catch (Exception e)
    {
      AppLog.errorWithCause("UKGMobile", "Creating XML exception.", e);
      }

    
    XmlBean.endDocumentSafely(serializer);
    return XmlBean.outputRepresentation(byteStream);
  }

  /**
   * Decides from selectionItem.primaryAdapter, not from the argument; a null record or one whose
   * four fields are all null is empty, otherwise it is empty when hasTransferData finds nothing.
   */
  private boolean isTransferEmpty(TransferRecord transferRecord) {
    TransferInfo2 myTransfer = selectionItem.primaryAdapter;
    if (myTransfer == null ||
          (myTransfer.transferString == null && 
          myTransfer.laborAccountEntries == null &&
          myTransfer.orgJobPath == null &&
          myTransfer.workRuleName == null)) {
      return true;
    }
    return hasTransferData() == false;
  }

  /**
   * Any named work rule, labor level or org job path entry, a barcode scan, or a non-empty
   * transfer string counts as data; for example, labor entries whose names are all null with
   * nothing else set return false.
   */
  private boolean hasTransferData() {
    TransferInfo2 transfer = selectionItem.primaryAdapter;
    if (transfer == null) {
      return true;
    }
    if (transfer.workRuleName != null) return true;

    if (transfer.laborAccountEntries != null) {
      for (LaborLevel laborLevel : transfer.laborAccountEntries) {
        if (laborLevel.name != null) return true;
      }
    }
    List<MapSelector> orgJobPaths = selectionItem.primaryAdapter.orgJobPath;
    if ((orgJobPaths != null)) {
      for(MapSelector orgJobPath : orgJobPaths){
        if(orgJobPath.name != null){
          return true;
        }
      }
    }
    // Consider barcode scans.
    if (selectionItem.primaryAdapter.isBarcodeScan()) {
      return true;
    }
    
    if (selectionItem.primaryAdapter != null && 
        selectionItem.primaryAdapter.getTransferString() != null &&
        selectionItem.primaryAdapter.getTransferString().length() > 0)
    {
    	return true;
    }

    return false;
  }

  /**
   * The response text becomes the item title, which the result dialog reads through getPunchId;
   * the dialog opens only while the screen is active.
   */
  private void showPunchResult(String response) {
    // Show nice dialog
    selectionItem.title = response;

    if (active) {
      PunchResultDialog2 dialog = new PunchResultDialog2();
      dialog.show(getFragmentManager(), "PunchHandeledDialogFragment");
    }

  }
  
  /**
   * Static so a pending request never keeps this activity alive; the response text is read in the
   * background callback and shown in onSuccess.
   */
  private static final class PunchResponseHandler extends RestListenerAdapter
  {
    private String responseText;
    
    /**
     * This handler accepts only non-error statuses and
     * ServerErrorHandler accepts the error statuses, so exactly one of the two handles each response.
     */
    @Override
    public boolean accepts(Status status)
    {
      return !status.isError();
    }

    @Override
    public void onSuccess(Context context,
        Class<? extends Context> contextClass, RESTResponse restResponse)
    {
      // The activity is looked up when the callback runs, so a recreated screen gets the result
      // and a closed one is skipped.
      EmployeePunchActivity activity = KMActivity.getTopActivity(EmployeePunchActivity.class);
      if (activity == null)
      {
        return;
      }
      
      try
      {
        activity.showPunchResult(responseText);
      }
      catch (Exception e)
      {
        // A failure while showing the result is treated like a server error, and either way the
        // screen returns to idle.
        activity.handleServerError();
      }
      
      activity.setIdle();
    }
    
    @Override
    public void onResponseInBackground(Context context,
        Class<? extends Context> contextClass, 
        RESTResponse restResponse)
    {
      try
      {
        // If reading fails, responseText stays null and onSuccess shows a null title.
        responseText = restResponse.getRepresentation().getText();
      }
      catch (Exception e)
      {
        AppLog.errorWithCause("UKGMobile", "Unable to get punch response.", e);
      }
    }
  }
  
  /**
   * Takes the error statuses that PunchResponseHandler refuses, reports the error on the current
   * punch screen and clears the busy state.
   */
  private static final class ServerErrorHandler extends RestListenerAdapter
  {
    @Override
    public boolean accepts(Status status)
    {
      // Only handle error status codes
      return status.isError();
    }
    
    @Override
    public void onSuccess(Context context,
          Class<? extends Context> contextClass, 
          RESTResponse restResponse)
    {
      EmployeePunchActivity activity = KMActivity.getTopActivity(EmployeePunchActivity.class);
      if (activity == null)
      {
        return;
      }
      
      activity.handleServerError();
      activity.setIdle();
    }
  }
  

  @Override
  protected void onStart()
  {
    super.onStart();

    // Rebinds or keeps the location service connection each time the screen starts, storing
    // whatever connection the service returns.
    locationServiceConnection = KronosLocationService.toggleBinding(this, locationServiceConnection);
    
    // onStart runs on every return to the screen, so a cleared selection is refilled from the last
    // record each time.
    restoreRecentTransfer();
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    // Stores the punch result and offline time in the config-change map every time the screen
    // stops.
    saveConfigState();
  }
  
  @Override
  protected void onDestroy() 
  {
    // Removes the listener and unbinds the connection that startLocationService or onStart set up;
    // the observer is removed again in case onPause did not run.
    KronosLocationService.removeListener(locationCallback);
    KronosLocationService.unbindService(this, locationServiceConnection);
    
    KronosMobile.removeGlobalObserver(sessionObserver);
    super.onDestroy();
  }

  private void saveConfigState() {
    HashMap<String, Object> stateMap = getStateForConfigChanges();
    stateMap.put(PUNCH_RESULT_STATE_KEY, punchResult);
    stateMap.put(OFFLINE_PUNCH_TIME_KEY, offlinePunchDateTime);
  }

  /**
   * Maps location service callbacks to screen updates on the top EmployeePunchActivity; a mock
   * location refreshes the display and then warns the user.
   */
  private static final class LocationEventListener extends
          KronosLocationService.LocationCallback {

    private static enum LocationEvent {
      ON_LOC_CHANGED, ON_MOCK_LOC_DETECTED;
    }

    private void dispatch(LocationEvent locationEvent) {
      EmployeePunchActivity activity = KMActivity.getTopActivity(EmployeePunchActivity.class);
      if (activity == null) {
        return;
      }

      switch (locationEvent) {
      case ON_LOC_CHANGED:
        activity.onLocationUpdated();
        break;
      case ON_MOCK_LOC_DETECTED:
        activity.onLocationUpdated();
        activity.showMockLocationDialog();
        break;
      }
    }

    @Override
    public void onLocationUpdate(boolean isLocationChanged) {
      dispatch(LocationEvent.ON_LOC_CHANGED);
    }

    @Override
    public void onMockLocation() {
      dispatch(LocationEvent.ON_MOCK_LOC_DETECTED);
    }
  }

  @Override
  public TransferSelection getSelection() {
    return transferSelection;
  }

  @Override
  public void onConfirm() {
    // Confirming the NFC failure dialog discards the pending punch and the selected transfer.
    discardPunch();    
  }

  /**
   * Closes the screen with a slide back toward the previous one once the result dialog reports
   * acceptance.
   */
  @Override
  public void onPunchAccepted() {
    finish();
    overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
  }

  @Override
  public void onBuildTransfer()
  {
    // Hands the current transfer, permissions, selection item and cached transfers to the builder;
    // the built transfer returns under NEW_TRANSFER_REQUEST_CODE.
    Intent intent = new Intent(this, EmployeePunchAddNewTransferActivity.class);

    TransferRecord transferRecord = selectionItem.primaryAdapter;
    intent.putExtra(TransferRecord.class.getName(), transferRecord);
    intent.putExtra(TransferSelection.class.getName(), transferSelection);
    intent.putExtra(AccessPermissions.class.getName(), accessPermissions);
    intent.putExtra(SelectionItem.class.getName(), selectionItem);
    intent.putExtra(EmployeeTransfers.class.getName(), employeeTransfers);

    startActivityForResult(intent, NEW_TRANSFER_REQUEST_CODE);
    ViewUtils.slideForward(this);
  }

  @Override
  public void onTransferClicked() {
    // Uses the transfer fragment's own fragment manager to show the source picker.
    TransferSelectionDialog.newInstance().show(transferFragment.getFragmentManager(), "dialog");
  }

  @Override
  public PunchResult getPunchResult() {
    return punchResult;
  }

  @Override
  public PunchHandler getPunchHandler() {
    return punchController;
  }

  public String getWidgetInstanceId()
  {
    return MapStore.getInstance().getComponent("com.pelviza.wfc.punch");
  }

  @Override
  public List<PunchMapInfo> getPunchMapInfos()
  {
    // Returns a new empty list on each call, so the map has no punch markers from this screen.
    return new ArrayList<PunchMapInfo>();
  }

  @Override
  public String getPunchId() {
    return selectionItem.title;
  }

  @Override
  public void onTouch(Coordinate coordinates) {
    // Any touch on the small map switches to full-screen map mode.
    setMapMode(true);
  }

  @Override
  public void onMapReady()
  {
    refreshLocation();
  }

  @Override
  public void onMapClosed()
  {
    setMapMode(false);
  }
  
  @Override
  public void onBackPressed() {
    if (mapMode) {
      setMapMode(false);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Scans only with camera permission; otherwise it asks, and onPermissionGranted starts the
   * scanner once it is granted.
   */
  @Override
  public void onBarcodeScan() {
    if (appPermissionsMgr.hasCameraPermission()) {
      launchBarcodeScanner();
    } else {
      appPermissionsMgr.requestPermissions(this, this, new String[] {Manifest.permission.CAMERA}, IAppPermissionsMgr.CAMERA_REQUEST_CODE);
    }
  }

  private void launchBarcodeScanner() {
    Intent intent = new Intent(this, CaptureActivity.class);
    startActivityForResult(intent, BARCODE_REQUEST_CODE);
    ViewUtils.slideForward(this);
  }

  /**
   * Routes each result by the code used to start it; returning from preferences only refreshes the
   * location display, and unknown codes go to the base class.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
    case NEW_TRANSFER_REQUEST_CODE:
      onNewTransferActivityResult(resultCode, data);
      break;
    case BARCODE_REQUEST_CODE:
      onBarcodeActivityResult(resultCode, data);
      break;
    case LOCAL_AUTH_REQUEST_CODE:
      onLocalAuthActivityResult(resultCode, data);
      break;
    case PREF_REQUEST_CODE:
      refreshLocation();
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void onLocalAuthActivityResult(int resultCode, Intent data) {
    // The punch resumes with a fresh location and the fence status saved before authentication,
    // which is then cleared so it cannot be reused.
    if (resultCode == Activity.RESULT_OK) {
      //  Perform the punch.
      Context context = EmployeePunchActivity.this;
      Location location = KronosLocationService.getCurrentLocation(context);
      performPunch(context, location, pendingFenceStatus);
      pendingFenceStatus = null;

    }
    else {
      // Without a result intent there is no failure type to report, so the attempt just ends.
      if (data ==  null){
        AppLog.debug("UKGMobile", "Intent is null for REQUEST_AUTHENTICATION_ACTIVITY.  Unable to proceed.");
      }
      else {
        AppLog.debug("UKGMobile", "Punch: Device Local Auth Enforcement failed");
        DeviceAuthentication.AuthFailureType authFailureType = (DeviceAuthentication.AuthFailureType)data.getSerializableExtra("LocalAuthFailureType");

        if (authFailureType != null) {
          switch (authFailureType) {
          case AUTH_NOT_CONFIGURED:
            // A missing setup reads the auth type back from the result: fingerprint gets a
            // not-supported message, any other type points the user to the screen lock settings.
            DeviceAuthentication.AuthenticationType authType = (DeviceAuthentication.AuthenticationType)data.getSerializableExtra("LocalAuthenticationType");
            if (authType == DeviceAuthentication.AuthenticationType.FINGERPRINT) {
              AppLog.debug("UKGMobile", "Punch: Fingerprint is not supported on this device.");
              new AlertDialog.Builder(this)
              .setTitle(getResources().getString(R.string.error))
              .setMessage(getResources().getString(R.string.fingerprint_not_supported))
              .setPositiveButton(getResources().getString(R.string.dialog_positive), null)
              .show();
            }
            else {
              AppLog.debug("UKGMobile", "Punch: Device screen lock is not configured.");
              new AlertDialog.Builder(this)
              .setTitle(getResources().getString(R.string.error))
              .setMessage(getResources().getString(R.string.screen_lock_settings))
              .setPositiveButton(getResources().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Opens the system screen-lock setup through the standard action string.
                  Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                  startActivity(intent);
                }
              })
              .show();
            }
            break;
          case AUTH_CANCELLED:
            AppLog.debug("UKGMobile", "Punch: authentication dialog cancelled.");
            break;
          case AUTH_GENERIC_ERROR:
            AppLog.debug("UKGMobile", "Punch: Device auth failed.");
            new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.error))
            .setMessage(getResources().getString(R.string.localAuth_not_enforced))
            .setPositiveButton(getResources().getString(R.string.dialog_positive), null)
            .show();
            break;
          case AUTH_FAILED:
            AppLog.debug("UKGMobile", "Punch: Not able to do local authentication.");
            break;
          default:
            break;
          }
        }
      }
    }

  }

  private void onNewTransferActivityResult(int resultCode, Intent data) {
    // On success the result intent must carry the built transfer; it is applied on the build tab
    // only if the controller reports location enabled.
    if (resultCode == RESULT_OK) {
      TransferRecord transfer = data.getParcelableExtra(EmployeePunchAddNewTransferActivity.responseKey);
      if (punchController.isLocationEnabled())
        applyTransfer(transfer, TransferFragment.TransferTab.BUILD);
    }
  }

  private void onBarcodeActivityResult(int resultCode, Intent data) {

    // A cancelled scan or a missing result intent leaves the selection unchanged, as does an empty
    // barcode value.
    if (resultCode != RESULT_OK || data == null) {
      return;
    }
  
    String resultTransferValue = data.getStringExtra("_ZXING_BARCODE_");
    if (resultTransferValue != null && resultTransferValue.length() > 0) {
      TransferRecord transfer = new TransferRecord();

      // The scanned text is parsed under the same source permissions the screen uses; a value it
      // rejects shows the invalid-barcode dialog.
      if (!transfer.parseTransferString(resultTransferValue, this.transferSelection.showRecent, this.transferSelection.showBuild, this.transferSelection.showScan)) {
        showInvalidBarcodeDialog();
        return;
      }

      applyTransfer(transfer, TransferFragment.TransferTab.SCAN);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()){
      case R.id.punch_add_new_menu_item_clear: {
        clearTransferSelection();
        return true;
      }
      default:{
        return super.onContextItemSelected(item);
      }

    }
  }

  /**
   * Only called when the base class reports restored state, so both entries come from a previous
   * saveConfigState.
   */
  private void restoreState() {
    HashMap<String,Object> stateMap = getStateForConfigChanges();
    punchResult = (PunchResult)stateMap.get(PUNCH_RESULT_STATE_KEY);
    offlinePunchDateTime = (LocalDateTime) stateMap.get(OFFLINE_PUNCH_TIME_KEY);
  }

  /**
   * Visibility of the clean button depends on anyTransferSource, so this must run after
   * handleIntent has set it.
   */
  private void bindMapControls() {
    mapButton = (Button)findViewById(R.id.map_button);
    mapButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setMapMode(true);
      }
    });

    cleanButton = findViewById(R.id.clean_button);
    cleanButton.setVisibility(anyTransferSource ? View.VISIBLE : View.GONE);
    cleanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clearTransferSelection();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The base class receives RESPONSE_KEY along with the saved state.
    super.onCreate(savedInstanceState,RESPONSE_KEY);

    // Read once here and again after permissions are granted, because map provider setup can
    // change the provider.
    realMapProvider = MapProviderFactory.getInstance().getProvider().isRealProvider();
    menuItemState = new MenuItemState();
    mapMode = false;

    setContentView(R.layout.employee_punch);

    // The map fragment must be attached before checkLocationFeatures or refreshLocation call into
    // it.
    initMapFragment();

    moduleTitle = MapStore.getInstance().getModuleTitle("com.pelviza.wfc.punch");
    setTitle(moduleTitle);

    // Location features start only with location permission and an available service; otherwise
    // the missing permissions are requested and onPermissionGranted finishes the setup.
    if (appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()) {
      checkLocationFeatures();
    } else {
      if(!appPermissionsMgr.isServiceAvailableOrSupported()) {
        appPermissionsMgr.checkOrRequest(this, this, new String[] { Manifest.permission.READ_PHONE_STATE }, IAppPermissionsMgr.PHONE_REQUEST_CODE);
        // From Android 13 (TIRAMISU) image access uses the media permission; older versions use
        // the external storage permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
          appPermissionsMgr.checkOrRequest(this, this, new String[] { Manifest.permission.READ_MEDIA_IMAGES}, IAppPermissionsMgr.MEDIA_REQUEST_CODE);
        } else {
          appPermissionsMgr.checkOrRequest(this, this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE}, IAppPermissionsMgr.STORAGE_REQUEST_CODE);
        }
      }
      if (!appPermissionsMgr.hasLocationPermission()) {
        appPermissionsMgr.requestPermissions(this, this,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, IAppPermissionsMgr.LOCATION_REQUEST_CODE);

      }
      // Runs before bindViews, which is why setStatusMessage finds the text view itself.
      setStatusMessage(
              getString(R.string.employee_punch_activity_gps_waiting),
              R.color.punch_service_enabled);
    }

    // Steps must keep this order: views, saved map height, restored state, transfer fragment,
    // controller, intent handling, then map controls, since each step reads what the earlier ones
    // set.
    bindViews();

    captureMapLayoutHeight();

    if (getRestoredSavedState()) {
      restoreState();
    }

    transferFragment = (TransferFragment)findFragmentById(R.id.transferActivityFragment);


    initPunchController();
    handleIntent();

    bindMapControls();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.employee_punch_screen_menu, menu);

    // Clearing selection
    MenuItem clearMenu = menu.findItem(R.id.app_menu_clear_selection);
    // The clear item starts hidden; updateTransferControls then sets it active only when the
    // fragment holds a transfer.
    menuItemState.attachMenuItem(clearMenu);
    menuItemState.setVisible(false);

    updateTransferControls();

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);

    // Android calls this after onStart, so the saved item replaces the one from the intent, along
    // with any recent transfer restoreRecentTransfer added to it.
    if(savedInstanceState!=null)
    {
      selectionItem=(SelectionItem) savedInstanceState.getParcelable(PUNCH_ITEM_KEY);
      pendingFenceStatus = (PunchResult.FenceStatus) savedInstanceState.getSerializable(PUNCH_FENCE_KEY);
    }

  }

  /**
   * Both clear controls follow whether the transfer fragment holds a transfer; cleanButton must
   * already be bound.
   */
  private void updateTransferControls() {
    boolean hasRecord = transferFragment != null && transferFragment.hasTransfer();
    menuItemState.setActive(hasRecord);
    cleanButton.setEnabled(hasRecord);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item
      ) {
    switch (item.getItemId()) {
    case android.R.id.home:
      // Home goes through onBackPressed, so it also leaves map mode first.
      onBackPressed();
      return true;
    case R.id.app_menu_clear_selection:
      clearTransferSelection();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Busy and idle also switch the punch button and the deduction switch, so no second punch can
   * start while a request is pending.
   */
  @Override
  protected void setBusy() {
    setPunchButtonsEnabled(false);
    super.setBusy();
  }

  @Override
  protected void setIdle() {
    setPunchButtonsEnabled(true);
    super.setIdle();
  }

  @Override
  public SelectableListAdapter.SelectionListener getSelectionListener() {
    return selectionListener;
  }

  @Override
  public LocalDateTime getPunchDateTime() {
    return offlinePunchDateTime;
  }

  @Override
  public void onPermissionGranted(int requestID) {
    // The camera grant resumes the barcode scan; the other four codes finish the location setup
    // only once location permission and service availability both hold.
    switch (requestID) {
      case IAppPermissionsMgr.CAMERA_REQUEST_CODE: {
        launchBarcodeScanner();
        break;
      }
      case IAppPermissionsMgr.LOCATION_REQUEST_CODE:
      case IAppPermissionsMgr.STORAGE_REQUEST_CODE:
      case IAppPermissionsMgr.PHONE_REQUEST_CODE:
      case IAppPermissionsMgr.MEDIA_REQUEST_CODE: {
        if (appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()) {
          // Reinitializes the map provider, rebuilds the map fragment for it and then restarts
          // location features and the display.
          MapProviderSetup.initialize(KronosMobile.getInstance());
          realMapProvider = MapProviderFactory.getInstance().getProvider().isRealProvider();
          initMapFragment();
          checkLocationFeatures();
          refreshLocation();
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onPermissionDenied(int requestID) {
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
    // Results go to the permission manager, which this activity passed itself to when requesting
    // them.
    appPermissionsMgr.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }
 }
