package com.pelviza.mobile.android.staffing;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.bean.StaffingContext.Day;
import com.pelviza.mobile.android.bean.adapter.MapSelectorNodeItem;
import com.pelviza.mobile.android.bean.xml.Location;
import com.pelviza.mobile.android.bean.xml.Span;
import com.pelviza.mobile.android.bean.xml.StaffingContextLocations;
import com.pelviza.mobile.android.bean.xml.StaffingDetails;
import com.pelviza.mobile.android.bean.xml.StaffingSpan;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.bean.xml.WidgetPreference.ListItem;
import com.pelviza.mobile.android.bean.xml.mapselector.Node;
import com.pelviza.mobile.android.http.rest.IWebServiceResponseHandler;
import com.pelviza.mobile.android.http.rest.WebServiceRequest;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.restlet.data.Method;

/**
 * Convenience methods for use with the Staffing feature.
 */
public class StaffingUtils {
    /** default day using enum Day to StaffingContext */
    public static final Day DEFAULT_DAY = Day.TODAY;

    /** default location id as used by StaffingContext/StaffingContextLocations */
    public static final String DEFAULT_LOCATION_ID = "-5001";
    /** indicates the location preference is for applying admin-setup location */
    private static final String ALL_HOME_LOC_PREFIX = "1";
    /** indicates the location preference is a selected location */
    private static final String SELECTED_LOC_PREFIX = "3";

    /** default zone id as used by StaffingContext/StaffingContextLocations */
    public static final String DEFAULT_ZONE = "com.pelviza.wfc.ngui.staffing.AllDay";
    /** default zone id as used by StaffingContext/StaffingContextLocations */
    public static final String ALL_DAY_ZONE_ID = DEFAULT_ZONE;

    /** custom zone id prefix for shift span type zones */
    public static final String SHIFT_SPAN_PREFIX = "s";
    /** custom zone id prefix for zone span type zones */
    public static final String ZONE_SPAN_PREFIX = "z";

    public static final String SLASH = "/";

    /** SEP is a path separator string, here a slash, {@code '/'} */
    private static final String SEP = "/";
    private static final String SPACE = " ";
    private static final String NADA = "";

    /**
     * Return true if the preferences are using the default values, which mean
     * all locations, today, and All Day.
     * 
     * @param prefs
     *            A StaffingPrefs.
     * @return true if the preferences are using the default values, which mean
     *         all locations, today, and All Day.
     */
    public static boolean arePreferencesSetToDefault(StaffingPrefs prefs) {
        // A null prefs gives false. The location IDs must equal the bare default ID exactly, so
        // any slash-separated path form counts as non-default.
        return ((prefs != null) && (prefs.getDay() == DEFAULT_DAY)
                && prefs.getLocationIDs().equals(DEFAULT_LOCATION_ID)
                && prefs.getZone().equals(DEFAULT_ZONE));
    }

    /**
     * set the preferences to the context defaults
     * 
     * @param prefs
     * @param context
     */
    public static void setPrefsToDefaults(StaffingPrefs prefs, Context context) {
        // apply today only to preferences
        prefs.setDay(Day.values()[DEFAULT_DAY.ordinal()]);
        // All Day only to preferences
        prefs.setZone(DEFAULT_ZONE);
        // all home locations only to preferences
        prefs.setLocation(context.getResources().getString(
                R.string.staffing_context_location_all_home_locations));
        // This exact string is what arePreferencesSetToDefault and applyLocation test for.
        prefs.setLocationIDs(DEFAULT_LOCATION_ID);
    }

    /**
     * Join the arguments, separated by a forward slash, for use as a count pair
     * of Staffed / Required values
     * 
     * @param n
     *            numerator
     * @param d
     *            denominator
     * @return the joined string representation
     */
    public static String counts(String n, String d) {
        // For example, counts("3", "4.25") gives "3.0 / 4.3", and a non-numeric part passes
        // through unchanged.
        return formatNumber(n) + " / " + formatNumber(d);
    }

    /**
     * Format a value for display with one decimal place. If the number cannot
     * be parsed then return it unchanged.
     * 
     * @param num
     * @return the number formatted with one decimal place
     */
    public static String formatNumber(String num) {
        return formatNumber(num, 1);
    }

    /**
     * Format a value for display with the given number of decimal places. If
     * the number cannot be parsed then return it unchanged.
     * 
     * @param num
     * @param decimals
     *            number of decimal places
     * @return the number formatted with {@code decimals} decimal places
     */
    public static String formatNumber(String num, int decimals) {
        String fmtStr = num;
        try {
            double fmtNum = Double.parseDouble(num);
            // String.format rounds and uses the default locale, so "2.36" gives "2.4" and the
            // decimal separator may be a comma.
            fmtStr = String.format("%." + decimals + "f", fmtNum);
        } catch (NumberFormatException nfe) {
            // keep the original string
        }

        return fmtStr;
    }

