/*
 * Singleton that checks runtime permissions and drives their request flow for an activity. A call
 * to checkOrRequest or requestPermissions stores the activity and callback. It then decides per
 * permission group whether to show an explanation dialog or a denial toast, and the dialog's
 * positive button issues the system request. onRequestPermissionsResult later reports to the
 * stored callback, so a request must come before a result. Group codes REQUEST_* choose message
 * texts, while *_REQUEST_CODE values go to the system and decide what the dialog requests.
 */
package com.pelviza.mobile.android.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class AppPermissionHelper implements IAppPermissionsMgr {
	private final String tag = "AppPermissionHelper";

	/**
	 * Last activity passed in; replaced by every request and every result.
	 */
	private Activity activity;
	/**
	 * Set by request calls; handleResult calls it without a null check, so a request must precede
	 * a result.
	 */
	private PermissionCallback callback;

	/**
	 * Maps each permission to its REQUEST_* group code; filled once in the constructor.
	 */
	private Map<String, Integer> permissionCodes = new HashMap<>();

	public interface PermissionCallback {
		void onPermissionGranted(int requestCode);

		void onPermissionDenied(int requestCode);
	}

	@Inject
	public AppPermissionHelper() {
		initPermissionCodes();
	}

	/**
	 * Adds the permission only when the activity does not hold it; the return value is true in
	 * both cases.
	 */
	private boolean addIfDenied(List<String> deniedList, String permission, Activity a) {
		if (ContextCompat.checkSelfPermission(a, permission) != PackageManager.PERMISSION_GRANTED) {
			deniedList.add(permission);
		}
		return true;
	}

	/**
	 * Codes without a case, such as REQUEST_NOTIFICATIONS, give an empty string; storage and media
	 * images share one message.
	 */
	private String getDeniedMessage(int requestCode) {
		String toastMsg = "";
		switch (requestCode) {
		case REQUEST_LOCATION:
			toastMsg = KronosMobile.getInstance().getString(R.string.loc_permission_denied);
			break;
		case REQUEST_CAMERA:
			toastMsg = KronosMobile.getInstance().getString(R.string.camera_permission_denied);
			break;
		case REQUEST_STORAGE:
			toastMsg = KronosMobile.getInstance().getString(R.string.storage_permission_denied);
			break;
		case REQUEST_PHONE:
			toastMsg = KronosMobile.getInstance().getString(R.string.phone_permission_denied);
			break;
		case REQUEST_MEDIA_IMAGES:
			toastMsg = KronosMobile.getInstance().getString(R.string.storage_permission_denied);
			break;
		}
		return toastMsg;
	}

	/**
	 * Does nothing when grantResults is empty or the activity is null. A single non-granted entry
	 * makes the whole request denied: with coarse location granted and fine denied,
	 * onPermissionDenied is called once with the request code. grantResults is indexed by the
	 * permissions array length, so both arrays must match.
	 */
	private void handleResult(int[] grantResults, Activity a, int requestCode, @NonNull String[] permissions) {
		if (grantResults.length > 0 && a != null) {
			activity = a;
			ArrayList<String> rejectedPermissions = new ArrayList<>();
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					rejectedPermissions.add(permissions[i]);
				}

			}

			if (rejectedPermissions.size() > 0) {
				callback.onPermissionDenied(requestCode);
			} else {
				callback.onPermissionGranted(requestCode);
			}
		}
	}

	private void initPermissionCodes() {

		// both location permissions form a group and share one request code
		permissionCodes.put(COARSE_LOCATION_PERMISSION, REQUEST_LOCATION);
		permissionCodes.put(FINE_LOCATION_PERMISSION, REQUEST_LOCATION);
		permissionCodes.put(CAMERA_PERMISSION, REQUEST_CAMERA);
		permissionCodes.put(POST_NOTIFICATIONS_PERMISSION, REQUEST_NOTIFICATIONS);
		permissionCodes.put(READ_MEDIA_IMAGES_PERMISSION, REQUEST_MEDIA_IMAGES);
		permissionCodes.put(READ_PHONE_STATE_PERMISSION, REQUEST_PHONE);
		permissionCodes.put(WRITE_STORAGE_PERMISSION, REQUEST_STORAGE);
	}

	/**
	 * The tag matches the one showRationale uses when adding the dialog, which keeps a second
	 * explanation dialog from stacking on the first.
	 */
	private boolean isRationaleShowing(FragmentManager fm) {
		MessageDialogFragment dlgFragment = (MessageDialogFragment) fm
			.findFragmentByTag(MessageDialogFragment.class.getSimpleName());
		return dlgFragment != null && dlgFragment.isDialogShowing();
	}

	/**
	 * Clears the stored requested flag in AppPreferences for each permission before asking the
	 * system; any null argument only logs.
	 */
	private void requestPermissionsInternal(Activity act, PermissionCallback callback, String[] permissions, int requestCode) {
		if (act != null && callback != null && permissions != null) {
			this.callback = callback;
			this.activity = act;
			for (int i = 0; i < permissions.length; i++)
				AppPreferences.setPermissionRequested(KronosMobile.getInstance(), permissions[i], false);
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		} else {
			AppLog.debug(tag, "Null entries provided for request app permissions");
		}
	}

	private void showErrorToast(int code) {
		Toast.makeText(KronosMobile.getInstance(), getDeniedMessage(code), Toast.LENGTH_LONG).show();
	}

	/**
	 * Skips a reason already in the text, so storage and media images, which share one
	 * explanation, appear once; otherwise joins with a blank line.
	 */
	private String appendReason(String message, String reason) {
		if (message.contains(reason)) {
			return message;
		}
		return message.isEmpty() ? reason : message + "\n\n" + reason;
	}

	@Override
	public boolean hasStoragePermission(){
		return hasPermission(WRITE_STORAGE_PERMISSION);
	}

	@Override
	public String getExplanation(ArrayList<Integer> reasons) {
		String message = "";
		for (int i = 0; i < reasons.size(); i++) {
			int requestCode = reasons.get(i);
			switch (requestCode) {
			case REQUEST_LOCATION:
				message = appendReason(message, KronosMobile.getInstance().getString(R.string.loc_permission_explanation));
				break;
			case REQUEST_CAMERA:
				message = appendReason(message, KronosMobile.getInstance().getString(R.string.camera_permission_explanation));
				break;
			case REQUEST_STORAGE:
				message = appendReason(message, KronosMobile.getInstance().getString(R.string.storage_permission_explanation));
				break;
			case REQUEST_PHONE:
				message = appendReason(message, KronosMobile.getInstance().getString(R.string.phone_permission_explanation));
				break;
			case REQUEST_MEDIA_IMAGES:
				message = appendReason(message, KronosMobile.getInstance().getString(R.string.storage_permission_explanation));
				break;
			}
		}
		return message;
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		this.activity = activity;
		handleResult(grantResults, activity, requestCode, permissions);
	}

	@Override
	public boolean checkOrRequest(Activity act, PermissionCallback callback, String[] permissions, int code) {
		if (callback != null && act != null) {
			this.callback = callback;
			this.activity = act;
			List<String> deniedList = new ArrayList<>();
			for (String permission : permissions) {
				if (!hasPermission(permission)) {
					addIfDenied(deniedList, permission, activity);
				}
			}
			if (deniedList.size() > 0) {
				requestPermissions(act, callback, permissions, code);
				return false;
			} else {
				return true;
			}

		} else {
			return false;
		}
	}

	@Override
	public boolean hasMediaPermission(){
		return hasPermission(READ_MEDIA_IMAGES_PERMISSION);
	}

	@Override
	public boolean hasPhoneStatePermission(){
		return hasPermission(READ_PHONE_STATE_PERMISSION);
	}

	@Override
	public boolean hasNotificationPermission(){
		return hasPermission(POST_NOTIFICATIONS_PERMISSION);
	}

	@Override
	public boolean hasPermission(String permission){
		return ContextCompat.checkSelfPermission(KronosMobile.getInstance(),
				permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public boolean hasLocationPermission(){
		return hasPermission(FINE_LOCATION_PERMISSION) && hasPermission(COARSE_LOCATION_PERMISSION);
	}

	@Override
	public boolean hasCameraPermission(){
		return hasPermission(CAMERA_PERMISSION);
	}

	@Override
	public void requestPermissions(Activity act, PermissionCallback callback,
								   String[] permissions, int requestCode) {
		// Null or empty arguments make this a silent no-op.
		if (act != null && callback != null && permissions != null && permissions.length > 0) {
			this.activity = act;
			this.callback = callback;

			List<String> permissionToOperate = new ArrayList<>(Arrays.asList(permissions));

			ArrayList<Integer> showRationale = new ArrayList<>();
			// Walks the map rather than the input, so permissions missing from the map are ignored
			// and each group code is taken once. HashMap order is unspecified, so the group met
			// first can vary.
			for (String permission : permissionCodes.keySet()) {

				Integer code = permissionCodes.get(permission);
				if (permissionToOperate.contains(permission) && !showRationale.contains(code)) {
					// A permission for which AppPreferences.isPermissionGranted is true, or one
					// the system says needs a rationale, adds its group to the explanation.
					// Otherwise the group's denial toast is shown and the whole request stops,
					// with no dialog and no callback.
					if (AppPreferences.isPermissionGranted(KronosMobile.getInstance(), permission)) {
						showRationale.add(code);
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
							showRationale.add(code);
						} else {
							showErrorToast(code);
							return;
						}
					}
				}
			}

			if (showRationale.size() > 0) {
				showRationale(showRationale, requestCode);
			}
		}


	}

	@Override
	public Activity getActivity() {
		return activity;
	}


	/**
	 * Notification requests skip the dialog and go straight to the system.
	 */
	void showRationale(ArrayList<Integer> reasons, final int originalCode) {
		if (originalCode == NOTIFICATION_REQUEST_CODE) {
			requestPermissionsInternal(activity, callback, new String []{POST_NOTIFICATIONS_PERMISSION}, NOTIFICATION_REQUEST_CODE);
			return;
		}
		String message = getExplanation(reasons);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each original code asks for a fixed permission set; the negative button and
				// codes with no case do nothing.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					switch (originalCode) {
					case CAMERA_REQUEST_CODE:
						requestPermissionsInternal(activity, callback, new String[] { CAMERA_PERMISSION }, CAMERA_REQUEST_CODE);
						break;
					case LOCATION_REQUEST_CODE:
						requestPermissionsInternal(activity, callback, new String[] { COARSE_LOCATION_PERMISSION, FINE_LOCATION_PERMISSION }, LOCATION_REQUEST_CODE);
						break;
					case MEDIA_REQUEST_CODE:
						requestPermissionsInternal(activity, callback, new String[] { READ_MEDIA_IMAGES_PERMISSION }, MEDIA_REQUEST_CODE);
						break;
					case PHONE_REQUEST_CODE:
						requestPermissionsInternal(activity, callback, new String[] { READ_PHONE_STATE_PERMISSION }, PHONE_REQUEST_CODE);
						break;
					case STORAGE_REQUEST_CODE:
						requestPermissionsInternal(activity, callback, new String[] { WRITE_STORAGE_PERMISSION }, STORAGE_REQUEST_CODE);
						break;
					}
				}

			}

		};

		// Added with commitAllowingStateLoss, so the dialog can still be committed after the
		// activity has saved its state.
		if (!isRationaleShowing(activity.getFragmentManager())) {
			MessageDialogFragment dlgFragment = new MessageDialogFragment();
			dlgFragment.configure(message, activity, listener);

			activity.getFragmentManager()
					.beginTransaction()
					.add(dlgFragment, MessageDialogFragment.class.getSimpleName())
					.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean isServiceAvailableOrSupported() {
		return true;
	}


}
