package com.pelviza.mobile.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will provide all utilities that can serve app permission requests
 * and related work
 */
@Singleton
public class AppPermissionsMgr implements IAppPermissionsMgr {

    private final String LOGTAG = "AppPermissionHelper";
    private Activity requesterActivity;
    private Listener appPermissionsListener;
    /**
     * Maps a permission to its group id. Both location permissions share a group, so one
     * explanation covers them.
     */
    private Map<String, Integer> PERMISSION_GROUP;

    @Inject
    public AppPermissionsMgr() {
        PERMISSION_GROUP = new HashMap<>();
        initPermissionGroups();
    }

    // Group ids: 111 location, 112 camera, 113 phone, 114 storage
    private void initPermissionGroups() {
        PERMISSION_GROUP.put(Manifest.permission.ACCESS_COARSE_LOCATION, 111);
        PERMISSION_GROUP.put(Manifest.permission.ACCESS_FINE_LOCATION, 111);
        PERMISSION_GROUP.put(Manifest.permission.CAMERA, 112);
        PERMISSION_GROUP.put(Manifest.permission.READ_PHONE_STATE, 113);
        PERMISSION_GROUP.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 114);
    }

    /**
     * Returns true only when every permission is already granted. It returns false on null
     * arguments or when an explanation has started; the outcome then arrives through the listener.
     */
    @Override
    public boolean checkAndRequestPermissions(Activity requesterActivity,
            Listener appPermissionListener,
            String[] permissions,
            int requestCode) {

        if (appPermissionListener == null || requesterActivity == null) {
            return false;
        }

        this.appPermissionsListener = appPermissionListener;
        this.requesterActivity = requesterActivity;
        List<String> pendingRequests = new ArrayList<>();
        // A null permissions array throws here. Only the activity and listener are checked above.
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                addPermission(pendingRequests, permission, this.requesterActivity);
            }
        }
        if (pendingRequests.size() > 0) {
            showKronosMessageAndRequestPermission(requesterActivity, appPermissionListener,
                    pendingRequests.toArray(new String[pendingRequests.size()]), requestCode);
        } else {
            return true; //permissions already granted
        }
        return false;
    }

    @Override
    public boolean isPermissionGranted(String permission) {
        return ActivityCompat.checkSelfPermission(KronosMobile.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Activity getPermissionRequester() {
        return requesterActivity;
    }

    /**
     * This method will check if permission is already given or not,
     * if not given add it to list
     */
    private boolean addPermission(List<String> permissionsList, String permission, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
        return true;
    }

    /**
     * Show the reason of the required app permissions using a dialog when the
     * permission is requested for the first time or the system suggests showing a rationale.
     * If user clicks on positive button then the Android App
     * Permission Dialog will be shown for system permission.
     *
     * If user has selected "Don't ask again", the UI explanation will
     * not display again and we inform the user that he has denied app permission
     * using a toast.
     */
    @Override
    public void showKronosMessageAndRequestPermission(final Activity requesterActivity,
            Listener appPermissionsListener,
            String[] permissions,
            int requestCode) {
        // Null or empty input returns silently, with no dialog and no listener callback.
        if (requesterActivity == null || appPermissionsListener == null
                || permissions == null || (permissions != null && permissions.length <= 0)) {
            return;
        }
        this.requesterActivity = requesterActivity;
        this.appPermissionsListener = appPermissionsListener;
        List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        ArrayList<Integer> permissionGroupList = new ArrayList<>();

        // The loop walks the map, so a requested permission missing from PERMISSION_GROUP is never
        // explained or requested here.
        for (String permission : PERMISSION_GROUP.keySet()) {
            Integer group = PERMISSION_GROUP.get(permission);

            // Each group is queued at most once, even when both of its permissions were requested.
            if (!permissionList.contains(permission) || permissionGroupList.contains(group)) {
                continue;
            }
            ///For First time prompt
            if (KronosMobilePreferences.isPermissionRequestedFirstTime(KronosMobile.getInstance(), permission)) {
                //Add it to pending list
                permissionGroupList.add(group);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this.requesterActivity, permission)) {
                //Add it to pending list
                permissionGroupList.add(group);
            } else {
                // When permission is denied and user has selected "Don't ask again" permission
                // Do not show permission UI explanation
                showGoToSettingsToast(group);
                // Returning here also drops groups already queued, so no explanation dialog is
                // shown for them.
                return;
            }
        }

        if (permissionGroupList.size() > 0) {
            showPendingPermissionsExplanationToUser(permissionGroupList, requestCode);
        }
    }

    /**
     * This method will request permission from system with app permission dialog
     * and will set the user prompt prompted at least once.
     *
     * @param requesterActivity       that requests app permission
     * @param appPermissionsListener  listener to receive callback on permission
     * @param permissions             requested permission array
     * @param requestPermissionCode   permission request code
     */
    private void requestPermissionFromUser(Activity requesterActivity, Listener appPermissionsListener,
            String[] permissions, int requestPermissionCode) {
        //All permissions must be non null
        if (requesterActivity == null || appPermissionsListener == null || permissions == null) {
            AppLog.debug(LOGTAG, "Null entries provided for request app permissions");
            return;
        }
        this.appPermissionsListener = appPermissionsListener;
        this.requesterActivity = requesterActivity;
        // Each permission is marked as asked before the system prompt. Later calls then use the
        // rationale check instead of the first-time branch.
        for (int i = 0; i < permissions.length; i++) {
            //Sets user prompt prompted atleast once.
            KronosMobilePreferences.setPermissionRequestedFirstTime(KronosMobile.getInstance(), permissions[i], false);
        }
        // The system delivers the outcome to the activity's onRequestPermissionsResult callback.
        ActivityCompat.requestPermissions(this.requesterActivity, permissions, requestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(
            Activity requesterActivity,
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        this.requesterActivity = requesterActivity;
        handlePermissionResult(grantResults, requesterActivity, requestCode, permissions);
    }

    /**
     * An empty grantResults array or a null activity produces no listener callback.
     */
    private void handlePermissionResult(
            int[] grantResults,
            Activity requesterActivity,
            int requestCode,
            @NonNull String[] permissions) {
        // Logic invoked when request is completed
        if (grantResults.length > 0 && requesterActivity != null) {
            this.requesterActivity = requesterActivity;
            ArrayList<String> failedList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A single denied permission makes the whole request count as denied.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    failedList.add(permissions[i]);
                }
            }

            if (failedList != null && failedList.size() > 0) {
                // The callback goes to the most recently stored listener, not necessarily the one
                // that started this request.
                appPermissionsListener.onPermissionDenied(requestCode);
            } else {
                appPermissionsListener.onPermissionGranted(requestCode);
            }
        }
    }

    /**
     * This method will display the dialog message about permission description.
     * If user is interested then it forward the request using request code.
     *
     * @param pendingPermissions which need to request from user.
     * @param requestCode        100 camera, 101 location, 102 storage, 103 phone
     */
    void showPendingPermissionsExplanationToUser(ArrayList<Integer> pendingPermissions, final int requestCode) {
        // The positive button requests the permissions for 100 to 103. Any other code, or the
        // negative button, only closes the dialog.
        final String message = createPendingPermissionInfoMessage(pendingPermissions);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        switch (requestCode) {
                            case CAMERA_REQUEST_CODE:
                                // Uses the fields as they are at click time, which later calls may
                                // have replaced.
                                requestPermissionFromUser(AppPermissionsMgr.this.requesterActivity, AppPermissionsMgr.this.appPermissionsListener,
                                        new String[] { Manifest.permission.CAMERA }, CAMERA_REQUEST_CODE);
                                break;
                            case LOCATION_REQUEST_CODE:
                                requestPermissionFromUser(AppPermissionsMgr.this.requesterActivity, AppPermissionsMgr.this.appPermissionsListener,
                                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_REQUEST_CODE);
                                break;
                            case STORAGE_REQUEST_CODE:
                                requestPermissionFromUser(AppPermissionsMgr.this.requesterActivity, AppPermissionsMgr.this.appPermissionsListener,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_REQUEST_CODE);
                                break;
                            case PHONE_REQUEST_CODE:
                                requestPermissionFromUser(AppPermissionsMgr.this.requesterActivity, AppPermissionsMgr.this.appPermissionsListener,
                                        new String[] { Manifest.permission.READ_PHONE_STATE }, PHONE_REQUEST_CODE);
                                break;
                        }
                        break;
                }
            }
        };

        // Only one explanation dialog is shown at a time. A request made while it is showing is
        // dropped.
        if (!isDialogShowing(requesterActivity.getFragmentManager())) {
            AppPermissionInfoDialog appPermissionInfoDialog = new AppPermissionInfoDialog();
            appPermissionInfoDialog.initDialog(message, requesterActivity, clickListener);
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but the dialog may
            // be lost on restore.
            requesterActivity.getFragmentManager().beginTransaction()
                    .add(appPermissionInfoDialog, AppPermissionInfoDialog.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Checks whether dialog is already showing or not
     *
     * @return boolean if showing or not
     */
    private boolean isDialogShowing(FragmentManager fragmentManager) {
        // The tag must match the one used when the dialog is added.
        AppPermissionInfoDialog appPermissionInfoDialog
                = (AppPermissionInfoDialog) fragmentManager.
                findFragmentByTag(AppPermissionInfoDialog.class.getSimpleName());
        if (appPermissionInfoDialog != null && appPermissionInfoDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * When permission is denied and user has selected "Don't ask again" permission
     * we have to inform user that he has denied app permission.
     * We would do so using a long toast.
     *
     * @param group constant int showing permission category
     */
    private void showGoToSettingsToast(int group) {
        Toast.makeText(KronosMobile.getInstance(), createMessageForDeniedPermissions(group), Toast.LENGTH_LONG).show();
    }

    /**
     * This methods return message for denied permissions
     *
     * @param group int showing permission category
     * @return String message associated with the category
     */
    private String createMessageForDeniedPermissions(int group) {
        // An unknown group yields an empty toast text.
        String message = "";
        switch (group) {
            case 112:
                message = KronosMobile.getInstance().getString(R.string.camera_permission_denied);
                break;
            case 111:
                message = KronosMobile.getInstance().getString(R.string.loc_permission_denied);
                break;
            case 114:
                message = KronosMobile.getInstance().getString(R.string.storage_permission_denied);
                break;
            case 113:
                message = KronosMobile.getInstance().getString(R.string.phone_permission_denied);
                break;
        }
        return message;
    }

    /**
     * This methods return pending permission dialog message
     *
     * @param pendingPermissions int showing permission category
     * @return String message associated with the category
     */
    @Override
    public String createPendingPermissionInfoMessage(ArrayList<Integer> pendingPermissions) {
        // An empty list or unknown groups give an empty string.
        String message = "";
        for (int i = 0; i < pendingPermissions.size(); i++) {
            switch (pendingPermissions.get(i)) {
                case 112:
                    message += (message.isEmpty() ? "" : "\n") + KronosMobile.getInstance().getString(R.string.camera_permission_explanation);
                    break;
                case 113:
                    message += (message.isEmpty() ? "" : "\n") + KronosMobile.getInstance().getString(R.string.phone_permission_explanation);
                    break;
                case 114:
                    message += (message.isEmpty() ? "" : "\n") + KronosMobile.getInstance().getString(R.string.storage_permission_explanation);
                    break;
                case 111:
                    message += (message.isEmpty() ? "" : "\n") + KronosMobile.getInstance().getString(R.string.loc_permission_explanation);
                    break;
            }
        }
        return message;
    }

    @Override
    public boolean isCameraPermissionGranted() {
        return isPermissionGranted(Manifest.permission.CAMERA);
    }

    @Override
    public boolean isPhonePermissionGranted() {
        return isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public boolean areLocationPermissionsGranted() {
        // Location counts as granted only when both fine and coarse are granted.
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public boolean isStoragePermissionGranted() {
        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public boolean checkForBaiduPermissions() {
        // Only the china flavor needs these permissions checked
        boolean isPermissionAvailabilityCheckRequired = "google".equals("china");
        // True whenever no check is required. Otherwise phone and storage must both be granted.
        boolean arePermissionsAvailable = true;

        if (isPermissionAvailabilityCheckRequired) {
            if (!isPhonePermissionGranted() || !isStoragePermissionGranted()) {
                arePermissionsAvailable = false;
            }
        }
        return arePermissionsAvailable;
    }

    /**
     * While App is foreground listener will listen to all permission results.
     */
    public interface Listener {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }
}
