/*
 * Turns pushed configuration of known places, shift times and reminder windows into device alarms
 * around each shift start and end, and registers proximity alerts for known places when asked.
 * Session events arrive through update: on an extras event it derives a client/server clock
 * offset, trims and persists the configuration, then cancels earlier boundary alarms and schedules
 * new ones; on reboot it reschedules from stored data. Every alarm and proximity alert gets a
 * sequence id from the state store, and those stored ids are what cancellation uses to rebuild
 * matching PendingIntents. The store also keeps a comma-separated "TYPE-start-end" monitor string
 * that the status methods parse back, plus the last location fix saved by a listener registered in
 * the constructor.
 */
package com.pelviza.mobile.android.geotagging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.SessionData;
import com.pelviza.mobile.android.alarms.AlarmScheduler;
import com.pelviza.mobile.android.alarms.AlarmType;
import com.pelviza.mobile.android.bean.MultiValueMap;
import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;
import com.pelviza.mobile.android.geotagging.broadcastreceiver.AlarmReceiver;
import com.pelviza.mobile.android.geotagging.broadcastreceiver.ProximityAlertReceiver;
import com.pelviza.mobile.android.geotagging.model.GeotaggingConfig;
import com.pelviza.mobile.android.geotagging.model.PunchReminderWindows;
import com.pelviza.mobile.android.geotagging.model.ShiftWindow;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.location.DefaultLocationFeatureGate;
import com.pelviza.mobile.android.location.KronosLocationService;
import com.pelviza.mobile.android.location.MockLocationDetector;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.notification.NotificationUtils;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.KronosMobilePreferencesActivity;
import com.pelviza.mobile.android.serviceproviders.Coordinate;
import com.pelviza.mobile.android.serviceproviders.CoordinateProviderFactory;
import com.pelviza.mobile.android.serviceproviders.coordinates.ICoordinateProvider;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 *     Core class for geotagging.  Tasks performed are:
 * <br> - Setting/clearing AlarmManager alarms for each shift + reset on device reboot
 * <br> - Setting/clearing Android GPS proximity alerts for each KnownPlace
 * <br> - Tracking KnownPlaces and Shift Boundaries
 * <br> - Implementing GeotaggingManager2 to provide Shift Boundary, GPS Monitor setup info.
 * <p>
 *     The class observes SessionData for the Extras push and device reboot events.  State is
 * persisted through the GeotaggingStateStore.
 *
 */
@Singleton
public class GeotaggingManager implements GeotaggingManager2 {

    /**
     * Compact month-day and hour-minute pattern, used only for the window text returned by the
     * status methods.
     */
    private static DateFormat shortDateFormat = new SimpleDateFormat("MM-dd'@'HH:mm");

    private static final String logTag = GeotaggingManager.class.getSimpleName();

    /** Maximum number of Known Places monitored at once.
     */
    static int maxMonitoredPlaces = 18;

    /**
     * Application-wide context taken at field initialisation, so it is already set when the
     * constructor builds the store, scheduler and intents from it.
     */
    private  Context context = KronosMobile.getInstance();

    private  AlarmScheduler alarmScheduler;
    /**
     * Parses the pushed extras; only computeClockOffset reads it, and its results are copied into
     * the store, which is what scheduling later reads.
     */
    private  GeotaggingConfig model;
    /**
     * Persistent state shared by every method here; mutations are followed by save, and
     * scheduleAlarmsFor calls load before reading.
     */
    private  GeotaggingStateStore store;

    /**
     * Local-time pattern without a zone, used by formatDateTime for log output.
     */
    private static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private KronosLocationService.LocationCallback locationCallback;

    /**
     * Checked by the location callback before any fix is read.
     */
    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    /**
     * Shows the mock-location dialog when an activity is in the foreground.
     */
    @Inject
    private MockLocationDetector mockLocationDetector;


