/*
 * Opens the employee punch screen with an empty SelectionItem, the person's cached punch ACPs and,
 * when geofencing or NFC is allowed, the person's transfers. The transfers are serialized to XML
 * and stored in the mobile database cache, and only the cache key travels in the intent. The
 * screen then slides forward.
 */
package com.pelviza.mobile.android.punch;

import android.app.Activity;
import android.content.Intent;

import com.pelviza.mobile.android.EmployeePunchActivity;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.EmployeeTransfers;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.restlet.representation.Representation;

public class PunchLauncher {

    private Activity activity;

    public PunchLauncher(Activity activity)
    {
        this.activity = activity;
    }

    public void launchPunchScreen() {

        Intent punchIntent = new Intent(activity, EmployeePunchActivity.class);
        punchIntent.putExtra(EmployeePunchActivity.RESPONSE_KEY, new SelectionItem());
        LogonResponse logonInfo = AppPreferences.getLogonSettings(activity);
        MobileDatabase db = MobileDatabase.getDefaultInstance();
        // When no cached ACPs exist, the screen still opens with only the empty response extra.
        AccessPermissions facps = db.getCachedPunchFacps(logonInfo.personId);
        if (facps!=null) {
            punchIntent.putExtra(AccessPermissions.class.getName(), facps);
            boolean cslAllowed = facps.isAllowed("EA_GEOFENCING") || facps.isAllowed("EA_NFC");
            if (cslAllowed) {
                EmployeeTransfers transfers = db.getEmployeeTransfers(logonInfo.personId);
                if (transfers!=null) {
                    // The transfers XML is written to memory with an 8 KB initial buffer and
                    // cached under the person id and TRANSFERS_KEY. The intent carries that key
                    // rather than the XML itself.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                    EmployeeTransfers.writeTransfers(activity, baos, transfers);
                    Representation r = XmlBean.outputRepresentation(baos);
                    try {
                        String db_id = EmployeePunchActivity.TRANSFERS_KEY;
                        db.putCacheValue(logonInfo.personId,db_id,r.getText());
                        punchIntent.putExtra(EmployeePunchActivity.TRANSFERS_KEY, db_id);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        activity.startActivity(punchIntent);
        ViewUtils.slideForward(activity);

    }
}
