/*
 * Contract for checking and requesting runtime permissions. It holds the permission name
 * constants, group codes that select explanation and denial texts, and request codes passed to the
 * system and echoed back in results.
 */
package com.pelviza.mobile.android.utils;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public interface IAppPermissionsMgr{
	
	/**
	 * Group codes, used as values in the permission map and as reasons for explanation text;
	 * location covers both fine and coarse.
	 */
	int REQUEST_LOCATION = 111;
	static final int REQUEST_CAMERA = 112;
	static final int REQUEST_STORAGE = 113;
	static final int REQUEST_PHONE = 114;
	static final int REQUEST_NOTIFICATIONS = 115;
	static final int REQUEST_MEDIA_IMAGES = 116;

	
	static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
	static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	static final String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
	static final String POST_NOTIFICATIONS_PERMISSION = Manifest.permission.POST_NOTIFICATIONS;
	static final String READ_MEDIA_IMAGES_PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;

	static final String FINE_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
	static final String COARSE_LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
	
	/**
	 * Codes passed to the system request and compared in the explanation dialog; they are distinct
	 * from the group codes above.
	 */
	static final int CAMERA_REQUEST_CODE = 100;
	static final int LOCATION_REQUEST_CODE = 101;
	static final int STORAGE_REQUEST_CODE = 102;
	static final int PHONE_REQUEST_CODE = 103;
	static final int NOTIFICATION_REQUEST_CODE = 104;
	static final int MEDIA_REQUEST_CODE = 105;

	boolean hasStoragePermission();
	boolean hasMediaPermission();
	boolean hasPhoneStatePermission();
	boolean hasNotificationPermission();
	boolean hasPermission(String permission);
	boolean hasLocationPermission();
	boolean hasCameraPermission();
	void requestPermissions(Activity activity, AppPermissionHelper.PermissionCallback callback, String[] permissions, int code);
	Activity getActivity();
	String getExplanation(ArrayList<Integer> reasons);
	void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    boolean isServiceAvailableOrSupported();
	/**
	 * Returns true when all permissions are already held; otherwise it may start a request and
	 * returns false.
	 */
	boolean checkOrRequest(Activity activity, AppPermissionHelper.PermissionCallback callback, String[] permission, int code);

}
