/*
 * Turns the server's module list XML into three lists of launchable modules and gives each module
 * kind its own launch behaviour. The load method attaches SAX listeners for the Alerts,
 * Components, Capabilities and Extras sections to one RootElement and parses once. It then posts
 * the Extras to the session and rewrites the extension preference store from the parsed extension
 * modules. Each module class turns a server module id into a REST request or a direct activity
 * launch in its open method, and returns the request when there is one to track. Modules, and the
 * list itself, move between activities as Parcelables whose read order must match their write
 * order.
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
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelviza.mobile.android.AccrualBalancesActivity;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.ManagerScheduleActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.activities.ActivityFormActivity;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.docattach.DocAttachManager;
import com.pelviza.mobile.android.extensions.ExtensionLaunchInfo;
import com.pelviza.mobile.android.extensions.ExtensionModuleActivity;
import com.pelviza.mobile.android.extensions.ExtensionUtils;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.ExtensionPreferencesStore;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.xml.NameValue;
import com.pelviza.mobile.android.bean.xml.WidgetInstance;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;
import com.pelviza.mobile.android.punch.PunchLauncher;
import com.pelviza.mobile.android.schedule.ScheduleLauncher;
import com.pelviza.mobile.android.staffing.StaffingHelper;
import com.pelviza.mobile.android.staffing.StaffingLauncher;
import com.pelviza.mobile.android.staffing.StaffingPreferences;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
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
 * Holds the parsed modules in three lists by placement, plus the Extras map. The nested classes
 * define every module kind the parse callbacks can create. The static helpers fetch the list,
 * parse it, and start extensions on behalf of the extension modules.
 */
public class ModuleList extends BaseBean {

	/** Reordering the modules changes the list, so its time stamp moves. */
	public void onEditingStarted() {
		touch();
	}

	/**
	 * Maps the module id sent in each Alert or Component element to the built-in class that
	 * handles it. Both parse callbacks create instances reflectively through the public
	 * no-argument constructor, so any class added here needs one. A Component id missing from this
	 * map is kept only when the element is flagged as an extension. An Alert id missing from it is
	 * logged and dropped.
	 */
	private static Map<String, Class<? extends BaseModule>> MODULE_CLASSES = new HashMap<String, Class<? extends BaseModule>>();
	static {
		MODULE_CLASSES.put("com.pelviza.wfc.exceptions", ExceptionsModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.timeoffrequestmanager",
						   TimeOffManagerModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.approvals", ApprovalsModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.punch", PunchModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.employeetimecard",
						   TimecardModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.employeeaccruals",
						   AccrualsModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.scheduleemployee",
				   ScheduleEmployeeModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.timeoffrequestemployee",
				   TimeOffRequestEmployeeModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.mobileview",
				   MobileViewModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.schedulemanager",
				   ScheduleManagerModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.staffing",
				   StaffingModule.class);
		MODULE_CLASSES.put("com.pelviza.wfc.mobile.activities",
				   ActivitiesModule.class);
	}

	/**
	 * Module and extension ids compared against server ids and used as moduleId values by the
	 * built-in modules. startExtension checks ESS_EXTENSION_ID, and launchModule and
	 * ManagerExtensionModule check MANAGER_TIMECARD_EXTENSION_ID.
	 */
	public static final String SCHEDULE_MANAGER_PACKAGE =
			"com.pelviza.wfc.mobile.schedulemanager";
	public static final String STAFFING_PACKAGE = "com.pelviza.wfc.mobile.staffing";
	public static final String ACTIVITIES_PACKAGE = "com.pelviza.wfc.mobile.activities";
	public static final String ACTIVITIES_START_PACKAGE = "com.pelviza.wfc.mobile.activities.start";
	public static final String ACTIVITIES_STOP_PACKAGE = "com.pelviza.wfc.mobile.activities.stop";
	public static final String ALERT_NOTIFICATION_PACKAGE = "com.pelviza.wfc.mobile.alertnotification";
	public static final String ESS_EXTENSION_ID = "navigator.extension.ess";
	public static final String MANAGE_REQUESTS_EXTENSION_ID = "navigator.extension.managerequests";
	public static final String MANAGER_TIMECARD_EXTENSION_ID = "navigator.extension.mgr.tc";

	/**
	 * openHome starts the home request with this code, and buildRequestHandlers registers the 200
	 * handler for the module list with the same code.
	 */
	public static final int HOME_REQUEST_CODE = 2001;

	/**
	 * Props key holding an extension's offline representation; both parse callbacks copy its value
	 * into offlineRepresentation, which is null when the key is absent.
	 */
	private static final String OFFLINE_REPRESENTATION_KEY =
			"extension-offline-representation";
	
	public final static String APPROVALS_PACKAGE = "com.pelviza.wfc.approvals";
	public final static String EXCEPTIONS_PACKAGE = "com.pelviza.wfc.exceptions";
	public final static String TIME_OFF_MANAGER_PACKAGE =
			"com.pelviza.wfc.mobile.timeoffrequestmanager";
	public final static String SCHEDULE_SERVICE_PACKAGE =
			"com.pelviza.wfc.scheduleservice";
	public final static String PUNCH_PACKAGE = "com.pelviza.wfc.punch";
	public final static String TIMECARD_PACKAGE = "com.pelviza.wfc.employeetimecard";
	public final static String ACCRUALS_PACKAGE = "com.pelviza.wfc.employeeaccruals";
	public final static String SCHEDULE_EMPLOYEE_PACKAGE =
			"com.pelviza.wfc.mobile.scheduleemployee";
	public final static String TIME_OFF_EMPLOYEE_PACKAGE =
			"com.pelviza.wfc.mobile.timeoffrequestemployee";
	public final static String MOBILE_VIEW_PACKAGE = "com.pelviza.wfc.mobile.mobileview";

	/**
	 * Holds the parsed alerts plus every non-hidden component whose type is "mgr". parseComponents
	 * casts those components to AlertModule, so a built-in class reached with type "mgr" must
	 * extend AlertModule.
	 */
	public final List<AlertModule> alertModules;
	/**
	 * Components whose type is neither "custom" nor "mgr", minus any that shouldHideModule hides.
	 */
	public final List<WidgetModule> widgetModules;
	/**
	 * Components of type "custom", cast to WidgetModule as they are added.
	 */
	public final List<WidgetModule> customModules;
	/**
	 * Name and value pairs from the Extras section. parseExtras replaces it with a new map on
	 * every load. It is not written to the parcel, so a list rebuilt from a Parcel has it null.
	 */
	public MultiValueMap extensionInfo = null;

	/**
	 * Callback for a host activity that shows mobile-view extensions itself. notifyLaunch calls it
	 * instead of starting a new activity, and does nothing when the activity does not implement
	 * it.
	 */
	public interface ModuleLaunchListener {
		void onModuleSelected(String url, String extensionTitle,
							  String offlinerepresentation);
	}

	/**
	 * Removes capabilities stored from an earlier module list so that parseCapabilities can write
	 * the new set. Demo mode filters keys in the private preferences file by hand, while the
	 * normal path leaves the work to AppPreferences.clearCapabilities.
	 */
	private static void clearCapabilityPrefs(Context context) {
		List<String> deletionList = new ArrayList<String>();
		Set<String> keys = null;
		SharedPreferences capabilityPreferences = null;
		
		if (AppPreferences.isDemoMode(context)) {
			capabilityPreferences = context.getSharedPreferences(
				"_private_prefs_", Context.MODE_PRIVATE);
			// Keys are gathered into deletionList before any removal, so the loop never edits the
			// map it is iterating; with a null or empty map no editor is opened and nothing is
			// committed.
			Map<String,?> prefMap = capabilityPreferences.getAll();
			if (prefMap != null) {
				keys = prefMap.keySet();
			}
			
			if (keys != null && !keys.isEmpty()) {
				for (String key : keys) {
					// we're interested in preferences that start with "capability." but
					// NOT those that contain "PunchByPhone"
					if (key.startsWith("capability.") && 
						!key.contains("PunchByPhone")) {
						deletionList.add(key);
					}
				}
				
				SharedPreferences.Editor editor = capabilityPreferences.edit();
				for (String key : deletionList) {
					editor.remove(key);
				}
				// commit writes synchronously, so every removal is in storage before the
				// capability listener stores new values.
				editor.commit();
			}
		} else {
			AppPreferences.clearCapabilities(context);
		}
	}
	