    /**
     * Remove the last segment of a path and return the result. A path is
     * expected to be slash separated strings. If there is no slash in the
     * string then just return it. Ex:
     * {@code removeLastSegment(/this/is/a/test/string) ->  /this/is/a/test}
     * 
     * @param str
     *            a string
     * @return {@code str} minus all characters starting at the last instance of
     *         {@code SEP}
     */
    public static String removeLastSegment(String str) {
        int idx = str.lastIndexOf(SEP.charAt(0));
        int end = str.length() - 1;
        // An index of 0 or less means there is no slash or only a leading one, and an index at the
        // end means a trailing slash. In all these cases the input comes back as is: "/a" and
        // "/a/b/" are unchanged, while "/a/b" gives "/a".
        return (idx <= 0 || idx >= end) ? str : str.substring(0, idx);
    }

    /**
     * Return the part of the {@code path} that comes after the part in the
     * parentPath. If {@code path} does not begin with {@code parentPath} then
     * return the full path. The prefix {@code parentPath} is padded with SEP
     * if it is not an empty string and does not end with it.
     * 
     * @param path
     *            the full path
     * @param parentPath
     *            relative to this
     * @return the full path if it does not start with {@code parentPath},
     *         else the part that is appended to the {@code parentPath}.
     */
    public static String pathReltiveTo(String path, String parentPath) {
        // guarantee the path ends in SEP
        // prevent null pointers
        String fullPath = (path == null) ? "" : path;
        String relPath = (parentPath == null) ? "" : parentPath;
        // The parent is padded so that "/a" matches "/a/b" but not "/ab". The result is then "b".
        if (notEmpty(relPath) && (!relPath.endsWith(SEP))) {
            relPath += SEP;
        }
        int lenPrefix = relPath.length();
        boolean prefixMatch = fullPath.startsWith(relPath);
        // A path equal to the padded prefix, or an empty parent, returns the full path unchanged.
        return (fullPath.length() > relPath.length()) & prefixMatch ? fullPath.substring(lenPrefix)
                : fullPath;
    }

    /**
     * Return true if {@code s} is {@code non null} and has non-zero length.
     * 
     * @param s
     * @return true if {@code s} is {@code non null} and has non-zero length.
     */
    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Return true if staffed is greater than required.
     * 
     * @return true if staffed is greater than required.
     */
    public static boolean isOver(StaffingDetails details) {
        return (getVariance(details) > 0);
    }

    /**
     * Return true if staffed is less than required.
     * 
     * @return true if staffed is less than required.
     */
    public static boolean isUnder(StaffingDetails details) {
        return (getVariance(details) < 0);
    }

    /**
     * Return the variance of the details as a number.
     * 
     * @return the parsed variance, or 0 if it cannot be parsed.
     */
    private static double getVariance(StaffingDetails details) {
        // An unparseable variance counts as 0, so isOver and isUnder are both false.
        double var = 0;
        try {
            var = Double.parseDouble(details.variance);
        } catch (NumberFormatException nfe) {
            // leave 0
        }

        return var;
    }

    /**
     * Return a string between a number and a zero value. A zero value returns
     * an empty string (NADA). Anything that cannot be parsed into a double
     * value will just be returned back.
     * 
     * @param value
     * @return returns an empty string (NADA) for zero, else a string
     *         representation of 'value'.
     */
    public static String displayVariance(String value) {
        String num = value;
        try {
            // Any value that parses to zero, such as "0.0" or "-0", shows as empty. Other numbers
            // get one decimal place, so "2" gives "2.0".
            num = Double.parseDouble(value) == 0 ? NADA : formatNumber(value);
        } catch (NumberFormatException nfe) {
            // just return the number as it came
        }
        return num;
    }

    /**
     * Return true if the ISO 8601 dateTime string represents the current local
     * default time zone day of year.
     * 
     * @param dateTime
     *            a ISO 8601 dateTime string
     * @return true if the ISO 8601 dateTime string represents the current
     *         local day of year.
     */
    public static boolean isToday(String dateTime) {
        return isRelativeToToday(dateTime, 0);
    }

    /**
     * Return true if the ISO 8601 dateTime string represents the local
     * 'tomorrow'.
     * 
     * @param dateTime
     *            a ISO 8601 dateTime string
     * @return true if the ISO 8601 dateTime string represents the local
     *         'tomorrow'.
     */
    public static boolean isTomorrow(String dateTime) {
        return isRelativeToToday(dateTime, 1);
    }

