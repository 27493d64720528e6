package com.pelviza.mobile.android.utils;

import android.os.Build;

import com.google.inject.Singleton;

import java.io.File;

/**
 * Root check: true when the device looks rooted, that is a build signed with test keys or an su
 * binary on one of the usual system paths.
 */
@Singleton
public class DeviceCheckImpl implements DeviceCheck {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/app/Superuser.apk" };

	@Override
	public boolean check() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
