/*
 * Builds the home screen model from the server's modules XML and defines the launchable module
 * types it holds. create attaches SAX listeners for alerts, components, capabilities and extras to
 * one RootElement and parses the response once. It then rebuilds the stored extension preferences
 * from the parsed extension modules. Parsed items go into the alerts, modules and customs lists.
 * Ids found in KNOWN_MODULES become the matching nested class by reflection, while unknown ids
 * flagged as extensions become employee or manager extension modules. Each module's launch either
 * sends a REST request whose handlers open its screen, or starts a screen or launcher directly and
 * returns null.
 */
package com.pelviza.mobile.android.bean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelviza.mobile.android.AccrualBalancesActivity;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.ManagerScheduleActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.activities.ActivityFormActivity;
import com.pelviza.mobile.android.bean.adapter.MapSelectorNodeItem;
import com.pelviza.mobile.android.bean.xml.Alert;
import com.pelviza.mobile.android.bean.xml.Capability;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.mapselector.MapType;
import com.pelviza.mobile.android.bean.xml.mapselector.Node;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.extensions.ExtensionLaunchInfo;
import com.pelviza.mobile.android.extensions.ExtensionModuleActivity;
import com.pelviza.mobile.android.extensions.ExtensionUtils;
import com.pelviza.mobile.android.http.rest.AbstractRESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponseHandlerFactory;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.DefaultFailureHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.ExtensionPreferences;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;
import com.pelviza.mobile.android.punch.PunchLauncher;
import com.pelviza.mobile.android.schedule.ScheduleLauncher;
import com.pelviza.mobile.android.staffing.StaffingLauncher;
import com.pelviza.mobile.android.staffing.StaffingPrefs;
import com.pelviza.mobile.android.staffing.StaffingUtils;
import com.pelviza.mobile.android.test.TestableContextFactory;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;

/**
 * Parcelable result of one modules response: the alert, component and custom lists plus extras,
 * with the update time handled by ABean.
 */
public class Home extends ABean {

	/**
	 * Android uses this to rebuild a Home from a parcel; it delegates to the Parcel constructor,
	 * which reads the array written by writeToParcel.
	 */
	public static final Parcelable.Creator<Home> CREATOR = new Parcelable.Creator<Home>() {

		@Override
		public Home createFromParcel(Parcel source) {
			return new Home(source);
		}

		@Override
		public Home[] newArray(int size) {
			return new Home[size];
		}

	};

	/**
	 * Module ids as the server sends them in each component or alert id. An id registered in
	 * KNOWN_MODULES decides which nested class is instantiated for it.
	 */
	public static final String ALERT_CENTER = "com.pelviza.wfc.mobile.alertnotification";
	public static final String EXCEPTIONS = "com.pelviza.wfc.exceptions";
	public static final String REQUESTS = "com.pelviza.wfc.mobile.timeoffrequestmanager";
	public static final String EMPLOYEEPUNCH = "com.pelviza.wfc.punch";
	public static final String APPROVETIMECARDS = "com.pelviza.wfc.approvals";
	public static final String ACTIVITY_FORM_START = "com.pelviza.wfc.mobile.activities.start";
	public static final String ACTIVITY_FORM_STOP = "com.pelviza.wfc.mobile.activities.stop";
	public static final String ESS_EXTENSION = "navigator.extension.ess";
	/**
	 * Id of the manager project timecard extension. launchExtensionModule and
	 * MgrExtensionModule.launch treat it specially: they route it to the approvals request or open
	 * it with the timeframe picker.
	 */
	public static final String MGR_PROJECT_TIMECARD_ID = "navigator.extension.mgr.tc";
	public static final String MR_EXTENSION = "navigator.extension.managerequests";
    
	/**
	 * Request code for the home screen, used both by goHome and by the success handler built in
	 * createResponseHandlers.
	 */
	public static final int HOME_REQUEST_CODE = 2001;

    public static final String STAFFING = "com.pelviza.wfc.mobile.staffing";
    public static final String MYTIMECARD = "com.pelviza.wfc.employeetimecard";
    public static final String MYACBALANCES = "com.pelviza.wfc.employeeaccruals";
    public static final String MYSCHEDULE = "com.pelviza.wfc.mobile.scheduleemployee";
    public static final String MYREQUESTS = "com.pelviza.wfc.mobile.timeoffrequestemployee";
    public static final String ACTIVITY_FORM = "com.pelviza.wfc.mobile.activities";
    public static final String MOBILEVIEWS = "com.pelviza.wfc.mobile.mobileview";
    public static final String SCHEDULE_MANAGER = "com.pelviza.wfc.mobile.schedulemanager";

    public static final String SCHEDULECHANGES = "com.pelviza.wfc.scheduleservice";
	
    /**
     * Implemented by an activity that can host Mobile View extensions. launchMobileView forwards
     * to it only when the launching activity implements this interface.
     */
    public interface IMobileViewLauncher {
        /**
         * Launch the Mobile Views Extension Module
         * @param url The URL of the MobileView extension
         * @param moduleTitle The title of the module to be shown for the launched Mobile View
         * @param moduleRepresentation The offline representation of the module, if any
         */
        void launchMobileView(String url, String moduleTitle, String moduleRepresentation);
    }

	/**
	 * Parses a modules response into a new Home and, as a side effect, refreshes the stored
	 * capabilities and extension preferences. The four get* calls only attach listeners to root
	 * and nothing is read until parse runs, so they must come before it. For example, a Component
	 * with an unknown id, isExtension true and a non-'mgr' type ends up as an EmpExtensionModule
	 * in modules. Its title, url and flags are then written to ExtensionPreferences under its id.
	 */
	public static Home create(Context context, Representation rep) {
		final Home home = new Home();
		home.setTimeUpdated();
		
		final Logon logon = KronosMobilePreferences.getLogonSettings(context);		
		// A single root is shared by all the listeners registered below, so one parse pass fills
		// alerts, modules, capabilities and extras together.
		final RootElement root = new RootElement("Modules");
		getAlerts(root, logon, home);
		getModules(root, logon, home);
		getCapabilities(context, root);
		getExtras(context, root, home);
		parse(context, root, rep, null);
		
		// Extension preferences are cleared and rebuilt from the freshly parsed lists on every
		// create.
		ExtensionPreferences epref = new ExtensionPreferences();
		epref.clear();
		// Employee extensions are taken from modules only, so extension items routed to customs by
		// a 'custom' type are not stored here. Their manager flag is stored as false.
		for (ModuleItem m : home.modules) {
			if (m instanceof EmpExtensionModule) {
				EmpExtensionModule extensionModule = (EmpExtensionModule) m;
				epref.setProperty(extensionModule.id,
						"extension-title", extensionModule.title);
				epref.setProperty(extensionModule.id,
						"url", extensionModule.url);
				epref.setProperty(
						extensionModule.id,
						"extension-url-android-action",
						extensionModule.appAction);
				epref.setProperty(extensionModule.id,
						"extension-supports-app-context",
						String.valueOf(extensionModule.supportsContext));
				epref.setProperty(extensionModule.id,
						"extension-angular-app-id",
						extensionModule.angularAppID);
				epref.setProperty(extensionModule.id,
						"extension-cordova-plugin-list",
						extensionModule.cordovaPluginList);
				epref.setProperty(extensionModule.id,
						"extension-is-navigatorURL",
						String.valueOf(extensionModule.isNavigatorURL));
				epref.setProperty(extensionModule.id,
						"extension-is-mobileview",
						String.valueOf(extensionModule.isMobileView));
				epref.setProperty(extensionModule.id,
						"extension-is-deviceapp",
						String.valueOf(extensionModule.isDeviceApp));
				epref.setProperty(extensionModule.id,
						"extension-is-manager",
						String.valueOf(false));
				epref.setProperty(extensionModule.id,
						"icon", extensionModule.remoteIconURL);
			}
		}
		// Manager extensions live in alerts because getModules routes type 'mgr' there. They are
		// stored with the same keys and with the manager flag true.
		for (ModuleItem m : home.alerts) {
			if (m instanceof MgrExtensionModule) {
				MgrExtensionModule extensionModule = (MgrExtensionModule) m;
				epref.setProperty(extensionModule.id,
						"extension-title", extensionModule.title);
				epref.setProperty(extensionModule.id,
						"url", extensionModule.url);
				epref.setProperty(
						extensionModule.id,
						"extension-url-android-action",
						extensionModule.appAction);
				epref.setProperty(extensionModule.id,
						"extension-supports-app-context",
						String.valueOf(extensionModule.supportsContext));
				epref.setProperty(extensionModule.id,
						"extension-angular-app-id",
						extensionModule.angularAppID);
				epref.setProperty(extensionModule.id,
						"extension-cordova-plugin-list",
						extensionModule.cordovaPluginList);
				epref.setProperty(extensionModule.id,
						"extension-is-navigatorURL",
						String.valueOf(extensionModule.isNavigatorURL));
				epref.setProperty(extensionModule.id,
						"extension-is-mobileview",
						String.valueOf(extensionModule.isMobileView));
				epref.setProperty(extensionModule.id,
						"extension-is-deviceapp",
						String.valueOf(extensionModule.isDeviceApp));
				epref.setProperty(extensionModule.id,
						"extension-is-manager",
						String.valueOf(true));
				epref.setProperty(extensionModule.id,
						"icon", extensionModule.remoteIconURL);
			}
		}
		// The collected properties are written once, after both loops finish.
		epref.write();
		
		return home;
	}

