/*
 * Decides whether the mobile badge (inTouch) screen can be shown by running checks in a fixed
 * order. The order is device BLE support, demo mode, an Android version of at least Lollipop, a
 * stored logon, and finally a combined test of the EA_PUNCHBYPHONE FACP, the PunchByPhone
 * capability and the logon's badge and server ids. Preferences come through a replaceable
 * IKronosPreferenceHelper. The FACP lookup and the BLE check are protected methods, so a subclass
 * can substitute either one. As an Observer, it forwards only KMMessage data to its message
 * handler.
 */
package com.pelviza.mobile.android.punch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelviza.mobile.android.KMMessage;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.common.data.DataHelper;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.IKronosPreferenceHelper;
import com.pelviza.mobile.android.preferences.KronosPreferenceHelper;

import java.util.Observable;

public class IntouchPunchMgr implements IIntouchPunchMgr
{
    /**
     * This ACP name is both requested from the server and then checked on the permissions that
     * come back.
     */
    static final String ACP_PUNCH_BY_PHONE = "EA_PUNCHBYPHONE";
    /**
     * Set to a KronosPreferenceHelper by the constructor; setPreferenceHelper can swap in another
     * implementation.
     */
    IKronosPreferenceHelper preferenceHelper;
    
    public IntouchPunchMgr()
    {
        this.setPreferenceHelper(new KronosPreferenceHelper());
    }
    /** {@inheritDoc} */
    public boolean userCanPunchViaInTouch(int androidOSVersion, Context context) 
    {
        // Capability check
        boolean bleSupported = IsBLESupported(context);
        // Without BLE the method returns false before any other check, so even demo mode cannot
        // enable the screen.
        if ( !bleSupported )
        {
            AppLog.debug("KronosMobile", "BLE functionality does not exist.");
            return false;
        }
        
        // Demo version
        if (this.preferenceHelper.isInDemoMode(context)) 
        {
            // Demo mode returns true without checking the OS version, the logon, the ACP or the
            // capability.
            AppLog.debug("KronosMobile", "Mobile Badge screen: inTouch functionality is enabled in demo mode.");
            return true;     
        }
        
        // OS version check
        if ( androidOSVersion < android.os.Build.VERSION_CODES.LOLLIPOP )
        {
            // Any version below API 21 ends here; for example, an androidOSVersion of 19 returns
            // false.
            AppLog.debug("KronosMobile", "Mobile Badge screen: Unsupported Android version- " + Build.VERSION.SDK_INT );
            return false;
        }
        
        Logon logon = this.preferenceHelper.getLogonSettings( context );
        // Without a stored logon there is no person id for the permission lookup that follows.
        if(logon == null) 
        {
            AppLog.debug("KronosMobile", "Mobile Badge screen: Previous Logon information is not available.");
            return false;
        }
        
        // ACP check
        String[] acpPunchByPhone = new String[1];
        acpPunchByPhone[0] = ACP_PUNCH_BY_PHONE;
        // The one-element array asks the server for just this ACP, and the next line tests the
        // same name on the result.
        AccessPermissions facpPunchByPhone = this.getFacps(logon.personId, acpPunchByPhone);
        boolean canPunchByPhone = facpPunchByPhone.isAllowed( ACP_PUNCH_BY_PHONE );
        
        // Capability check
        boolean bPunchByPhone = preferenceHelper.getBooleanCapability( context,"PunchByPhone", false);
        
        // All five conditions must hold. For example, a logon with a badge number and both server
        // ids and the capability on, but with the ACP denied, gives false, and the log then shows
        // each of the five values.
        boolean canShowBadgeScreen = logon.badgeNumber != null && logon.primaryServerID != null &&
                                     logon.secondaryServerID != null && bPunchByPhone && canPunchByPhone;
        
        if(!canShowBadgeScreen) 
        {
            AppLog.debug("KronosMobile", "Can *not* Show Mobile Badge screen."
                            + " (1) Badge Number: " + logon.badgeNumber
                            + ", (2) Primary Server ID: " + logon.primaryServerID
                            + ", (3) Secondary Server ID: " + logon.secondaryServerID
                            + ", (4) Capability, PunchByPhone: " + bPunchByPhone
                            + ", (5) ACP, " + ACP_PUNCH_BY_PHONE + ": " + canPunchByPhone);
        }
        else
        {
            AppLog.debug("KronosMobile", "Can Show Mobile Badge screen");
        }
                        
        return canShowBadgeScreen;
    }
    
    /**
     * Fetches permissions through the DataHelper singleton; it is protected so a subclass can
     * supply permissions without that singleton.
     */
    protected AccessPermissions getFacps(String personId, String[] acps) {
        return DataHelper.getInstance().getFACPs( personId, acps );
    }
    
    public void setPreferenceHelper(IKronosPreferenceHelper helper )
    {
        this.preferenceHelper = helper;
    }
    
    /**
     * Returns true only when three checks pass: the package manager reports FEATURE_BLUETOOTH_LE,
     * BLUETOOTH_SERVICE yields a manager, and that manager returns an adapter. Whether Bluetooth
     * is switched on is not tested.
     */
    protected boolean IsBLESupported( Context context )
    {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            return false;
        }
        
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) 
            {
                return false;
            }

            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) 
            {
                return false;
            }
            
        return true;
    }
    
    /**
     * The observable argument is not used, and data of any type other than KMMessage is ignored.
     */
    public void update(Observable observable, Object data)
    {
		if( data instanceof KMMessage )
		{
			handleAppMessage((KMMessage)data);
		}
    }
    
    private void handleAppMessage(KMMessage xmData)
    {

    }
}
