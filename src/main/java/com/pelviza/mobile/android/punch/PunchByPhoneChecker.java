package com.pelviza.mobile.android.punch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.DefaultSettingsStore;
import com.pelviza.mobile.android.preferences.PreferenceStore;

import java.util.Observable;

/**
 * Decides whether the Mobile Badge screen can be shown. Each failed check logs its reason and
 * returns false.
 */
public class PunchByPhoneChecker implements PunchResultListener
{
	static final String PUNCH_BY_PHONE_FEATURE = "EA_PUNCHBYPHONE";
	PreferenceStore preferences;

	public PunchByPhoneChecker()
	{
		super();
		setPreferences(new DefaultSettingsStore());
	}

	/**
	 * False when the device lacks the BLE feature or has no Bluetooth manager or adapter. Whether
	 * Bluetooth is switched on is not checked.
	 */
	protected boolean isBluetoothLeAvailable(Context context)
	{
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			return false;
		}

		BluetoothManager mgr = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mgr == null)
			return false;
		BluetoothAdapter adapter = mgr.getAdapter();
		if (adapter == null)
			return false;
		return true;
	}

	protected AccessPermissions getAcpSettings(String personId, String[] acpNames)
	{
		return MobileDatabase.getDefaultInstance().getFacpCollection(personId, acpNames);
	}

	public void setPreferences(PreferenceStore preferences)
	{
		this.preferences = preferences;
	}

	/**
	 * sdkVersion comes from the caller rather than being read here. Below 21 (Android 5.0) the
	 * screen is refused.
	 */
	@Override
	public boolean handlePunchResult(int sdkVersion, Context context)
	{
		// Check to see of Bluetooth Low Energy is available on this phone
		if (!isBluetoothLeAvailable(context))
		{
			AppLog.debug("TimeClockApp", "BLE functionality does not exist.");
			return false;
		}

		// Check to see if we are in demo mode
		if (AppPreferences.isDemoMode(context))
		{
			// Demo mode returns true before the SDK version and logon checks, so it bypasses
			// every later condition.
			AppLog.debug("TimeClockApp", "Mobile Badge screen: inTouch functionality is enabled in demo mode.");
			return true;
		}

		// Check if running Android 5.0 or better
		if (sdkVersion < Build.VERSION_CODES.LOLLIPOP)
		{
			AppLog.debug("TimeClockApp", "Mobile Badge screen: Unsupported Android version- " + Build.VERSION.SDK_INT);
			return false;
		}

		// Check if the previous logon information exists
		LogonResponse logonInfo = preferences.getCompanyInfo(context);
		// A null response means no earlier logon is stored, and the ACP lookup below needs its
		// personId.
		if (logonInfo == null)
		{
			AppLog.debug("TimeClockApp", "Mobile Badge screen: Previous Logon information is not available.");
			return false;
		}

		// Check if EA_PUNCHBYPHONE  acp is allowed
		String[] acpArray = new String[1];
		acpArray[0] = PUNCH_BY_PHONE_FEATURE;
		AccessPermissions permission = getAcpSettings(logonInfo.personId, acpArray);
		boolean hasAcp = permission.isAllowed(PUNCH_BY_PHONE_FEATURE);

		// Check if the PunchByPhone capability is enabled
		boolean hasCapability = AppPreferences.getCapabilityBoolean(context, "PunchByPhone", false);

		// All five must hold: the badge number and both server IDs are present, the PunchByPhone
		// capability is on (default off), and the ACP is allowed.
		boolean isAvailable = (null != logonInfo.currentBadgeNumber) && (null != logonInfo.primaryServerId) && (null != logonInfo.secondaryServerId)
				&& hasCapability && hasAcp;

		if (!isAvailable)
		{
			AppLog.debug("TimeClockApp", "Can *not* Show Mobile Badge screen." + " (1) Badge Number: " + logonInfo.currentBadgeNumber
					+ ", (2) Primary Server ID: " + logonInfo.primaryServerId + ", (3) Secondary Server ID: " + logonInfo.secondaryServerId
					+ ", (4) Capability, PunchByPhone: " + hasCapability + ", (5) ACP, EA_PUNCHBYPHONE: " + hasAcp);
		}
		else
		{
			AppLog.debug("TimeClockApp", "Can Show Mobile Badge screen");
		}

		return isAvailable;
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Only SessionData payloads are acted on; anything else is ignored.
		if (data instanceof SessionData)
		{
			SessionData sessionData = (SessionData) data;
			onSessionData(sessionData);
		}
	}

	private void onSessionData(SessionData data)
	{
	}
}
