/*
 * Keeps an in-memory list of simulated alerts in one shared instance, with the alert cache
 * injected through RoboGuice from the application context. createAlert builds and appends a
 * notification and invalidates the cache. dismissAlert removes the first alert with a matching id.
 * alertCount moves up and down with these two calls, so it tracks the list size.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.alerts.IAlertCache;
import com.pelviza.mobile.android.alerts.types.AlertType;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import roboguice.RoboGuice;

public class FakeAlertMgr {
    private static Context context = KronosMobile.getInstance();
	private static FakeAlertMgr instance = new FakeAlertMgr();
    @Inject IAlertCache alertCache;

    private int alertCount = 0;
    private List<Notification> alerts = new ArrayList<Notification>();;
	
    private FakeAlertMgr() {
    	RoboGuice.getInjector(context).injectMembers(this);
    }
         
    public static FakeAlertMgr getInstance() {
        return instance;
    }

	public Notification createAlert(String type, String subject, String severity, String uuid) {
		alertCount++;
		Notification n = new Notification();
		n.body = "This is a fake alert.";
		n.type = type;
		n.subject = subject;
		n.priority = severity;
		n.uuid = uuid;
		n.creationDateTime = Formatting.toISO8601String(new DateTime(), false);
		n.propertyList = new ArrayList<Notification.Property>();
		// Only GEOTAGGING alerts get a NOTIFICATION_ACTION property set to "true"; type must be
		// non-null, since equals is called on it.
		if (n.type.equals(AlertType.GEOTAGGING.toString())) {
			Notification.Property p = new Notification.Property();
			p.name = "NOTIFICATION_ACTION";
			p.value = Boolean.TRUE.toString();
			n.propertyList.add(p);
		}
		
		alerts.add(n);
		alertCache.invalidate();
		return n;
	}
	
	public Notification dismissAlert(String uuid) {
		// find the items
		int index = -1;
		for (int i = 0; i < alerts.size(); i++) {
			// Only the first match is removed and counted; an unknown id leaves the list and count
			// unchanged and returns null.
			if (alerts.get(i).uuid.equals(uuid)) {
				index = i;
				alertCount--;
				break;
			}
		}
		
		Notification n = null;
		if (index >= 0) {
			n = alerts.get(index);
			alerts.remove(index);
		}
		
		return n;
	}

	public Map<String, Notification> getAlertMap() {
		Map<String, Notification> map = new HashMap<String, Notification>();
		
		for (int i = 0; i < alerts.size(); i++) {
			Notification n = alerts.get(i);
			// Alerts sharing an id collapse to one entry, the one later in the list.
			map.put(n.uuid, n);
		}
		
		return map;
	}
	
	public List<Notification> getAlerts() {
		return alerts;
	}
	
	public boolean hasAlerts() {
		return alerts.size() > 0;
	}
	
    public int getAlertCount() {
    	return alertCount;
    }
}
