/*
 * Static helpers for a staffing screen turn a user's selection into stored preferences and into
 * the shared StaffingContext, and convert between colon-separated span keys, slash-separated
 * location paths and their objects. The main path is applySelection, which runs the span, date and
 * location steps in turn against one new StaffingPreferences and then saves it once. Span keys of
 * the form "prefix:id:spanSetId" are matched by id and span set id against the context's shift and
 * zone span lists, and the match is kept in context.selectedWorkloadSpan, which is created on
 * first use and reused by later calls. The class holds no state of its own; everything it changes
 * lives in the context, preferences or widget preference passed in.
 */
package com.pelviza.mobile.android.staffing;

import android.content.Context;
import android.text.TextUtils;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.StaffingContext;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.xml.TimeSpanRecord;
import com.pelviza.mobile.android.bean.xml.LocationSelection;
import com.pelviza.mobile.android.bean.xml.JobVariance;
import com.pelviza.mobile.android.bean.xml.SpanSet;
import com.pelviza.mobile.android.bean.xml.WidgetPreference;
import com.pelviza.mobile.android.bean.xml.Location2;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.restlet.data.Method;

public class StaffingHelper {
    private static final String SPACE = " ";
    private static final String SLASH = "/";
    private static final String EMPTY = "";
    public static final String PATH_SEPARATOR = "/";
    /**
     * Sentinel location id that setSelectedLocations, isDefaultContext and extractLocationId treat
     * as the all-home-locations choice instead of a real node id.
     */
    public static final String ALL_HOME_LOCATIONS_ID = "-5001";
    public static final String ALL_DAY_ID = "com.pelviza.wfc.ngui.staffing.AllDay";
    public static final String ALL_DAY_SPAN = "com.pelviza.wfc.ngui.staffing.AllDay";
    public static final String SHIFT_PREFIX = "s";
    public static final String ZONE_PREFIX = "z";
    /**
     * Location type codes read from the first field of the text given to extractLocationId.
     */
    private static final String LOCATION_TYPE_ALL_HOME = "1";
    private static final String LOCATION_TYPE_SELECTED = "3";
    public static final StaffingContext.RelativeDay DEFAULT_DAY_CONTEXT = StaffingContext.RelativeDay.TODAY;

    private static boolean isNonEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Null path or prefix counts as empty, and a non-empty prefix gets a trailing slash before
     * matching; for example path "a/b/c" with prefix "a" becomes prefix "a/" and returns "b/c",
     * while a path equal to the prefix, or one not starting with it, comes back unchanged.
     */
    public static String stripPathPrefix(String path, String prefix) {
        if (path == null) {
            path = EMPTY;
        }
        if (prefix == null) {
            prefix = EMPTY;
        }
        if (isNonEmpty(prefix) && !prefix.endsWith(SLASH)) {
            prefix = prefix + SLASH;
        }
        int length = prefix.length();
        boolean startsWith = path.startsWith(prefix);
        return path.length() > prefix.length() && startsWith ? path.substring(length) : path;
    }

    /**
     * Cuts at the last slash only if it is neither the first nor the last character: "/a/b" gives
     * "/a", but "/a" and "a/" come back unchanged; str must not be null.
     */
    public static String removeLastSegment(String str) {
        int lastIndexOf = str.lastIndexOf('/');
        int length = str.length() - 1;
        return lastIndexOf > 0 && lastIndexOf < length ? str.substring(0, lastIndexOf) : str;
    }