    /**
     * Collaborators are installed through the public setters, so a caller can replace any of them
     * afterwards; the callback is added to the location service's listeners so fixes and
     * mock-location reports reach this instance.
     */
    public GeotaggingManager() {
        setStore(new GeotaggingStateStore(context));
        setModel(new GeotaggingConfig());
        setAlarmScheduler(new AlarmScheduler(context));
        locationCallback = new KronosLocationService.LocationCallback(){
            @Override
            public void onLocationUpdate(boolean waiting) {
                // A fix is read and saved only when permission is held and the service is usable;
                // otherwise the previously stored location stays, and limitKnownPlaces falls back
                // to it.
                if(appPermissionsMgr.hasLocationPermission() && appPermissionsMgr.isServiceAvailableOrSupported()) {
                    Location currentLocation = KronosLocationService.getCurrentLocation(context);
                    store.saveLastLocation(currentLocation);
                }
            }

            @Override
            public void onMockLocation() {
                // A mock location becomes either a dialog or a notification, depending on whether
                // an activity is in front.
                showMockLocationAlert(context);
            }
        };
        KronosLocationService.addListener(locationCallback);
    }

    /**
     * Builds a comma-separated "name(distance)" list for the log; with a null location every
     * distance is 0, so places A at 120 m and B without coordinates give "Before:A(120.0),B(0.0)".
     */
    private void logPlaces(String tag, List<KnownPlace> places, Location here) {
        String s = "";
        for (KnownPlace kp : places) {
            Float distMeters = here == null ? 0 : distanceTo(kp, here);
            if (s.length() > 0) s += ",";
            s += kp.name;
            s += "(" + distMeters + ")";
        }
        log(tag + ":" + s);
    }

    /**
     * Full reschedule from stored data, used by both the reboot and the extras paths.
     */
    private void scheduleAlarms(long offset) {
        scheduleAlarmsFor(offset, false);
    }

    /**
     * Monitor info is blanked and saved first, so if any of the early returns below is taken, the
     * status methods report no window from the previous schedule.
     */
    private synchronized void scheduleAlarmsFor(long offset, boolean onlyFutureEvents) {
        // Re-reading persisted state lets the reboot path, which computes no new configuration,
        // use what the last extras event stored.
        store.load();
        store.setMonitorInfo("");

        store.save();
        PunchReminderWindows windows = store.getTrackingWindow();
        List<ShiftWindow> shifts = store.getShifts();
        List<KnownPlace> knownPlaces = store.getKnownPlaces();

        if(onlyFutureEvents)
            onShiftsUpdated(shifts, offset);

        // Runs before the validity checks, so earlier boundary alarms are cancelled and their ids
        // cleared even when nothing new is scheduled; proximity alerts are not touched here.
        stopAllMonitors();
        if (windows.isValid() == false) {
            log("No GEOTAGGING_BORDER_CROSSING alarms will be set, reason: invalid tracking window.");
            return;
        }

        if (shifts.size() == 0) {
            log("No GEOTAGGING_BORDER_CROSSING alarms will be set, reason: no shifts.");
            return;
        }

        if (knownPlaces.size() == 0) {
            log("No GEOTAGGING_BORDER_CROSSING alarms will be set, reason: no known places.");
            return;
        }

        // Collects two entries per shift, start then end, in shift order, e.g. one shift yields
        // "SHIFTSTART-1000-2000,SHIFTEND-5000-6000"; times are device-clock milliseconds and
        // describeWindow splits them on "," and "-".
        String info = "";
        for (ShiftWindow shift : shifts) {
            log("Processing shift: " + shift.getStart() + "," + shift.getEnd());
            // A boundary is returned and listed even when its launch time has passed and no alarm
            // was set, so monitor info also covers past windows.
            ShiftBoundary startBoundary = scheduleBoundaryAlarm("SHIFTSTART", shift.getStart(), windows.getShiftStartWinStartMins(), windows.getShiftStartWinEndMins(), offset, knownPlaces);
            ShiftBoundary endBoundary = scheduleBoundaryAlarm("SHIFTEND", shift.getEnd(), windows.getShiftEndWinStartMins(), windows.getShiftEndWinEndMins(), offset, knownPlaces);
            if (info.length() > 0) info += ",";
            info += startBoundary.toString() + "," + endBoundary.toString();
        }


        // Saved once after the loop; each scheduled alarm has already saved its own id.
        store.setMonitorInfo(info);
        store.save();
    }

    private void rescheduleAlarms(long offset) {
        scheduleAlarmsFor(offset, true);
    }

    /**
     * Wraps the timestamp in " (...) " with surrounding spaces so it can be dropped straight into
     * log text.
     */
    public static String formatTime(long time) {
        return formatDateTime(time, true);
    }

    /**
     * When parentheisize is false the bare timestamp is returned.
     */
    public static String formatDateTime(long time, boolean parentheisize) {
        Date d = new Date(time);
        String s = isoDateFormat.format(d);
        return parentheisize ? " (" + s + ") " : s;
    }

