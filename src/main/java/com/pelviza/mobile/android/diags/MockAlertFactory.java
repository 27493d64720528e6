/*
 * Keeps an in-memory list of simulated alerts for the whole process. createAlert builds a
 * Notification2 from the given fields, appends it and clears the injected AlertCache2. removeAlert
 * takes one out by uuid, and the getters expose the list, a uuid map and a running count. The
 * static context is declared before INSTANCE, so it is already set when the constructor asks
 * RoboGuice to inject alertCache.
 */
package com.pelviza.mobile.android.diags;

import android.content.Context;

import com.google.inject.Inject;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.alerts.AlertCache2;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.Notification2;

import app.notification.NotificationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import roboguice.RoboGuice;

public class MockAlertFactory {

    private static Context context = KronosMobile.getInstance();
    private static MockAlertFactory INSTANCE = new MockAlertFactory();

    @Inject
    AlertCache2 alertCache;

    /**
     * Goes up on each create and down on each successful remove, so it matches the list size as
     * long as the list is changed only through these methods.
     */
    private int count = 0;
    private List<Notification2> alerts = new ArrayList<>();

    private MockAlertFactory() {
        RoboGuice.getInjector(context).injectMembers(this);
    }

    public static MockAlertFactory getInstance() {
        return INSTANCE;
    }

    public Notification2 createAlert(String type, String subject, String priority, String uuid){
        count++;
        Notification2 alert = new Notification2();
        alert.body = "This is a fake alert.";
        alert.type = type;
        alert.subject = subject;
        alert.priority = priority;
        alert.uuid = uuid;
        alert.creationDateTime = DateTimeFormatHelper.formatDateTime(new DateTime(), false);
        alert.propertyList = new ArrayList<Notification2.Property>();
        // Only GEOTAGGING alerts get the NOTIFICATION_ACTION property, with the value "true".
        if (alert.type.equals(NotificationType.GEOTAGGING.toString())) {
            Notification2.Property p = new Notification2.Property();
            p.name = "NOTIFICATION_ACTION";
            p.value = Boolean.TRUE.toString();
            alert.propertyList.add(p);
        }
        alerts.add(alert);
        alertCache.clear();
        return alert;
    }

    public Notification2 removeAlert(String uuid){
        int index = -1;
        // Only the first alert with a matching uuid is removed. An unknown uuid leaves the list
        // and count unchanged and returns null.
        for (int i=0; i<alerts.size(); i++) {
            if (alerts.get(i).uuid.equals(uuid)) {
                index = i;
                count--;
                break;
            }
        }
        Notification2 alert = null;
        if (index >= 0) {
            alert = alerts.get(index);
            alerts.remove(index);
        }
        return alert;
    }

    public int getCount(){
        return count;
    }

    public Map<String, Notification2> getAlertsByUuid() {
        Map<String, Notification2>  map = new HashMap<>();
        for (int i = 0; i<alerts.size(); i++) {
            Notification2 a = alerts.get(i);
            // With duplicate uuids, the later alert in the list replaces the earlier one in the
            // map.
            map.put(a.uuid, a);
        }
        return map;
    }

    public List<Notification2> getAlerts() {
        // Returns the internal list itself, not a copy.
        return alerts;
    }

    public boolean hasAlerts() {
        return alerts.size() > 0;
    }
}