    public static void saveLocationTypePreference(KMActivity kMActivity, WidgetPreference widgetPreference, String locationType, ResponseHandler restCallback, int requestId) {
        try {
            widgetPreference.selectValue(locationType);
            // The request body is the text of the widget preference after the new value has been
            // selected, and the widget id and the name "locationType" are substituted into the
            // path; restCallback and requestId are passed on to the request.
            new RestRequest3(Method.POST, "/bridge/preferences/rest/{apiversion}/preferences/widget/{widgetID}/{name}".replaceAll("\\{widgetID\\}", new StaffingPreferences(kMActivity).getWidgetId()).replaceAll("\\{name\\}", "locationType"), null, WidgetPreference.toRepresentation(widgetPreference).getText(), restCallback, requestId, kMActivity).execute();
            // Busy state is set only after execute returns; if anything above throws, the error is
            // logged and the busy state is left as it was.
            kMActivity.setBusyState(true);
        } catch (Exception e) {
            AppLog.errorWithCause("ExampleApp", "Error saving location type preference.", e);
        }
    }

    public static void resetToDefaultContext(StaffingPreferences staffingPreferences, Context context) {
        // Indexing values() by the default's own ordinal yields the default day itself.
        staffingPreferences.setDay(StaffingContext.RelativeDay.values()[DEFAULT_DAY_CONTEXT.ordinal()]);
        staffingPreferences.setZone("com.pelviza.wfc.ngui.staffing.AllDay");
        staffingPreferences.setLocation(context.getResources().getString(R.string.staffing_context_location_all_home_locations));
        staffingPreferences.setLocationIds(ALL_HOME_LOCATIONS_ID);
    }

    /**
     * True only when day, location ids and zone all equal the values that resetToDefaultContext
     * stores; a null preferences object gives false.
     */
    public static boolean isDefaultContext(StaffingPreferences staffingPreferences) {
        return staffingPreferences != null && staffingPreferences.getDay() == DEFAULT_DAY_CONTEXT && staffingPreferences.getLocationIds().equals(ALL_HOME_LOCATIONS_ID) && staffingPreferences.getZone().equals("com.pelviza.wfc.ngui.staffing.AllDay");
    }

    public static String formatLocationPair(String planned, String scheduled) {
        return formatOneDecimal(planned) + " / " + formatOneDecimal(scheduled);
    }

    public static String getDayLabel(Context context, StaffingContext.RelativeDay relativeDay) {
        // Days other than today, tomorrow and yesterday yield null here, unlike
        // getRelativeDayLabel, which yields an empty string.
        return relativeDay.equals(StaffingContext.RelativeDay.TODAY) ? context.getResources().getString(R.string.staffing_activity_context_today) : relativeDay.equals(StaffingContext.RelativeDay.TOMORROW) ? context.getResources().getString(R.string.staffing_activity_context_tomorrow) : relativeDay.equals(StaffingContext.RelativeDay.YESTERDAY) ? context.getResources().getString(R.string.staffing_activity_context_yesterday) : null;
    }

    public static String getRelativeDayLabel(Context context, StaffingContext staffingContext) {
        String dateTime = staffingContext.dateTime;
        // Works from the context's stored date text, not from a RelativeDay, so the label follows
        // that date against the current date in the device zone.
        return isToday(dateTime) ? context.getResources().getString(R.string.staffing_activity_context_today) : isTomorrow(dateTime) ? context.getResources().getString(R.string.staffing_activity_context_tomorrow) : isYesterday(dateTime) ? context.getResources().getString(R.string.staffing_activity_context_yesterday) : EMPTY;
    }

    public static void applySelection(Context context, StaffingContext staffingContext, StaffingSelection staffingSelection) {
        StaffingPreferences staffingPreferences = new StaffingPreferences(context);
        applySpanSelection(staffingPreferences, staffingContext, staffingSelection);
        applyDateSelection(staffingPreferences, staffingContext, staffingSelection);
        applyLocationSelection(staffingPreferences, staffingContext, staffingSelection);
        // The three steps above write into this one preferences object, and nothing is persisted
        // until this single save.
        staffingPreferences.save();
    }