    /**
     * Offset is device time minus server time: a device reading 1,000,060,000 ms against a server
     * time of 1,000,000,000 ms gives 60,000 ms, which scheduleBoundaryAlarm adds to server-time
     * boundaries to get device alarm times. model.load must come first because the getters read
     * what it parsed.
     */
    private synchronized long computeClockOffset(MultiValueMap extras) {
        model.load(extras);
        long offset = systemTimeMillis() - model.getServerTime();
        log("Found client/server offset of " + offset + " ms.");

        PunchReminderWindows windows = model.getWindows();
        List<ShiftWindow> shiftBoundaries = model.getShiftBoundaries();
        List<KnownPlace> knownPlaces = model.getKnownPlaces();
        // Filters and trims the list in place, so the store receives at most maxMonitoredPlaces
        // entries; the returned count is not needed here.
        limitKnownPlaces(knownPlaces);

        log("Persisting extras: " + knownPlaces.size() + " known places, " + shiftBoundaries.size() + " shifts.");

        store.setKnownPlaces(knownPlaces);
        store.setShifts(shiftBoundaries);
        store.setTrackingWindow(windows);
        store.save();
        return offset;
    }

    /**
     * Converts one server-time boundary into a device-clock window, minStartOffsetMins before and
     * minEndWindow after it, schedules an alarm only if that window's launch is still ahead, and
     * returns the window either way for the monitor info.
     */
    private ShiftBoundary scheduleBoundaryAlarm(String type, long shiftBoundaryTimeMs, long minStartOffsetMins, long minEndWindow, long offset, List<KnownPlace> knownPlaces) {
        // With offset 60000, a start window of 15 and an end window of 10 minutes, launch is
        // boundary + 60000 - 900000, end is boundary + 60000 + 600000, and the duration is 1500000
        // ms (25 minutes).
        long rawTimeMs = shiftBoundaryTimeMs + offset;
        long launchTimeMs = rawTimeMs - (minStartOffsetMins * 60000L);
        long alarmEndTimeMs = rawTimeMs + (minEndWindow * 60000L);
        long alarmDurationMs = alarmEndTimeMs - launchTimeMs;

        // Holds the device-clock window that goes into the monitor info string.
        ShiftBoundary shiftBoundary = new ShiftBoundary();
        shiftBoundary.startMillis = launchTimeMs;
        shiftBoundary.endMillis = alarmEndTimeMs;
        shiftBoundary.type = type;

        //window around the shift boundary in server time, without changing shiftBoundaryTimeMs
        long start = shiftBoundaryTimeMs - (minStartOffsetMins * 60000L);
        long end = shiftBoundaryTimeMs + (minEndWindow * 60000L);
        // The receiver gets this server-time window in "win.server.csv", while the alarm itself
        // fires on the device clock; the two differ by the offset.
        long[] startEndWin = {start, end};
        // Goes through systemTimeMillis, so overriding that method controls the clock used here.
        long now = currentTime();
        String s = formatTime(launchTimeMs);

        // Compares the launch time, not the end, so a window already in progress is skipped:
        // launch 5 minutes ago with the end 20 minutes ahead sets no alarm; a launch exactly at
        // now is skipped too.
        if (launchTimeMs > now) {
            //schedule alarm:
            int requestId = store.nextAlarmSequenceNum();
            PendingIntent pendingIntent = createBoundaryIntent(requestId, knownPlaces, alarmDurationMs, type, startEndWin);
            log("Will set " + type + " alarm for time=" + s + ", duration=" + alarmDurationMs + "ms, ID=" + requestId);

            alarmScheduler.scheduleAlarm(AlarmType.GEOTAGGING_BORDER_CROSSING, launchTimeMs, pendingIntent);

            // Recording the id lets clearBoundaryAlarms rebuild an equal PendingIntent later and
            // cancel it; it is saved at once.
            store.addActiveAlarmId(requestId);
            store.save();

        } else {
            log("Not setting alarm as shift boundary " + s + " is " + (now-launchTimeMs) + " ms in the past.");
        }

        return shiftBoundary;
    }