	/**
	 * Registers a listener on Alerts/Alert elements that turns each parsed alert into a
	 * ModuleAlert and appends it to home.alerts in document order.
	 */
	private static void getAlerts(RootElement root, final Logon logon, final Home home) {
		
		final Element elAlerts = root.getChild("Alerts");
		final Element elAlert = elAlerts.getChild("Alert");
		
		Alert.pullXML(elAlert, new XmlBean.StartEndListener<Alert>() {

			@Override
			public void end(Alert t) {
		
				Alert.applyProps(t);
				
				final ModuleAlert alert;
				
				// If the id is missing from KNOWN_MODULES, get returns null and newInstance
				// throws. That case, and a class that fails the ModuleAlert cast, both land in the
				// catch, which logs the alert and skips it.
				try {
					alert = (ModuleAlert) KNOWN_MODULES.get(t.id).newInstance();
				} catch(Exception e) {
					AppLog.warn("KronosMobile", "Unknown Alert. id='"+t.id+"', name='"+t.name+"'");
					return;
				}
				
				alert.widgetInstanceId = t.widgetInstanceId;
				alert.alertInstanceId = t.alertInstanceId;
				
				alert.name = t.name;
				alert.count = t.count;
				alert.type = t.type;
				alert.offlineEnabled = t.offlineEnabled;
				// The offline representation comes from the props under OFFLINE_REP and is null
				// when that key is absent.
				alert.offlineRep = t.props.get(OFFLINE_REP);
				alert.props = t.props;

				home.alerts.add(alert);
			}
			
		});
		
	}
	
	/**
	 * Registers a listener on Components/Component elements that builds one ModuleItem per element
	 * and sorts it into customs, alerts or modules by its type string.
	 */
	private static void getModules(RootElement root, final Logon logon, final Home home) {
		
		final Element elModules = root.getChild("Components");
		final Element elModule = elModules.getChild("Component");
		
		Alert.pullXML(elModule, new XmlBean.StartEndListener<Alert>() {

			@Override
			public void end(Alert t) {
				Alert.applyProps(t);
				
				final ModuleItem module;
				// A null class means the id is not a built-in module. Such a component is kept
				// only when it is marked as an extension.
				Class<? extends ModuleItem> clz = KNOWN_MODULES.get(t.id);
				
				// Both flags are set only in the extension branch. isDeviceApp also forces
				// offlineEnabled on, and discardDeviceApp drops the item after its fields are
				// filled.
				boolean isDeviceApp = false;
				boolean discardDeviceApp = false;
	        	
				if (clz == null) {
	
					if (!t.isExtension) {
						AppLog.warn("KronosMobile", "Unknown Component. id='"+t.id+"', name='"+t.name+"'");
						return;
					}
					
					final String title = t.name;				
					final String url = ExtensionUtils.getModuleURL(KronosMobile.getInstance(), t);
					final String type = t.props.get("extension-url-type");
					final String androidActionIntent = t.props.get("extension-url-android-action");
					final String supportsContext = t.props.get("extension-supports-app-context");
					final String angularAppID = t.props.get("extension-angular-app-id");
					final boolean supportsAppContext = Boolean.parseBoolean(supportsContext);
					final String cordovaPluginList = t.props.get("extension-cordova-plugin-list");
					final String id = t.id;					
					// The type comparison ignores case, so 'mobileview' also marks a Mobile View.
					// The navigator flag depends only on whether an extension-widget-name prop
					// exists.
					final boolean isMobileView = "MobileView".equalsIgnoreCase(type);
					final boolean isNavigatorURL = (t.props.get("extension-widget-name") != null);
					String infoMessage = null;
					
					isDeviceApp = "DeviceApplication".equalsIgnoreCase(type);
					if(isDeviceApp) {
						// A device app needs both a URL and an Android action to build an intent.
						// If either is missing, it is logged with the missing names and discarded
						// instead of shown.
						if(url == null || androidActionIntent == null) {	
							AppLog.error("KronosMobile", "DeviceApplication extension '"+title+"' not added to home screen because its configuration is missing the required parameter(s) : " + ExtensionUtils.getMissingPropNamesForDeviceAppExtensions(url, androidActionIntent));
							discardDeviceApp = true;
						}
						else {
							// When no installed app answers the intent, infoMessage holds the
							// not-found text, and launch then shows that message instead of
							// starting anything.
							infoMessage = getMoreInfoMessage(KronosMobile.getInstance(), url, androidActionIntent);
						}
					}
					
					// Exactly 'mgr' makes a manager extension, which later goes to alerts; any
					// other type makes an employee extension.
					module = t.type.equals("mgr") ?
							new MgrExtensionModule(id, title, url, isMobileView, isDeviceApp, isNavigatorURL, androidActionIntent, infoMessage, supportsAppContext, angularAppID, cordovaPluginList)
							: new EmpExtensionModule(id, title, url, isMobileView, isDeviceApp, isNavigatorURL, androidActionIntent, infoMessage, supportsAppContext, angularAppID, cordovaPluginList);
	
					final String iconURL = ExtensionUtils.getModuleIconURL(KronosMobile.getInstance(), t);
					AppLog.info("KronosMobile", "Discovered extension: "+ t.name + " with icon: " + iconURL);
					// The icon URL is resolved against the app and stored on t, so it reaches the
					// module through remoteIconURL below.
					t.remoteIconURL = ExtensionUtils.resolveURL(iconURL, KronosMobile.getInstance());
					
				} else {					
					// Built-in modules are created through their no-argument constructor, which
					// sets the module id.
					module = (ModuleItem) createObject(clz);				
				}
			
				module.widgetInstanceId = t.widgetInstanceId;
				
				module.name = t.name;
				// Components start with a zero count; only alerts carry a count from the server.
				module.count = 0;
				module.type = t.type;
				module.isExtension = t.isExtension;
				// Device apps are marked offline-capable whatever the server sends.
				module.offlineEnabled = t.offlineEnabled || isDeviceApp;
				
				// Ensures props is a map before the OFFLINE_REP lookup and before it is shared
				// with the module.
				if (t.props == null) {
					t.props = new HashMap<String,String>();
				}
				
				module.offlineRep = t.props.get(OFFLINE_REP);
				module.remoteIconURL = t.remoteIconURL;
				module.props = t.props;
				
				// A discarded device app returns only after its fields are filled; the object is
				// simply not added to any list.
				if(discardDeviceApp) return;//discard device apps with incomplete configuration
				
				// Routing relies on the class. A 'mgr' item must be a ModuleAlert and any other
				// item a ModuleComponent, or the cast throws inside the parse callback.
				if (module.type.equals("custom")) {
					home.customs.add((ModuleComponent)module);
				}
				else if (module.type.equals("mgr")) {
					home.alerts.add((ModuleAlert)module);
				} 
				else {
					// Activity form modules may be hidden in demo mode; see
					// excludeActivityModulesInDemoMode.
					if(excludeActivityModulesInDemoMode(module))
					{
						return;
					}				
					home.modules.add((ModuleComponent)module);
				}		     
			}
			
			// Returns the not-found message when no intent can be built for the app, or null when
			// one can; a non-null result is what later blocks the launch.
			private String getMoreInfoMessage(Context context, String extensionUrl, String androidActionIntent) {
					Intent intent = ExtensionUtils.intentForApp(context, extensionUrl, androidActionIntent);
					return intent == null ? context.getString(R.string.application_not_found) : null;		        						
			}
		});
		
	}

	/**
	 * True only for an activity form module while demo mode is on and today is before a fixed
	 * cutoff date. From that day on, the form shows in demo mode too.
	 */
	private static boolean excludeActivityModulesInDemoMode(ModuleItem module) {
		return module instanceof ActivityFormModule 
								&& KronosMobilePreferences.isInDemoMode(KronosMobile.getInstance())
								&& new LocalDate().isBefore(new LocalDate(2018, 9, 1));
	}
	
	/**
	 * Manager time-off requests alert. launch fetches the request periods and can carry a request
	 * to highlight, a period index and an already loaded period list to the result screen.
	 */
	public static class RequestsModule extends ModuleAlert {

		private String torToHilite = null;
        /**
         * -1 means no period is chosen; launch adds the index to the request data only when it
         * differs from -1.
         */
        private int torPeriodIndex = -1;
        private TimeOffRequestList torPeriods;

		//implement Parcelable
		public static final Parcelable.Creator<RequestsModule> CREATOR = new Parcelable.Creator<RequestsModule>() {
			public RequestsModule createFromParcel(Parcel in) {
				return new RequestsModule(in);
			}

			public RequestsModule[] newArray(int size) {
				return new RequestsModule[size];
			}
		};
		
		public RequestsModule(Parcel p) {
			super(p);
		}
		
		public RequestsModule() {
			this.id = REQUESTS;
		}

		/**
		 * Stores context for the next launch. Passing null and -1 leaves both values out of the
		 * request data.
		 */
		public void setContextParameters(String torToHilite, int torPeriodIndex) {
			this.torToHilite = torToHilite;
			this.torPeriodIndex = torPeriodIndex;
		}
		