    static void applyDateSelection(StaffingPreferences staffingPreferences, StaffingContext staffingContext, StaffingSelection staffingSelection) {
        // The context date is first derived from the stored day, so it is refreshed even when the
        // selection carries no category; a non-null category then overrides both the date and the
        // stored day.
        staffingContext.dateTime = getDateForDayContext(staffingPreferences.getDay());
        if (staffingSelection != null) {
            StaffingContext.RelativeDay category = staffingSelection.getCategory();
            if (category != null) {
                staffingContext.dateTime = getDateForDayContext(category);
                staffingPreferences.setDay(category);
            }
        }
    }

    static void applyLocationSelection(StaffingPreferences staffingPreferences, StaffingContext staffingContext, StaffingSelection staffingSelection) {
        if (staffingSelection != null) {
            // Names come from getCode and ids from getLabel; both must be non-null, or the stored
            // location and the context selection stay untouched.
            String locationNames = staffingSelection.getCode();
            String locationIds = staffingSelection.getLabel();
            if (locationNames != null && locationIds != null) {
                setSelectedLocations(locationNames, locationIds, staffingContext);
                staffingPreferences.setLocation(locationNames);
                staffingPreferences.setLocationIds(locationIds);
            }
        }
    }

    public static String getDateForDayContext(StaffingContext.RelativeDay relativeDay) {
        switch (relativeDay) {
            case TODAY:
                return getDateForDayOffset(0);
            case TOMORROW:
                return getDateForDayOffset(1);
            case YESTERDAY:
                return getDateForDayOffset(-1);
            default:
                // Any other RelativeDay value yields an empty date string.
                return EMPTY;
        }
    }

    public static String getDateForDayOffset(int dayOffset) {
        // This is midnight UTC of the current UTC date, shifted by dayOffset days. At 23:30 UTC, an offset
        // of 1 gives 00:00 UTC of the next day, whatever the device zone.
        return DateTimeFormatHelper.formatDateTime(new DateTime(DateTimeZone.UTC).secondOfDay().withMinimumValue().plusDays(dayOffset), false);
    }

    static void applySpanSelection(StaffingPreferences staffingPreferences, StaffingContext staffingContext, StaffingSelection staffingSelection) {
        // Trying the stored zone first also creates and stores context.selectedWorkloadSpan if it
        // was missing, so the steps below always have a span set to work with.
        boolean zoneSelected = selectWorkloadSpan(staffingPreferences.getZone(), staffingContext);
        boolean noteSelected = false;
        String note;
        if (staffingSelection != null) {
            note = staffingSelection.getNote();
            if (note != null) {
                noteSelected = selectWorkloadSpan(note, staffingContext);
            }
        } else {
            note = EMPTY;
        }
        // A matched selection note wins and is stored as the zone; if neither key matched, the
        // stored zone is replaced by a key rebuilt from whatever the span set currently holds,
        // which may be the stored zone itself.
        if (noteSelected) {
            staffingPreferences.setZone(note);
        } else if (!zoneSelected) {
            staffingPreferences.setZone(resolveSelectedSpanKey(staffingPreferences, staffingContext));
        }
    }

    public static String spanDisplayName(TimeSpanRecord timeSpanRecord) {
        return timeSpanRecord.spanSetName + " " + timeSpanRecord.name;
    }

    /**
     * For example "s:12:4" looks in shiftSpanList for id "12" and span set id "4" and returns
     * "<span set name> <span name>"; an unknown prefix, a key without exactly three parts, or no
     * match gives an empty string.
     */
    public static String getSpanDisplayText(String spanKey, StaffingContext staffingContext, Context context) {
        if (spanKey.equals("com.pelviza.wfc.ngui.staffing.AllDay")) {
            return context.getResources().getString(R.string.staffing_activity_contextbar_zone_allday);
        }
        String[] split = spanKey.split(":");
        if (split.length == 3) {
            List<TimeSpanRecord> list = null;
            if (split[0].equals(SHIFT_PREFIX)) {
                list = staffingContext.shiftSpanList;
            } else if (split[0].equals(ZONE_PREFIX)) {
                list = staffingContext.zoneSpanList;
            }
            if (list != null) {
                String spanId = split[1];
                String spanSetId = split[2];
                Iterator<TimeSpanRecord> it = list.iterator();
                while (it.hasNext()) {
                    TimeSpanRecord timeSpanRecord = it.next();
                    if (timeSpanRecord.id.equals(spanId) && timeSpanRecord.spanSetId.equals(spanSetId)) {
                        return spanDisplayName(timeSpanRecord);
                    }
                }
            }
        }
        return EMPTY;
    }