    /**
     * Return true if the ISO 8601 dateTime string represents the local
     * 'yesterday'.
     * 
     * @param dateTime
     *            a ISO 8601 dateTime string
     * @return true if the ISO 8601 dateTime string represents the local
     *         yesterday, relative to it's current time zone and offset.
     */
    public static boolean isYesterday(String dateTime) {
        return isRelativeToToday(dateTime, -1);
    }

    /**
     * Return true if the ISO 8601 dateTime string represents the local day
     * 'today + dayOffset'.
     * 
     * @param dateTime
     *            a ISO 8601 dateTime string that specifies the date of interest
     * @param dayOffset
     *            the number of days offset from today the requested day is from
     *            today.
     * @return true if the ISO 8601 dateTime string represents the day
     *         'today + dayOffset' in the default time zone.
     */
    private static boolean isRelativeToToday(String dateTime, int dayOffset) {
        // Both sides are compared as dates in the device's default zone. The UTC step makes the
        // input's own offset irrelevant.
        final DateTimeZone localZone = DateTimeZone.getDefault();
        // convert argument by first expressing as UTC, shifting the offset,
        // then convert to default time zone.
        DateTime todayRef = Formatting.toISO8601DateTimeUTC(dateTime, false)
                .toDateTime(DateTimeZone.UTC).toDateTime(localZone);
        // set the 'todayDaysOffset' DateTime to the offset date.
        DateTime todayDaysOffset = new DateTime(localZone);
        // plusDays crosses month and year boundaries, so an offset of 1 on 31 December gives 1
        // January.
        todayDaysOffset = todayDaysOffset.plusDays(dayOffset);
        // The year must also match, because day-of-year values repeat every year.
        return todayDaysOffset.getDayOfYear() == todayRef.getDayOfYear()
                && todayRef.year().get() == todayDaysOffset.year().get();
    }

    /**
     * Return an ISO 8601 formatted date string that represents the current
     * UTC day of the year with a time of 00:00:00.
     * 
     * @param daysOffset
     *            number of days plus or minus to offset the date from today.
     * 
     * @return an ISO 8601 formatted date string, with offset, that represents
     *         the current UTC day of the year.
     */
    public static String todayLocal(int daysOffset) {
        // The date is taken in UTC and truncated to midnight, so near midnight it can differ from
        // the device's local date.
        DateTime todayLocal = new DateTime(DateTimeZone.UTC).secondOfDay()
                .withMinimumValue();
        return Formatting.toISO8601String(
                todayLocal.plusDays(daysOffset), false);
    }

    /**
     * Return an ISO 8601 formatted date string that represents the given
     * relative day.
     * 
     * @param day
     * @return an ISO 8601 formatted date string for the day specified.
     */
    public static String isoDayString(Day day) {
        String isoDay = "";
        // Any Day constant other than these three leaves the result as an empty string.
        switch (day) {
            case TODAY:
                isoDay = StaffingUtils.todayLocal(0);
                break;
            case TOMORROW:
                isoDay = StaffingUtils.todayLocal(1);
                break;
            case YESTERDAY:
                isoDay = StaffingUtils.todayLocal(-1);
                break;
        }
        return isoDay;
    }

    /**
     * Return a string appropriate for display in the UI that represents the day
     * of the 2nd parameter. The day represented in the {@code staffingContext}
     * must be yesterday, today or tomorrow (relative to time expressed in
     * default time zone), otherwise an empty string is returned.
     * 
     * @param context
     *            the ProgramContext.
     * @param staffingContext
     *            the application State context whose dateTime field
     *            reflects the day of interest.
     * @return a string appropriate for display in the UI to represent the day
     *         of the {@code staffingContext} parameter, relative to yesterday,
     *         today or tomorrow.
     */
    public static String dayString(Context context, StaffingContext staffingContext) {
        // A day outside yesterday, today and tomorrow gives an empty string here, while the Day
        // overload returns null.
        String dayString = "";
        String dateTime = staffingContext.dateTime;
        if (isToday(dateTime)) {
            dayString = context.getResources().getString(R.string.staffing_activity_context_today);
        } else if (isTomorrow(dateTime)) {
            dayString = context.getResources().getString(
                    R.string.staffing_activity_context_tomorrow);
        } else if (isYesterday(dateTime)) {
            dayString = context.getResources().getString(
                    R.string.staffing_activity_context_yesterday);
        }
        return dayString;
    }