		/**
		 * Sends a GET for the request periods of this widget and alert. The module itself travels
		 * in the bundle under its id, so the screen opened by the success handler can read it
		 * back. For example, after setContextParameters("R1", 2) the bundle also holds
		 * tor_to_hilite R1 and tor_period_index 2.
		 */
		@Override
		public RestRequest2 launch(final KMActivity activity, int requestCode, RESTResponseHandler r)
		{
			Map<String, Object> queryParams = new HashMap<String, Object>();
			queryParams.put("instanceId", widgetInstanceId);
			queryParams.put("alertInstanceId", this.alertInstanceId);
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_tor_periods, 0, requestCode));
			Bundle requestData = new Bundle();
			requestData.putParcelable(this.id, this);
			if(this.torToHilite != null)
			{
				requestData.putString("tor_to_hilite", this.torToHilite);
			}
			if(this.torPeriodIndex != -1)
			{
				requestData.putInt("tor_period_index", this.torPeriodIndex);
			}
			if(this.torPeriods != null)
			{
				requestData.putParcelable("tor_periods", this.torPeriods);
			}
			// The widget instance id fills the path placeholder, and the same id is also sent as
			// the instanceId query parameter.
			String uriPath = RestRequestFactory2.substitutePath("/bridge/mobile/timeOffManager/rest/{apiversion}/requestperiodsinitialize/{_path_}?{_queryParams_}", widgetInstanceId);
			return RestRequestFactory2.executeXml(activity, Method.GET, uriPath, null, null, queryParams, requestHandlers, requestData);
		}
		
		public void setTorPeriods(TimeOffRequestList torPeriods) {
			this.torPeriods = torPeriods;
		}
		
	}
	
	/**
	 * Opens the Mobile Views list with a GET keyed by the widget instance id; the success response
	 * is shown as mobileview content.
	 */
	public static class MobileViewsModule extends ModuleComponent {

		//implement Parcelable
		public static final Parcelable.Creator<MobileViewsModule> CREATOR = new Parcelable.Creator<MobileViewsModule>() {
			public MobileViewsModule createFromParcel(Parcel in) {
				return new MobileViewsModule(in);
			}

			public MobileViewsModule[] newArray(int size) {
				return new MobileViewsModule[size];
			}
		};
		public MobileViewsModule(Parcel p) {
			super(p);
		}
		
		public MobileViewsModule() {
			this.id = MOBILEVIEWS;
		}

		public static final int DEFAULT_REQUEST_PERIOD = 1;
		
		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
		{
			Map<String, Object> queryParams = new HashMap<String, Object>();
			String instanceId = widgetInstanceId;
			queryParams.put("instanceId", instanceId);
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_mobileview, 0, requestCode));
			Bundle requestData = new Bundle();
			requestData.putParcelable(this.id, this);
			return RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/mobile/mobileview/rest/{apiversion}/mobileview?{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
		}
		
	}

    /**
     * Manager staffing alert. Instead of returning a tracked REST request, launch stores widget
     * and location state in preferences and starts the staffing launcher, sometimes after a lookup
     * of the location path; usesCustomRequest reports this.
     */
    public static class StaffingModule extends ModuleAlert {

        public static final int DEFAULT_SCHEDULE_PERIOD = 7;

        //implement Parcelable
        public static final Parcelable.Creator<StaffingModule> CREATOR = new Parcelable.Creator<StaffingModule>() {
            public StaffingModule createFromParcel(Parcel in) {
                return new StaffingModule(in);
            }

            public StaffingModule[] newArray(int size) {
                return new StaffingModule[size];
            }
        };


        public StaffingModule(Parcel p) {
            super(p);
        }

        public StaffingModule() {
            this.id = STAFFING;
        }

        @Override
        public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r) {
            // The widget id is saved before launching so the staffing screens can read it from
            // preferences.
            StaffingPrefs prefs = new StaffingPrefs(activity);
            prefs.setStaffingWidgetID(widgetInstanceId);
            prefs.write();

            String widgetLocationParameter = props.get("location");
            // The previous location parameter is read before it is overwritten, so the comparison
            // below sees old against new.
            String lastWidgetLocationParameter = KronosMobilePreferences.getLastWidgetLocationParameter(activity);

            AppLog.info("KronosMobile", "StaffingModule::Widget location parameter: old=[" + lastWidgetLocationParameter + "], new=[" + widgetLocationParameter + "]");
            KronosMobilePreferences.setLastWidgetLocationParam(activity, widgetLocationParameter);

            // Admin settings apply only when a location parameter is present and differs from the
            // last one. For example, old 'A' and new 'B' gives true, a new value equal to the old
            // gives false, and a null new value always gives false.
            boolean useAdminAppliedLocSettings = (widgetLocationParameter != null && !widgetLocationParameter.equals(lastWidgetLocationParameter));
            KronosMobilePreferences.setUseAdminAppliedLocSettings(activity, useAdminAppliedLocSettings);

            if (useAdminAppliedLocSettings) {
                AppLog.debug("KronosMobile", "StaffingModule location parameter is changed by admin");
                String locId = StaffingUtils.getAdminAppliedLocationId(widgetLocationParameter);

                // Each branch sets the current path parameter before launching, because the
                // staffing screen reads it from preferences.
                if (locId.equals("-5001")) {
                    // all home locations
                    KronosMobilePreferences.setCurrentWidgetPathParam(activity, activity.getResources().getString(R.string.staffing_context_location_all_home_locations));
                    launchStaffingModule(requestCode);
                }
                else if (locId.equals("")) {
                    KronosMobilePreferences.setCurrentWidgetPathParam(activity, "");
                    launchStaffingModule(requestCode);
                }
                else {
                    // the path of the location has to be looked up first
                    fetchLocationPathParameter(activity, requestCode, locId);
                }
                // Every branch returns null, so the caller gets no request to track; this matches
                // usesCustomRequest returning true.
                return null;
            }

            launchStaffingModule(requestCode);
            return null;
        }

        /**
         * Launches from the current top activity rather than from the activity passed to launch,
         * so it also works when called later by the node lookup handler.
         */
        private static void launchStaffingModule(int requestCode) {
            StaffingLauncher launcher = new StaffingLauncher(KMActivity.getTopActivity(), requestCode);
            launcher.launch();
        }

        /**
         * Requests, as a manager, the org map children of the given node so the location's path
         * can be stored before staffing opens. The date is today in ISO form, or a fixed date in
         * demo mode.
         */
        private static void fetchLocationPathParameter(KMActivity activity, int requestCode, String locationId) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isManager", true);

            String date = KronosMobilePreferences.isInDemoMode(activity) ? "2016-07-26" : Formatting.toISO8601String(new LocalDate());
            // The map type, date and node id are substituted directly into the string here. The
            // apiversion and query parameter placeholders are left for the request factory.
            String url = "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}/{nodeId}/children?{_queryParams_}"
                    .replace("{mapType}", MapType.orgmap.name()).replace("{date}", date).replace("{nodeId}", locationId);

            // Success goes to NodesPathResponseHandler and failures to DefaultFailureHandler. The
            // request is not returned, so it is not tied to the caller.
            RestRequestFactory2.executeXml(activity, Method.GET, url, null, null, map
                    , Arrays.asList(new NodesPathResponseHandler(requestCode), new DefaultFailureHandler(true)), null);
        }

        /**
         * Stores the path of the first node in the org map response, or an empty string when there
         * is none, then starts staffing. Any non-error status counts as a match.
         */
        private static final class NodesPathResponseHandler extends AbstractRESTResponseHandler {
            private int requestCode;

            public NodesPathResponseHandler(int requestCode) {
                this.requestCode = requestCode;
            }

            @Override
            public boolean matchesExpectedStatus(Status status) {
                return !status.isError();
            }

            @Override
            public void handleResponseInBackground(final Context context,
                    Class<? extends Context> contextClass, RESTResponse response) {
                try {
                    final List<MapSelectorNodeItem> nodesList = new ArrayList<MapSelectorNodeItem>();
                    final RootElement root = new RootElement("Nodes");
                    // Only each node's path is kept. The list collects nodes in document order, so
                    // index 0 is the first Node element.
                    Node.pullXml(root.getChild("Node"), new XmlBean.StartEndListener<Node>() {

                        @Override
                        public void end(Node t) {
                            MapSelectorNodeItem item = new MapSelectorNodeItem();
                            item.path = t.path;
                            nodesList.add(item);
                        }
                    });
                    // Parsing drives the listener above. If it throws, the catch logs the error
                    // and staffing is not launched.
                    ABean.parse(context, root, response.getRepresentation(), null);
                    // For example, a response with two nodes stores the job path derived from the
                    // first node's path, and an empty response stores "".
                    KronosMobilePreferences.setCurrentWidgetPathParam(context
                            , nodesList != null && nodesList.size() > 0 ? StaffingUtils.getPathFromJob(nodesList.get(0).path) : "" );

                    StaffingModule.launchStaffingModule(requestCode);
                }
                catch (Exception e) {
                    AppLog.errorWithCause("KronosMobile", "Unable to get mapselector node response.", e);
                }
            }

            /**
             * Nothing runs on the UI side; all the work happens in handleResponseInBackground.
             */
            @Override
            public void handleResponseInUI(Context context,
                    Class<? extends Context> contextClass,
                    RESTResponse response) {}
        }

        /**
         * Reports that launch does its own work and returns no request.
         */
        @Override
        public boolean usesCustomRequest()
        {
            return true;
        }

	}
	
	/**
	 * Manager schedule alert. launch hands off to ScheduleLauncher for the manager schedule
	 * screen, starting today or, in demo mode, at that screen's default start date.
	 */
	public static class ScheduleManagerModule extends ModuleAlert {

		public static final int DEFAULT_SCHEDULE_PERIOD = 7;
		
		//implement Parcelable
		public static final Parcelable.Creator<ScheduleManagerModule> CREATOR = new Parcelable.Creator<ScheduleManagerModule>() {
			public ScheduleManagerModule createFromParcel(Parcel in) {
				return new ScheduleManagerModule(in);
			}

			public ScheduleManagerModule[] newArray(int size) {
				return new ScheduleManagerModule[size];
			}
		};

		public ScheduleManagerModule(Parcel p) { super(p); }
		
		public ScheduleManagerModule() {
			this.id = SCHEDULE_MANAGER;
		}

		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
		{
			LocalDate d = getLaunchDate(activity);
			// The launcher's result is returned to the caller as is.
			return new ScheduleLauncher(activity, d).launch(null, ManagerScheduleActivity.class, R.string.content_type_schedulemanager);
		}
		
		/**
		 * Reports that the launcher, not a request returned here, drives this module.
		 */
		@Override
		public boolean usesCustomRequest()
		{
			return true;
		}
		
		private LocalDate getLaunchDate(Context context){
			return KronosMobilePreferences.isInDemoMode(context) ? ManagerScheduleActivity.getDefaultStartDate() : new LocalDate();
		}

	}
	
	/**
	 * Employee schedule for a seven-day window that starts today.
	 */
	public static class MyScheduleModule extends ModuleComponent {

		public static final int DEFAULT_SCHEDULE_PERIOD = 7;//days
		
		//implement Parcelable
		public static final Parcelable.Creator<MyScheduleModule> CREATOR = new Parcelable.Creator<MyScheduleModule>() {
			public MyScheduleModule createFromParcel(Parcel in) {
				return new MyScheduleModule(in);
			}

			public MyScheduleModule[] newArray(int size) {
				return new MyScheduleModule[size];
			}
		};
		
		public MyScheduleModule(Parcel p) {
			super(p);
		}
		
		public MyScheduleModule() {
			this.id = MYSCHEDULE;
		}

		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
    	{
			//REST Stuff
	    	Map<String, Object> queryParams = new HashMap<String, Object>();
	    	LocalDate start = new LocalDate();
	    	// The end date is inclusive, hence the minus one. With a period of 7 and a start on
	    	// the 1st, the window runs from the 1st through the 7th.
	    	LocalDate end = start.plusDays(DEFAULT_SCHEDULE_PERIOD-1);
			String startDate = Formatting.toISO8601String( start );
			String endDate = Formatting.toISO8601String( end );
			queryParams.put("StartDate", startDate);
			queryParams.put("EndDate", endDate);
			queryParams.put("instanceId", widgetInstanceId);
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_schedule, 0, requestCode));
			Bundle requestData = new Bundle();
			requestData.putParcelable(this.id, this);
			
	    	return RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleinitialize?{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
    	}
		
	}
	
	/**
	 * Employee time-off requests. launch first posts an initialize call to learn the look-back
	 * period, then asks for requests from that many days back to one year ahead.
	 */
	public static class MyRequestsModule extends ModuleComponent {

		public static final int DEFAULT_REQUEST_PERIOD = 1;//year
		public static final boolean LOOK_BACK_NOT_SUPPORTED = false;
        public static final boolean LOOK_BACK_SUPPORTED = true;
		public static final int DEFAULT_LOOK_BACK_PERIOD_DAYS = 30;
		
		private String torToHilite;
		
		/**
		 * Holds the launching activity weakly so the asynchronous look-back handlers can reach it
		 * without keeping a finished activity alive. If the reference has been cleared, the
		 * follow-up launch does nothing.
		 */
		private static WeakReference<KMActivity> kMActivityReference;

        public static KMActivity getKMActivity() {
            return kMActivityReference.get();
        }

        public static void setKMActivity(KMActivity _KMActivity) {
            kMActivityReference = new WeakReference<KMActivity>(_KMActivity);
        }

		//implement Parcelable
		public static final Parcelable.Creator<MyRequestsModule> CREATOR = new Parcelable.Creator<MyRequestsModule>() {
			public MyRequestsModule createFromParcel(Parcel in) {
				return new MyRequestsModule(in);
			}

			public MyRequestsModule[] newArray(int size) {
				return new MyRequestsModule[size];
			}
		};
		public MyRequestsModule(Parcel p) {
			super(p);
			// torToHilite is not parceled, so a module rebuilt from a parcel has no highlight.
			torToHilite = null;
		}
		
		public MyRequestsModule() {
			this.id = MYREQUESTS;
			torToHilite = null;
		}

		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
        {
            //Get lookBackPeriod
            setKMActivity(activity);
            // The caller's handler r is not attached to the initialize call. It is carried into
            // the follow-up request made by launchForDates.
            return initRTO(activity, requestCode, getLookBackCallHandlers(requestCode, r));
        }

		public void setTorToHilite(String torToHilite) {
			this.torToHilite = torToHilite;
		}
		
		/**
		 * POSTs the initialize call for this widget over a one-year window from today, using the
		 * given handlers. The widget instance id goes into the path, not the query.
		 */
		public RestRequest2 initRTO( KMActivity activity, int requestCode, final List<RESTResponseHandler> requestHandlers)
    	{
			//REST Stuff
	    	Map<String, Object> queryParams = new HashMap<String, Object>();
	    	LocalDate start = new LocalDate();
	    	// DEFAULT_REQUEST_PERIOD counts years here, giving a window from today to the same
	    	// date next year.
	    	LocalDate end = start.plusYears(DEFAULT_REQUEST_PERIOD);
			String startDate = Formatting.toISO8601String(start);
			String endDate = Formatting.toISO8601String(end);
			queryParams.put("StartDate", startDate);
			queryParams.put("EndDate", endDate);
			Bundle requestData = new Bundle();
			requestData.putParcelable( this.id, this );
			if(this.torToHilite!=null) requestData.putString("torToHilite", this.torToHilite);


			String path = "/bridge/mobile/timeOffEmployee/rest/{apiversion}/initialize/{instance_id}?{_queryParams_}";
			path = path.replace("{instance_id}", this.widgetInstanceId);			
			
	    	return RestRequestFactory2.executeXml(activity, Method.POST, path, null, null, queryParams, requestHandlers, requestData);
    	}
		
		/**
		 * Fetches the employee's time-off requests between start and end, filtered by the request
		 * states from TimeOffRequest. The caller's handler runs after the default success handler
		 * that opens the requests screen.
		 */
		public RestRequest2 launchForDates( KMActivity activity, int requestCode, RESTResponseHandler r, LocalDate start, LocalDate end)
		{
			//REST Stuff
	    	Map<String, Object> queryParams = new HashMap<String, Object>();
			String today = Formatting.toISO8601String( start );
			String endDate = Formatting.toISO8601String( end );
            TimeOffRequest timeOffRequest = new TimeOffRequest(activity);
			queryParams.put("StartDate", today);
			queryParams.put("EndDate", endDate);
			queryParams.put("instanceId", widgetInstanceId);
			queryParams.put("RequestState", timeOffRequest.getRequestStateList(true));
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_tor, 0, requestCode));
			Bundle requestData = new Bundle();
			requestData.putParcelable( this.id, this );
			if(this.torToHilite!=null) requestData.putString("torToHilite", this.torToHilite);
			
	    	return RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/mobile/timeOffEmployee/rest/{apiversion}/requestsinitialize?{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
		}
		/**
		 * Builds the two handlers for the initialize call. The first matches only 200: it parses
		 * the look-back period in the background and launches in the UI. The second matches every
		 * other status and launches with the default of 30 days.
		 */
		private List<RESTResponseHandler> getLookBackCallHandlers(final int requestCode, final RESTResponseHandler r) {
		    return Arrays.asList((RESTResponseHandler)
		            new AbstractRESTResponseHandler() {
		                // This bean is shared by the background and UI callbacks of the same
		                // response, so the UI step reads what the background step parsed.
		                TimeOffRequestInitBean timeOffRequestInitBean = new TimeOffRequestInitBean();
		                        
		                @Override
		                public boolean matchesExpectedStatus(Status status) {
		                    return status.getCode() == Status.SUCCESS_OK.getCode();
		                }
		                
		                @Override
		                public void handleResponseInBackground(Context context,
		                        Class<? extends Context> contextClass,
		                        RESTResponse response) {
		                    try {
		                        String timeOffXmlResponse = response.getRepresentation().getText();
		                        AppLog.debug("MyRequestsModule","myRequests init response xml: " + timeOffXmlResponse);
		                        timeOffRequestInitBean.fill(timeOffXmlResponse, context);
		                    }
		                    catch (IOException e) {
		                        // On a read error the bean stays unfilled. The UI step still runs
		                        // and launches with whatever period the bean then reports.
		                        AppLog.errorWithCause("KronosMobile", "Unable to read initialize response", e);
		                    }
		                }
		                
		                @Override
		                public void handleResponseInUI(Context context,
		                        Class<? extends Context> contextClass,
		                        RESTResponse response) {
		                    launchRequestModuleForLookBackPeriod(requestCode, r, timeOffRequestInitBean.getLookBackPeriod());
		                }
		                
		            }, 
		            new AbstractRESTResponseHandler() {//look back call failed, use the default look back period
		                
		                @Override
		                public boolean matchesExpectedStatus(Status status) {
		                    return status.getCode() != Status.SUCCESS_OK.getCode();
		                }
		                
		                @Override
		                public void handleResponseInUI(Context context,
		                        Class<? extends Context> contextClass,
		                        RESTResponse response) {
		                    launchRequestModuleForLookBackPeriod(requestCode, r, DEFAULT_LOOK_BACK_PERIOD_DAYS);
		                }
		            });
		}

        /**
         * Computes the date window and issues the requests call on the stored activity. For
         * example, a look-back of 30 gives a start 30 days before today and an end one year after
         * today. The request is registered for auto-cancellation, and the activity is marked busy
         * while it runs.
         */
        private void launchRequestModuleForLookBackPeriod(int requestCode, RESTResponseHandler r, int lookBackPeriod) {
            final LocalDate today = new LocalDate();
            final LocalDate lookBackStart = today.minusDays(lookBackPeriod);
            final LocalDate end = today.plusYears(DEFAULT_REQUEST_PERIOD);
            KMActivity currentActivity = MyRequestsModule.getKMActivity();
            if(currentActivity!=null) {
                RestRequest2 responseFetcher = launchForDates(currentActivity, requestCode, r, lookBackStart, end);
                currentActivity.registerForAutoCancellation(responseFetcher);
                currentActivity.setBusyState(true);
            }
        }
	}
	

	/**
	 * Employee accrual balances as of today.
	 */
	public static class MyAccrualBalancesModule extends ModuleComponent {

		//implement Parcelable
		public static final Parcelable.Creator<MyAccrualBalancesModule> CREATOR = new Parcelable.Creator<MyAccrualBalancesModule>() {
			public MyAccrualBalancesModule createFromParcel(Parcel in) {
				return new MyAccrualBalancesModule(in);
			}

			public MyAccrualBalancesModule[] newArray(int size) {
				return new MyAccrualBalancesModule[size];
			}
		};
		public MyAccrualBalancesModule(Parcel p) {
			super(p);
		}
		
		public MyAccrualBalancesModule() {
			this.id = MYACBALANCES;
		}

		@Override
        public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
    	{
			//REST Stuff
	    	Map<String, Object> queryParams = new HashMap<String, Object>();
			String aod = Formatting.toISO8601String(new LocalDate());
			queryParams.put("asOfDate", aod);
			String pid = KronosMobilePreferences.getLogonSettings(activity).personId;
			queryParams.put("employeeId", pid);
			queryParams.put("widgetInstanceId", widgetInstanceId);
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_accruals, 0, requestCode));
			Bundle requestData = new Bundle();
			requestData.putParcelable(this.id, this);
            // The as-of date that was queried also goes into the bundle, so the result screen
            // shows the date actually used.
            requestData.putString(AccrualBalancesActivity.AS_OF_DATE_EXTRA, aod);

	    	return RestRequestFactory2.executeXml(activity, Method.GET, "/bridge/accruals/rest/{apiversion}/accruals?{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
    	}
		
	}
	
	/**
	 * The logged-on person's own timecard for the stored timeframe.
	 */
	public static class MyTimecardModule extends ModuleComponent {
		
		//implement Parcelable
		public static final Parcelable.Creator<MyTimecardModule> CREATOR = new Parcelable.Creator<MyTimecardModule>() {
			public MyTimecardModule createFromParcel(Parcel in) {
				return new MyTimecardModule(in);
			}

			public MyTimecardModule[] newArray(int size) {
				return new MyTimecardModule[size];
			}
		};
		
		public MyTimecardModule(Parcel p) {
			super(p);
		}
		
		public MyTimecardModule() {
			this.id = MYTIMECARD;
		}

		@Override
		public RestRequest2 launch(final KMActivity activity, int requestCode, RESTResponseHandler r)
    	{
			//REST Stuff
	    	Map<String, Object> queryParams = new HashMap<String, Object>();
			TimeFrame.RestID timeFrame = getTimeFrame(activity);
			queryParams.put("timeFrameId", timeFrame);
			String pid = KronosMobilePreferences.getLogonSettings(activity).personId;
			queryParams.put("personId", pid);
			queryParams.put("widgetInstanceId", widgetInstanceId);
			
			int contentType = R.string.content_type_timecards;
			// The capability is stored as text. A missing value defaults to "false", which keeps
			// the plain timecards content type.
			boolean isEmployeeView =  Boolean.parseBoolean(KronosMobilePreferences.getCapability(activity, "TimecardService.Employee", "false"));
			if (isEmployeeView) {
				contentType = R.string.content_type_emp_editabletimecards;//Employee Editable Timecard View
			}
			
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,
					contentType, R.string.action_view_tcapproval, requestCode));
			
			Bundle requestData = new Bundle();
			requestData.putParcelable(this.id, this);
			// The role is passed as the enum ordinal, so the reader must map it back using the
			// same enum order.
			requestData.putInt("timecardRole", TimecardRole.EMP.ordinal());

	    	return RestRequestFactory2.executeXml(activity, Method.GET , "/bridge/timecard/rest/{apiversion}/timecard?myTimecard=true{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
    	}
		
	}
	
	/**
	 * Opens punching locally through PunchLauncher. No REST request is made here, so null is
	 * returned.
	 */
	public static class EmployeePunchModule extends ModuleComponent {

		//implement Parcelable
		public static final Parcelable.Creator<EmployeePunchModule> CREATOR = new Parcelable.Creator<EmployeePunchModule>() {
			public EmployeePunchModule createFromParcel(Parcel in) {
				return new EmployeePunchModule(in);
			}

			public EmployeePunchModule[] newArray(int size) {
				return new EmployeePunchModule[size];
			}
		};
		
		public EmployeePunchModule(Parcel p) {
			super(p);
		}
		
		public EmployeePunchModule() {
			this.id = EMPLOYEEPUNCH;
		}

		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler h)
		{
            PunchLauncher l = new PunchLauncher(activity);
            l.launch();
			return null;
		}
		
	}
	
	/**
	 * Opens an activity form screen from the form's props, after caching its offline form and
	 * recently used entries for the logged-on person.
	 */
	public static class ActivityFormModule extends ModuleComponent {
	
	//implement Parcelable
			public static final Parcelable.Creator<ActivityFormModule> CREATOR = new Parcelable.Creator<ActivityFormModule>() {
				public ActivityFormModule createFromParcel(Parcel in) {
					return new ActivityFormModule(in);
				}
	
				public ActivityFormModule[] newArray(int size) {
					return new ActivityFormModule[size];
				}
			};
			
			public ActivityFormModule(Parcel p) {
				super(p);
			}
			
			public ActivityFormModule() {
				this.id = ACTIVITY_FORM;
			}
	
			@Override
			public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler h)
			{
				String personId = KronosMobilePreferences.getLogonSettings(activity).personId;
		        String formCode = props.get("FormCode");
		        String formType = props.get("FormType");
		        String name = this.name;
		        String toCache = props.get("OfflineForm");
		        String mrus = props.get("MRUs");
				Intent intent = new Intent(activity, ActivityFormActivity.class);
				intent.putExtra("ActivityFormActivity.form.code", formCode);
				intent.putExtra("ActivityFormActivity.form.type", formType);
				intent.putExtra("ActivityFormActivity.form.name", name);
				DataHelper d = DataHelper.getInstance();
				// Cache entries are keyed by person id, so each user on the device sees their own
				// offline form and MRU data.
				d.insertOrUpdateCacheEntry(personId, "ActivityForm.offline", toCache);
				// A missing MRUs prop is stored as an empty string rather than null.
				String mruData = mrus == null ? "" : mrus;
				d.insertOrUpdateCacheEntry(personId, "ActivityForm.mru", mruData);
				activity.startActivity(intent);
				ViewUtils.slideForward(activity);
				return null;
			}
			
	}
	
	/**
	 * Manager timecard approvals alert. launch passes its props and ids to doLaunch, which the
	 * project timecard extension path also uses.
	 */
	public static class MgrTimecareModule extends ModuleAlert {
		
		//implement Parcelable
		public static final Parcelable.Creator<MgrTimecareModule> CREATOR = new Parcelable.Creator<MgrTimecareModule>() {
			public MgrTimecareModule createFromParcel(Parcel in) {
				return new MgrTimecareModule(in);
			}

			public MgrTimecareModule[] newArray(int size) {
				return new MgrTimecareModule[size];
			}
		};
		
		public MgrTimecareModule(Parcel p) {
			super(p);
		}
		
		public MgrTimecareModule() {
			this.id = APPROVETIMECARDS ;
		}

		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
		{			
			return doLaunch(activity, requestCode, r,
					Boolean.parseBoolean(props.get("manage.timecard.capable")),
					widgetInstanceId,
					alertInstanceId,
					this,
					null,
					false
			);
		}

		/**
		 * Builds and sends the timecard approvals GET. timeFrameId is sent only when a timeframe
		 * is known, alertInstanceId only when it is non-null, and employeeType project only when
		 * includeProjectParams is set. referenceItem is stored in the bundle under its own id, and
		 * extension, when given, under extension-ext-launch-info.
		 */
		public static RestRequest2 doLaunch(KMActivity activity, int requestCode, RESTResponseHandler r,
											   boolean manageCapable,
											   String widgetInstanceId,
											   String alertInstanceId,
											   ModuleItem referenceItem,
											   ExtensionLaunchInfo extension,
											   boolean includeProjectParams) {
			//REST Stuff
			Map<String, Object> queryParams = new HashMap<String, Object>();
			TimeFrame.RestID timeFrame = getTimeFrameWhenNoContextAvailable(activity);
	        if (timeFrame != null) {
	        	queryParams.put("timeFrameId", timeFrame);
	        }
	        queryParams.put("widgetInstanceId", widgetInstanceId);
	        if(alertInstanceId!=null) 
	        	queryParams.put("alertInstanceId", alertInstanceId);
			// These two flags are sent on every approvals request, whoever the caller is.
			queryParams.put("returnAllEmployees", true);
			queryParams.put("allApprovedTimeCards", true);
			if (includeProjectParams) {
				queryParams.put("employeeType", "project");
			}
			List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_timecards, R.string.action_view_tcapprovals, requestCode));
			Bundle requestData = new Bundle();
	    	requestData.putParcelable(referenceItem.id, referenceItem);
            requestData.putBoolean("manage.timecard.capable", manageCapable);

            if (extension != null) {
                requestData.putParcelable("extension-ext-launch-info", extension);
            }

	    	return RestRequestFactory2.executeXml(activity, Method.GET , "/bridge/genie/rest/{apiversion}/genie/approval?{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
		}
		
	}
	
	/**
	 * Manager exceptions alert: a GET for exceptions in the stored timeframe, or the demo fallback
	 * timeframe.
	 */
	public static class ExceptionsModule extends ModuleAlert {
		
		//implement Parcelable
		public static final Parcelable.Creator<ExceptionsModule> CREATOR = new Parcelable.Creator<ExceptionsModule>() {
			public ExceptionsModule createFromParcel(Parcel in) {
				return new ExceptionsModule(in);
			}

			public ExceptionsModule[] newArray(int size) {
				return new ExceptionsModule[size];
			}
		};
		
		public ExceptionsModule(Parcel p) {
			super(p);
		}
		
		public ExceptionsModule() {
			this.id = EXCEPTIONS ;
		}

		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler r)
		{
			//REST Stuff
	    	Map<String, Object> queryParams = new HashMap<String, Object>();
	    	TimeFrame.RestID timeFrame = getTimeFrameWhenNoContextAvailable(activity);
	        if (timeFrame != null) {
	        	queryParams.put("timeFrameId", timeFrame);
	        }
	        queryParams.put("widgetInstanceId", widgetInstanceId);
	        // Unlike doLaunch, this adds alertInstanceId even when it is null.
	        queryParams.put("alertInstanceId", alertInstanceId);
	    	List<RESTResponseHandler> requestHandlers = mergeHandlers(r, RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,R.string.content_type_exceptions, 0, requestCode));
			Bundle requestData = new Bundle();
			requestData.putParcelable(this.id, this);

	    	return RestRequestFactory2.executeXml(activity, Method.GET , "/bridge/exceptions/rest/{apiversion}/exceptions?{_queryParams_}", null, null, queryParams, requestHandlers, requestData);
		}
		
	}
	
	/**
	 * Manager-side extension created from a component of type 'mgr'. Its launch settings are kept
	 * in private fields and parceled as an extra array after the ModuleAlert data.
	 */
	public static class MgrExtensionModule extends ModuleAlert {
		private String title;
		private String url;
		private boolean isMobileView;
		private boolean isDeviceApp;
		private boolean isNavigatorURL;
		private String appAction;
		private boolean supportsContext;
		private String angularAppID;
		private String cordovaPluginList;
		
		//implement Parcelable
		public static final Parcelable.Creator<MgrExtensionModule> CREATOR = new Parcelable.Creator<MgrExtensionModule>() {
			public MgrExtensionModule createFromParcel(Parcel in) {
				return new MgrExtensionModule(in);
			}

			public MgrExtensionModule[] newArray(int size) {
				return new MgrExtensionModule[size];
			}
		};
		
		public MgrExtensionModule(String id, String title, String url,
				boolean isMobileView, boolean isDeviceApp,
				boolean isNavigatorURL, String appAction, String infoMessage, boolean supportsAppContext, String angularAppID, String cordovaPluginList) {
			super();
			super.id = id;
			this.title = title;
			this.url = url;
			this.isMobileView = isMobileView;
			this.isDeviceApp = isDeviceApp;
			this.isNavigatorURL = isNavigatorURL;
			this.appAction = appAction;
			super.moreInfoMessage = infoMessage;
			this.supportsContext = supportsAppContext;
			this.angularAppID = angularAppID;
			this.cordovaPluginList = cordovaPluginList;
		}

		public MgrExtensionModule() {
		}
		
		public MgrExtensionModule(Parcel p) {
			super(p);
			// Reads the array that writeToParcel writes last, after super has consumed the
			// ModuleItem array and alertInstanceId; the index order must match. The id is read
			// again here with the same value super already read.
			Object[] o = p.readArray(getClass().getClassLoader());
			this.id = (String) o[0];
			this.title = (String) o[1];
			this.url = (String) o[2];
			this.isMobileView = (Boolean) o[3];
			this.isDeviceApp = (Boolean) o[4];
			this.isNavigatorURL = (Boolean) o[5];
			this.appAction = (String) o[6];
			this.supportsContext = (Boolean) o[7];
			this.angularAppID = (String) o[8];
			this.cordovaPluginList = (String) o[9];
		}
		
		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode,
				RESTResponseHandler r) {
			
			// moreInfoMessage is set only when a device app could not be resolved at parse time;
			// in that case only a message is shown.
			if(moreInfoMessage != null) {
				ViewUtils.showMessage(activity, R.string.application_not_found);
			} else {
				String extraUrlInfo = this.props.get("extension-backing-widget-id");
				// Only a project timecard extension with a widget instance returns the request so
				// the caller can track it. Every other launch returns null, even when a request
				// was started.
				boolean shouldRefetch = this.widgetInstanceId != null && this.id.equals(MGR_PROJECT_TIMECARD_ID);				
				RestRequest2 refetch = launchExtensionModule(activity, this.id, this.supportsContext, this.title, this.url, this.isMobileView, this.offlineRep, this.isDeviceApp,this.isNavigatorURL, this.appAction, true, this.angularAppID, this.cordovaPluginList, requestCode, r, this, extraUrlInfo);
				return shouldRefetch ? refetch : null;
			}
			return null;
		}

		/**
		 * A Mobile View extension reports a custom request because it is handed to the hosting
		 * activity rather than sent as a REST call.
		 */
		@Override
		public boolean usesCustomRequest() {
			return this.isMobileView;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			// Ten slots, in the same order the Parcel constructor reads them.
			Object[] data = new Object[10];
			
			data[0] = this.id;
			data[1] = this.title;
			data[2] = this.url ;
			data[3] = this.isMobileView;
			data[4] = this.isDeviceApp;
			data[5] = this.isNavigatorURL;
			data[6] = this.appAction;
			data[7] = this.supportsContext;
			data[8] = this.angularAppID;
			data[9] = this.cordovaPluginList;
			
			dest.writeArray(data);
		}
		
	}

	/**
	 * Employee-side extension with the same fields as MgrExtensionModule. Its array is parceled
	 * directly after the ModuleItem data, with no alertInstanceId.
	 */
	public static class EmpExtensionModule extends ModuleComponent {
		private String title;
		private String url;
		private boolean isMobileView;
		private boolean isDeviceApp;
		private boolean isNavigatorURL;
		private String appAction;
		private boolean supportsContext;
		private String angularAppID;
		private String cordovaPluginList;

		//implement Parcelable
		public static final Parcelable.Creator<EmpExtensionModule> CREATOR = new Parcelable.Creator<EmpExtensionModule>() {
			public EmpExtensionModule createFromParcel(Parcel in) {
				return new EmpExtensionModule(in);
			}

			public EmpExtensionModule[] newArray(int size) {
				return new EmpExtensionModule[size];
			}
		};
		
		public EmpExtensionModule(String id, String title, String url,
                                  boolean isMobileView, boolean isDeviceApp,
                                  boolean isNavigatorURL, String appAction, String moreInfoMessage, boolean supportsContext, String angularAppID, String cordovaPluginList) {
			super();
			super.id = id;
			this.title = title;
			this.url = url;
			this.isMobileView = isMobileView;
			this.isDeviceApp = isDeviceApp;
			this.isNavigatorURL = isNavigatorURL;
			this.appAction = appAction;
			this.moreInfoMessage = moreInfoMessage;
			this.supportsContext = supportsContext;
			this.angularAppID = angularAppID;
			this.cordovaPluginList = cordovaPluginList;
		}

        public EmpExtensionModule() {
        }
        
        public EmpExtensionModule(Parcel p) {
			super(p);
			Object[] o = p.readArray(getClass().getClassLoader());
			this.id = (String) o[0];
			this.title = (String) o[1];
			this.url = (String) o[2];
			this.isMobileView = (Boolean) o[3];
			this.isDeviceApp = (Boolean) o[4];
			this.isNavigatorURL = (Boolean) o[5];
			this.appAction = (String) o[6];
			this.supportsContext = (Boolean) o[7];
			this.angularAppID = (String) o[8];
			this.cordovaPluginList = (String) o[9];
		}
				
		@Override
		public RestRequest2 launch(KMActivity activity, int requestCode,
				RESTResponseHandler r) {
			
			if(moreInfoMessage != null) {
				ViewUtils.showMessage(activity, R.string.application_not_found);
			} else {
				// The widget instance id is passed as both the extra URL info and the backing
				// widget id. The result is ignored, and null is returned.
				launchExtensionModule(activity, this.id, this.supportsContext, this.title, this.url, this.isMobileView, this.offlineRep, this.isDeviceApp, this.isNavigatorURL, this.appAction, false, this.angularAppID, this.cordovaPluginList, requestCode, r, this, widgetInstanceId);
			}
			
			return null;
		}

		@Override
		public boolean usesCustomRequest() {
			return this.isMobileView;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			Object[] data = new Object[10];
			
			data[0] = this.id;
			data[1] = this.title;
			data[2] = this.url ;
			data[3] = this.isMobileView;
			data[4] = this.isDeviceApp;
			data[5] = this.isNavigatorURL;
			data[6] = this.appAction;
			data[7] = this.supportsContext;
			data[8] = this.angularAppID;
			data[9] = this.cordovaPluginList;
			
			dest.writeArray(data);
		}

	}
	
	/**
	 * Base for items shown as components. It adds nothing to ModuleItem, but the lists and casts
	 * in getModules depend on it.
	 */
	public static abstract class ModuleComponent extends ModuleItem {
		
		public ModuleComponent() {
		}

		public ModuleComponent(Parcel p) {
			super(p);
		}
		
	}
	
	/**
	 * Base for alert-type items. It appends alertInstanceId to the parcel after the ModuleItem
	 * array, and subclasses that write more must read it back in the same order.
	 */
	public static abstract class ModuleAlert extends ModuleItem {
	
		/**
		 * Alert instance sent with alert requests. It stays null for components that getModules
		 * routes to alerts.
		 */
		public String alertInstanceId;
		
		public ModuleAlert() {
		}

		public ModuleAlert(Parcel p) {
			super(p);
			this.alertInstanceId = p.readString();
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(this.alertInstanceId);
		}	
		
	}
	
	/**
	 * Common state of every home item and its Parcel layout: one Object array of twelve slots,
	 * with props split into parallel key and value arrays.
	 */
	public static abstract class ModuleItem extends ABean {
		/**
		 * Module id. It selects the class for built-in modules and keys the stored extension
		 * preferences.
		 */
		public String id;
		public String widgetInstanceId;
		public String name;
		public String type;
		public int count;
		public boolean isExtension;
		public boolean offlineEnabled;
		public String remoteIconURL;
		public String offlineRep;
		
		/**
		 * Non-null only when a device app extension could not be resolved; launch then shows a
		 * message instead of starting anything.
		 */
		public String moreInfoMessage;
		
		/**
		 * Raw properties of the server component, read at launch for settings such as location,
		 * FormCode and manage.timecard.capable.
		 */
		public Map<String,String> props;
		
		protected ModuleItem() {
		}
		
		//implement Parcelable
		protected ModuleItem(Parcel p) {
			// Slots 0 to 11 must match the order used in writeToParcel. count and the flags come
			// back boxed and are unboxed here.
			Object[] data = p.readArray(this.getClass().getClassLoader());
			
			this.id = (String) data[0];
			this.widgetInstanceId = (String) data[1];
			this.name = (String) data[2];
			this.type = (String) data[3];
			this.count = (Integer) data[4];
			this.isExtension = (Boolean) data[5];
			this.offlineEnabled = (Boolean) data[6];
			this.remoteIconURL = (String) data[7];
			this.offlineRep = (String) data[8];
			this.moreInfoMessage = (String) data[9];
			// props is never null after unparceling, even if it was null when written.
			this.props = propsFromArrays((String[]) data[10], (String[]) data[11]);
		}


		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// props are written as parallel key and value arrays
			String[][] propsArrays = propsAsArrays();
			String[] keys = propsArrays[0];
			String[] values = propsArrays[1];
			
			Object[] data = new Object[] {
					this.id,
					this.widgetInstanceId,
					this.name,
					this.type,
					this.count,
					this.isExtension,
					this.offlineEnabled,
					this.remoteIconURL,
					this.offlineRep,
					this.moreInfoMessage,
					keys,
					values
					};
			
			dest.writeArray(data);
		}
		
		/**
		 * Every item can launch unless a subclass overrides this.
		 */
		public boolean canLaunch()
		{
			return true;
		}
		
		/**
		 * False means launch returns a REST request the caller can track. Subclasses that start
		 * screens themselves return true.
		 */
		public boolean usesCustomRequest()
		{
			return false;
		}
		
		/**
		 * Starts this item. Subclasses that send a request add onSuccess, when it is non-null,
		 * after their default handler through mergeHandlers; the others ignore it.
		 */
		public abstract RestRequest2 launch(KMActivity activity, int requestCode, RESTResponseHandler onSuccess);

		/**
		 * The timeframe comes from the stored module context parameters.
		 */
		protected static TimeFrame.RestID getTimeFrame(KMActivity activity) {
			return new ModuleContextParameters(activity).getTimeFrame();
		}
		
		/**
		 * Returns the stored timeframe for launches without context. In demo mode a missing one
		 * becomes the current pay period; otherwise it may be null, and callers then leave
		 * timeFrameId out.
		 */
		protected static TimeFrame.RestID getTimeFrameWhenNoContextAvailable(KMActivity activity) {
			TimeFrame.RestID timeFrame = new ModuleContextParameters(activity).getTimeFrameWhenNoContextAvailable();
			if (timeFrame == null && KronosMobilePreferences.isInDemoMode(activity)) {
				timeFrame = TimeFrame.RestID.CURRENTPAY;
			}
			return timeFrame;
		}
		
		/**
		 * Walks the key set once and fills both arrays at the same index, so each key stays paired
		 * with its value. For example, {a=1, b=2} gives keys [a, b] and values [1, 2] in the map's
		 * iteration order. A null map gives two empty arrays.
		 */
		private String[][] propsAsArrays() {
			String[][] result = new String[2][];
			int size = this.props == null ? 0 : this.props.keySet().size();
			String[] keys = new String[size];
			String[] values = new String[size];
			result[0] = keys;
			result[1] = values;
			if(this.props != null) {
				Set<String> propskeys = this.props.keySet();
				int i = 0;
				for(String k : propskeys) {
					String v = this.props.get(k);
					keys[i] = k;
					values[i] = v;
					i++;
				}
			}
			return result;
		}
		
		/**
		 * Rebuilds the map from the parallel arrays; null arrays yield an empty map. values must
		 * be at least as long as keys.
		 */
		private Map<String,String> propsFromArrays(String[] keys, String[] values) {
			Map<String,String> result = new HashMap<String, String>();
			if(keys != null && values != null) {
				for(int i=0; i<keys.length; i++) {
					result.put(keys[i], values[i]);
				}
			}
			return result;
		}
		
	}
	
	/**
	 * Starts with three empty lists, which create fills through the parse listeners.
	 */
	public Home() {
		this.alerts = new ArrayList<ModuleAlert>();
		this.modules = new ArrayList<ModuleComponent>();
		this.customs = new ArrayList<ModuleComponent>();
	}
	
	//implement Parcelable
	public Home(Parcel p) {

		// Reads the four slots in the order writeToParcel writes them. The casts assume the list
		// elements match the declared types.
		Object[] data = p.readArray(getClass().getClassLoader());
		setTimeUpdated(data[0]);
		this.alerts = (List<ModuleAlert>) data[1];
		this.modules = (List<ModuleComponent>) data[2];
		this.customs = (List<ModuleComponent>) data[3];
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The time comes first, then alerts, modules and customs; each module inside a list is
		// written by its own writeToParcel.
		Object[] data = new Object[] {
				getTimeUpdated(),
				this.alerts,
				this.modules,
				this.customs
				};
		
		dest.writeArray(data);
	}
	
	// Class Data
	
	private static Map<String, Class<? extends ModuleItem>> KNOWN_MODULES = new HashMap<String, Class<? extends ModuleItem>>();
	
	static {
		// Every class registered here needs a public no-argument constructor for newInstance.
		// Classes reached through alert ids must also be ModuleAlert subclasses, because getAlerts
		// casts them.
		KNOWN_MODULES.put(EXCEPTIONS, ExceptionsModule.class);
		KNOWN_MODULES.put(REQUESTS, RequestsModule.class);
		KNOWN_MODULES.put(APPROVETIMECARDS, MgrTimecareModule.class);
		KNOWN_MODULES.put(EMPLOYEEPUNCH, EmployeePunchModule.class);
		KNOWN_MODULES.put(MYTIMECARD, MyTimecardModule.class);
		KNOWN_MODULES.put(MYACBALANCES, MyAccrualBalancesModule.class);
		KNOWN_MODULES.put(MYSCHEDULE, MyScheduleModule.class);
		KNOWN_MODULES.put(MYREQUESTS, MyRequestsModule.class);
		KNOWN_MODULES.put(MOBILEVIEWS, MobileViewsModule.class);
		KNOWN_MODULES.put(SCHEDULE_MANAGER, ScheduleManagerModule.class);
		KNOWN_MODULES.put(STAFFING, StaffingModule.class);
		KNOWN_MODULES.put(ACTIVITY_FORM, ActivityFormModule.class);
	}
	
	// Instance Data
	
	public final List<ModuleAlert> alerts;
	public final List<ModuleComponent> modules;
	/**
	 * Components whose type is exactly 'custom'.
	 */
	public final List<ModuleComponent> customs;
	/**
	 * Props key of a module's offline representation. It is copied into offlineRep during parsing.
	 */
	private static final String OFFLINE_REP = "extension-offline-representation";

	/**
	 * Name and value pairs from the Extras element. Each create replaces this with a fresh Extras.
	 */
	public Extras extras = null;

    /**
     * Requests the modules list. The handlers from createResponseHandlers open the home screen on
     * success and report server errors otherwise.
     */
    public static RestRequest2 launchHome(Activity activity) {
        return RestRequestFactory2.executeXmlFlagged(activity, Method.GET,
                "/bridge/modules/rest/{apiversion}/modules", null, null, null, createResponseHandlers(), null, true);

    }

    /**
     * Returns a new instance of the class, or null if reflection fails.
     */
    private static Object createObject(Class<? extends ModuleItem> clasz) {
    	Object module;
		try
		{
			module = clasz.newInstance();
		}
		catch (Exception e)
		{
			module = null;
		}
    	return module;
    }

    /**
     * Clears the stored capabilities first, then stores each Capability's name and value as it is
     * parsed, so the stored set follows the latest response.
     */
    private static void getCapabilities(final Context context, RootElement root) {
		clearCapabilitiesConditionally(context);
		final Element elCaps = root.getChild("Capabilities");
		final Element elCap = elCaps.getChild("Capability");

		Capability.pullXML(elCap, new XmlBean.StartEndListener<Capability>() {
			@Override
			public void end(Capability t) {
				KronosMobilePreferences.setCapability(context, t.name, t.value);
			}

		});
	}

	/**
	 * Each Extra element's name and value attributes are added when the element starts; a missing
	 * attribute is passed on as null.
	 */
	private static void getExtras(Context context, RootElement root, final Home home) {
		home.extras = new Extras();
		final Element elExtraContainer = root.getChild("Extras");
		final Element elExtra = elExtraContainer.getChild("Extra");

		elExtra.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				String name = attributes.getValue("name");
				String value = attributes.getValue("value");

				home.extras.addExtra(name, value);
			}
		});
	}

    /**
     * Chooses how to open an extension. Mobile Views go to the hosting activity, device apps start
     * their resolved intent, and anything else opens the extension screen. A request is returned
     * only for a project timecard extension while the partial approval manager capability is on;
     * it then runs the approvals request with project parameters and the backing widget id.
     */
    @SuppressLint("DefaultLocale")
    private static RestRequest2 launchExtensionModule(final KMActivity activity, String id, boolean supportsAppContext,
                                                         String extensionTitle, String extensionUrl,
                                                         boolean isMobileView, String extensionOfflineRep,
                                                         boolean isDeviceApp, boolean isNavigatorURL,
                                                         String androidActionIntent, boolean isMgr, String angularAppID,
                                                         String cordovaPluginList, int requestCode, RESTResponseHandler r,
                                                         ModuleItem referenceItem, String extraUrlInfo) {
        if(isMobileView) {
            launchMobileView(activity, extensionUrl, extensionTitle, extensionOfflineRep);
        }
        else if (isDeviceApp) {
            Intent intent = ExtensionUtils.intentForApp(activity, extensionUrl, androidActionIntent);
            // If the intent cannot be resolved, nothing happens here; launch normally stops
            // earlier through moreInfoMessage.
            if(intent != null) {
                activity.startActivity(intent);
                ViewUtils.slideForward(activity);
            }
        } else {
            final ExtensionLaunchInfo extensionParams = new ExtensionLaunchInfo(extensionTitle, extensionUrl, isNavigatorURL, supportsAppContext, angularAppID, cordovaPluginList, isMgr);
            if (KronosMobilePreferences.getBooleanCapability(activity, "TimecardService.Partial.Approval.Manager", false) && id.equals(MGR_PROJECT_TIMECARD_ID)) {
                // The backing widget id replaces the item's widget instance id, so the parceled
                // reference item carries it into the approvals screen.
                referenceItem.widgetInstanceId = extraUrlInfo;
                return MgrTimecareModule.doLaunch(activity, requestCode, r, true, extraUrlInfo, null, referenceItem, extensionParams, true);
            }
            boolean isProjectTimecard = id.equals(MGR_PROJECT_TIMECARD_ID);
            // Project timecard extensions open with the timeframe picker and without the default
            // menu; every other extension opens the other way round.
            doLaunchExtensionModule(activity, null, extensionParams, extraUrlInfo, id, !isProjectTimecard, isProjectTimecard, null);
        }
        return null;
    }

    /**
     * Launch the Extension Module with no backing widget
     * @param activity The KMActivity to launch from
     * @param extensionUrlInfo The optional extra URL information to pass into the extension that is being launched
     * @param params The ExtensionLaunchInfo parameters describing the extension being launched
     */
    public static void doLaunchExtensionModule(KMActivity activity, String extensionUrlInfo, ExtensionLaunchInfo params) {
        // Uses these defaults: no backing widget or module id, default menu on, no timeframe
        // picker and no result expected.
        doLaunchExtensionModule(activity, extensionUrlInfo, params, null, null, true, false, null);
    }

    /**
     * Launch the Extension Module
     * @param activity The KMActivity to launch from
     * @param extensionUrlInfo The optional extra URL information to pass into the extension that is being launched
     * @param params The ExtensionLaunchInfo parameters describing the extension being launched
     * @param widgetId The optional ID of a backing widget
     * @param moduleId The optional ID of the module being launched
     * @param desiredResultCode The request code to launch for a result with, or <code>null</code> to launch without one
     */
    public static void doLaunchExtensionModule(KMActivity activity, String extensionUrlInfo, ExtensionLaunchInfo params, String widgetId, String moduleId, boolean showDefaultMenu, boolean showTimeframePicker, Integer desiredResultCode) {
        // Copies the launch info into extras. Optional values are added only when non-null, and
        // the location flag is derived from the URL.
        Intent intent = new Intent(activity, ExtensionModuleActivity.class);
        if (moduleId != null) {
            intent.putExtra("ExtensionModuleActivity.id", moduleId);
        }
        intent.putExtra("ExtensionModuleActivity.title", params.title);
        intent.putExtra("ExtensionModuleActivity.url", params.url);
        intent.putExtra("ExtensionModuleActivity.is.nav.url", params.isNavigatorURL);
        intent.putExtra("extension-supports-app-context", params.supportsContext);
        intent.putExtra("extension-angular-app-id", params.angularAppID);
        intent.putExtra("extension-cordova-plugin-list", params.cordovaPluginList);
        if (widgetId != null) {
            intent.putExtra("extension-backing-widget-id", widgetId);
        }
        intent.putExtra("IsMgrRole", params.isMgrRole);

        if (extensionUrlInfo != null) {
            intent.putExtra("extension-extra-url-info", extensionUrlInfo);
        }
        intent.putExtra("ExtensionModuleActivity.showDefaultMenu", showDefaultMenu);
        intent.putExtra("ExtensionModuleActivity.showTimeframesDialog", showTimeframePicker);
        intent.putExtra("ext-requires-location", ExtensionUtils.urlContainsLocationParams(params.url));
        // A null code starts the screen normally; any other value starts it for a result with that
        // code.
        if (desiredResultCode == null) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, desiredResultCode);
        }
        ViewUtils.slideForward(activity);
    }

    /**
     * If the activity cannot host Mobile Views, the launch is dropped without notice.
     */
    private static void launchMobileView(KMActivity context, String url, String moduleTitle, String moduleRepresentation) {
        if(context instanceof IMobileViewLauncher) {
            ((IMobileViewLauncher)context).launchMobileView(url, moduleTitle, moduleRepresentation);
        }
    }

    /**
     * Starts the home content screen for a result with HOME_REQUEST_CODE.
     */
    public static void goHome(Activity activity) {
        Intent intent = RestRequestFactory2.createRestIntent(activity, R.string.content_type_home, 0);
        TestableContextFactory.instance(activity).startActivityForResult(intent, HOME_REQUEST_CODE);
    }

    /**
     * Puts the default handler first, then the caller's handler when one is given. For example,
     * with r non-null the list is [default, r]; with null it is only [default].
     */
    private static List<RESTResponseHandler> mergeHandlers(RESTResponseHandler userSpecifiedHandler, RESTResponseHandler defaultHandler) {
        return userSpecifiedHandler != null ? Arrays.asList(defaultHandler, userSpecifiedHandler) : Arrays.asList(defaultHandler);
    }

    /**
     * The first handler opens home content on success; the second matches any error status.
     */
    private static List<? extends RESTResponseHandler> createResponseHandlers() {
        return Arrays.asList(
                RESTResponseHandlerFactory.instance(Status.SUCCESS_OK,
                        R.string.content_type_home, 0, HOME_REQUEST_CODE),
                new AbstractRESTResponseHandler() {

                    @Override
                    public boolean matchesExpectedStatus(Status status) {
                        return status.isError();
                    }

                    @Override
                    public void handleResponseInUI(Context context,
                                                        Class<? extends Context> contextClass,
                                                        RESTResponse response) {
                        // If no activity of the expected class is on top, the error is dropped.
                        KMActivity a = (KMActivity) KMActivity.getTopActivity(contextClass);
                        if(a!=null) {
                            // A user-cancelled login is reported with an empty message; any other
                            // error uses the default server error handling.
                            if (RESTResponseHandler.STATUS_USER_CANCELLED_AUTH.equals(response.status)) {
                                a.handleServerError("");
                            }
                            else {
                                a.handleServerError();
                            }
                        }
                    }

                });
    }

    /**
     * In demo mode, keeps PunchByPhone capabilities and removes every other key that starts with
     * capability.; outside demo mode, all capabilities are cleared through the preferences helper.
     */
    private static void clearCapabilitiesConditionally(Context context) {
        if(KronosMobilePreferences.isInDemoMode(context)) {
            //clear capabilities except PunchByPhone
            SharedPreferences prefs = context.getSharedPreferences("_private_prefs_", Context.MODE_PRIVATE);
            Set<String> prefrencesKeys = null;
            if(prefs.getAll() != null) {
                prefrencesKeys = prefs.getAll().keySet();
            }

            if(prefrencesKeys == null || prefrencesKeys.isEmpty()) return;
            // Matching keys are collected first and then removed together through one editor.
            List<String> keysToBeExcluded = new ArrayList<String>();

            for(String strPrefKey : prefrencesKeys) {
                if(strPrefKey.startsWith("capability.") && !strPrefKey.contains("PunchByPhone")) {
                    keysToBeExcluded.add(strPrefKey);
                }
            }

            SharedPreferences.Editor prefEditor = prefs.edit();
            for(String strExcludedKey : keysToBeExcluded) {
                prefEditor.remove(strExcludedKey);
            }
            // commit writes synchronously, so the removed keys are gone before the parse stores
            // the new capabilities.
            prefEditor.commit();
        } else {
            KronosMobilePreferences.clearCapabilities(context);
        }
    }

}