    public static void setSelectedLocations(String locationNames, String locationIds, StaffingContext staffingContext) {
        // A fresh selection replaces the previous one, so no earlier saved or selected location
        // survives this call.
        staffingContext.selectedLocations = new LocationSelection();
        staffingContext.selectedLocations.savedLocation = null;
        staffingContext.selectedLocations.selectedLocation = null;
        staffingContext.selectedLocations.isAllHomeLocations = false;
        List<MapSelector> locationNodes = buildLocationNodes(locationNames, locationIds);
        if (locationIds.equals(ALL_HOME_LOCATIONS_ID)) {
            staffingContext.selectedLocations.isAllHomeLocations = true;
            return;
        }
        int size = locationNodes.size();
        if (size > 0) {
            // The last node is the deepest segment of the path: ids "/10/20" select location "20",
            // and a node list that is empty leaves selectedLocation null.
            MapSelector mapSelector = locationNodes.get(size - 1);
            staffingContext.selectedLocations.selectedLocation = new Location2();
            staffingContext.selectedLocations.selectedLocation.locationID = mapSelector.nodeId;
        }
    }

    // Span keys have the form "<prefix>:<id>:<spanSetId>", with prefix "s" (shift) or "z" (zone).
    public static boolean selectWorkloadSpan(String spanKey, StaffingContext staffingContext) {
        // The span set is stored in the context even when the key matches nothing, so after any
        // call the context has a non-null selectedWorkloadSpan.
        SpanSet spanSet = staffingContext.selectedWorkloadSpan != null ? staffingContext.selectedWorkloadSpan : new SpanSet();
        staffingContext.selectedWorkloadSpan = spanSet;
        if (spanKey.equals("com.pelviza.wfc.ngui.staffing.AllDay")) {
            // Only the all-day field is set here; shift and zone spans keep their old values, and
            // resolveSelectedSpanKey checks allDaySpan first, so it takes precedence.
            spanSet.allDaySpan = "com.pelviza.wfc.ngui.staffing.AllDay";
            return true;
        }
        String[] split = spanKey.split(":");
        if (split.length == 3) {
            if (split[0].equals(SHIFT_PREFIX)) {
                TimeSpanRecord shiftSpan = findSpan(staffingContext.shiftSpanList, spanKey);
                if (shiftSpan != null) {
                    spanSet.shiftSpan = shiftSpan;
                    spanSet.zoneSpan = null;
                    spanSet.allDaySpan = null;
                    return true;
                }
            } else if (split[0].equals(ZONE_PREFIX)) {
                TimeSpanRecord zoneSpan = findSpan(staffingContext.zoneSpanList, spanKey);
                if (zoneSpan != null) {
                    spanSet.zoneSpan = zoneSpan;
                    spanSet.shiftSpan = null;
                    spanSet.allDaySpan = null;
                    return true;
                }
            }
        }
        // A malformed key, an unknown prefix or no matching record all give false and leave the
        // span set's fields unchanged.
        return false;
    }

    /**
     * The key's prefix is ignored and only id and span set id are compared, which lets
     * resolveSelectedSpanKey look up a shift key in the zone list; the key needs at least three
     * colon parts and the list must not be null.
     */
    private static TimeSpanRecord findSpan(List<TimeSpanRecord> list, String spanKey) {
        String[] split = spanKey.split(":");
        String spanId = split[1];
        String spanSetId = split[2];
        for (TimeSpanRecord timeSpanRecord : list) {
            if (timeSpanRecord.id.equals(spanId) && timeSpanRecord.spanSetId.equals(spanSetId)) {
                return timeSpanRecord;
            }
        }
        return null;
    }