	/**
	 * Builds a ModuleList from the modules response. The parse helpers only attach listeners to
	 * child elements of one RootElement, and nothing is read until parseXmlRepresentation runs.
	 * Two side effects happen during setup rather than during parsing: parseCapabilities clears
	 * the stored capabilities and parseExtras creates a new extensionInfo. After parsing, the
	 * Extras map is posted to the session, and the extension preference store is cleared and
	 * rewritten from the parsed modules.
	 */
	public static ModuleList load(Context context, Representation xml) {
		final ModuleList modules = new ModuleList();
		// The new list is stamped at load time, so its update time marks when this response was
		// read.
		modules.touch();

		LogonResponse logonSettings = AppPreferences.getLogonSettings(context);
		RootElement root = new RootElement("Modules");
		parseAlerts(root, logonSettings, modules);
		parseComponents(root, logonSettings, modules);
		parseCapabilities(context, root);
		parseExtras(context, root, modules);

		// One pass over the XML drives every listener registered above, in document order, and
		// fills the three lists and extensionInfo.
		BaseBean.parseXmlRepresentation(context, root, xml, null);

		// The server's Extras (known places, shift windows, server time) go to the session's observers.
		SessionData extrasRead = new SessionData(SessionData.SessionEvent.EXTRAS_EXTRAS_READ_ALL_ABOUT_IT);
		extrasRead.put(SessionData.EXTRAS, modules.extensionInfo);
		KronosMobile.postEvent(extrasRead);

		// The store is wiped before writing, so an extension the server no longer sends leaves
		// none of its keys behind once save runs.
		ExtensionPreferencesStore em = new ExtensionPreferencesStore();
		em.clearAll();

		// Only ExtensionModule entries in widgetModules are stored here, with the manager flag
		// written as false. Custom modules and device apps hidden during parsing are not in this
		// list.
		for (BaseModule m: modules.widgetModules) {
			if (!(m instanceof ExtensionModule)) continue;
			ExtensionModule xm = (ExtensionModule)m;

			em.setPreference(xm.moduleId, "extension-title", xm.extensionTitle);
			em.setPreference(xm.moduleId, "url", xm.extensionUrl);
			em.setPreference(xm.moduleId, "extension-url-android-action",
							 xm.urlAndroidAction);
			em.setPreference(xm.moduleId, "extension-supports-app-context",
							 String.valueOf(xm.supportsAppContext));
			em.setPreference(xm.moduleId, "extension-angular-app-id",
							 xm.angularAppId);
			em.setPreference(xm.moduleId, "extension-cordova-plugin-list",
							 xm.cordovaPluginList);
			em.setPreference(xm.moduleId, "extension-is-navigatorURL",
							 String.valueOf(xm.isNavigatorUrl));
			em.setPreference(xm.moduleId, "extension-is-mobileview",
							 String.valueOf(xm.isMobileView));
			em.setPreference(xm.moduleId, "extension-is-deviceapp",
							 String.valueOf(xm.isDeviceApp));
			em.setPreference(xm.moduleId,"extension-is-manager",
							 String.valueOf(false));
			em.setPreference(xm.moduleId, "icon", xm.iconUrl);
		}

		// ManagerExtensionModule entries sit in alertModules because parseComponents routes type
		// "mgr" there. They get the same keys as above, with the manager flag written as true.
		for (BaseModule m: modules.alertModules) {
			if (!(m instanceof ManagerExtensionModule)) continue;
			ManagerExtensionModule xm = (ManagerExtensionModule)m;

			em.setPreference(xm.moduleId, "extension-title", xm.extensionTitle);
			em.setPreference(xm.moduleId, "url", xm.extensionUrl);
			em.setPreference(xm.moduleId, "extension-url-android-action",
							 xm.urlAndroidAction);
			em.setPreference(xm.moduleId, "extension-supports-app-context",
							 String.valueOf(xm.supportsAppContext));
			em.setPreference(xm.moduleId, "extension-angular-app-id",
							 xm.angularAppId);
			em.setPreference(xm.moduleId, "extension-cordova-plugin-list",
							 xm.cordovaPluginList);
			em.setPreference(xm.moduleId, "extension-is-navigatorURL",
							 String.valueOf(xm.isNavigatorUrl));
			em.setPreference(xm.moduleId, "extension-is-mobileview",
							 String.valueOf(xm.isMobileView));
			em.setPreference(xm.moduleId, "extension-is-deviceapp",
							 String.valueOf(xm.isDeviceApp));
			em.setPreference(xm.moduleId,"extension-is-manager",
							 String.valueOf(true));
			em.setPreference(xm.moduleId, "icon", xm.iconUrl);
		}
		// save persists the cleared and rewritten values together, after both loops have run.
		em.save();
		return modules;
	}

	/**
	 * Returns null on any reflection failure, such as a class with no public no-argument
	 * constructor.
	 */
	private static Object instantiate(Class<? extends BaseModule> c) {
		Object x = null;
		try {
			x = c.newInstance();
		} catch (Exception e) {}
		return x;
	}