    /**
     * Return a string appropriate for display in the UI that represents the
     * given relative day, or null if it is not yesterday, today or tomorrow.
     * 
     * @param context
     *            the ProgramContext.
     * @param day
     *            the relative day from today.
     * @return a string appropriate for display in the UI to represent the day
     *         of the {@code day} parameter, relative to yesterday, today or
     *         tomorrow.
     */
    public static String dayString(Context context, Day day) {
        // Callers must handle null for Day values other than the three listed.
        String dayString = null;
        if (day.equals(Day.TODAY)) {
            dayString = context.getResources().getString(R.string.staffing_activity_context_today);
        } else if (day.equals(Day.TOMORROW)) {
            dayString = context.getResources().getString(
                    R.string.staffing_activity_context_tomorrow);
        } else if (day.equals(Day.YESTERDAY)) {
            dayString = context.getResources().getString(
                    R.string.staffing_activity_context_yesterday);
        }
        return dayString;
    }

    /**
     * Form an identification string for a span: the given prefix, the id of
     * the span and the id of its span set, separated by colons.
     * 
     * @param span
     *            the span
     * @param prefixID
     *            the s or z
     * @return a span identification string {@code prefix:id:spanSetId}.
     */
    public static String idOfSpan(Span span, String prefixID) {
        // For example, id "7", spanSetId "2" and prefix "z" give "z:7:2". IDs containing a colon
        // would split into more than three parts and never be found again.
        return prefixID + ":" + span.id + ":" + span.spanSetId;
    }

    /**
     * Return a user readable string for the zone span of interest.
     * 
     * @param zoneID
     * @param context
     * @param programContext
     * @return the label, or an empty string if the span cannot be found.
     */
    public static String spanLabel(String zoneID, StaffingContext context, Context programContext) {
        String label = "";
        if (zoneID.equals(ALL_DAY_ZONE_ID)) {
            label = programContext.getResources().getString(
                    R.string.staffing_activity_contextbar_zone_allday);
        } else {
            // {@code zoneID} is formed so that it has three segments of data:
            // prefix, id, spanSetId.
            String[] parts = zoneID.split(":");
            // return nothing for invalid zoneID forms.
            if (parts.length == 3) {
                List<Span> spans = null;
                // A prefix other than the shift or zone prefix leaves spans null, and the label
                // stays empty.
                if (parts[0].equals(SHIFT_SPAN_PREFIX)) {
                    spans = context.shiftSpanList;
                } else if (parts[0].equals(ZONE_SPAN_PREFIX)) {
                    spans = context.zoneSpanList;
                }
                // return nothing because wrong prefix.
                if (spans != null) {
                    // id refers to ID or some span in the referent list,
                    // {@code spans}.
                    String id = parts[1]; // 0 is prefix
                    String spanSetId = parts[2];

                    for (Span span : spans) {
                        // A match needs both the id and the spanSetId, because the same id can
                        // occur in different span sets.
                        if (span.id.equals(id) && span.spanSetId.equals(spanSetId)) {
                            label = spanLabel(span);
                            break;
                        }
                    }
                }
            }
        }
        return label;
    }

    /**
     * Return a user readable string for the zone span of interest.
     * 
     * @param span
     * @return the span set name and the span name, separated by a space.
     */
    public static String spanLabel(Span span) {
        return span.spanSetName + " " + span.name;
    }