    /**
     * Returns 0 when either coordinate is missing, so in limitKnownPlaces such places sort as
     * nearest and are kept.
     */
    private static Float distanceTo(KnownPlace kp, Location here) {
        Float distMeters = 0.0f;
        if (kp.latitude != null && kp.longitude != null) {
            Location there = new Location("kp");
            there.setLatitude(kp.latitude);
            there.setLongitude(kp.longitude);
            distMeters = KronosLocationService.distanceBetween(here, there);
        }
        return distMeters;
    }

    /**
     * Returns a new list, in the original order, of only the places that report no NFC id.
     */
    private List<KnownPlace> withoutDisabledPlaces(List<KnownPlace> places) {
        List<KnownPlace> result = new ArrayList<KnownPlace>();

        for(KnownPlace place : places) {
            if(!place.hasNfcId()) {
                result.add(place);
            }
        }
        return result;
    }

    private String formatLogTime(long ms) {
        Date d = new Date(ms);
        return shortDateFormat.format(d);
    }

    /**
     * Produces "[MM-dd@HH:mm] - [MM-dd@HH:mm] (TYPE)" for the status methods.
     */
    private String formatWindow(long start, long end, String type) {
        return "[" + formatLogTime(start) + "] - [" + formatLogTime(end) + "] (" + type + ")";
    }

    /**
     * With requireTransitionNow false it returns the first stored window containing now; with true
     * it returns the first window starting after now, skipping one in progress. For
     * "SHIFTSTART-100-200,SHIFTEND-500-600" and now 150, false gives the SHIFTSTART window and
     * true gives SHIFTEND; an empty or unmatched string gives "".
     */
    private String describeWindow(boolean requireTransitionNow) {
        //examine now and return the first shift boundary transition window.
        long now = systemTimeMillis();
        String status = store.getMonitorInfo();
        if (status != null && status.length() > 0) {
            String[] events = status.split(",");
            for (String e : events) {
                // Relies on every entry having the "TYPE-start-end" shape written by
                // ShiftBoundary.toString.
                String[] parts = e.split("-");
                String eType = parts[0];
                long eStart = Long.parseLong(parts[1]);
                long eEnd = Long.parseLong(parts[2]);
                // Both window ends count as inside.
                boolean isTransitionNow = now >= eStart && now <= eEnd;
                if (isTransitionNow && requireTransitionNow == false) {
                    return formatWindow(eStart, eEnd, eType);
                } else if (requireTransitionNow && eStart > now) {
                    return formatWindow(eStart, eEnd, eType);
                }
            }
        }
        return "";
    }

    /**
     * Synchronized with the other state-changing methods, so an event is handled fully before
     * another scheduling call or clear can run on this instance.
     */
    private synchronized void handleEvent(SessionData sd) {
        // Geotagging setup is skipped while the app runs in demo mode.
        boolean isDemoMode = AppPreferences.isDemoMode(KronosMobile.getInstance());

        switch (sd.getEvent()) {
            // Alarms set through the platform AlarmManager do not survive a reboot, so they are
            // rebuilt here; no offset is stored, so boundaries are scheduled as if device and
            // server clocks agree, and this path is not gated by demo mode or the capability
            // check.
            case DEVICE_REBOOT: {
                log("Detected device reboot - will reset geotagging alarms.");
                long offset = 0;
                scheduleAlarms(offset);
                break;
            }
            case EXTRAS_EXTRAS_READ_ALL_ABOUT_IT: {
                //SessionData mapped a push message for Extras:
                if(!isDemoMode) {
                    // Existing alerts and alarms are cancelled using the stored ids with
                    // clearInStore false, then reset wipes the whole store anyway.
                    if (isGeotaggingEnabled() == false) {
                        log("Geotagging capability disabled");
                        resetProximityAlerts(false);
                        clearBoundaryAlarms(false);
                        store.reset();
                        store.save();
                        break;
                    }

                    // The session data is expected to hold a MultiValueMap under "Extras".
                    MultiValueMap extras = (MultiValueMap) sd.get("Extras");
                    log("Got extras, will apply now.");
                    // Must run before scheduleAlarms, since it writes the places, shifts and
                    // windows that scheduling loads back from the store.
                    long offset = computeClockOffset(extras);
                    scheduleAlarms(offset);
                }
                break;
            }
            default:
                break;
        }
    }

    private void log(String msg) {
        AppLog.info("WorkforceApp", logTag + "::" + msg);
    }

