package com.pelviza.cordova.plugin.inputcontrols;

import app.feature.FeatureFlags;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FeatureSwitchPlugin is used by the javascript layer to determine which features are enabled.
 */
public class FeatureSwitchPlugin extends CordovaPlugin {

	// Key under which the result of the feature check is returned to the javascript layer
	
	private static final String featureEnabledKey = "isFeatureEnabled";
	
	public FeatureSwitchPlugin() {
	}
	/**
	 * This method will check whether the passed in feature is enabled or not
	 * @param feature - feature being passed in by the javascript
	 * @return whether the feature is enabled
	 */
	private static Boolean checkFeature(String feature){
		
		// Delegates entirely to FeatureFlags. The name is passed through unchanged.
		return FeatureFlags.getInstance().isEnabled(feature);
		
	}

	/**
	 * 
	 * @param action - contains action being used in javascript execute
	 * @param args - JSONArray that stores targeted feature name
	 * @param callbackContext - CallbackContext to send back results to javascript
	 * @return returns true if able to process the action false if not
	 * @throws JSONException because we're handling inputs here
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Switch on actions (right now there is only one action)
		if(action.equals("isEnabled")){
			
			JSONObject results = new JSONObject();
			// args[0] is the feature name. The result goes back under "isFeatureEnabled".
			results.put(featureEnabledKey, checkFeature(args.getString(0)));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, results));
			return true;
			
		}
		
		// Returning false makes Cordova report an invalid action to the JS caller.
		return false;
		
	}

}
