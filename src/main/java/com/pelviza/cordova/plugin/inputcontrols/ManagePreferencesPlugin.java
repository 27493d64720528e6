/*
 * Gives JavaScript read and write access to string values kept in AppPreferences. getPreference
 * reads the value stored under the key in argument 0, and savePreference stores argument 1 under
 * argument 0. Each replies once with a JSON object keyed by the action name; unknown actions
 * return false.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.content.Context;

import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagePreferencesPlugin extends CordovaPlugin {
    private static final String ACTION_GET_PREFERENCE = "getPreference";
    private static final String ACTION_SAVE_PREFERENCE = "savePreference";

    private static String getPreference(Context context, String key) {
        return AppPreferences.getStoredValue(context, key);
    }

    private static String savePreference(Context context, String key, String value) {
        AppPreferences.putString(context, key, value);
        // A fixed confirmation text, sent to JavaScript as the value of the savePreference key.
        return "save successful";
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject returnObj = new JSONObject();
        if (action.equals(ACTION_GET_PREFERENCE)) {
            String key = args.getString(0);
            AppLog.info("ClientApp", "get managePreference: "+key);
            // If the stored value is null, org.json's put removes the key, so JavaScript receives
            // an empty object.
            returnObj.put(ACTION_GET_PREFERENCE, getPreference(cordova.getActivity(), key));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, returnObj));
            return true;
        }else if(action.equals(ACTION_SAVE_PREFERENCE)){
            String key = args.getString(0);
            // A missing second argument makes getString throw JSONException out of execute before
            // anything is saved.
            String value = args.getString(1);
            AppLog.info("ClientApp", "save managePreference: "+key+" with value of: "+value);
            returnObj.put(ACTION_SAVE_PREFERENCE, savePreference(cordova.getActivity(), key, value));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, returnObj));
            return true;
        }else{
            return false;
        }
    }
}