    /**
     * Falls back to the stored zone when there is no span set, or it holds only a zone span, or
     * its shift span is found in neither list.
     */
    static String resolveSelectedSpanKey(StaffingPreferences staffingPreferences, StaffingContext staffingContext) {
        String zone = staffingPreferences.getZone();
        SpanSet spanSet = staffingContext.selectedWorkloadSpan;
        if (spanSet != null) {
            String allDaySpan = spanSet.allDaySpan;
            if (allDaySpan != null) {
                zone = allDaySpan;
            } else if (spanSet.shiftSpan != null) {
                String shiftSpanKey = buildSpanKey(spanSet.shiftSpan, SHIFT_PREFIX);
                // The zone list is checked first: a shift span with id "5" in set "2" that also
                // appears in zoneSpanList gives "z:5:2", otherwise a shiftSpanList match gives
                // "s:5:2".
                TimeSpanRecord zoneMatch = findSpan(staffingContext.zoneSpanList, shiftSpanKey);
                TimeSpanRecord shiftMatch = findSpan(staffingContext.shiftSpanList, shiftSpanKey);
                if (zoneMatch != null) {
                    zone = buildSpanKey(staffingContext.selectedWorkloadSpan.shiftSpan, ZONE_PREFIX);
                } else if (shiftMatch != null) {
                    zone = buildSpanKey(staffingContext.selectedWorkloadSpan.shiftSpan, SHIFT_PREFIX);
                }
            }
        }
        return zone;
    }

    public static String buildSpanKey(TimeSpanRecord timeSpanRecord, String prefix) {
        return prefix + ":" + timeSpanRecord.id + ":" + timeSpanRecord.spanSetId;
    }

    /**
     * Paired name and id paths are split in step after one leading slash is removed; each node's
     * parent is the previous node's id and the first node's parent is "-1", so "/10/20" gives node
     * 10 under -1 and node 20 under 10.
     */
    public static List<MapSelector> buildLocationNodes(String namePath, String idPath) {
        List<MapSelector> nodes = new ArrayList<>();
        if (namePath != null && idPath != null) {
            String[] names = namePath.replaceAll("^/", EMPTY).split(PATH_SEPARATOR);
            String[] ids = idPath.replaceAll("^/", EMPTY).split(PATH_SEPARATOR);
            // Ids drive the loop, so the name path needs at least as many segments as the id path;
            // an empty or "/" id path still yields one node with an empty id.
            int length = ids.length;
            String parentId = "-1";
            int i = 0;
            while (i < length) {
                MapSelector node = new IconSelectableItem();
                node.nodeId = ids[i];
                node.name = names[i];
                node.parentId = parentId;
                nodes.add(node);
                i++;
                parentId = node.nodeId;
            }
        }
        return nodes;
    }

    /**
     * Inverse of buildLocationNodes: each node adds "/" plus its value, so nodes 10 and 20 give
     * ids "/10/20"; element 0 holds the name path, element 1 the id path, and an empty list gives
     * two empty strings.
     */
    public static String[] buildPathStrings(List<MapSelector> list) {
        String[] strArr = new String[2];
        int size = list.size();
        String namePath = EMPTY;
        String idPath = EMPTY;
        for (int i = 0; i < size; i++) {
            MapSelector mapSelector = list.get(i);
            namePath = namePath + PATH_SEPARATOR + mapSelector.name;
            idPath = idPath + PATH_SEPARATOR + mapSelector.nodeId;
        }
        strArr[0] = namePath;
        strArr[1] = idPath;
        return strArr;
    }