    /**
     * Apply the selected (single) zone id string to the StaffingContext object
     * selectedWorkloadSpan field. The rules/conventions:
     * <ul>
     * <li>the {@code zoneID} is either the all day constant or a custom zone Id
     * assembled by combining a zone prefix
     * ({@code StaffingUtils#ZONE_SPAN_PREFIX} or
     * {@code StaffingUtils#SHIFT_SPAN_PREFIX}), and the {@code id} and
     * {@code spanSetId}.</li>
     * <li>{@code StaffingContext.selectedWorkloadSpan} is created if it is
     * {@code null}.</li>
     * <li>the span specified by the id is retrieved from the span lists which
     * come from the staffingContext and if found it is assigned to the
     * {@code selectedWorkloadSpan} in the StaffingContext and the other span
     * assigned to null. If the {@code zoneID} cannot be found in either list
     * then the return is false - no assignment is made.</li>
     * </ul>
     * 
     * @param zoneID
     *            id string that identifies the span to be applied.
     * @return true if the {@code zoneID} was applied and false otherwise.
     */
    public static boolean applyZoneID(String zoneID, StaffingContext staffingContext) {
        boolean applied = false;
        // The span holder is created even when nothing ends up applied, so a failed call still
        // leaves a non-null selectedWorkloadSpan.
        if (staffingContext.selectedWorkloadSpan == null) {
            staffingContext.selectedWorkloadSpan = new StaffingSpan();
        }
        StaffingSpan wlSpan = staffingContext.selectedWorkloadSpan;

        if (zoneID.equals(StaffingUtils.ALL_DAY_ZONE_ID)) {
            // Only allDaySpan is set here, and any existing shift or zone span is kept.
            // getSelectedZoneFromStaffingContext checks allDaySpan first, so all day takes
            // precedence.
            wlSpan.allDaySpan = StaffingUtils.ALL_DAY_ZONE_ID;
            applied = true;
        } else {
            // {@code zoneID} is formed so that it has three segments of data:
            // prefix, id, spanSetId.
            String[] parts = zoneID.split(":");
            // verify correct parts number and correct prefix

            if (parts.length == 3) {

                if (parts[0].equals(SHIFT_SPAN_PREFIX)) {

                    Span shiftSpan = findSpan(staffingContext.shiftSpanList, zoneID);
                    // if there is a matching shift span then accept it and no
                    // more work to do.
                    if (shiftSpan != null) {
                        // The shift, zone and all-day fields are kept mutually exclusive, so the
                        // other two are cleared only when a shift span is found.
                        staffingContext.selectedWorkloadSpan.shiftSpan = shiftSpan;
                        // SHIFT SPAN gets to be the selected, so the parallel
                        // zone and alldayspan get nulled.
                        staffingContext.selectedWorkloadSpan.zoneSpan = null;
                        staffingContext.selectedWorkloadSpan.allDaySpan = null;
                        applied = true;
                    }

                } else if (parts[0].equals(ZONE_SPAN_PREFIX)) {

                    Span zoneSpan = findSpan(staffingContext.zoneSpanList, zoneID);
                    // If there is a matching zone span then accept it and no
                    // more work to do.
                    if (zoneSpan != null) {
                        // The zone span is handled the same way: the other two fields are cleared
                        // only on a match.
                        staffingContext.selectedWorkloadSpan.zoneSpan = zoneSpan;
                        // ZONE SPAN gets to be the selected, so the parallel
                        // shiftSpan and alldayspan get nulled
                        staffingContext.selectedWorkloadSpan.shiftSpan = null;
                        staffingContext.selectedWorkloadSpan.allDaySpan = null;
                        applied = true;
                    }
                }
            }
        }

        return applied;
    }

    /**
     * Parse a zone ID and find the associated record in the given list.
     * {@code zoneID} is formed so that it has three segments of data: prefix,
     * id, spanSetId.
     * 
     * @param spanList
     * @param zoneID
     *            String representing a unique shift/span
     * @return a Span that matches the id parsed from {@code zoneID} or null if
     *         there is none.
     */
    private static Span findSpan(List<Span> spanList, String zoneID) {
        // {@code zoneID} is formed so that it has three segments of data:
        // prefix, id, spanSetId.
        String[] parts = zoneID.split(":");
        // id refers to ID or some span in the referent list, {@code spans}.
        String id = parts[1]; // 0 is prefix
        // zoneID must have at least three colon-separated parts. applyZoneID checks this before
        // calling.
        String spanSetId = parts[2];
        for (Span zoneSpan : spanList) {
            if (zoneSpan.id.equals(id) && zoneSpan.spanSetId.equals(spanSetId)) {
                return zoneSpan;
            }
        }
        return null;
    }

    /**
     * Convert the List<Node> into corresponding slash separated strings of
     * names and ids and return them packed into an array of size 2
     * 
     * @param locationNodes
     * @return array of 2 strings with {@code [name list][id list]}
     */
    public static String[] locationStrings(List<Node> locationNodes) {
        String[] retVal = new String[2];
        String name;
        String nameList = "";
        String id;
        String idList = "";
        Node node;
        int size = locationNodes.size();
        for (int i = 0; i < size; i++) {
            node = locationNodes.get(i);
            name = node.name;
            // Every element gets a leading separator. For example, nodes A(1) and B(2) give "/A/B"
            // and "/1/2", and an empty list gives two empty strings.
            nameList += SEP + name;
            id = node.nodeId;
            idList += SEP + id;
        }

        retVal[0] = nameList;
        retVal[1] = idList;

        return retVal;
    }

