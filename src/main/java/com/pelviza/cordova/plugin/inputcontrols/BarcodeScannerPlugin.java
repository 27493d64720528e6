/*
 * Runs the ZXing CaptureActivity for the JavaScript scan action and returns the decoded text under
 * scanResult. execute injects the permission manager, stores the callback and either starts the
 * scanner or asks for camera permission first; a grant starts the scanner and a denial replies as
 * a cancelled scan. onActivityResult answers each result carrying its request code with an OK
 * status whose scanResult is the barcode or an empty string.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

public class BarcodeScannerPlugin extends CordovaPlugin implements AppPermissionHelper.PermissionCallback {

    /**
     * Set by RoboGuice at the start of execute; the permission callbacks use it after that.
     */
    @Inject
    private IAppPermissionsMgr appPermissionsMgr = null;

    private static final String scanResultKey = "scanResult";
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results that carry
     * any other code.
     */
    private static final int scanRequestCode = 1130;
    private CallbackContext callbackContext = null;


    private void startScanner(Activity activity){
        Intent intent = new Intent(activity, CaptureActivity.class);
        cordova.startActivityForResult(this, intent, scanRequestCode);
    }

    private void requestCameraPermission(Activity activity) {
        appPermissionsMgr.requestPermissions(activity, this, new String[]{Manifest.permission.CAMERA}, IAppPermissionsMgr.CAMERA_REQUEST_CODE);
    }

    @Override
    public void onPermissionGranted(int requestCode)
    {
        // Starts the scanner from the activity held by the permission manager, whatever the
        // granted request code.
        startScanner(appPermissionsMgr.getActivity());
    }

    @Override
    public void onPermissionDenied(int requestCode)
    {
        // Without camera access the scan cannot run, so reply as for a cancelled scan.
        onActivityResult(scanRequestCode, Activity.RESULT_CANCELED, null);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        RoboGuice.getInjector(cordova.getActivity()).injectMembersWithoutViews(this);

        if (action.equals("scan")) {
            this.callbackContext = callbackContext;
            cordova.setActivityResultCallback(this);
            if(appPermissionsMgr.hasCameraPermission()){
                startScanner(cordova.getActivity());
                return true;
            } else {
                requestCameraPermission(cordova.getActivity());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.info("CORDOVA Barcode Scanner Request", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);

        JSONObject obj = new JSONObject();
        if(requestCode == scanRequestCode) {
            // Both paths put scanResult, so JavaScript finds the key in every reply; an empty
            // string stands for a cancel, missing data or an empty barcode.
            if(resultCode != Activity.RESULT_OK || intent == null) {
                try {
                    obj.put(scanResultKey, "");
                }
                catch (JSONException e) {}
            }
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The scanned text is read from the _ZXING_BARCODE_ extra; null and empty both
                // become an empty result.
                String barcode = intent.getStringExtra("_ZXING_BARCODE_");
                if (barcode != null && barcode.length() > 0) {
                    try {
                        obj.put(scanResultKey, barcode);
                    } catch (JSONException e) {
                    }
                }
                else{
                    try {
                        obj.put(scanResultKey, "");
                    }
                    catch (JSONException e) {}
                }
            }
            PluginResult result = new PluginResult(PluginResult.Status.OK, obj);
            // keepCallback leaves the JavaScript callback open after this OK reply.
            result.setKeepCallback(true);
            this.callbackContext.sendPluginResult(result);
        }
    }

}