    public static String extractLocationId(String str) {
        if (str != null) {
            // Commas and colons are both treated as separators: "3,1234" gives "1234", a leading
            // "1" gives the all-home id, and any other type gives an empty string; type "3" needs
            // a second field.
            String[] split = str.replaceAll(",", ":").split(":");
            String locationType = split[0];
            if (LOCATION_TYPE_ALL_HOME.equals(locationType)) {
                return ALL_HOME_LOCATIONS_ID;
            }
            if (LOCATION_TYPE_SELECTED.equals(locationType)) {
                return split[1];
            }
        }
        return EMPTY;
    }

    public static String formatOneDecimal(String str) {
        return formatDecimal(str, 1);
    }

    public static String formatDecimal(String str, int decimals) {
        try {
            // String.format uses the default locale, so the decimal separator follows the device;
            // "12.34" with one decimal gives "12.3" in an English locale, while text that is not a
            // number comes back unchanged; str must not be null.
            str = String.format("%." + decimals + "f", new Object[]{Double.valueOf(Double.parseDouble(str))});
        } catch (NumberFormatException e) {
        }
        return str;
    }

    public static String formatNonZeroNumber(String str) {
        try {
            // Any value equal to zero, including "0.00" and "-0", becomes an empty string; other
            // numbers get one decimal and non-numbers come back unchanged.
            str = 0.0d == Double.parseDouble(str) ? EMPTY : formatOneDecimal(str);
        } catch (NumberFormatException e) {
        }
        return str;
    }

    public static boolean hasNegativeVariance(JobVariance jobVariance) {
        return parseVariance(jobVariance) < 0.0d;
    }

    public static boolean hasPositiveVariance(JobVariance jobVariance) {
        return parseVariance(jobVariance) > 0.0d;
    }

    private static double parseVariance(JobVariance jobVariance) {
        try {
            // Unparseable text counts as zero, so it is neither positive nor negative variance; a
            // null variance is not caught here.
            return Double.parseDouble(jobVariance.variance);
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    public static String[] getSelectedItemValues(WidgetPreference widgetPreference) {
        return findSelectedItem(widgetPreference, null, null);
    }

    public static String[] findSelectedItem(WidgetPreference widgetPreference, String defaultValue, String defaultDisplayName) {
        String value = defaultValue;
        String displayName = defaultDisplayName;
        // The first selected item wins; with none selected the defaults come back, which for
        // getSelectedItemValues is two nulls.
        for (WidgetPreference.ListItem listItem : widgetPreference.listItems) {
            if (listItem.selected) {
                value = listItem.value;
                displayName = listItem.displayName;
                break;
            }
        }
        return new String[]{value, displayName};
    }

    public static boolean isToday(String str) {
        return isDayOffset(str, 0);
    }

    public static boolean isTomorrow(String str) {
        return isDayOffset(str, 1);
    }

    public static boolean isYesterday(String str) {
        return isDayOffset(str, -1);
    }

    private static boolean isDayOffset(String str, int dayOffset) {
        DateTimeZone dateTimeZone = DateTimeZone.getDefault();
        // The text is parsed as a local date-time, read as UTC, then moved to the device zone.
        // Only then are its day-of-year and year compared with now plus dayOffset days in that zone.
        DateTime dateTime = DateTimeFormatHelper.parseLocalDateTime(str, false).toDateTime(DateTimeZone.UTC).toDateTime(dateTimeZone);
        // Comparing year as well as day-of-year keeps the result right across a year end, for
        // example December 31 plus one day matching January 1 of the next year.
        DateTime targetDay = new DateTime(dateTimeZone).plusDays(dayOffset);
        return targetDay.getDayOfYear() == dateTime.getDayOfYear() && dateTime.year().get() == targetDay.year().get();
    }

    public static String parentPath(String str) {
        // "/a/b" gives "/a" and "/a" gives an empty string; null or empty input gives an empty
        // string, while non-empty input must contain a slash.
        return !TextUtils.isEmpty(str) ? str.substring(0, str.lastIndexOf("/")) : EMPTY;
    }
}
