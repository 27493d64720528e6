/*
 * Bridges JavaScript calls to the local mobile database and the offline manager, dispatching on
 * the action name in execute. Each handled action reads its string arguments by position, calls a
 * protected helper or inline logic, and replies once with an OK result whose JSON object holds one
 * named value, or two for getOfflineVariables. The helpers all go through
 * MobileDatabase.getDefaultInstance(), so reads see what the save actions stored under the same
 * key and field name. The saveActivityForTimecard action also finishes the hosting activity,
 * handing the chosen name back through the activity result.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.content.Intent;
import android.text.TextUtils;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.common.data.DataAccess;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.offline.OfflineMgr;
import com.pelviza.mobile.android.offline.OfflineTimestamp;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesHistoryPlugin extends CordovaPlugin{
	
	/**
	 * Fixed reply text sent back by saveHistory and saveOfflineForm once their database calls
	 * return.
	 */
	final static String savedMessage = "Data has been saved.";
	
	/**
	 * Returns true for the seven named actions and false for any other, leaving the call to
	 * Cordova's handling of unknown actions. Arguments are read with getString by index, so a
	 * missing index throws JSONException out of execute.
	 */
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		
		if(action.equals("getOfflineForm")){
			
			JSONObject resultsJson = new JSONObject();
			// args[0] is the key and args[1] the field name; the cached string is placed under
			// offlineForm.
			resultsJson.put("offlineForm",getOfflineForm(args.getString(0), args.getString(1)));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,resultsJson));
			return true;
			
		}else if(action.equals("saveOfflineForm")){
			
			JSONObject resultsJson = new JSONObject();

			resultsJson.put("saveOfflineForm",saveOfflineForm(args.getString(0), args.getString(1), args.getString(2)));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,resultsJson));
			return true;
			
		}else if(action.equals("getOfflineMRU")){
			
			JSONObject resultsJson = new JSONObject();

			// Goes through the same getOfflineForm lookup, returning its string under offlineMRU
			// instead.
			resultsJson.put("offlineMRU",getOfflineForm(args.getString(0), args.getString(1)));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,resultsJson));
			return true;
			
		}else if(action.equals("saveHistory")){
			
			JSONObject resultsJson = new JSONObject();
			// Arguments are key, field name and value in that order; the reply carries the fixed
			// saved message under history.
			resultsJson.put("history", saveHistory(args.getString(0), args.getString(1), args.getString(2)));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultsJson));
			return true;
			
		}else if(action.equals("getHistory")){
			
			JSONObject resultsJson = new JSONObject();
			// The reply is a comma-joined list of stored values, or an empty string when nothing
			// is stored for this key and field.
			resultsJson.put("history",getHistory(args.getString(0), args.getString(1)));
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultsJson));
			return true;
			
		}else if(action.equals("getOfflineVariables")){
			
			JSONObject resultsJson = new JSONObject();
			String strOfflineTimestamp = "";
			Boolean isOfflineVerified = false;
			// When offline mode is off both defaults stand, so the reply is an empty timestamp and
			// false.
			if(AppPreferences.isOfflineEnabled(KronosMobile.getInstance())){
				OfflineTimestamp offlineTimeStamp = OfflineMgr.getInstance().currentTime();
				// offlineVerified tells JavaScript whether the current offline time came from the
				// server.
				isOfflineVerified = offlineTimeStamp.isServer();
				
				DateTime dateTimeObj = new DateTime(offlineTimeStamp.getTimestampMS());
				String strDate = DateTimeFormatHelper.formatDateTime(dateTimeObj, false);
				try {
					// Builds a query-string fragment: the formatted date is percent-encoded, so
					// spaces and slashes become escapes after timeDay=; if encoding fails the
					// reply falls back to an empty string.
					strOfflineTimestamp = "timeDay=" + URLEncoder.encode(strDate, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					strOfflineTimestamp = "";
					e.printStackTrace();
				}
			}
			resultsJson.put("offlineTimestamp", strOfflineTimestamp);
			resultsJson.put("offlineVerified", isOfflineVerified);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultsJson));
			return true;
			
		}else if(action.equals("saveActivityForTimecard")){
			
			JSONObject resultsJson = new JSONObject();
			String activityName = args.getString(0);
			AppLog.debug("UKGMobile", "Passing activity back to timecard: " + activityName);
			resultsJson.put("saveActivityForTimecard",activityName);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,resultsJson));
			
			// return from this activity back to the timecard
			if(activityName.contains("CANCEL")){
				getCordovaInterface().getActivity().setResult(org.apache.cordova.CordovaActivity.RESULT_CANCELED);
			}else{
				final Intent intent = new Intent();
				intent.putExtra("ACTIVITY_SEARCHED_NAME", activityName);
				getCordovaInterface().getActivity().setResult(org.apache.cordova.CordovaActivity.RESULT_OK, intent);
			}
			
			// setResult has to run before finish for the starting screen to receive it; the slide
			// call then applies the backward transition.
			getCordovaInterface().getActivity().finish();
			ViewUtils.slideBackward(getCordovaInterface().getActivity());
			return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Wraps the inherited cordova field so the timecard branch reaches the activity through one
	 * overridable method.
	 */
	protected CordovaInterface getCordovaInterface(){
		
		return this.cordova;
		
	}
	
	protected String getHistory(String key, String fieldName){
		// Null means no history exists for this key and field, answered with an empty string.
		MobileDatabase.ActivityHistory activityHistory =  MobileDatabase.getDefaultInstance().getActivityHistory(key, fieldName);
		if(activityHistory != null){
			return TextUtils.join(",", new ArrayList(activityHistory.getValues()));
		}else{
			return "";
		}
	}
	
	protected String getOfflineForm(String key, String fieldName){
		
		return MobileDatabase.getDefaultInstance().getCacheStringByPersonNum(key, fieldName);
		
	}
	
	protected String saveHistory(String key, String fieldName, String value){
		
		// Stores the value through insertActivityFieldByPersonNum; getHistory later reads the
		// stored values for the same key and field.
		MobileDatabase.getDefaultInstance().insertActivityFieldByPersonNum(key, fieldName, value);
		return savedMessage;
		
	}
	 
	protected String saveOfflineForm(String key, String mobileViewName, String jsonString){
		
		// The request is stamped with the OfflineMgr timestamp, the same clock reported by
		// getOfflineVariables.
		MobileDatabase.getDefaultInstance().insertMobileViewRequest(key, OfflineMgr.getInstance().currentTime().getTimestampMS(), mobileViewName, jsonString);
		
		// Once the request is stored, the DataAccess flag is set to the configured server URL.
		DataAccess dataAccess = DataAccess.getInstance();
		dataAccess.setFlag(AppPreferences.getServerUrl(KronosMobile.getInstance()));
			
		// Logs the view name and raw JSON joined by a question mark, for example view?{...}.
		AppLog.debug("UKGMobile", "Saving offline activity: " + mobileViewName + "?" + jsonString);
		return savedMessage;
		
	}
	
}
