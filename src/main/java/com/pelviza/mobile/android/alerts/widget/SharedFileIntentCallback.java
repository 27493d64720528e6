/*
 * Reacts to the chooser's result when a file is shared: if the package name of the chosen app
 * contains "com", it logs that app and marks the KronosMobile instance as expired.
 */
package com.pelviza.mobile.android.alerts.widget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.logging.AppLog;

public class SharedFileIntentCallback extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName choosedComponent = (ComponentName) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
		if (choosedComponent.getPackageName().contains("com")) {
			AppLog.info("SampleApp", "SharedFileIntentCallback.onReceive");
			AppLog.info("SampleApp", "SharedFileIntentCallback::" + choosedComponent.getPackageName());
			KronosMobile.getInstance().setExpired(true);
			
		}

	}
}