	/**
	 * Handlers for the module list request made by fetchModules. A 200 goes to the home content
	 * handler with HOME_REQUEST_CODE. Any error status is reported on the topmost KMActivity of
	 * the requesting class. A user cancellation passes an empty string, and any other error uses
	 * the no-argument form. If no such activity exists, the error is dropped.
	 */
	private static List<? extends RestResultHandler> buildRequestHandlers() {
		return Arrays.asList(
			RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
												   R.string.content_type_home,
												   0, HOME_REQUEST_CODE),
			new RestListenerAdapter() {
				@Override
				public boolean accepts(Status s) {
					return s.isError();
				}

				@Override
				public void onSuccess(Context c,
								 Class<? extends Context> activityClass,
								 RESTResponse resp) {
					KMActivity activity =
							(KMActivity)KMActivity.getTopActivity(activityClass);
					if (activity != null) {
						if (RestResultHandler.USER_CANCELLED_STATUS.equals(resp.status)) {
							activity.handleServerError("");
						} else {
							activity.handleServerError();
						}
					}
				}
			});
	}

	// start an extension with all options
	public static void startExtension(final KMActivity activity,
									  final String extraUrlInfo,
									  final ExtensionLaunchInfo launchInfo,
									  final String widgetInstanceId,
									  final String extensionId,
									  final boolean showDefaultMenu,
									  final boolean showTimeframesDialog,
									  final Integer requestCode) {
		// Passes everything ExtensionModuleActivity needs as extras. The extension id and the
		// backing widget id are added only when non-null. A null requestCode starts the activity
		// plainly, and any other value starts it for a result with that code. launchModule passes
		// null, so extensions opened from the module list return no result.
		Intent i = new Intent(activity, ExtensionModuleActivity.class);
		if(extensionId != null) {
			i.putExtra("ExtensionModuleActivity.id", extensionId);
		}

		// DocAttachManager is initialized before the intent is started, and only for the ESS
		// extension id.
		if (ModuleList.ESS_EXTENSION_ID.equals(extensionId)) {
			DocAttachManager.initialize(activity);
		}
		i.putExtra("ExtensionModuleActivity.title", launchInfo.title);
		i.putExtra("ExtensionModuleActivity.url", launchInfo.url);
		i.putExtra("ExtensionModuleActivity.is.nav.url", launchInfo.isNavigatorURL);
		i.putExtra("extension-supports-app-context",
				launchInfo.supportsContext);
		i.putExtra("extension-angular-app-id", launchInfo.angularAppID);
		i.putExtra("extension-cordova-plugin-list", launchInfo.cordovaPluginList);
		if (widgetInstanceId != null) {
			i.putExtra("extension-backing-widget-id", widgetInstanceId);
		}
		i.putExtra("IsMgrRole", launchInfo.isMgrRole);
		if (extraUrlInfo != null) {
			i.putExtra("extension-extra-url-info", extraUrlInfo);
		}
		i.putExtra("ExtensionModuleActivity.showDefaultMenu",
				   showDefaultMenu);
		i.putExtra("ExtensionModuleActivity.showTimeframesDialog",
				   showTimeframesDialog);
		// True when ExtensionUtils finds location parameters in the launch URL.
		i.putExtra("ext-requires-location",
				 ExtensionUtils.urlContainsLocationParams(launchInfo.url));

		if (null==requestCode) {
			activity.startActivity(i);
		} else {
			activity.startActivityForResult(i, requestCode.intValue());
		}
		ViewUtils.slideForward(activity);
	}
	
	/**
	 * Hides the activities module only in demo mode and only before a fixed cut-off day. Outside
	 * demo mode, for any other module, or on and after that day, it returns false.
	 */
	private static boolean shouldHideModule(BaseModule module) {
		return (module instanceof ActivitiesModule &&
				AppPreferences.isDemoMode(KronosMobile.getInstance()) &&
			    new LocalDate().isBefore(new LocalDate(2018, 9, 1)));
	}

	/**
	 * Registers the Alert listener. Each parsed instance is mapped through MODULE_CLASSES, created
	 * and filled in. The catch covers two cases: an unmapped id, where the class is null, and an
	 * id whose class is not an AlertModule, where the cast fails. Either one is logged and skipped
	 * without stopping the parse, so later alerts are still read.
	 */
	private static void parseAlerts(RootElement root, LogonResponse logonSettings,
									final ModuleList modules) {
		WidgetInstance.parseWidgetInstance(
			root.getChild("Alerts").getChild("Alert"),
			new ElementCallback<WidgetInstance>() {
				@Override
				public void onParsed(WidgetInstance model) {
					WidgetInstance.applyCurrentProps(model);
					Class<? extends BaseModule> moduleClass =
							MODULE_CLASSES.get(model.id);
					AlertModule alert;
					try {
						alert = (AlertModule)moduleClass.newInstance();
					} catch (Exception e) {
						AppLog.warn("UKGMobile", "Unknown Alert. id='" + model.id +
									"', name='" + model.name + "'");
						return;
					}
					alert.widgetInstanceId = model.widgetInstanceId;
					alert.alertInstanceId = model.alertInstanceId;
					alert.name = model.name;
					// Alerts keep the count sent by the server, while parseComponents resets the
					// count of every component to zero.
					alert.count = model.count;
					alert.type = model.type;
					alert.offlineEnabled = model.offlineEnabled;
					// Null when the server sent no offline representation in the props. An alert
					// without properties gets an empty map, as components do.
					if (model.props == null) model.props = new HashMap<String, String>();
					alert.offlineRepresentation = model.props.get(OFFLINE_REPRESENTATION_KEY);
					alert.props = model.props;
					modules.alertModules.add(alert);
				}
			});
	}

	/**
	 * Capabilities are cleared when the listener is registered, before parsing starts. After load,
	 * the stored set holds only what this response sends, plus the keys that demo mode keeps.
	 */
	private static void parseCapabilities(final Context context, RootElement root) {
		clearCapabilityPrefs(context);
		NameValue.parseNameValue(
			root.getChild("Capabilities").getChild("Capability"),
			new ElementCallback<NameValue>() {
				@Override
				public void onParsed(NameValue model) {
					AppPreferences.setCapability(context, model.name, model.value);
				}
			});
	}

	/**
	 * extensionInfo is replaced before parsing. Each Extra element adds its name and value
	 * attributes, either of which is null when the attribute is missing, as SAX
	 * Attributes.getValue returns.
	 */
	private static void parseExtras(final Context context, RootElement root, 
									final ModuleList modules) {
		modules.extensionInfo = new MultiValueMap();
		root.getChild("Extras").getChild("Extra")
			.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					String name = attributes.getValue("name");
					String value = attributes.getValue("value");

					modules.extensionInfo.put(name, value);
				}
			});
	}

	/**
	 * Registers the Component listener, which decides for each element whether it becomes a
	 * built-in module, an extension module, or nothing. A mapped id is created reflectively. An
	 * unmapped id flagged as an extension becomes an ExtensionModule, or a ManagerExtensionModule
	 * when its type is "mgr". Any other unmapped id is dropped with a warning. The finished module
	 * is routed by type into customModules, alertModules or widgetModules.
	 */
	private static void parseComponents(RootElement root, LogonResponse logonSettings,
										final ModuleList modules) {
		WidgetInstance.parseWidgetInstance(
				root.getChild("Components").getChild("Component"),
				new ElementCallback<WidgetInstance>() {
					@Override
					public void onParsed(WidgetInstance model) {
						WidgetInstance.applyCurrentProps(model);
						// Props are defaulted before the extension branch, which calls get on
						// several keys.
						if (model.props == null) model.props = new HashMap<String, String>();
						Class<? extends BaseModule> moduleClass =
								MODULE_CLASSES.get(model.id);
						BaseModule m = null;
						boolean hide = false;
						boolean deviceApp = false;
						if (null == moduleClass) {
							if (model.isExtension) {
								BaseModule extModule = null;
								String labelText = model.name;
								String uri = ExtensionUtils.getModuleURL(KronosMobile.getInstance(),model);
								String urlTypeText = model.props.get("extension-url-type");
								String urlAndroidActionText = model.props.get("extension-url-android-action");
								String supportsAppContextString = model.props.get(
										"extension-supports-app-context");
								String angularAppId =
										model.props.get("extension-angular-app-id");
								boolean supportsAppContext = Boolean.parseBoolean(
										supportsAppContextString);
								String cordovaPluginsList =
										model.props.get("extension-cordova-plugin-list");

								String moduleId = model.id;
								// The url type prop picks the launch style, compared without
								// regard to case: "MobileView" marks a mobile-view extension and
								// "DeviceApplication" a device app. Any other value, or none,
								// leaves both false.
								boolean mv = "MobileView".equalsIgnoreCase(urlTypeText);
								// An extension counts as a navigator URL whenever the widget-name
								// prop is present, whatever its value.
								boolean isNavigatorURL =
										(model.props.get("extension-widget-name")) != null;
								
								deviceApp = "DeviceApplication".equalsIgnoreCase(urlTypeText);

								String error = null;
								
								// A device app needs both the URI and the Android action. If
								// either is missing, the module is hidden and the log names the
								// missing ones. With both present, the app is looked up now, and a
								// failed lookup is stored as launchError while the module stays
								// visible.
								if(deviceApp) {
									if(null==uri || null==urlAndroidActionText) {
										hide = true;

										String msg = 
												"DeviceApplication extension '"+labelText+"' not added " +
												"to home screen because its configuration is missing " +
												"the required parameter(s) : " +
												ExtensionUtils.getMissingPropNamesForDeviceAppExtensions(uri,
																				   urlAndroidActionText);
										AppLog.error("UKGMobile", msg);
									} else {
										// confirm device app exists
										error = applicationError(KronosMobile.getInstance(),
																 uri,
																 urlAndroidActionText);
									}
								}

								// type must be non-null here. "mgr" builds the manager variant,
								// which is an AlertModule and so survives the cast when it is
								// routed into alertModules.
								if(model.type.equals("mgr")) {
									extModule = new ManagerExtensionModule(moduleId, labelText,
																		   uri, mv, deviceApp,
																		   isNavigatorURL,
																		   urlAndroidActionText,
																		   error,
																		   supportsAppContext,
																		   angularAppId,
																		   cordovaPluginsList);
								} else {
									extModule = new ExtensionModule(moduleId, labelText,
																	uri, mv, deviceApp,
																	isNavigatorURL,
																	urlAndroidActionText,
																	error,
																	supportsAppContext,
																	angularAppId,
																	cordovaPluginsList);
								}
								m = extModule;
								String iconUrl =
										ExtensionUtils.getModuleIconURL(
											KronosMobile.getInstance(), model);
								AppLog.info("UKGMobile",
											"Discovered extension: " + model.name +
											" with icon: " + iconUrl);
								// The icon URL is resolved before it is stored on the model, and
								// m.iconUrl takes the resolved value.
								model.remoteIconURL =
										ExtensionUtils.resolveURL(
											iconUrl, KronosMobile.getInstance());
							} else {
								AppLog.warn("UKGMobile", "Unknown Component. id='" + model.id +
											"', name='" + model.name + "'");
								return;
							}
						} else {
							m = (BaseModule)instantiate(moduleClass);
						}
						m.widgetInstanceId = model.widgetInstanceId;
						m.name = model.name;
						// Components start with a zero count, whatever the element carried.
						m.count = 0;
						m.type = model.type;
						m.isExtension = model.isExtension;
						// device applications are always treated as offline modules
						m.offlineEnabled = deviceApp ? true : model.offlineEnabled;
						if (model.props == null) model.props = new HashMap<String, String>();
						m.offlineRepresentation = model.props.get(OFFLINE_REPRESENTATION_KEY);
						m.iconUrl = model.remoteIconURL;
						m.props = model.props;
						// Hidden device apps are fully built but returned before routing, so they
						// reach no list and no extension preferences.
						if(hide) return;
						// Example: type "custom" goes to customModules, "mgr" goes to
						// alertModules, and any other value goes to widgetModules unless
						// shouldHideModule returns true.
						if (m.type.equals("custom")) {
							modules.customModules.add((WidgetModule)m);
						} else if (m.type.equals("mgr")) {
							modules.alertModules.add((AlertModule)m);
						} else {
							if(!shouldHideModule(m)) {
								modules.widgetModules.add((WidgetModule)m);
							}
						}
					}

					// Returns the localized application-not-found text when no intent resolves for
					// the URI and action, and null when one does. The extension modules read it
					// back as launchError.
					private String applicationError(final Context context,
													String uri, String action) {
						Intent i = ExtensionUtils.intentForApp(context, uri, action);
						return (null==i ?
								context.getString(R.string.application_not_found) :
								null);
					}
				});
	}

	/**
	 * Starts the home request through a wrapper from ActivityContextWrapperFactory, using
	 * HOME_REQUEST_CODE so the result can be matched to this request.
	 */
	public static void openHome(Activity activity) {
		Intent i = RestRequestFactory2.createRestIntent(
			activity,
			R.string.content_type_home, 0);
		ActivityContextWrapperFactory.create(activity).startActivityForResult(i, HOME_REQUEST_CODE);
	}

	/**
	 * Chooses how an extension starts from its flags, checked in order: mobile view first, then
	 * device app, then a web extension in ExtensionModuleActivity. The only case that returns a
	 * request is the manager timecard extension when the partial-approval capability is set. That
	 * case opens the approvals request with the project filter instead of the extension. Every
	 * other path returns null.
	 */
	@SuppressLint("DefaultLocale")
	private static RestRequest2 launchModule(KMActivity activity,
			String moduleId, boolean supportsAppContext,
			String extensionTitle, String extensionUrl, boolean isMobileView,
			String offlineRepresentation, boolean isDeviceApp,
			boolean isNavigatorUrl, String urlAndroidAction,
			boolean isMgr, String angularAppId, String cordovaPluginsList,
			int requestCode, RestResultHandler handler,
			BaseModule module, String widgetInstanceId) {
		if (isMobileView) {
			notifyLaunch(activity, extensionUrl, extensionTitle,
						 offlineRepresentation);
		} else if(isDeviceApp) {
			// The intent is looked up again at launch time. If it no longer resolves, nothing
			// starts and no message is shown.
			Intent
				intent = ExtensionUtils.intentForApp(
					activity, extensionUrl, urlAndroidAction);

			if (intent!=null) {
				activity.startActivity(intent);
				ViewUtils.slideForward(activity);
			}
		} else {
			ExtensionLaunchInfo launchInfo =
					new ExtensionLaunchInfo(extensionTitle,
							extensionUrl,
							isNavigatorUrl,
							supportsAppContext,
							angularAppId,
							cordovaPluginsList,
							isMgr);

			// The capability defaults to false when absent, so the approvals path needs both the
			// capability and the manager timecard extension id.
			if(AppPreferences.getCapabilityBoolean(
				activity, "TimecardService.Partial.Approval.Manager", false) &&
			   moduleId.equals(MANAGER_TIMECARD_EXTENSION_ID)) {
				// The approvals request parcels this module into its extras, so the passed widget
				// id is stored on the module first.
				module.widgetInstanceId = widgetInstanceId;
				return ApprovalsModule.buildApprovalRequest(
					activity, requestCode, handler, true,
					widgetInstanceId, null, module, launchInfo, true);
			} else {
				// Example: the manager timecard extension without the capability opens with
				// showDefaultMenu false and showTimeframesDialog true; any other id gets true and
				// false.
				boolean allowMinimalMenu =
						moduleId.equals(MANAGER_TIMECARD_EXTENSION_ID);
				startExtension(activity, null, launchInfo, widgetInstanceId, 
							   moduleId, !allowMinimalMenu, allowMinimalMenu, null);
			}
		}
		return null;
	}
	
	/**
	 * Fetches the module list with a GET, and the results go to the handlers from
	 * buildRequestHandlers.
	 */
	public static RestRequest2 fetchModules(Activity activity) {
		return RestRequestFactory2.executeXmlWithCode(
			activity, Method.GET,
			"/bridge/modules/rest/{apiversion}/modules",
			null, null, null,
			buildRequestHandlers(), null,
			180000);
	}

	/**
	 * Works only through ModuleLaunchListener. An activity that does not implement it gets no
	 * call, and the mobile-view launch does nothing.
	 */
	private static void notifyLaunch(
		KMActivity activity,
		String url, String extensionTitle,
		String offlineRepresentation) {
		if (activity instanceof ModuleLaunchListener) {
			((ModuleLaunchListener)activity).onModuleSelected(
				url, extensionTitle, offlineRepresentation);
		}
	}

	/**
	 * Builds the handler list with the module's own 200 handler first and the caller's handler
	 * second. A null caller handler yields a one-element list. Arrays.asList returns a fixed-size
	 * list, so callers cannot add to it.
	 */
	private static List<RestResultHandler>
	prependHandler(RestResultHandler newHandler, RestResultHandler r) {
		return (null == r ?
				Arrays.asList(newHandler) :
				Arrays.asList(newHandler, r));
	}

	/**
	 * Common state of every module, filled by the parse callbacks in load or restored from a
	 * Parcel. open starts the module and returns the request it issued, or null when it returns
	 * none.
	 */
	public static abstract class BaseModule extends BaseBean {
		/**
		 * Set by each built-in subclass constructor, or taken from the server id for extensions.
		 */
		public String moduleId;
		public String widgetInstanceId;
		public String name;
		public String type;
		public int count;
		public boolean isExtension;
		public boolean offlineEnabled;
		public String iconUrl;
		public String offlineRepresentation;
		/**
		 * Set only through the extension module constructors, from applicationError. Those modules
		 * refuse to launch while it is non-null.
		 */
		public String launchError;
		/**
		 * Server properties, defaulted to an empty map by both parsers and by the Parcel
		 * constructor, so open methods call get without a null check.
		 */
		public Map<String, String> props;

		public abstract RestRequest2 open(KMActivity activity, int requestCode,
				RestResultHandler h);

		/**
		 * Overridden to return true by the schedule manager and staffing modules, and to follow
		 * isMobileView by the two extension modules.
		 */
		public boolean isStandalone() {
			return false;
		}

		public boolean isVisible() {
			return true;
		}

		// props are parceled as two parallel arrays of names and values
		private String[][] propsToArrays() {
			// Both arrays are sized from the key set, so their lengths match; with null props both
			// are empty.
			String[][] results = new String[2][];
			String[] names = new String[(this.props == null ? 0 : this.props.keySet()
					.size())];
			String[] values = new String[names.length];
			results[0] = names;
			results[1] = values;
			int i = 0;
			if (this.props != null) {
				for (String key : this.props.keySet()) {
					String value = this.props.get(key);
					names[i] = key;
					values[i] = value;
					i++;
				}
			}
			return results;
		}

		/**
		 * Pairs names[j] with values[j]. If either array is null, the result is an empty map,
		 * never null.
		 */
		private Map<String, String> arraysToProps(String[] names, String[] values) {
			Map<String, String> result = new HashMap<String, String>();
			if (names != null && values != null) {
				int j = 0;
				for (String name : names) {
					result.put(name, values[j]);
					j++;
				}
			}
			return result;
		}

		/**
		 * Writes one Object array whose twelve slots the Parcel constructor reads back by index,
		 * so a new field must go at the same position in both. Subclasses append their own data
		 * after this array.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			String[][] props = propsToArrays();
			String[] propnames = props[0];
			String[] propvalues = props[1];

			dest.writeArray(new Object[] { this.moduleId, this.widgetInstanceId,
					this.name, this.type, this.count, this.isExtension, this.offlineEnabled,
					this.iconUrl, this.offlineRepresentation, this.launchError,
					propnames, propvalues });
		}

		protected BaseModule() {
		}

		protected BaseModule(Parcel in) {
			// count and the two flags come back boxed, so the casts to Integer and Boolean unbox
			// them.
			Object[] data = in.readArray(getClass().getClassLoader());
			this.moduleId = (String) data[0];
			this.widgetInstanceId = (String) data[1];
			this.name = (String) data[2];
			this.type = (String) data[3];
			this.count = (Integer) data[4];
			this.isExtension = (Boolean) data[5];
			this.offlineEnabled = (Boolean) data[6];
			this.iconUrl = (String) data[7];
			this.offlineRepresentation = (String) data[8];
			this.launchError = (String) data[9];
			String[] propnames = (String[]) data[10];
			String[] propvalues = (String[]) data[11];
			this.props = arraysToProps(propnames, propvalues);

		}

		/**
		 * Reads the time frame type from ModuleContext with no fallback; TimecardModule sends the
		 * value as timeFrameId as is.
		 */
		protected static PayPeriod currentTimeFrame(KMActivity activity) {
			return (new ModuleContext(activity)).getTimeFrameType();
		}

		/**
		 * Returns the current type from ModuleContext. When that is null, demo mode falls back to
		 * CURRENTPAY and normal mode returns null, which every caller here treats as a reason to
		 * leave timeFrameId out.
		 */
		protected static PayPeriod timeFrameOrCurrent(KMActivity activity) {
			ModuleContext mc = new ModuleContext(activity);

			PayPeriod type = mc.getCurrentType();
			if (type == null) {
				type = AppPreferences.isDemoMode(activity) ? PayPeriod.CURRENTPAY : null;
			}

			return type;
		}
	}

	/**
	 * Adds the alert instance id, written as a string after the base array and read back in the
	 * same order.
	 */
	public static abstract class AlertModule extends BaseModule {
		public String alertInstanceId;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(this.alertInstanceId);
		}

		public AlertModule() {
		}

		public AlertModule(Parcel in) {
			super(in);
			this.alertInstanceId = in.readString();
		}
	}
	
	/**
	 * Adds no fields. Built-in widgets and custom components are typed as this class.
	 */
	public static abstract class WidgetModule extends BaseModule {
		public WidgetModule() {
		}

		public WidgetModule(Parcel in) {
			super(in);
		}
	}

	/**
	 * Opens the exceptions list with a GET for this alert's widget and alert instance ids.
	 * timeFrameId is added only when timeFrameOrCurrent finds one.
	 */
	public static class ExceptionsModule extends AlertModule {
		
		public ExceptionsModule() {
			super();
			this.moduleId = "com.pelviza.wfc.exceptions";
		}
		
		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			Map<String, Object> params = new HashMap<String, Object>();
			

			PayPeriod timeFrameType = timeFrameOrCurrent(activity);

			if (timeFrameType != null) {

				params.put("timeFrameId", timeFrameType);
			}

			params.put("widgetInstanceId", this.widgetInstanceId);
			params.put("alertInstanceId", alertInstanceId);

			
			List<RestResultHandler> handlers = prependHandler(
				RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
													   R.string.content_type_exceptions,
													   0, requestCode),
				h);
			Bundle extras = new Bundle();
			// The module parcels itself into the extras under its moduleId, next to the request
			// that opens its screen.
			extras.putParcelable(this.moduleId, this);
			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				"/bridge/exceptions/rest/{apiversion}/exceptions?{_queryParams_}",
				null, null, params, handlers, extras);
		}

		public ExceptionsModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<ExceptionsModule> CREATOR =
				new Parcelable.Creator<ExceptionsModule>() {
					@Override
					public ExceptionsModule createFromParcel(Parcel in) {
						return new ExceptionsModule(in);
					}

					@Override
					public ExceptionsModule[] newArray(int size) {
						return new ExceptionsModule[size];
					}
				};
	}

	/**
	 * Opens time-off request periods for a manager. Values set through setHighlight and
	 * setDateSpans before open are added to the extras. A periodIndex of -1 and null values mean
	 * unset and are left out. These three fields are not written to the parcel.
	 */
	public static class TimeOffManagerModule extends AlertModule {

		private String torToHighlight = null;
		private int periodIndex = -1;
		private DateSpanSet dateSpanSet;

		public TimeOffManagerModule() {
			super();
			this.moduleId = "com.pelviza.wfc.mobile.timeoffrequestmanager";
		}
		
		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("instanceId", widgetInstanceId);
			params.put("alertInstanceId", alertInstanceId);
			List<RestResultHandler> handlers =
				prependHandler(
					RestResultHandlerFactory.createHandler(
						Status.SUCCESS_OK,
						R.string.content_type_tor_periods, 0, requestCode),
					h);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);
			if (torToHighlight != null) {
				extras.putString("tor_to_hilite",
								 torToHighlight);
			}
			if (periodIndex != -1) {
				extras.putInt("tor_period_index", periodIndex);
			}
			if (this.dateSpanSet != null) {
				extras.putParcelable("tor_periods",
									 this.dateSpanSet);
			}
			// substitutePath puts widgetInstanceId into the path segment, and the same id is also
			// sent as the instanceId query param.
			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				RestRequestFactory2.substitutePath(
					"/bridge/mobile/timeOffManager/rest/{apiversion}/requestperiodsinitialize/{_path_}?{_queryParams_}",
					widgetInstanceId),
				null, null, params, handlers, extras);
		}

		public void setHighlight(String date, int index) {
			torToHighlight = date;
			periodIndex = index;
		}

		public void setDateSpans(DateSpanSet dateSpanSet) {
			this.dateSpanSet = dateSpanSet;
		}

		public TimeOffManagerModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<TimeOffManagerModule> CREATOR =
				new Parcelable.Creator<TimeOffManagerModule>() {
					@Override
					public TimeOffManagerModule createFromParcel(Parcel in) {
						return new TimeOffManagerModule(in);
					}

					@Override
					public TimeOffManagerModule[] newArray(int size) {
						return new TimeOffManagerModule[size];
					}
				};
	}

	public static class ApprovalsModule extends AlertModule {
		public ApprovalsModule() {
			super();
			this.moduleId = "com.pelviza.wfc.approvals";
		}

		/**
		 * Builds the timecard approvals GET for two callers: this module's open, and launchModule
		 * for the manager timecard extension. The time frame, hyperfind filter, alert id and
		 * project filter are added only when present or requested. The module, the manager flag
		 * and any launch info travel in the extras.
		 */
		public static RestRequest2 buildApprovalRequest(KMActivity activity,
														   int requestCode,
														   RestResultHandler h,
														   boolean manager,
														   String widgetInstanceId,
														   String alertInstanceId,
														   BaseModule module,
														   ExtensionLaunchInfo launchInfo,
														   boolean project) {
			ModuleContext ctx = new ModuleContext(activity);
			// ctx.getTimeFrame must return a time frame here. The hyperfind filter it holds is
			// sent only when non-empty.
			String hfFilterId = ctx.getTimeFrame().getHyperFind().value;
			Map<String, Object> params = new HashMap<String, Object>();
			PayPeriod type = timeFrameOrCurrent(activity);

			if (type != null) {
				params.put("timeFrameId", type);
			}
			params.put("widgetInstanceId", widgetInstanceId);

			if (alertInstanceId != null) {
				params.put("alertInstanceId", alertInstanceId);
			}

			// Both flags are sent as true on every approval request.
			params.put("returnAllEmployees", true);
			params.put("allApprovedTimeCards", true);

			// project is true on the launchModule path and false from open.
			if(project) {
				params.put("employeeType", "project");
			}

			if (hfFilterId != null && hfFilterId.length() > 0) {
				params.put("hyperfindId", hfFilterId);
			}

			List<RestResultHandler> handlers =
					prependHandler(
							RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
																   R.string.content_type_timecards,
																   R.string.action_view_tcapprovals,
																   requestCode),
							h);
			Bundle extras = new Bundle();
			extras.putParcelable(module.moduleId, module);
			extras.putBoolean("manage.timecard.capable", manager);
			if (launchInfo != null) {
				extras.putParcelable("extension-ext-launch-info",
									 launchInfo);
			}
			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				"/bridge/genie/rest/{apiversion}/genie/approval?{_queryParams_}",
				null, null, params, handlers, extras);
		}

		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			// The manager flag comes from the alert's props, and a missing or non-true value
			// parses as false. This path passes no launch info and no project filter.
			return buildApprovalRequest(
				activity, requestCode, h,
				Boolean.parseBoolean(props.get(
										 "manage.timecard.capable")),
				widgetInstanceId, alertInstanceId, this, null, false);
		}

		public ApprovalsModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<ApprovalsModule> CREATOR =
				new Parcelable.Creator<ApprovalsModule>() {
					@Override
					public ApprovalsModule createFromParcel(Parcel in) {
						return new ApprovalsModule(in);
					}

					@Override
					public ApprovalsModule[] newArray(int size) {
						return new ApprovalsModule[size];
					}
				};
	}

	/**
	 * Hands off to PunchLauncher and returns null, so the caller has no request to track.
	 */
	public static class PunchModule extends WidgetModule {
		public PunchModule() {
			super();
			this.moduleId = "com.pelviza.wfc.punch";
		}

		@Override
		public RestRequest2
		open(KMActivity activity, int requestCode, RestResultHandler h) {
			new PunchLauncher(activity).launchPunchScreen();
			return null;
		}

		public PunchModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<PunchModule> CREATOR =
				new Parcelable.Creator<PunchModule>() {
					@Override
					public PunchModule createFromParcel(Parcel in) {
						return new PunchModule(in);
					}

					@Override
					public PunchModule[] newArray(int size) {
						return new PunchModule[size];
					}
				};
	}

	/**
	 * Opens the activity form screen directly, without a request. The form code, type and the
	 * module's name go in the intent, and the OfflineForm and MRUs props are cached per person
	 * first.
	 */
	public static class ActivitiesModule extends WidgetModule {
		public ActivitiesModule() {
			super();
			this.moduleId = ACTIVITIES_PACKAGE;
		}

		@Override
		public RestRequest2
		open(KMActivity activity, int requestCode, RestResultHandler h) {
			String personId = AppPreferences.getLogonSettings( activity ).personId;
			
			String formCode = null;
			String formType = null;
			String formName = null;
			String offlineData = null;
			String mruData = null;
			
			formCode = props.get( "FormCode" );
			formType = props.get( "FormType" );
			formName = name;
			offlineData = props.get( "OfflineForm" );
			mruData = props.get( "MRUs" );
			
			final Intent intent = new Intent( activity, ActivityFormActivity.class );
			intent.putExtra("ActivityFormActivity.form.code", formCode);
			intent.putExtra("ActivityFormActivity.form.type", formType);
			intent.putExtra("ActivityFormActivity.form.name", formName);
			
			// The cache is written before startActivity and is keyed by the logged-in person's id.
			// A missing MRUs prop is stored as an empty string, while a missing OfflineForm prop
			// is passed on as null.
			MobileDatabase mobileDb = MobileDatabase.getDefaultInstance();
			mobileDb.putCacheValue(personId, "ActivityForm.offline", offlineData );
			mobileDb.putCacheValue(personId, "ActivityForm.mru", 
					mruData == null ?  "" : mruData ); 

			activity.startActivity(intent);
			ViewUtils.slideForward(activity);
			return null;
		}

		public ActivitiesModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<ActivitiesModule> CREATOR =
				new Parcelable.Creator<ActivitiesModule>() {
					@Override
					public ActivitiesModule createFromParcel(Parcel in) {
						return new ActivitiesModule(in);
					}

					@Override
					public ActivitiesModule[] newArray(int size) {
						return new ActivitiesModule[size];
					}
				};
	}

	/**
	 * Opens the employee's own timecard with a GET. The content type depends on whether the
	 * employee may edit it.
	 */
	public static class TimecardModule extends WidgetModule {
		public TimecardModule() {
			super();
			this.moduleId = "com.pelviza.wfc.employeetimecard";
		}

		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("timeFrameId",
					   currentTimeFrame(activity));
			params.put("personId",
					   AppPreferences.getLogonSettings(activity).personId);
			params.put("widgetInstanceId",
					   widgetInstanceId);
			// The capability is stored as a string and parsed, so only "true" in any letter case
			// selects the editable timecard content type. When absent, it defaults to "false".
			final int actionTitleId =
					Boolean.parseBoolean(
							AppPreferences.getCapabilityString(
									activity, "TimecardService.Employee", "false")) ?
					R.string.content_type_emp_editabletimecards :
					R.string.content_type_timecards;
			List<RestResultHandler> handlers =
					prependHandler(
							RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
																   actionTitleId,
																   R.string.action_view_tcapproval,
																   requestCode),
							h);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);
			// The role goes as an enum ordinal, so TimecardRole's constant order has to stay
			// stable for whoever reads it.
			extras.putInt("timecardRole",
						  TimecardRole.EMP.ordinal());
			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				"/bridge/timecard/rest/{apiversion}/timecard?myTimecard=true{_queryParams_}",
				null, null, params, handlers, extras);
		}

		public TimecardModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<TimecardModule> CREATOR =
				new Parcelable.Creator<TimecardModule>() {
					@Override
					public TimecardModule createFromParcel(Parcel in) {
						return new TimecardModule(in);
					}

					@Override
					public TimecardModule[] newArray(int size) {
						return new TimecardModule[size];
					}
				};
	}

	/**
	 * Opens accrual balances as of today with a GET for the logged-in person.
	 */
	public static class AccrualsModule extends WidgetModule {
		public AccrualsModule() {
			super();
			this.moduleId = "com.pelviza.wfc.employeeaccruals";
		}

		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			Map<String, Object> params = new HashMap<String, Object>();
			// The same ISO date string goes into the query and into the extras, so the screen gets
			// the date the balances were asked for.
			String asOfDateString =
					DateTimeFormatHelper.formatDateIso(new LocalDate());

			params.put("asOfDate",
					   asOfDateString);
			params.put("employeeId",
					   AppPreferences.getLogonSettings(activity).personId);
			params.put("widgetInstanceId",
					   widgetInstanceId);
			List<RestResultHandler> handlers =
					prependHandler(
							RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
																   R.string.content_type_accruals,
																   0, requestCode),
							h);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);

			extras.putString(AccrualBalancesActivity.EXTRA_AS_OF_DATE,
							 asOfDateString);

			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				"/bridge/accruals/rest/{apiversion}/accruals?{_queryParams_}",
				null, null, params, handlers, extras);
		}

		public AccrualsModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<AccrualsModule> CREATOR =
				new Parcelable.Creator<AccrualsModule>() {
					@Override
					public AccrualsModule createFromParcel(Parcel in) {
						return new AccrualsModule(in);
					}

					@Override
					public AccrualsModule[] newArray(int size) {
						return new AccrualsModule[size];
					}
				};
	}

	/**
	 * Opens the employee schedule for a seven-day window starting today.
	 */
	public static class ScheduleEmployeeModule extends WidgetModule {
		public ScheduleEmployeeModule() {
			super();
			this.moduleId = SCHEDULE_EMPLOYEE_PACKAGE;
		}

		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			Map<String, Object> params = new HashMap<String, Object>();
			LocalDate startDate = new LocalDate();
			// plusDays(6) gives seven days with both ends included. A request made on day 1 covers
			// day 1 through day 7.
			LocalDate endDate = startDate.plusDays(6);
			String start = DateTimeFormatHelper.formatDateIso(startDate);
			String end = DateTimeFormatHelper.formatDateIso(endDate);
			params.put("StartDate", start);
			params.put("EndDate", end);
			params.put("instanceId",
					   widgetInstanceId);

			List<RestResultHandler> handlers =
					prependHandler(
							RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
																   R.string.content_type_schedule,
																   0,
																   requestCode),
							h);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);
			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				"/bridge/mobile/scheduleEmployee/rest/{apiversion}/scheduleinitialize" +
				"?{_queryParams_}",
				null, null, params, handlers, extras);
		}

		public ScheduleEmployeeModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<ScheduleEmployeeModule> CREATOR =
				new Parcelable.Creator<ScheduleEmployeeModule>() {
					@Override
					public ScheduleEmployeeModule createFromParcel(Parcel in) {
						return new ScheduleEmployeeModule(in);
					}

					@Override
					public ScheduleEmployeeModule[] newArray(int size) {
						return new ScheduleEmployeeModule[size];
					}
				};

		public static final int SORT_ORDER = 7;
	}

	/**
	 * Opens the employee's time-off requests with two requests in a row. The first is an
	 * initialize POST whose answer sets the look-back period. The second is a GET for requests
	 * from that many days back to one year ahead. The second request starts from a handler, so the
	 * module reaches the activity through a static weak reference set in open.
	 */
	public static class TimeOffRequestEmployeeModule extends WidgetModule {
		public static final boolean ENABLED = true;
		public static final boolean DISABLED = false;
		
		/**
		 * Shared by every instance, so the most recent open wins; being weak, it does not keep a
		 * finished activity alive.
		 */
		private static WeakReference<KMActivity> activityRef;
		
		private String torToHighlight;
		// look-back period used when the initialize request fails
		public static final int DEFAULT_LOOKBACK_DAYS = 30;

		public TimeOffRequestEmployeeModule() {
			super();
			this.moduleId = TIME_OFF_EMPLOYEE_PACKAGE;
		}
		
		/**
		 * Requires setActivity to have been called first, since activityRef starts null. Returns
		 * null once the activity has been collected.
		 */
		public static KMActivity currentActivity() {
			return activityRef.get();
		}

		/**
		 * The first handler matches a 200: onResponseInBackground (the background step) reads the look-back days, and
		 * onSuccess loads the requests with them. The second matches any other status and
		 * loads with DEFAULT_LOOKBACK_DAYS. The caller's h goes only to the second request.
		 */
		private List<RestResultHandler> buildInitHandlers(final int requestCode,
														  final RestResultHandler h) {
			return Arrays.asList(new RestResultHandler[] { new RestListenerAdapter() {
				// Created once per handler list, so the value parsed in the background step is the
				// one onSuccess reads.
				TimeOffSettings timeOffSettings = new TimeOffSettings();

				@Override
				public boolean accepts(Status status) {
					return status.getCode() == Status.SUCCESS_OK.getCode();
				}

				@Override
				public void onSuccess(final Context c,
								 Class<? extends Context> activityClass,
								 RESTResponse response) {
					requestInitialize(requestCode, h,
									  timeOffSettings.getLookBackPeriodDays());
				}

				@Override
				public void onResponseInBackground(final Context c,
								 Class<? extends Context> activityClass,
								 RESTResponse response) {
					String res = null;
					try {
						// If reading the body fails, the error is logged and timeOffSettings is
						// left as constructed.
						res = response.getRepresentation().getText();
						AppLog.debug("MyRequestsModule",
									"myRequests init response xml: " + res);
						timeOffSettings.parseLookBackPeriod(res, c);
					} catch (IOException e) {
						AppLog.errorWithCause("UKGMobile", "Unable to read initialize response", e);
					}
				}
			}, new RestListenerAdapter() {
				@Override
				public boolean accepts(Status status) {
					return status.getCode() != Status.SUCCESS_OK.getCode();
				}

				@Override
				public void onSuccess(final Context c,
								 Class<? extends Context> activityClass,
								 RESTResponse response) {
					requestInitialize(requestCode, h, DEFAULT_LOOKBACK_DAYS);
				}
			} });
		}

		/**
		 * Starts the second request through loadRequests. Example: a look-back of 30 days on day D
		 * asks for D minus 30 days through D plus one year. Nothing is sent if the activity is
		 * gone. Otherwise the request is registered for auto cancellation and the activity is
		 * marked busy.
		 */
		private void requestInitialize(final int requestCode,
									   final RestResultHandler h,
									   int lookBackPeriodDays) {
			LocalDate fromDate;
			LocalDate toDate;
			
			fromDate = new LocalDate().minusDays(lookBackPeriodDays);
			toDate = new LocalDate().plusYears(1);
			KMActivity activity = currentActivity(); // .get can return null
			if (activity != null) {
				activity.registerForAutoCancellation(loadRequests(activity, 
						requestCode, h, fromDate, toDate));
				activity.setBusyState(true);
			}
		}

		public static void setActivity(KMActivity activity) {
			activityRef = new WeakReference<KMActivity>(activity);
		}

		/**
		 * The activity is stored first because the handlers built next reach it only through
		 * currentActivity.
		 */
		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
				setActivity(activity);
				return this.initialize(activity, requestCode, 
						buildInitHandlers(requestCode, h));
		}

		/**
		 * POSTs the initialize request for today through one year ahead. The handlers passed in
		 * decide what follows.
		 */
		public RestRequest2 
		initialize(KMActivity activity, final int requestCode,
				   List<RestResultHandler> handlers) {
			Map<String, Object> params = new HashMap<String, Object>();

			LocalDate fromDate = new LocalDate();
			LocalDate toDate = fromDate.plusYears(1);

			String fromDateString = DateTimeFormatHelper.formatDateIso(fromDate);
			String toDateString = DateTimeFormatHelper.formatDateIso(toDate);

			params.put("StartDate", fromDateString);
			params.put("EndDate", toDateString);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);
			if (torToHighlight != null) {
				extras.putString("torToHilite", torToHighlight);
			}
			// widgetInstanceId must be non-null here, because String.replace throws
			// NullPointerException on a null replacement. The replace binds to the middle literal
			// only, before the concatenation.
			return RestRequestFactory2.executeXml(
				activity, Method.POST,
				"/bridge/mobile/timeOffEmployee/rest/{apiversion}/" +
				"initialize/{instance_id}".replace("{instance_id}",
												   this.widgetInstanceId) +
				"?{_queryParams_}",
				null, null, params, handlers, extras);
		}

		/**
		 * Asks for time-off requests between the two dates in every state that TimeOffRequest2
		 * marks selectable. The content handler comes first and the caller's h after it. The
		 * highlight id, when set, goes into the extras under the same key that initialize uses.
		 */
		public RestRequest2 loadRequests(KMActivity activity, final int requestCode,
										 RestResultHandler h,
										 LocalDate startDate, LocalDate endDate) {
			Map<String, Object> params = new HashMap<String, Object>();
			String startDateString = DateTimeFormatHelper.formatDateIso(startDate);
			String endDateString = DateTimeFormatHelper.formatDateIso(endDate);
			TimeOffRequest2 request = new TimeOffRequest2(activity);

			params.put("StartDate", startDateString);
			params.put("EndDate", endDateString);
			params.put("instanceId", widgetInstanceId);
			params.put("RequestState", request.getSelectableStates(true));
			List<RestResultHandler> handlers =
			prependHandler(
					RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
							R.string.content_type_tor,
							0, requestCode),
							h);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);
			if (torToHighlight != null) {
				extras.putString("torToHilite", torToHighlight);
			}
			
			return RestRequestFactory2.executeXml(
				activity, Method.GET,
				"/bridge/mobile/timeOffEmployee/rest/{apiversion}/" +
				"requestsinitialize" +
				"?{_queryParams_}",
				null, null, params, handlers, extras);
		}

		/**
		 * Must be called before open for the highlight to reach either request's extras; the value
		 * is not parceled.
		 */
		public void setTorToHighlight(String torToHighlight) {
			this.torToHighlight = torToHighlight;
		}

		public TimeOffRequestEmployeeModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<TimeOffRequestEmployeeModule> CREATOR =
				new Parcelable.Creator<TimeOffRequestEmployeeModule>() {
					@Override
					public TimeOffRequestEmployeeModule createFromParcel(Parcel in) {
						return new TimeOffRequestEmployeeModule(in);
					}

					@Override
					public TimeOffRequestEmployeeModule[] newArray(int size) {
						return new TimeOffRequestEmployeeModule[size];
					}
				};

		public static final int SORT_ORDER = 1;

	}

	/**
	 * Opens the mobile view for this widget instance with a GET.
	 */
	public static class MobileViewModule extends WidgetModule {
		public MobileViewModule() {
			super();
			this.moduleId = MOBILE_VIEW_PACKAGE;
		}

		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("instanceId", this.widgetInstanceId);
			List<RestResultHandler> handlers =
					prependHandler(
							RestResultHandlerFactory.createHandler(Status.SUCCESS_OK,
																   R.string.content_type_mobileview,
																   0, requestCode),
							h);
			Bundle extras = new Bundle();
			extras.putParcelable(this.moduleId, this);
			return RestRequestFactory2.executeXml(
					activity, Method.GET,
					"/bridge/mobile/mobileview/rest/{apiversion}/mobileview" +
					"?{_queryParams_}",
					null, null, params, handlers, extras);
		}
		
		public MobileViewModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<MobileViewModule> CREATOR =
				new Parcelable.Creator<MobileViewModule>() {
					@Override
					public MobileViewModule createFromParcel(Parcel in) {
						return new MobileViewModule(in);
					}

					@Override
					public MobileViewModule[] newArray(int size) {
						return new MobileViewModule[size];
					}
				};

		public static final int SORT_ORDER = 1;

	}
	
	/**
	 * Launches the manager schedule through ScheduleLauncher instead of building a request of its
	 * own, and returns whatever launch returns. It reports itself as standalone.
	 */
	public static class ScheduleManagerModule extends AlertModule {
		
		public ScheduleManagerModule() {
			super();
			this.moduleId = SCHEDULE_MANAGER_PACKAGE;
		}

		/**
		 * Demo mode starts at ManagerScheduleActivity's default start date, and normal mode starts
		 * today.
		 */
		private LocalDate currentScheduleDate(Context context) {
			return (AppPreferences.isDemoMode(context) ? 
					ManagerScheduleActivity.getDefaultStartDate() :
					new LocalDate());
		}
		
		@Override
		public RestRequest2 open(KMActivity activity, int requestCode,
								 RestResultHandler h) {
			LocalDate startDate = currentScheduleDate(activity);

			return
			(new ScheduleLauncher(activity, startDate))
			.launch(null, ManagerScheduleActivity.class,
					R.string.content_type_schedulemanager);
		}
				
		public ScheduleManagerModule(Parcel in) {
			super(in);
		}

		public static final Parcelable.Creator<ScheduleManagerModule> CREATOR =
				new Parcelable.Creator<ScheduleManagerModule>() {
					@Override
					public ScheduleManagerModule createFromParcel(Parcel in) {
						return new ScheduleManagerModule(in);
					}

					@Override
					public ScheduleManagerModule[] newArray(int size) {
						return new ScheduleManagerModule[size];
					}
				};
				
		public static final int SORT_ORDER = 7;
		
		@Override
		public boolean isStandalone() {
			return true;
		}
	}

	/**
	 * Opens staffing home, first applying a location the admin set on the widget when it differs
	 * from the one last seen. A changed location may need its map node fetched before home opens.
	 */
	public static class StaffingModule extends AlertModule {

		public StaffingModule() {
			super();
			this.moduleId = STAFFING_PACKAGE;
		}

		/**
		 * Handles the map node response for loadStaffingMap. Any non-error status is accepted, and
		 * the request code is kept for opening staffing home afterwards.
		 */
		private static final class MapNodesResponseHandler extends RestListenerAdapter {
			private int requestCode;

			public MapNodesResponseHandler(int requestCode) {
				this.requestCode = requestCode;
			}

			@Override
			public boolean accepts(Status status) {
				return !status.isError();
			}

			@Override
			public void onSuccess(Context c, Class<? extends Context> activityClass, RESTResponse response) {
			}

			/**
			 * All the work happens here, since onSuccess is empty. The location param becomes
			 * the parent path of the first returned node, or "" when none come back, and staffing
			 * home opens either way. On any exception the failure is logged and staffing home is
			 * not opened.
			 */
			@Override
			public void onResponseInBackground(Context context, Class<? extends Context> activityClass,
							  RESTResponse response) {
				try {
					final List<IconSelectableItem> nodes = new ArrayList<IconSelectableItem>();

					RootElement root = new RootElement("Nodes");
					MapSelector.bind(root.getChild("Node"),
									 new ElementCallback<MapSelector>() {
										 @Override
										 public void onParsed(MapSelector selector) {
											 IconSelectableItem item = new IconSelectableItem();
											 item.path = selector.path;

											 nodes.add(item);
										 }
									 });
					BaseBean.parseXmlRepresentation(context, root, response.getRepresentation(),
										   null);
					String path = "";
					if (nodes.size() > 0) {
						path = StaffingHelper.parentPath(nodes.get(0).path);
					}
					AppPreferences.setWidgetLocationParam(context, path);

					openStaffingHome(requestCode);
				} catch (Exception ex) {
					AppLog.errorWithCause("UKGMobile", "Unable to get mapselector node response.", ex);
				}
			}
		}

		/**
		 * Asks, as a manager, for the child nodes of locationId in the organization map, with
		 * MapNodesResponseHandler and ActivityRestCallback(true) as handlers. Demo mode uses a
		 * fixed date in place of today. The request is not returned, so callers cannot register it
		 * for cancellation.
		 */
		private static void loadStaffingMap(final KMActivity activity, final int requestCode,
											String locationId) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isManager", true);

			String dateString = AppPreferences.isDemoMode(activity) ?
								"2016-07-26" :
								DateTimeFormatHelper.formatDateIso(new LocalDate());
			String servicePath = 
				"/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}"+
				"/{date}/{nodeId}/children?{_queryParams_}";
			final String url =
				servicePath.replace("{mapType}", NodeSelectorKind.orgmap.name()).
				replace("{date}", dateString).replace("{nodeId}", locationId);
			RestRequestFactory2.executeXml(
				activity, Method.GET, url, null, null, params,
				Arrays.asList(new MapNodesResponseHandler(requestCode),
							  new ActivityRestCallback(true)),
				null);
		}

		/**
		 * Uses the topmost KMActivity rather than a passed activity, so the background response
		 * handler can call it without holding one.
		 */
		private static void openStaffingHome(int requestCode) {
			(new StaffingLauncher(KMActivity.getTopActivity(), requestCode)).start();
		}
		
		@Override
		public RestRequest2 open(final KMActivity activity, int requestCode,
								 RestResultHandler h) {
			StaffingPreferences previousStaffingPreferences = 
					new StaffingPreferences(activity);

			previousStaffingPreferences.setWidgetId(widgetInstanceId);
			previousStaffingPreferences.save();
			boolean useAdminAppliedSettings = false;

			// oldLocation is read before setLastWidgetLocation overwrites it, and the comparison
			// below depends on that order.
			String location = props.get("location");
			String oldLocation = AppPreferences.getLastWidgetLocation(activity);

			//save new location param in preferences
			AppLog.info("UKGMobile", "StaffingModule::Widget location parameter: old=[" +
						oldLocation + "], new=[" + location + "]");
			
			AppPreferences.setLastWidgetLocation(activity, location);			
			
			// Example: old "A" and new "A", or a null new location, keep the user's own settings
			// and go straight to staffing home. Old "A" and new "B" switch to the admin settings
			// and resolve the new location.
			if ((location != null) && (!location.equals(oldLocation))) {
				useAdminAppliedSettings = true;
			}
			
			AppPreferences.setUseAdminAppliedSettings(activity, useAdminAppliedSettings);
			
			if (useAdminAppliedSettings) {
				AppLog.debug("UKGMobile", "StaffingModule location parameter is changed by admin");
				
				// Three cases follow. The all-home-locations marker and an empty id both set the
				// location param and open home at once. Any other id first fetches its map node,
				// and home opens from the response handler.
				String extractedLoc = StaffingHelper.extractLocationId(location);
				
				if (extractedLoc.equals("-5001")) {
					// all home locations are selected
					AppPreferences.setWidgetLocationParam(activity, 
							activity.getResources().getString(R.string.staffing_context_location_all_home_locations));
					openStaffingHome(requestCode);
				// if extractedLoc equals "", that means there is no location
				} else if (extractedLoc.equals("")) {
					AppPreferences.setWidgetLocationParam(activity, "");
					openStaffingHome(requestCode);
				} else {
					// get the node path for the location so we can set the current context
					loadStaffingMap(activity, requestCode, extractedLoc);
				}
			} else {
				openStaffingHome(requestCode);
			}
			// Always null: the staffing map request, when one is sent, is not handed back to the
			// caller.
			return null;
		}

		public StaffingModule(Parcel in) {
			super(in);
		}
		
		@Override
		public boolean isStandalone() {
			return true;
		}
		
		public static final int SORT_ORDER = 7;

		public static final Parcelable.Creator<StaffingModule> CREATOR =
			new Parcelable.Creator<StaffingModule>() {
				@Override
				public StaffingModule createFromParcel(Parcel in) {
					return new StaffingModule(in);
				}

				@Override
				public StaffingModule[] newArray(int size) {
					return new StaffingModule[size];
				}
			};
	}

	/**
	 * A server-defined extension on the widget list. The parse constructor sets its launch details
	 * once and they stay private. load copies them into the extension preference store, and open
	 * hands them to launchModule.
	 */
	public static class ExtensionModule
		extends WidgetModule {
		private String extensionTitle;
		private String extensionUrl;
		// true if this is an extension showing a mobile view URL
		private boolean isMobileView;
		// true if this is an extension launched as a device app
		private boolean isDeviceApp;
		// true if this is an extension launched as a navigator url
		private boolean isNavigatorUrl;
		/**
		 * Android intent action used with extensionUrl to resolve a device app, both at parse time
		 * and at launch.
		 */
		private String urlAndroidAction;
		private boolean supportsAppContext;
		private String angularAppId;
		private String cordovaPluginList;

		/**
		 * parseComponents fills launchError with the device-app resolution error from
		 * applicationError. open() treats any non-null value as a reason not to launch.
		 */
		public ExtensionModule(String moduleId,
							   String labelText,
							   String uri,
							   boolean mv,
							   boolean deviceApp,
							   boolean isNavigatorURL,
							   String urlAndroidActionText,
							   String launchError,
							   boolean supportsAppContext,
							   String angularAppId,
							   String cordovaPluginsList) {
			this.moduleId = moduleId;
			this.extensionTitle = labelText;
			this.extensionUrl = uri;
			this.isMobileView = mv;
			this.isDeviceApp = deviceApp;
			this.isNavigatorUrl = isNavigatorURL;
			this.urlAndroidAction = urlAndroidActionText;
			this.launchError = launchError;
			this.supportsAppContext = supportsAppContext;
			this.angularAppId = angularAppId;
			this.cordovaPluginList = cordovaPluginsList;
		}

		@Override
		public RestRequest2
		open(KMActivity activity, int requestCode, RestResultHandler h) {
			// A non-null launchError means the device app could not be resolved when the module
			// list was parsed. The user gets application_not_found and nothing is launched.
			if (null != launchError) {
				ViewUtils.showMessage(activity, R.string.application_not_found);
			} else {
				// launchModule's return value is not used, so this open returns null whatever it
				// returns.
				ModuleList.launchModule(activity,
										moduleId,
										supportsAppContext,
										extensionTitle,  // name, text displayed on home scrn
										extensionUrl,    // url
										isMobileView,
										offlineRepresentation,
										isDeviceApp,
										isNavigatorUrl,
										urlAndroidAction,
										false,	// isMgr
										angularAppId,
										cordovaPluginList,
										requestCode, h, this,
										widgetInstanceId);
			}
			return null;
		}

		/**
		 * Mobile-view extensions are standalone; every other extension kind is not.
		 */
		@Override
		public boolean isStandalone() {
			return isMobileView;
		}

		/**
		 * Writes a second array after the base data. moduleId appears in both arrays, and the
		 * Parcel constructor reads this array after super, so the second copy overwrites the first
		 * with the same value.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeArray(new Object[] {
					this.moduleId,
					this.extensionTitle,
					this.extensionUrl,
					this.isMobileView,
					this.isDeviceApp,
					this.isNavigatorUrl,
					this.urlAndroidAction,
					this.supportsAppContext,
					this.angularAppId,
					this.cordovaPluginList,
				});
		}

		/**
		 * Leaves every launch field at its default; only the parse constructor and the Parcel
		 * constructor fill them.
		 */
		public ExtensionModule() {
		}

		public ExtensionModule(Parcel in) {
			super(in);
			Object[] data = in.readArray(getClass().getClassLoader());
			this.moduleId = (String) data[0];
			this.extensionTitle = (String) data[1];
			this.extensionUrl = (String) data[2];
			this.isMobileView = (Boolean) data[3];
			this.isDeviceApp = (Boolean) data[4];
			this.isNavigatorUrl = (Boolean) data[5];
			this.urlAndroidAction = (String) data[6];
			this.supportsAppContext = (Boolean) data[7];
			this.angularAppId = (String) data[8];
			this.cordovaPluginList = (String) data[9];
		}

		public static final Parcelable.Creator<ExtensionModule> CREATOR =
				new Parcelable.Creator<ExtensionModule>() {
					@Override
					public ExtensionModule createFromParcel(Parcel in) {
						return new ExtensionModule(in);
					}

					@Override
					public ExtensionModule[] newArray(int size) {
						return new ExtensionModule[size];
					}
				};
	}

	/**
	 * The manager variant of ExtensionModule, kept in alertModules. Its parcel holds the base
	 * array, then alertInstanceId, then the extension array, and the Parcel constructor reads them
	 * in that order through AlertModule.
	 */
	public static class ManagerExtensionModule
		extends AlertModule {
		private String extensionTitle;
		private String extensionUrl;
		private boolean isMobileView;
		private boolean isDeviceApp;
		private boolean isNavigatorUrl;
		private String urlAndroidAction;
		private boolean supportsAppContext;
		private String angularAppId;
		private String cordovaPluginList;

		public ManagerExtensionModule(String moduleId,
									  String labelText,
									  String uri,
									  boolean mv,
									  boolean deviceApp,
									  boolean isNavigatorURL,
									  String urlAndroidActionText,
									  String launchError,
									  boolean supportsAppContext,
									  String angularAppId,
									  String cordovaPluginsList) {
			this.moduleId = moduleId;
			this.extensionTitle = labelText;
			this.extensionUrl = uri;
			this.isMobileView = mv;
			this.isDeviceApp = deviceApp;
			this.isNavigatorUrl = isNavigatorURL;
			this.urlAndroidAction = urlAndroidActionText;
			this.launchError = launchError;
			this.supportsAppContext = supportsAppContext;
			this.angularAppId = angularAppId;
			this.cordovaPluginList = cordovaPluginsList;
		}

		@Override
		public RestRequest2
		open(KMActivity activity, int requestCode, RestResultHandler h) {
			if (null != launchError) {
				ViewUtils.showMessage(activity, R.string.application_not_found);
			} else {
				// The widget id passed to launchModule comes from the backing-widget prop, not
				// from this module's own widgetInstanceId.
				String id = props.get("extension-backing-widget-id");
				// True only when this module has a widgetInstanceId and is the manager timecard
				// extension. That case returns launchModule's request, which is the approvals
				// request when the capability is set and null otherwise. Every other extension
				// returns null.
				boolean mgrTimecardExtension =
						!(null==widgetInstanceId ||
						  !moduleId.equals(MANAGER_TIMECARD_EXTENSION_ID));
				RestRequest2 request;
				request =
						ModuleList.launchModule(activity,
												moduleId,
												supportsAppContext,
												extensionTitle,  // name, text displayed on home scrn
												extensionUrl,    // url
												isMobileView,
												offlineRepresentation,
												isDeviceApp,
												isNavigatorUrl,
												urlAndroidAction,
												true,	// isMgr
												angularAppId,
												cordovaPluginList,
												requestCode, h, this, id);
				if (mgrTimecardExtension) { return request; }
			}
			return null;
		}

		@Override
		public boolean isStandalone() {
			return isMobileView;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);

			dest.writeArray(new Object[] {
					this.moduleId,
					this.extensionTitle,
					this.extensionUrl,
					this.isMobileView,
					this.isDeviceApp,
					this.isNavigatorUrl,
					this.urlAndroidAction,
					this.supportsAppContext,
					this.angularAppId,
					this.cordovaPluginList,
				});
		}

		public ManagerExtensionModule() {
		}

		public ManagerExtensionModule(Parcel in) {
			super(in);
			Object[] data = in.readArray(getClass().getClassLoader());
			this.moduleId = (String) data[0];
			this.extensionTitle = (String) data[1];
			this.extensionUrl = (String) data[2];
			this.isMobileView = (Boolean) data[3];
			this.isDeviceApp = (Boolean) data[4];
			this.isNavigatorUrl = (Boolean) data[5];
			this.urlAndroidAction = (String) data[6];
			this.supportsAppContext = (Boolean) data[7];
			this.angularAppId = (String) data[8];
			this.cordovaPluginList = (String) data[9];
		}

		public static final Parcelable.Creator<ManagerExtensionModule> CREATOR =
				new Parcelable.Creator<ManagerExtensionModule>() {
					@Override
					public ManagerExtensionModule createFromParcel(Parcel in) {
						return new ManagerExtensionModule(in);
					}

					@Override
					public ManagerExtensionModule[] newArray(int size) {
						return new ManagerExtensionModule[size];
					}
				};
	}

	/**
	 * Writes the update time and the three lists as one array, and each module inside the lists is
	 * written as a Parcelable value. extensionInfo is left out.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Object[] moduleData =
			new Object[] { this.getTimeUpdated(),
						   this.alertModules,
						   this.widgetModules,
						   this.customModules };
		dest.writeArray(moduleData);
	}

	/**
	 * Starts with three empty lists; extensionInfo stays null until load runs parseExtras.
	 */
	public ModuleList() {
		this.alertModules = new ArrayList<AlertModule>();
		this.widgetModules = new ArrayList<WidgetModule>();
		this.customModules = new ArrayList<WidgetModule>();
	}

	/**
	 * Reads back in write order. The list casts are unchecked, and the modules inside are rebuilt
	 * through their own CREATORs with this class's loader.
	 */
	public ModuleList(Parcel in) {
		Object[] data = in.readArray(getClass().getClassLoader());
		this.setTimeUpdated(data[0]);
		this.alertModules = (List<AlertModule>) data[1];
		this.widgetModules = (List<WidgetModule>) data[2];
		this.customModules = (List<WidgetModule>) data[3];
	}

	public static final Parcelable.Creator<ModuleList> CREATOR =
			new Parcelable.Creator<ModuleList>() {
				@Override
				public ModuleList createFromParcel(Parcel in) {
					return new ModuleList(in);
				}

				@Override
				public ModuleList[] newArray(int size) {
					return new ModuleList[size];
				}
			};
}