    /**
     * Single clock source, protected so a subclass can supply a fixed time.
     */
    protected long systemTimeMillis() {
        return System.currentTimeMillis();
    }


    public  void setAlarmScheduler(AlarmScheduler newScheduler) {
        this.alarmScheduler = newScheduler;
    }

    public  void setModel(GeotaggingConfig model) {
        this.model = model;
    }

    public void setStore(GeotaggingStateStore state) {
        this.store = state;
    }

    /**
     * Reports the next window that has not started yet.
     */
    @Override
    public String getStatusText() {
            return describeWindow(true);
    }

    /**
     * Shows the dialog on the foreground activity when there is one; otherwise posts a
     * notification whose tap opens the preferences screen with "SHIFT_MOCK"-free extra
     * SHOW_MOCK_LOC_DIALOG set to true.
     */
    void showMockLocationAlert(Context context) {
        Activity activity = KMActivity.getTopActiveActivity(KMActivity.class);
        if(null != activity) {
            mockLocationDetector.showDialog(activity.getFragmentManager());
        } else {

            Intent intent = new Intent(context, KronosMobilePreferencesActivity.class);
            intent.putExtra("SHOW_MOCK_LOC_DIALOG", true);
            PendingIntent pintent = null;

            // From API level S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated alerts reuse one
                // PendingIntent with the newest extras, and FLAG_ONE_SHOT lets it be sent once.
                pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            String channelTitle = context.getResources().getString(R.string.app_name);
            String msgText = context.getResources().getString(R.string.mock_location_detected_message);
            NotificationUtils.postNotification(context, pintent, msgText, channelTitle, msgText);
        }

    }

    @Override
    public void clearMonitors() {
        //no-op
    }

    /**
     * PendingIntent matching ignores extras, so an intent with the same target, action and request
     * code as the one registered for id matches it, and the filler place, types, windows and
     * expiry do not matter.
     */
    @Override
    public void removeMonitor(int id) {
            final long expiryZero = 0;
            final String types = "";
            final String windows = "1,2";
            PendingIntent pi = createProximityIntent(null, types, windows, expiryZero, id);
            LocationManager lm = getLocationManager();
            lm.removeProximityAlert(pi);
        }

    /**
     * For each target with a latitude, takes a new id, converts the coordinates through the
     * configured provider and registers an alert with the place's contextRadius that expires after
     * alotedTimeMillis; the id is recorded so it can be found and removed later.
     */
    @Override
    public synchronized void startBorderCrossingMonitoring(Context context, List<KnownPlace> targets, long alotedTimeMillis, String shiftBoundaryTypes, String windowsCsv) {
        for (KnownPlace kp : targets) {
            if (kp.latitude != null) {
                // The id is consumed before conversion, so a failed conversion leaves a gap in the
                // sequence.
                int requestId = store.nextProximitySequenceNum();
                PendingIntent pi = createProximityIntent(kp, shiftBoundaryTypes, windowsCsv, alotedTimeMillis, requestId);
                log("Setting proximity alert for known place: " + kp.name + ", duration = " + alotedTimeMillis + "ms, ID=" + requestId);
                LocationManager lm = getLocationManager();
                //convert the Known Place coordinates with the configured provider before
                //handing them to the LocationManager
                Coordinate kpCoords = new Coordinate(kp.latitude, kp.longitude);
                Coordinate wgs84Coords;
                try {
                    wgs84Coords = CoordinateProviderFactory.getInstance().getProvider().convertLocation(kpCoords);
                } catch (ICoordinateProvider.CoordinateConversionException e) {
                    log("Location conversion for Known Place failed.  Known place name = "+kp.name+".  Will not monitor border crossings for this Known Place.");
                    // Only this target is skipped; later targets in the list are still registered.
                    continue;
                }

                // The platform raises the alert's PendingIntent when the device enters or leaves
                // the circle, until the expiration passes.
                lm.addProximityAlert(wgs84Coords.getLat(), wgs84Coords.getLng(), kp.contextRadius, alotedTimeMillis, pi);

                store.addActiveProxAlertId(requestId);
            } else {
                log("coord was null");
            }
        }
    }

    /**
     * Clears boundary alarms and their stored ids; proximity alerts are left in place.
     */
    @Override
    public void stopAllMonitors() {
        clearBoundaryAlarms(true);
    }

    /**
     * Reports the window containing now, with its type.
     */
    @Override
    public String getShiftBoundaryType() {
        return describeWindow(false);
    }

