/*
 * Builds and resolves the URLs that extensions are launched from. Property lookups read an alert's
 * props map and prefer Android-specific and screen-density-specific keys over generic ones.
 * resolveURL substitutes placeholder tags (server root, location, asset path, locale, duration
 * format, person ID) and prefixes relative paths with the post-logon URL stored for the current
 * logon server. intentForApp turns a configured action name into an Intent only when some activity
 * can handle it, and the supported-language set is loaded once from resources and kept in a static
 * field.
 */
package com.pelviza.mobile.android.extensions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Alert;
import com.pelviza.mobile.android.location.ILocationMgr;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.location.LocationMgr;
import com.pelviza.mobile.android.preferences.IPreferenceHelper;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.PreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ExtensionUtils {
    public static final String ICON = "icon";
    public static final String URL = "url";
    public static final String EXTENSION_PREFIX = "extension-";
    public static final String ANDROID = "android";
    public static final String ANGULAR_APP_ID_PROP = "extension-angular-app-id";
    public static final String SUPPORTS_CONTEXT_PROP = "extension-supports-app-context";
    public static final String CORDOVA_PLUGIN_LIST = "extension-cordova-plugin-list";
    public static final String EXTENSION_LAUNCH_INFO = "extension-ext-launch-info";
    public static final String EXT_IS_NAVIGATORURL = "extension-is-navigatorURL";
    public static final String EXT_TITLE = "extension-title";
    public static final String EXT_IS_DEVICEAPP = "extension-is-deviceapp";
    public static final String EXT_IS_MGR = "extension-is-manager";
    public static final String EXT_IS_MOBILEVIEW = "extension-is-mobileview";
    public static final String EXT_TYPE_MV = "MobileView";
    public static final String EXTENSION_REQUIRES_LOCATION = "ext-requires-location";
    public static final String EXT_WIDGET_NAME = "extension-widget-name";
    public static final String EXT_BACKING_WIDGET_ID = "extension-backing-widget-id";
    public static final String EXT_URL_TYPE = "extension-url-type";
    public static final String EXTRA_URL_INFO = "extension-extra-url-info";
    public static final String EXT_TYPE_DEVICE_APP = "DeviceApplication";
    public static final String EXT_APP_ACTION = "extension-url-android-action";
    
    private static final String SLASH = "/";
    private static final String DASH = "-";
    private static final String DEVICE_FILE_SYSTEM_TAG = "<DEVICE_FILE_SYSTEM>";
    private static final String LATITUDE_TAG = "<LATITUDE>";
    private static final String LONGITUDE_TAG = "<LONGITUDE>";
    private static final String HOUR_DURATIONS_TAG = "<HOUR_DURATIONS>";
    private static final String PERSON_ID_TAG = "<PERSON_ID>";
    private static final String NOT_ALLOWED = "DISALLOWED";
    private static final String UNAVAILABLE = "UNAVAILABLE";
    private static final String CLIENT_LOCALE_TAG = "<CLIENT_LOCALE>";
    private static final String WEB_SERVER_TAG = "<WFC_SCHEME_AND_AUTHORITY>";
    static private final String MOBILE_WRAPPER_PATH = "applications/navigator/mobile/mobile_wrapper.jsp";
    private static final String DEVICE_FILE_SYSTEM_PREFIX = "file:///android_asset/www";
    /**
     * Filled by getClientLocale on first use and then reused for the life of the process.
     */
    private static Set<String> supportedLangs = null;
    static private IPreferenceHelper prefHelper = new PreferenceHelper();
    
	/**
	 * Points the mobile wrapper page at a target: for post-logon URL "a/b/" and target "x y" the
	 * result is "a/b/applications/navigator/mobile/mobile_wrapper.jsp?url=x+y". The trailing slash
	 * is dropped first so the join yields a single slash. Null is returned only if UTF-8 encoding
	 * throws.
	 */
	static public String wrap (String toWrap) {
		KronosMobile km = KronosMobile.getInstance();
		String cell = KronosMobilePreferences.getLogonServerName(km);
		String postLogonURL = prefHelper.readServerInfo(km, cell).getPostLogonURL();
		if ( postLogonURL.endsWith("/") ) {
			postLogonURL = postLogonURL.substring(0, postLogonURL.length()-1);
		}
		String postit = null;
		try {
			postit = postLogonURL + SLASH + MOBILE_WRAPPER_PATH + 
					 "?url=" + URLEncoder.encode(toWrap, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return postit;
	}
	
    /**
     * Returns the "extension-url-android" property when present, else the generic "extension-url",
     * else null. Unlike icons, there is no density-specific level.
     */
    public static String getModuleURL(Context context, Alert alert) {
        Map<String, String> props = alert.props;
        if ( props != null ) {
            Object android = props.get(EXTENSION_PREFIX + URL + DASH + ANDROID);
            Object wildcard = props.get(EXTENSION_PREFIX + URL);
            if (android != null)
                return (String)android;
            else if (wildcard != null)
                return (String)wildcard;
        }

        return null;
    }
    
    /**
     * True only for a non-null URL containing the latitude or longitude tag, which resolveURL
     * fills from the device location.
     */
    public static boolean urlContainsLocationParams(String url) {
    	boolean containsLatitudeOrLongitude = false;
    	if ( url != null ) {
    		containsLatitudeOrLongitude = url.contains(LATITUDE_TAG) || url.contains(LONGITUDE_TAG);
    	}
    	return containsLatitudeOrLongitude;
    }
    
    public static String getModuleIconURL(Context context, Alert alert) {
        return getExtensionProp(context, alert, ICON);
    }
    
    /**
     * Looks up a property in three steps of decreasing specificity. For ICON on an
     * extra-extra-high density screen, the keys tried are "extension-icon-android-xxh", then
     * "extension-icon-android", then "extension-icon". Null is returned when none exists or the
     * alert has no props.
     */
    private static String getExtensionProp(Context context, Alert alert, String propBaseName) {
        String baseKey = EXTENSION_PREFIX + propBaseName;
        String androidKey = EXTENSION_PREFIX + propBaseName + getDeviceQualifier();
        String androidScreenSizeKey = EXTENSION_PREFIX + propBaseName + getDeviceAndScreenQualifier(context);
         
        String result = null;
        
        Map<String, String> props = alert.props;        
        if ( props != null ) {
            
            Object androidScreenSize = props.get(androidScreenSizeKey);
            Object android = props.get(androidKey);
            Object wildcard = props.get(baseKey);
            
            if ( androidScreenSize != null ) {
                result = (String)androidScreenSize;
            } else if ( android != null )
                result = (String)android;
            else if (wildcard != null)
                result = (String)wildcard;
        }
        
        return result;
    }

    /**
     * Produces "-android-" plus the density abbreviation, such as "-android-h". When the density
     * has no abbreviation, the result ends in the dash.
     */
    private static String getDeviceAndScreenQualifier(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getDeviceQualifier());
        sb.append("-");
        sb.append(getDensityAbbreviation(context));
        
        return sb.toString();
    }

    private static String getDeviceQualifier() {
        return "-android";
    }
    
    /**
     * Maps only the exact bucket constants medium, high, xhigh, xxhigh and xxxhigh to a suffix.
     * Low, TV and any other dpi value fall to the empty string.
     */
    private static String getDensityAbbreviation(Context context) {
        String result = "";
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch(densityDpi) {
        case DisplayMetrics.DENSITY_MEDIUM:
            result = "m";
            break;
        case DisplayMetrics.DENSITY_HIGH:
            result = "h";
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            result = "xh";
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            result = "xxh";
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
            result = "xxxh";
            break;
        case DisplayMetrics.DENSITY_LOW:
        case DisplayMetrics.DENSITY_TV:
        default:
            result = "";
            break;
        }
        
        return result;
    }
    
    @SuppressLint("DefaultLocale")
    public static String resolveURL(String url, Context context) {
        if (url != null) {
            String s = url;
            if ( s.contains(WEB_SERVER_TAG) ) {
            	s = s.replaceAll(WEB_SERVER_TAG, getWfcSchemAndAuthority());
            }
            if ( url.contains(LATITUDE_TAG) ) {
            	s = s.replaceAll(LATITUDE_TAG, getLocationParam(LocationParam.LAT, context));
            }
            if ( url.contains(LONGITUDE_TAG) ) {
            	s = s.replaceAll(LONGITUDE_TAG, getLocationParam(LocationParam.LONG, context));
            }
            if ( url.contains(DEVICE_FILE_SYSTEM_TAG) ) {
            	s = s.replace(DEVICE_FILE_SYSTEM_TAG, DEVICE_FILE_SYSTEM_PREFIX);
            }
            if ( url.contains(CLIENT_LOCALE_TAG) ) {
            	s = s.replace(CLIENT_LOCALE_TAG, getClientLocale(context, new LocaleDelegate()));
            }
            if ( url.contains(HOUR_DURATIONS_TAG) ) {
            	s = s.replace(HOUR_DURATIONS_TAG, getHourDurationsSetting(context));
            }
            if ( url.contains(PERSON_ID_TAG) ) {
            	s = s.replace(PERSON_ID_TAG, getPersonId(context));
            }
            
            // The post-logon URL of the current logon server supplies the host for relative paths.
            // Its trailing slash is removed so the join below yields one slash.
            String cell = KronosMobilePreferences.getLogonServerName(context);
            String postLogonURL = prefHelper.readServerInfo(context, cell).getPostLogonURL();

            String hostName = postLogonURL;
            if ( hostName != null && hostName.endsWith(SLASH) ) {
                hostName = hostName.substring(0, hostName.length()-1);
            }
            // Relative inputs get the host prepended: "ext/page.html" becomes "/ext/page.html" and
            // then host plus that path. The "http" test ignores case; the "file" test does not.
            if (!s.toLowerCase().startsWith("http") && !s.startsWith("file")) {
                if (!s.startsWith(SLASH))
                    s = SLASH + s;
                s = hostName + s;
            }

            return s;
        }
        
        return url;
    }
    

    /**
     * Get the locale string passed to web content.
     */
    public static String getLocaleForWeb(Context context) {
    	return getClientLocale(context, new LocaleDelegate());
    }

	/**
	 * Builds language_country from the delegate and falls back step by step. "fr_CA" is kept if
	 * listed in supported_languages, otherwise "fr" if listed, otherwise "en". Chinese locales
	 * skip the list entirely and get the script appended when one is set, e.g. "zh_CN-Hans".
	 * Values come from the delegate rather than from Locale directly, so another LocaleDelegate
	 * can supply them.
	 */
	static String getClientLocale(Context context, LocaleDelegate localeDelegate) {
		if ( supportedLangs == null ) {
    		supportedLangs = getSupportedLanguages(context);
    	}
    	String rslt = localeDelegate.getLanguage() + "_" + localeDelegate.getCountry();
		if (rslt.startsWith("zh")) {
			if (!TextUtils.isEmpty(localeDelegate.getScript())) {
				rslt = rslt + "-" + localeDelegate.getScript();
			}
		} else if (!supportedLangs.contains(rslt)) {
    		rslt = localeDelegate.getLanguage();
    		if (!supportedLangs.contains(rslt)) {
    			rslt = "en";
    		}
    	}
    	return rslt;
	}

	/**
	 * Returns "minutes" when the logon settings show durations in colon format, otherwise
	 * "decimal". This value fills the hour-durations tag.
	 */
	static String getHourDurationsSetting(Context context) {
		return KronosMobilePreferences.getLogonSettings(context).hourDurationsInColonFormat ? "minutes" : "decimal";
	}
	
	static String getPersonId(Context context) {
		return KronosMobilePreferences.getLogonSettings(context).personId;
	}

	/**
	 * Copies the supported_languages string array into a set for membership checks; duplicate
	 * entries collapse into one.
	 */
	private static Set<String> getSupportedLanguages(Context ctx) {
		Set<String> rslt = new HashSet<String>();
		String[] langs = ctx.getResources().getStringArray(R.array.supported_languages);
		for (String l : langs) {
			rslt.add(l);
		}
		return rslt;
	}

	/**
	 * Reads each locale part from the default Locale at call time, so a locale change is seen on
	 * the next call.
	 */
	static class LocaleDelegate {

		public String getLanguage() {
			return Locale.getDefault().getLanguage();
		}
		    		
		public String getCountry() {
			return Locale.getDefault().getCountry();
		}

		public String getScript() {
			return Locale.getDefault().getScript();
		}
	}

	enum LocationParam {LAT, LONG};
	/**
	 * Returns the text for a latitude or longitude tag. The app-level permission is checked before
	 * the device location setting, so a user who disallowed location always gets "DISALLOWED",
	 * even with location services off. With both allowed, a missing fix gives "UNAVAILABLE";
	 * otherwise the coordinate is formatted by Double.toString.
	 */
	private static String getLocationParam(LocationParam what, Context ctx) {
		//if the user has not allowed the use of location, report that instead of a coordinate.
		String rslt = null;
		ILocationMgr lm = LocationMgr.getInstance();

		if (!lm.isLocationAllowed()) {
			rslt = NOT_ALLOWED;
		} else if (!KronosLocationService.isLocationEnabled(ctx)) {
			rslt = UNAVAILABLE;
		} else {
			Location loc = KronosLocationService.getCurrentLocation(ctx);
			switch (what) {
			case LAT:
				rslt = loc == null ? UNAVAILABLE : Double.toString(loc.getLatitude());
				break;
			case LONG:
				rslt = loc == null ? UNAVAILABLE : Double.toString(loc.getLongitude());
				break;
			}
		}

		return rslt;
	}

	/**
	 * @return everything but the resource at the end of the URL.
	 */
	public static String getWfcSchemAndAuthority() {
		// Strips one trailing slash and then the last path segment of the post-logon URL: "a/b/c/"
		// becomes "a/b/c" and then "a/b". resolveURL uses this value to replace the server tag.
		KronosMobile km = KronosMobile.getInstance();
		String cell = KronosMobilePreferences.getLogonServerName(km);
		String postLogonURL = prefHelper.readServerInfo(km, cell).getPostLogonURL();
		if ( postLogonURL.endsWith("/") ) {
			postLogonURL = postLogonURL.substring(0, postLogonURL.length()-1);
		}
		int i = postLogonURL.lastIndexOf("/");
		return postLogonURL.substring(0,i);
	}

    /**
     * Resolves an action name by reading the public static field of that name on Intent, so
     * "ACTION_VIEW" yields that constant's value. Any failure, including a name that is not a
     * field, is caught and the input is returned unchanged, which lets a literal action string
     * pass through. A null name makes getField throw, and null comes back.
     */
    public static String actionString(String action){
    	try{
    	Field f = Intent.class.getField(action);
    	f.setAccessible(true);
    	return (String) f.get(null);} catch(Exception e){
    		e.printStackTrace();
    	}
    	return action;
    }
    
    /**
     * Creates an intent for an application.  If no activity can handle the intent,
     * null is returned.
     * @param uri the data URI of the intent
     * @param pkg the name of an Intent action constant, or the action itself
     * @return the intent, or null.
     */
    public static Intent intentForApp(Context context, String uri, String pkg) {
        Uri inf = Uri.parse(uri);
        String actionStr = actionString(pkg);
        Intent toCall = null;
        // actionString returns null only for a null pkg; then no intent is built and the method
        // returns null.
        if(actionStr != null) 
        	toCall = new Intent(actionStr, inf);
        
        boolean canCall = false;
        if(toCall != null){
        	 final PackageManager packageManager = context.getPackageManager();
        	 List<ResolveInfo> list = null;
        	
        		 // Asks the package manager for matching activities with no flags. An empty list
        		 // keeps canCall false, so null is returned instead of an intent that no activity
        		 // could start.
        		 list = packageManager.queryIntentActivities(toCall, 0);
        		 canCall = list.size() > 0;
        	 
        }
        Intent rslt = null;
        if (canCall) {
        	rslt = toCall;
        }
        return rslt;
    }
    
    /**
	 * One of the properties normally required for an extension to be added to the left nav is missing.
	 * Create an appropriate error message detailing the properties missing and return it.
	 * @param url
	 * @param appPkg
	 * @return
	 */
	public static String getMissingPropNamesForDeviceAppExtensions(String url, String appPkg) {
		// Each missing input adds one bracketed group. With both null the result is
		// "[extension-url/ extension-url-android][extension-url-android-action]"; with neither
		// missing it is empty.
		String rslt = new String();
		if (url == null) {
			rslt = "[" + EXTENSION_PREFIX + URL + "/ " + EXTENSION_PREFIX + URL + "-" + ANDROID + "]";
		}
		if (appPkg == null) {
			rslt = rslt + "[" + EXT_APP_ACTION + "]";
		}
		return rslt;
	}

}