    /**
     * Create a List<Node> containing location node objects with the indicated
     * name and ids from the slash separated strings. The last element the one
     * associated with the last position in each so it should represent the
     * selected location.
     * 
     * @param nameList
     * @param idList
     * @return the location nodes, empty if either argument is null.
     */
    public static List<Node> locationNodes(String nameList, String idList) {
        List<Node> locs = new ArrayList<Node>();

        if ((nameList != null) && (idList != null)) {
            // Only one leading separator is stripped, so split does not produce an empty first
            // element.
            nameList = nameList.replaceAll("^" + SEP, NADA);
            idList = idList.replaceAll("^" + SEP, NADA);
            String[] names = nameList.split(SEP);
            // Names must have at least as many segments as ids, and neither may contain a slash
            // itself. An empty string splits into one empty element, which gives one node with an
            // empty id.
            String[] ids = idList.split(SEP);

            // "-1" marks the first node as the root. Each later node's parent is the node before
            // it, so "/1/2" gives 1(parent -1) and 2(parent 1).
            String parentID = "-1";
            for (int i = 0; i < ids.length; i++) {
                Node node = new MapSelectorNodeItem();
                node.nodeId = ids[i];
                node.name = names[i];
                node.parentId = parentID;
                // and this node becomes next node's parent
                parentID = node.nodeId;

                // add to array of locations node objects
                locs.add(node);
            }
        }
        return locs;
    }

    /**
     * Replace the selected locations of the StaffingContext with the location
     * given by the slash separated name and id lists. The all home locations
     * id marks all home locations as selected; otherwise the last node is
     * the selected location.
     * 
     * @param nameList
     * @param idList
     * @param staffingContext
     */
    public static void applyLocation(String nameList, String idList, StaffingContext staffingContext) {
        // A fresh object replaces the previous selection, so any earlier savedLocation is dropped.
        staffingContext.selectedLocations = new StaffingContextLocations();  
        staffingContext.selectedLocations.savedLocation = null;
        staffingContext.selectedLocations.selectedLocation = null;
        staffingContext.selectedLocations.isAllHomeLocations = false;

        List<Node> locationNodes = locationNodes(nameList, idList);
        // This compares against the bare default ID with no leading slash, so "/-5001" takes the
        // other branch.
        if (idList.equals(DEFAULT_LOCATION_ID)) {
            // selected All Home Locations
            staffingContext.selectedLocations.isAllHomeLocations = true;
        } else {
            int size = locationNodes.size();
            if (size > 0) {
                // Selected Location is last node in List, rest are default
                // ancestors of desired view
                Node node = locationNodes.get(size - 1);

                // Make a node for the actual selected location
                staffingContext.selectedLocations.selectedLocation = new Location();

                // Only the last node's id is stored. Its name and the ancestor nodes are not kept
                // in the context.
                staffingContext.selectedLocations.selectedLocation.locationID = node.nodeId;
            }
        }
    }

    /**
     * return the first selected value from the given widget preferences.
     * 
     * @param locationType
     * @return the value and display name of the selected item.
     */
    public static String[] getListPreferenceValue(WidgetPreference locationType) {
        String value = null;
        String displayName = null;
        // Null defaults make the result {null, null} when no item is selected.
        return getListPreferenceValue(locationType, value, displayName);
    }

    /*
     * Extract the value/displayname pair from a selected widget list item.
     */
    public static String[] getListPreferenceValue(WidgetPreference locationType, String value,
            String displayName) {
        // The first selected item wins. The value and displayName arguments are returned only when
        // none is selected.
        for (ListItem item : locationType.listItems) {
            if (item.selected) {
                value = item.value;
                displayName = item.displayName;
                break;
            }
        }
        return new String[] { value, displayName };
    }

    /**
     * saves widget preferences
     * 
     * @param activityCtx
     * @param locationType representation of the widget preference
     * @param listDisplayName
     * @param listener
     * @param getRequestKey
     */
    public static void saveLocationType(KMActivity activityCtx, WidgetPreference locationType,
            String listDisplayName, IWebServiceResponseHandler listener, int getRequestKey) {
        try {

            // The value is set before the XML is built, so the POSTed representation carries the
            // new display name.
            locationType.setValue(listDisplayName);
            String uri = "/bridge/preferences/rest/{apiversion}/preferences/widget/{widgetID}/{name}";
            // Only {widgetID} and {name} are substituted here, and {apiversion} stays in the
            // string. Because replaceAll treats "$" and "\" in the replacement specially, the
            // widget ID must not contain them.
            uri = uri.replaceAll("\\{widgetID\\}", new StaffingPrefs(activityCtx).getStaffingWidgetID());
            uri = uri.replaceAll("\\{name\\}", "locationType");

            // Create the represent for the preference widget for saving
            String loc = WidgetPreference.createXmlRepresentation(locationType).getText();

            // make The request
            WebServiceRequest request = new WebServiceRequest(Method.POST, uri, null, loc,
                    listener, getRequestKey, activityCtx);
            request.send();

            // The busy state is set only if send returns without throwing. Any exception is only
            // logged.
            activityCtx.setBusyState(true);

        } catch (Exception e) {
            AppLog.errorWithCause("KronosMobile",
                    "Error saving location type preference.", e);
        }
    }

