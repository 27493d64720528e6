/*
 * Shows a two-choice dialog for attaching a file or taking a photo and answers the JavaScript
 * caller with the string File or Camera. execute injects the permission manager through RoboGuice
 * before every action, then the show action stores the callback and opens the dialog. Choosing the
 * camera checks camera permission and, below Android Q, storage permission; missing permissions
 * are requested one at a time. onPermissionGranted resumes that flow, using the pendingCamera flag
 * to tell that a storage grant belongs to a camera choice.
 */
package com.pelviza.cordova.plugin.inputcontrols;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import roboguice.RoboGuice;

public class AttachmentOptionsPickerPlugin extends CordovaPlugin implements AppPermissionHelper.PermissionCallback {

    /**
     * Set by RoboGuice in execute; it is null until the first execute call, so the click handlers
     * and permission callbacks depend on execute having run.
     */
    @Inject
    protected IAppPermissionsMgr appPermissionsMgr = null;
    /**
     * Callback of the latest show call; sendResult replies through it.
     */
    private CallbackContext callbackContext = null;
    /**
     * True while a storage request was made for a camera choice; onPermissionGranted reads it to
     * answer Camera rather than File.
     */
    private boolean pendingCamera = false;
    private AlertDialog dialog = null;
    /**
     * Platform API level kept in a protected field; the camera click handler's Q check reads it
     * from here.
     */
    protected int sdkVersion = android.os.Build.VERSION.SDK_INT;

    public AttachmentOptionsPickerPlugin() {
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Injection runs on every call, so appPermissionsMgr is set before any handler uses it.
        RoboGuice.getInjector(cordova.getActivity()).injectMembersWithoutViews(this);
        return executeAction(action, args, callbackContext);

    }

    protected CordovaInterface getCordovaInterface() {
        return this.cordova;
    }

    protected boolean executeAction(final String action, final JSONArray args, final CallbackContext callbackContext) {

        if (action.equals("show")) {
            this.callbackContext = callbackContext;
            // Registers this plugin as the activity-result target of the Cordova interface.
            cordova.setActivityResultCallback(this);
            showPickerDialog();
            return true;
        }

        return false;

    }

    private void requestCameraPermission(Activity activity) {
        appPermissionsMgr.requestPermissions(activity, this, new String[]{Manifest.permission.CAMERA}, IAppPermissionsMgr.CAMERA_REQUEST_CODE);
    }

    private void requestStoragePermission(Activity activity) {

        appPermissionsMgr.requestPermissions(activity,this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, IAppPermissionsMgr.STORAGE_REQUEST_CODE);

    }

    private void sendResult(String result){
        this.callbackContext.success(result);
    }

    protected void showPickerDialog(){

        // Reset so an earlier camera flow that never finished cannot turn a later storage grant
        // into a Camera reply.
        pendingCamera = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
        LayoutInflater inflator = cordova.getActivity().getLayoutInflater();
        final View alertCameraFilePicker = inflator.inflate(R.layout.alert_camera_filepicker, null);
        final LinearLayout llFiles = alertCameraFilePicker.findViewById(R.id.llFiles);
        final LinearLayout llCamera = alertCameraFilePicker.findViewById(R.id.llCamera);

        builder.setView(alertCameraFilePicker);

        llFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // The Files choice replies at once, without any permission check.
                sendResult("File");
            }
        });
        llCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                if(appPermissionsMgr.hasCameraPermission()){
                    // From Android Q (API 29) storage permission is not checked, so camera
                    // permission alone is enough.
                    if(sdkVersion >= android.os.Build.VERSION_CODES.Q || appPermissionsMgr.hasStoragePermission()){
                        sendResult("Camera");
                    }
                    else{
                        pendingCamera = true;
                        requestStoragePermission(cordova.getActivity());
                    }

                }
                else{
                    // Only camera is requested here; if it is granted, onPermissionGranted goes on
                    // to check storage.
                    requestCameraPermission(cordova.getActivity());
                }
            }
        });
        // The dialog is kept in a field so the click handlers, created before it, can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPermissionGranted(int requestCode)
    {
        // Mirrors the click handler: a camera grant replies Camera at once from Q up or when
        // storage is already held, and otherwise chains a storage request.
        if(requestCode == IAppPermissionsMgr.CAMERA_REQUEST_CODE){
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q || appPermissionsMgr.hasStoragePermission()){
                sendResult("Camera");
            }
            else{
                pendingCamera = true;
                requestStoragePermission(cordova.getActivity());
            }
        }
        else if(requestCode == IAppPermissionsMgr.STORAGE_REQUEST_CODE){
            // A storage grant answers Camera when it followed a camera choice and File otherwise;
            // clearing the flag makes it apply once.
            if(pendingCamera){
                pendingCamera = false;
                sendResult("Camera");
            }
            else{
                sendResult("File");
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode)
    {

    }

}
