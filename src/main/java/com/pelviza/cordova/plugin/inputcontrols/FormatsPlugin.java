package com.pelviza.cordova.plugin.inputcontrols;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides formats that have been set by the device's settings/preferences
 */
public class FormatsPlugin extends CordovaPlugin {

    /**
     * Keys of the JSON object that the "get" action returns.
     */
    private static final String KEY_SHORT_DATE = "shortDate";
    private static final String KEY_MEDIUM_DATE = "mediumDate";
    private static final String KEY_LONG_DATE = "longDate";
    private static final String KEY_TIME = "time";
    private static final String KEY_IS_24_HOUR = "is24Hour";

    /**
     * Converts DateFormat to java.text.SimpleDateFormat and gets the pattern format in it, like dd/mm/yyyy
     */
    private static String getLongDatePattern(Context context) {
        // The cast expects a SimpleDateFormat; any other DateFormat subclass would throw
        // ClassCastException. The pattern follows the device locale and date settings.
        java.text.DateFormat dateFormat = DateFormat.getLongDateFormat(context);
        SimpleDateFormat format = (SimpleDateFormat) dateFormat;
        return format.toPattern();
    }

    /**
     * Converts DateFormat to java.text.SimpleDateFormat and gets the pattern format in it, like dd/mm/yyyy
     */
    private static String getMediumDatePattern(Context context) {
        java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
        SimpleDateFormat format = (SimpleDateFormat) dateFormat;
        return format.toPattern();
    }

    /**
     * Converts DateFormat to java.text.SimpleDateFormat and gets the pattern format in it, like dd/mm/yyyy
     */
    private static String getShortDatePattern(Context context) {
        // The short pattern comes from getDateFormat, because DateFormat has no
        // getShortDateFormat.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        SimpleDateFormat format = (SimpleDateFormat) dateFormat;
        return format.toPattern();
    }

    /**
     * Converts DateFormat to java.text.SimpleDateFormat and gets the pattern format in it, like hh:mm am/pm
     */
    private static String getTimePattern(Context context) {
        // The pattern already reflects the 12/24-hour setting. is24Hour is sent alongside it for
        // callers that only need the flag.
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        SimpleDateFormat format = (SimpleDateFormat) dateFormat;
        return format.toPattern();
    }

    /**
     * Gets the 24 hour preference
     */
    private static boolean isTwentyFourHourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Only "get" is handled. Its single result has no keepCallback, so it ends the callback.
        if (action.equals("get")) {
            //create json object from instance of formats
            JSONObject format = new JSONObject();
            format.put(KEY_SHORT_DATE, getShortDatePattern(cordova.getActivity()));
            format.put(KEY_MEDIUM_DATE, getMediumDatePattern(cordova.getActivity()));
            format.put(KEY_LONG_DATE, getLongDatePattern(cordova.getActivity()));
            format.put(KEY_IS_24_HOUR, isTwentyFourHourFormat(cordova.getActivity()));
            format.put(KEY_TIME, getTimePattern(cordova.getActivity()));

            //send the response to the JS side
            PluginResult result = new PluginResult(PluginResult.Status.OK, format);
            callbackContext.sendPluginResult(result);
            return true;
        } else {
            //this is the point of failure.
            return false;
        }
    }
}