    /**
     * Retrieve the live applied zone value from the staffing context, falling
     * back to the last saved value from prefs. Figure out which zone is applied
     * using the {@code StaffingContext.selectedWorkloadSpan}. The
     * rules/conventions:
     * <ul>
     * <li>the {@code zoneID} is a custom string assembled by combining a zone
     * prefix ({@code StaffingUtils#ZONE_SPAN_PREFIX} or
     * {@code StaffingUtils#SHIFT_SPAN_PREFIX}), and the {@code id} and
     * {@code spanSetId}.</li>
     * <li>an all day selected workload span returns its all day string.</li>
     * <li>if no span can be recovered, the zone from prefs is returned.</li>
     * </ul>
     * 
     * @param prefs
     *            the staffing preferences.
     * @param context
     *            the staffing context.
     * @return the zone id string of the selected workload span, or the zone
     *         saved in prefs.
     */
    static String getSelectedZoneFromStaffingContext(StaffingPrefs prefs, StaffingContext context) {
        // try get from prefs
        String strValue = prefs.getZone();

        // if there is a more live value from the context then use it instead.
        if (context.selectedWorkloadSpan != null) {
            if (context.selectedWorkloadSpan.allDaySpan != null) {
                strValue = context.selectedWorkloadSpan.allDaySpan;
            } else {
                // try one list or the other to recover the span based on
                // it's ID, if that fails keep the zone from prefs
                Span zoneSel = context.selectedWorkloadSpan.zoneSpan;
                Span shiftSel = context.selectedWorkloadSpan.shiftSpan;
                Span zSpan = (zoneSel == null) ? null : StaffingUtils.findSpan(context.zoneSpanList,
                        StaffingUtils.idOfSpan(zoneSel, StaffingUtils.ZONE_SPAN_PREFIX));
                Span ssSpan = (shiftSel == null) ? null : StaffingUtils.findSpan(context.shiftSpanList,
                        StaffingUtils.idOfSpan(shiftSel, StaffingUtils.SHIFT_SPAN_PREFIX));
                if (zSpan != null) {
                    strValue = StaffingUtils.idOfSpan(zSpan, StaffingUtils.ZONE_SPAN_PREFIX);
                } else if (ssSpan != null) {
                    strValue = StaffingUtils.idOfSpan(ssSpan, StaffingUtils.SHIFT_SPAN_PREFIX);
                }
            }
        } // else use whatever was first determined 
        return strValue;
    }

    /**
     * Set the updated zoneID to the given preference. The updated zoneID is the new setting
     * if it was passed in by {@code mUpdatedContext} and it was valid. Otherwise, if the
     * zoneID from prefs cannot be applied either, fall back to the zone from the
     * StaffingContext's {@link StaffingSpan} member variable.
     * See {@link StaffingUtils#getSelectedZoneFromStaffingContext(StaffingPrefs, StaffingContext)}
     * @param mPrefs
     * @param mStaffingContext
     * @param mUpdatedContext
     */
    static void setUpdatedZoneToPrefs(StaffingPrefs mPrefs, StaffingContext mStaffingContext,
            PendingStaffingContext mUpdatedContext) {
        boolean mHasZone;
        boolean mUpdatedZoneApplied = false;
        String zoneOption;
        String strValue = mPrefs.getZone();
        // The saved zone is applied first, and the updated zone is applied after it, so the
        // updated zone wins when both are valid.
        mHasZone = applyZoneID(strValue, mStaffingContext);
        zoneOption = "";
        if (mUpdatedContext != null) {
            zoneOption = mUpdatedContext.getZone();
            if (zoneOption != null) {
                // assign the context to the zone option
                mUpdatedZoneApplied = applyZoneID(zoneOption, mStaffingContext);
            }
        }
        // Prefs change only when the updated zone was applied, or when the saved zone could not be
        // applied. A valid saved zone with no update leaves prefs untouched.
        if (mUpdatedZoneApplied) {
            mPrefs.setZone(zoneOption);
        } else if (!mHasZone) {
            // contingency case, use the zone from the context when prefs had no valid zone
            String selectedZone = StaffingUtils.getSelectedZoneFromStaffingContext(mPrefs, mStaffingContext);
            mPrefs.setZone(selectedZone);
        }
    }
    