    /**
     * Returns whether or not Geotagging is enabled
     *
     * @return True if the geotagging capability is on and location is allowed
     */
    protected boolean isGeotaggingEnabled() {
        // Both must hold: the global capability flag, read as false when absent, and the location
        // feature gate.
        return AppPreferences.getGlobalCapabilityBoolean("Geotagging", false) && DefaultLocationFeatureGate.getInstance().isLocationAllowed();
    }

    /**
     * Rebuilds each alarm's PendingIntent from its id; cancellation matches on target, action and
     * request code, so the empty place list, zero duration and dummy window are irrelevant. With
     * clearInStore false the ids stay stored.
     */
    protected  synchronized void clearBoundaryAlarms(boolean clearInStore) {
        log("Will clear all " + AlarmType.GEOTAGGING_BORDER_CROSSING + " alarms.");
        for (Integer alarmId : store.getActiveAlarmIds()) {
            log("Clearing GEOTAGGING_BORDER_CROSSING alarm of id: " + alarmId);
            long offset = 0;
            long[] window = {1,2}; //placeholder window, never null
            PendingIntent pi = createBoundaryIntent(alarmId, null, offset, "", window);
            alarmScheduler.cancelAlarm(AlarmType.GEOTAGGING_BORDER_CROSSING, pi);
        }
        if (clearInStore) {
            store.clearActiveAlarmIds();
            store.save();
        }
    }

    /**
     * Clear all Proximity Alerts for Known Places border crossing events.
     *
     * @param clearInStore Remove Proximity Alert data from the persistent store
     */
    protected  synchronized void resetProximityAlerts(boolean clearInStore) {
        log("Will clear all proximity alerts.");
        // Each stored id is cancelled through removeMonitor; refresh passes true so the id list is
        // also emptied and saved.
        for(Integer proxAlertId : store.getActiveProxAlertIds()) {
            log("Clearing proximity alert of id: " + proxAlertId);
            removeMonitor(proxAlertId);
        }
        if(clearInStore) {
            store.clearActiveProxAlertIds();
            store.save();
        }
    }

    /**
     * Create PendingIntent to set the Android AlarmManager for Shift Boundary times.
     *
     * @param eventDurationMs - the amount of time in ms we'll be trying to monitor for.
     */
    protected PendingIntent createBoundaryIntent(int requestId, List<KnownPlace> kps, long eventDurationMs, String shiftBoundaryTypes, long[] startEndWinMs) {
        // Target class, action and request code identify the PendingIntent; the extras carry the
        // payload the receiver reads.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmType.GEOTAGGING_BORDER_CROSSING.toString());

        // A null list is accepted so cancellation can call this without places; it serialises as
        // an empty list.
        kps = kps == null ? new ArrayList<KnownPlace>() : kps;
        String kpJsonStr = KnownPlace.listToJson(kps).toString();
        // The window array must hold at least two values, written as "start,end" in milliseconds.
        String startEndWinMsCsv = startEndWinMs[0]+","+ startEndWinMs[1];

        intent.putExtra("known.place.json",kpJsonStr);
        intent.putExtra("win.server.csv",startEndWinMsCsv);//two absolute begin/end ms values
        intent.putExtra("monitor.duration", eventDurationMs);
        intent.putExtra("shift.boundary.type", shiftBoundaryTypes);

        //use a unique request id, to avoid clobbering each other
        int flags;
        intent.putExtra("request.id", requestId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
             flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }else{
             flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // The request id doubles as the request code, so distinct ids yield distinct
        // PendingIntents.
        return PendingIntent.getBroadcast(context, requestId, intent, flags);
    }

    /**
     * Create PendingIntent to set the Android Proximity Alerts for Known Places.
     *
     *
     */
    protected PendingIntent createProximityIntent(KnownPlace kp, String shiftBoundaryTypes,
                                                  String serverEventWindowsMsCsv, long eventDurationMs, int requestId) {
        // Shares the action string with boundary alarms but targets a different receiver class, so
        // the two kinds of PendingIntent never match each other.
        Intent intent = new Intent(context, ProximityAlertReceiver.class);
        intent.setAction(AlarmType.GEOTAGGING_BORDER_CROSSING.toString());
        //expiration time, relative to elapsed realtime
        long duration = SystemClock.elapsedRealtime() + eventDurationMs;

        List<KnownPlace> kps = new ArrayList<>();

        // A null place becomes an empty one so the JSON always holds exactly one element;
        // removeMonitor relies on this.
        kp = kp == null ? new KnownPlace() : kp;
        kps.add(kp);

        String kpJsonStr = KnownPlace.listToJson(kps).toString();
        intent.putExtra("known.place.json",kpJsonStr);
        intent.putExtra("shift.boundary.type", shiftBoundaryTypes);
        intent.putExtra("win.server.csv", serverEventWindowsMsCsv);

        // Absolute expiry on the elapsed-realtime clock: with elapsedRealtime at 5,000,000 ms and
        // a duration of 1,800,000 ms the extra holds 6,800,000.
        intent.putExtra("expiration.time.ms", duration);
        intent.putExtra("request.id", requestId);
        PendingIntent pendingIntent = null;

        // From API level S mutability must be stated; FLAG_MUTABLE lets the platform add its
        // entering/leaving extra when the alert fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, 0);
        }

        return pendingIntent;
    }

