/*
 * Connects JavaScript to device local authentication for punching. "useLocalAuth" launches
 * DeviceAuthenticationActivity for a result with a FINGERPRINT or ANY authentication type, and
 * onActivityResult turns that result into an OK result that stays open, holding a useLocalAuth
 * status of PASSED, FAILED or CANCELLED plus a msg. "checkPunchAuth" answers at once with a
 * BIOMETRIC, ANY or NONE mode worked out from the user's permissions and a global capability. The
 * callback is kept on the instance and each useLocalAuth call replaces it, so a result goes to the
 * most recent caller.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthenticationActivity;
import com.pelviza.mobile.android.deviceauthentication.DeviceAuthentication;
import com.pelviza.mobile.android.logging.AppLog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAuthPlugin extends CordovaPlugin {

    /**
     * Action names double as the JSON keys of the replies, so JavaScript reads the answer under
     * the action it called.
     */
    private static final String ACTION_USE_LOCAL_AUTH = "useLocalAuth";
    private static final String ACTION_CHECK_PUNCH_AUTH = "checkPunchAuth";
    /**
     * Status strings sent as the value of the useLocalAuth key.
     */
    private final static String PASSED = "PASSED";
    private final static String FAILED = "FAILED";
    private final static String CANCELLED = "CANCELLED";

    /**
     * Request code checked in onActivityResult; results with other codes are logged and ignored.
     */
    public final int REQUEST_CODE_LOCAL_AUTH = 11;
    private CallbackContext callbackContext = null;

    /**
     * Calculates the punch authentication mode (BIOMETRIC, ANY or NONE) from the user's
     * permissions and the local authentication capability.
     */
    private static String getLocalAuthMode(Context context) {
        LogonResponse logonSettings = com.pelviza.mobile.android.preferences.AppPreferences.getLogonSettings(context);
        // The two permission names looked up for the logged-in person.
        String[] punchFacps = {"MOBILE_PUNCH_WITH_NO_LOCAL_AUTH", "MP_LOCAL_AUTH_WO_FINGERPRINT"};

        AccessPermissions access = MobileDatabase.getDefaultInstance().getFacpCollection(logonSettings.personId, punchFacps);

        // false is passed as the default, so an unset capability counts as not enforced.
        boolean localAuthEnforced = com.pelviza.mobile.android.preferences.AppPreferences.getGlobalCapabilityBoolean("LocalAuthentication", false);
        boolean punchWithNoAuth = access.isAllowed("MOBILE_PUNCH_WITH_NO_LOCAL_AUTH");
        boolean handleNoFingerprint = access.isAllowed("MP_LOCAL_AUTH_WO_FINGERPRINT");

        // A mode is needed only when auth is enforced and the user lacks the no-auth permission;
        // then BIOMETRIC without the no-fingerprint permission, ANY with it, otherwise NONE. For
        // example, enforced true, no-auth false, no-fingerprint true gives ANY.
        return ((!punchWithNoAuth & localAuthEnforced) & !handleNoFingerprint) ? "BIOMETRIC" :
                ((handleNoFingerprint & (!punchWithNoAuth & localAuthEnforced)) ? "ANY" : "NONE");
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_USE_LOCAL_AUTH)) {
            //Setting the argument recieved on variable
            String fromCordova = args.getString(0);
            AppLog.info("ClientApp", "run from Cordova: "+ACTION_USE_LOCAL_AUTH+": "+fromCordova);
            //setting the callback to local so that it can be accessed later
            this.callbackContext = callbackContext;
            //Call the local method.(It will register the activity required for the local auth)
            cordova.setActivityResultCallback(this);
            //set the default value on authtype
            DeviceAuthentication.AuthenticationType authType = DeviceAuthentication.AuthenticationType.ANY;
            //Checking the type of local authentication is fingerprint
            if (fromCordova.equals("BIOMETRIC")) {
                //Setting the type only when it is fingerprint other wise it will set the default value which is ANY
                authType = DeviceAuthentication.AuthenticationType.FINGERPRINT;
            }
            //Create an intent to launch device authentication handler activity
            Intent authActivityLaunchIntent = new Intent(cordova.getActivity(), DeviceAuthenticationActivity.class);
            // The type travels as a serializable extra; the same extra name is read back from the
            // result intent in the AUTH_NOT_CONFIGURED case.
            authActivityLaunchIntent.putExtra("LocalAuthenticationType", authType);
            authActivityLaunchIntent.putExtra("BUILD_SDK_INT", Build.VERSION.SDK_INT);
            //launch device authentication activity for result
            cordova.startActivityForResult(this, authActivityLaunchIntent, REQUEST_CODE_LOCAL_AUTH);
            // Returns before authentication finishes; the reply is sent later from
            // onActivityResult.
            return true;
        } else if(action.equals(ACTION_CHECK_PUNCH_AUTH)){
            // Answered at once without keepCallback, so this call completes with a single result.
            JSONObject returnObj = new JSONObject();
            AppLog.info("ClientApp", "run from Cordova: "+ACTION_CHECK_PUNCH_AUTH+": ");
            returnObj.put(ACTION_CHECK_PUNCH_AUTH, getLocalAuthMode(cordova.getActivity()));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, returnObj));
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Gets the activity result from the local auth acitivty and passes the callback back to the JavaScript layer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged before the request code is checked, so results for other requests appear here
        // too.
        AppLog.info("CORDOVA LOCAL AUTH Request", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        JSONObject returnObj = new JSONObject();
        if (requestCode == REQUEST_CODE_LOCAL_AUTH) {
            // Success carries PASSED with an empty msg.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    returnObj.put(ACTION_USE_LOCAL_AUTH, PASSED);
                    returnObj.put("msg", "");
                } catch (JSONException ignored){
                }

                PluginResult result = new PluginResult(PluginResult.Status.OK, returnObj);
                // Every reply from this method keeps the callback open.
                result.setKeepCallback(true);
                this.callbackContext.sendPluginResult(result);
            }else{
                // With no result intent there is no failure type to read, so CANCELLED is sent and
                // the method returns early.
                if(data == null) {
                    try {
                        returnObj.put(ACTION_USE_LOCAL_AUTH, CANCELLED);
                        returnObj.put("msg", cordova.getActivity().getResources().getString(R.string.localAuth_not_enforced));
                    } catch (JSONException ignored) {
                    }

                    PluginResult result = new PluginResult(PluginResult.Status.OK, returnObj);
                    result.setKeepCallback(true);
                    this.callbackContext.sendPluginResult(result);
                    return;
                }

                // Reason for the failure, read from the result intent.
                DeviceAuthentication.AuthFailureType failureType = (DeviceAuthentication.AuthFailureType) data.getSerializableExtra("LocalAuthFailureType");

                if(failureType != null) {
                    switch (failureType) {
                        case AUTH_NOT_CONFIGURED:
                            // Both branches report FAILED; only the message changes,
                            // fingerprint_not_supported for FINGERPRINT and localAuth_not_enforced
                            // otherwise.
                            DeviceAuthentication.AuthenticationType authType = (DeviceAuthentication.AuthenticationType) data.getSerializableExtra("LocalAuthenticationType");
                            try {
                                if (authType == DeviceAuthentication.AuthenticationType.FINGERPRINT) {
                                    returnObj.put(ACTION_USE_LOCAL_AUTH, FAILED);
                                    returnObj.put("msg", cordova.getActivity().getResources().getString(R.string.fingerprint_not_supported));
                                }else{
                                    returnObj.put(ACTION_USE_LOCAL_AUTH, FAILED);
                                    returnObj.put("msg", cordova.getActivity().getResources().getString(R.string.localAuth_not_enforced));
                                }
                            } catch (JSONException ignored) {
                            }
                            break;
                        case AUTH_GENERIC_ERROR:
                            try {
                                returnObj.put(ACTION_USE_LOCAL_AUTH, FAILED);
                                returnObj.put("msg", cordova.getActivity().getResources().getString(R.string.localAuth_not_enforced));
                            } catch (JSONException ignored) {
                            }
                            break;

                        // A failed attempt is reported to JavaScript as CANCELLED with the same
                        // message as an explicit cancel.
                        case AUTH_FAILED:
                            try {

                                returnObj.put(ACTION_USE_LOCAL_AUTH, CANCELLED);
                                returnObj.put("msg", "Local authentication was cancelled.");
                            } catch (JSONException ignored) {
                            }

                            break;

                        case AUTH_CANCELLED:
                            try {

                                returnObj.put(ACTION_USE_LOCAL_AUTH, CANCELLED);
                                returnObj.put("msg", "Local authentication was cancelled.");
                            } catch (JSONException ignored) {
                            }

                            break;

                        // Any other failure type adds nothing, so an object with no keys is sent.
                        default:
                            break;
                    }

                }else{
                    // A result intent without a failure type is treated like a missing intent:
                    // CANCELLED with localAuth_not_enforced.
                    try {
                        returnObj.put(ACTION_USE_LOCAL_AUTH, CANCELLED);
                        returnObj.put("msg", cordova.getActivity().getResources().getString(R.string.localAuth_not_enforced));
                    } catch (JSONException ignored) {
                    }
                //PASSING THE CALL BACK TO JAVASCRIPT
                }
                // A single send covers every switch case and the missing-failure-type branch.
                PluginResult result = new PluginResult(PluginResult.Status.OK, returnObj);
                result.setKeepCallback(true);
                this.callbackContext.sendPluginResult(result);
            }
        }
    }
}