    /**
     * Set the updated day given by {@code mUpdatedContext} to the preferences and
     * to the StaffingContext. If the updated day does not exist use the
     * StaffingPrefs day value as found in preferences.
     * @param mPrefs
     * @param mStaffingContext
     * @param mUpdatedContext
     */
    static void setUpdatedDayToPrefs(StaffingPrefs mPrefs, StaffingContext mStaffingContext,
            PendingStaffingContext mUpdatedContext) {
        Day day;
        // dateTime is always recomputed from the prefs day, so a relative day like TODAY follows
        // the clock at each call.
        mStaffingContext.dateTime = StaffingUtils.isoDayString(mPrefs.getDay());
        if (mUpdatedContext != null) {
            day = mUpdatedContext.getDay(); // day may be null
            if (day != null) {
                mStaffingContext.dateTime = StaffingUtils.isoDayString(day);
                mPrefs.setDay(day);
            }
        }
    }
    
    /**
     * Apply the updated location data in the supplied argument to the StaffingContext and
     * the preferences. If one or the other is null then nothing is done.
     * @param mPrefs
     * @param mStaffingContext
     * @param mUpdatedContext
     */
    static void setUpdatedLocationDataToPrefs(StaffingPrefs mPrefs, StaffingContext mStaffingContext,
            PendingStaffingContext mUpdatedContext) {
       // see if there is a new location to push into the staffingContext and prefs
        String hierarchy = null;
        String selections = null;
        if (mUpdatedContext != null) {
            hierarchy = mUpdatedContext.getLocation();
            selections = mUpdatedContext.getLocationIDs();
            // Both values are required, and a partial update is ignored.
            if (hierarchy != null && selections != null) {
                // Go by the updated values if they are ok
                StaffingUtils.applyLocation(hierarchy, selections, mStaffingContext);
                // set the updated data into preferences
                mPrefs.setLocation(hierarchy);
                mPrefs.setLocationIDs(selections);
            }
        }
    }
    
    /**
     * Apply the zone, day and location of the pending context to the
     * StaffingContext and the staffing preferences, then save the preferences.
     * @param activityCtx
     * @param mStaffingContext
     * @param mUpdatedContext
     */
    public static void updateStaffingContextAndPrefs(Context activityCtx,
            StaffingContext mStaffingContext, PendingStaffingContext mUpdatedContext) {
        
        // Get an updated prefs object
        StaffingPrefs mPrefs = new StaffingPrefs(activityCtx);
        // Each step reads the same prefs object, which is written once after all three steps.
        setUpdatedZoneToPrefs(mPrefs, mStaffingContext, mUpdatedContext);
        setUpdatedDayToPrefs(mPrefs, mStaffingContext, mUpdatedContext);
        setUpdatedLocationDataToPrefs(mPrefs, mStaffingContext, mUpdatedContext);
    
        // Save the prefs
        mPrefs.write();
    }
    
    /**
     * Given the adminLocation attribute returned in the WebService request for employee,
     * this method looks at the supplied string and parses out the location id
     * to be used in fetching real-time staffing.
     * @param adminLocation
     * @return the all home locations id, the selected location id, or an empty string.
     */
    public static String getAdminAppliedLocationId(String adminLocation) {
    	String adminAppliedLocation = adminLocation;
    	
    	adminAppliedLocation = adminAppliedLocation == null ? "" : adminAppliedLocation;
    	// Commas are treated like colons. For example, "1,x" gives the default location ID and
    	// "3,1234" gives "1234". A null or unrecognized prefix gives an empty string.
    	adminAppliedLocation = adminAppliedLocation.replaceAll(",", ":");
    	String[] split = adminAppliedLocation.split(":");
    	if (split[0].equals(ALL_HOME_LOC_PREFIX)){
    		adminAppliedLocation = DEFAULT_LOCATION_ID;
    	} else if (split[0].equals(SELECTED_LOC_PREFIX)){
    		adminAppliedLocation = split[1];
    	} else
    		adminAppliedLocation = "";
    	return adminAppliedLocation;
    }

	/**
	 * Return the path of a job, which is the job string without its last
	 * slash separated segment.
	 * @param job - the job path to be parsed
	 * @return the job path without its last segment, or an empty string if
	 *         {@code job} is empty
	 */
	public static String getPathFromJob(String job){
		// /Region/Unit - Name/12345
		// to:
		// /Region/Unit - Name
		String path = "";
		if ( !TextUtils.isEmpty(job) ){
			// The substring stops before the last slash, so "/12345" yields an empty path.
			int indexOf = job.lastIndexOf("/");
			path = job.substring(0, indexOf);
		}
		return path;
	}
}