    @Override
    public List<Integer> getActiveProxAlertIds() {
        return store.getActiveProxAlertIds();
    }

    /**
     * Its toString gives "TYPE-start-end", the format describeWindow parses back.
     */
    private static class ShiftBoundary {
        String type;
        long startMillis;
        long endMillis;

        @Override
        public String toString() {
            return type+"-"+startMillis+"-"+endMillis;
        }
    }

    protected long currentTime() {
        return systemTimeMillis();
    }

    /**
     * Cancels every proximity alert and empties the stored id list; boundary alarms are untouched.
     */
    @Override
    public void refresh() {
        resetProximityAlerts(true);
    }

    @Override
    public boolean isProxAlertActive(Integer requestId) {
        return store.getActiveProxAlertIds().contains(requestId);
    }

    @Override
    public void update(Observable o, Object message) {
        if(message instanceof SessionData) {
            handleEvent((SessionData)message);
        }
    }

    private void onShiftsUpdated(List<ShiftWindow> shifts, long offset) {
    }

    /**
     * Looked up on each call and protected so a subclass can supply another instance.
     */
    protected LocationManager getLocationManager() {
        return (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }


    /** Filter out Known places that exceed the maximum per app limits
     *
     * @param kpSrc
     */
    protected int limitKnownPlaces(List<KnownPlace> kpSrc) {
        // Removes every place that reports an NFC id before the count is checked.
        kpSrc.retainAll(withoutDisabledPlaces(kpSrc));
        // At or under the limit the list is returned unsorted, in its original order.
        if(kpSrc.size() <=  maxMonitoredPlaces)
            return kpSrc.size();

        log("Too many known places configured.  Will on monitor the " + maxMonitoredPlaces
                + " closest ones.");
        //sort by distance to where we are now, and discard everything past
        //maxMonitoredPlaces
        Location iAm = KronosLocationService.getCurrentLocation(KronosMobile.getInstance());
        if(null == iAm)
        {
            log("Location fix unavailable.  Will use last known location." );
            iAm = store.getLastLocation();
        }
        if(iAm == null)
        {
            log("Current location unknown.  Will not be able to sort Known Places." );
        }
        else {
            logPlaces("Before", kpSrc, iAm);
            final Location iAmFinal = iAm;
            // Sorts ascending by distance, so the nearest places come first and trimming from the
            // end drops the farthest.
            Collections.sort(kpSrc, new java.util.Comparator<KnownPlace>() {

                @Override
                public int compare(KnownPlace lhs, KnownPlace rhs) {
                    Float lhsDiff = distanceTo(lhs, iAmFinal);
                    Float rhsDiff = distanceTo(rhs, iAmFinal);
                    return lhsDiff.compareTo(rhsDiff);
                }
            });
            logPlaces ("After", kpSrc, iAm);
        }
        // Trims from the end until the limit holds: 20 places with a limit of 18 lose the last
        // two. Without any location the list is unsorted, so the last places in the pushed order
        // are dropped.
        while(kpSrc.size() > maxMonitoredPlaces) {
            int killMe = kpSrc.size() -1;
            log("Ignoring KnownPlace: " + kpSrc.get(killMe).name + " as the app will monitor " +
                    "at most " + maxMonitoredPlaces + " Known Places.");
            kpSrc.remove(killMe);
        }
        return kpSrc.size();
   }
}
