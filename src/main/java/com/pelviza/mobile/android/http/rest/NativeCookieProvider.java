/*
 * Builds the list of HttpCookie objects that describe this device and app session for one request
 * destination. generateCookies is the entry point: it asks CookieDomains for the destination's
 * cookie domain, has buildCookies produce a full set for it, and appends a second set when an
 * alternate domain exists. buildCookies gives each cookie it creates the same domain and max age,
 * reads the locale, installation id, device info and EMM device type at call time, and ends by
 * calling addMobileTimeCookie. That last call adds a timestamp cookie only when the stored logon
 * settings ask for timeout warnings.
 */
package com.pelviza.mobile.android.http.rest;

import android.content.Context;

import com.pelviza.mobile.android.InstallationId;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.emm.EmmPreferenceState;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NativeCookieProvider {

    /**
     * 36500 days converted to milliseconds, which is 3,153,600,000,000; buildCookies passes this
     * number to setMaxAge for every cookie except the mobile time cookie.
     */
    private static long cookieMaxAge = TimeUnit.DAYS.toMillis(36500);

    private static String interactionModeCookieName = "WFC_INTERACTION_MODE";
    private static String localeCookieName = "WFC_LOCALE";
    private static String deviceIdCookieName = "WFC_DEVICE_ID";
    private static String deviceInfoCookieName = "WFC_DEVICE_INFO";
    private static String mobileCookieName = "WFC_MOBILE";
    private static String deviceTypeCookieName = "EMM_DEVICE_TYPE";
    private static String defaultDeviceType = "PERSONAL";
    private static String mobileTimeCookieName = "WFC_MOBILE_TIME";

    private static List<HttpCookie> buildCookies(String cookieDomain, long cookieMaxAge, Context context) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();

        // WFC_INTERACTION_MODE
        HttpCookie interactionModeCookie = new HttpCookie(interactionModeCookieName, "touch");
        interactionModeCookie.setDomain(cookieDomain);
        interactionModeCookie.setMaxAge(cookieMaxAge);
        cookies.add(interactionModeCookie);

        // WFC_LOCALE
        String localeString = Locale.getDefault().toString();
        HttpCookie localeCookie = new HttpCookie(localeCookieName, localeString);
        localeCookie.setDomain(cookieDomain);
        localeCookie.setMaxAge(cookieMaxAge);
        cookies.add(localeCookie);

        // WFC_DEVICE_ID
        String installationId = InstallationId.getInstallationId();
        HttpCookie deviceIdCookie = new HttpCookie(deviceIdCookieName, installationId);
        deviceIdCookie.setDomain(cookieDomain);
        deviceIdCookie.setMaxAge(cookieMaxAge);
        cookies.add(deviceIdCookie);

        // WFC_DEVICE_INFO
        String deviceInfo = KronosMobile.getDeviceInfo();
        // URL-encoding keeps the device info usable as a cookie value; a space in it becomes "+".
        String encodedDeviceInfo;
        try {
            encodedDeviceInfo = URLEncoder.encode(deviceInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The checked exception must be caught; if it happens, the cookie is still sent, with
            // a fixed placeholder value.
            e.printStackTrace();
            encodedDeviceInfo = "[android]"; // just send something
        }
        HttpCookie deviceInfoCookie = new HttpCookie(deviceInfoCookieName, encodedDeviceInfo);
        deviceInfoCookie.setDomain(cookieDomain);
        deviceInfoCookie.setMaxAge(cookieMaxAge);
        cookies.add(deviceInfoCookie);

        // WFC_MOBILE
        HttpCookie mobileCookie = new HttpCookie(mobileCookieName, "true");
        mobileCookie.setDomain(cookieDomain);
        mobileCookie.setMaxAge(cookieMaxAge);
        cookies.add(mobileCookie);

        // A null device type means no EMM setting is present, so the cookie falls back to
        // "PERSONAL"; both branches log which value was chosen.
        String deviceTypeValue = new EmmPreferenceState(context).getDeviceType();
        if (deviceTypeValue == null) {
            deviceTypeValue = defaultDeviceType;
            logDebug("No EMM setting present, set to the default device type, " + deviceTypeValue);
        } else {
            logDebug("Using EMM setting, set device type to " + deviceTypeValue);
        }
        //EMM_DEVICE_TYPE
        HttpCookie deviceTypeCookie = new HttpCookie(deviceTypeCookieName, deviceTypeValue);
        deviceTypeCookie.setDomain(cookieDomain);
        deviceTypeCookie.setMaxAge(cookieMaxAge);
        cookies.add(deviceTypeCookie);
        
        // Add the Mobile Time cookie
        addMobileTimeCookie(cookies, context, cookieDomain);

        return cookies;
    }
    
    /**
     * Add a WFC_MOBILE_TIME cookie to the specified List<HttpCookie> object ONLY if the user is warned if their
     * WFC session is about to expire.
     * @param cookies - List<HttpCookie> object to add our cookie to (if necessary)
     * @param context - Application context
     * @param cookieDomain - Cookie domain
     * @return Final List<HttpCookie> object with the mobile time cookie (if necessary)
     */
    static List<HttpCookie> addMobileTimeCookie(List<HttpCookie> cookies, Context context, String cookieDomain) {
    	
    	// If the user is warned that their WFC session will time out...
    	LogonResponse lr = AppPreferences.getLogonSettings(context);
    	// A missing logon settings object and a false flag both skip the cookie and leave the list
    	// unchanged.
    	if (lr != null && lr.warnUserOfPendingTimeout) {
    		
	    	// String form of the mobile time cookie value (seconds since epoch)
	    	String cookieValue = "" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
	    	
	        // The value is whole seconds since the epoch, truncated rather than rounded: 5,250 ms
	        // becomes "5".
	        HttpCookie mobileTimeCookie = new HttpCookie(mobileTimeCookieName, cookieValue);
	        mobileTimeCookie.setDomain(cookieDomain);
	        mobileTimeCookie.setMaxAge(-1); // session cookie
	        cookies.add(mobileTimeCookie);
    	}
    	
    	return(cookies);
    }

    public static List<HttpCookie> generateCookies(String destUrl, Context context) {
        logDebug("Generating mobile cookies");

        // The primary domain's set is built first, so its cookies come before the alternate
        // domain's in the list.
        List<HttpCookie> result = buildCookies(CookieDomains.getCookieDomain(destUrl), cookieMaxAge, context);

        String alternateDomain = CookieDomains.getAlternateCookieDomain(destUrl);
        // With a null alternate domain only one set is returned; otherwise each cookie appears
        // twice, once per domain, and each set is built by its own buildCookies call.
        if (alternateDomain != null) {
            result.addAll(buildCookies(alternateDomain, cookieMaxAge, context));
        }

        return result;
    }

    private static void logDebug(String message) {
        AppLog.info("UKGMobile", "NativeCookieProvider:: " + message);
    }

}
