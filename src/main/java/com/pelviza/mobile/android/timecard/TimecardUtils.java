/*
 * Timecard screens use these helpers to hang activity views on day rows, to work out approval and
 * sign-off status, and to format and parse time, money and decimal amounts. Employee approval
 * lives in each row's isOverride flag and manager approval in isAdjusted, with isDisabled also
 * needed when partial manager approval is on. The approve, unapprove, sign-off and reset methods
 * change a TimecardData and its rows in place, and getStatusResId, getApprovalStatusText and the
 * isWeek/isRange checks read those same flags back. buildSubmission gathers the modified punches,
 * paycode edits and activity events from the rows into one TimecardView2 and converts each paycode
 * amount to the form it is submitted in. sendTimecardAction and sendApprovalAction turn a
 * TimecardContext into XML and PUT it to the timecard endpoint, with the current token in the path
 * and the action name as a query parameter.
 */
package com.pelviza.mobile.android.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.pelviza.mobile.android.ContextPopupBar;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.ManageTimecardsAdapter;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.TimecardSummary;
import com.pelviza.mobile.android.bean.TimecardData;
import com.pelviza.mobile.android.bean.TimecardDay;
import com.pelviza.mobile.android.bean.TimecardEntry;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.newtimecard.Punch;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityEvent;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardView2;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardContext;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimeCardEntry;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.bean.xml.timecard.GeoLocation;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.serviceproviders.PunchMapInfo;
import com.pelviza.mobile.android.timecard.legend.LegendReadOnlyActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.restlet.data.Method;

/**
 * Every member is static and the only fields are constants, so each method works on its arguments
 * and on app preferences. The exception is the mutable markerId on the PunchType constants.
 */
public class TimecardUtils {

  /**
   * Written into statusText and noteText when a manager approves or signs off. applyApprovalAction
   * also compares sp.description against it to decide whether a manager approval sets the employee
   * flag as well.
   */
  public static final String PLACEHOLDER_NAME = "Doe, Jane";
  /**
   * The time and zone are quoted literals in this Joda pattern, so each date formats as
   * year-month-day followed by the fixed text T00:00:00Z, whatever the local clock or zone.
   */
  public static final String DATE_RANGE_FORMAT = "yyyy-MM-dd'T'00:00:00'Z'";
  private static final String DASH = "-";

  /**
   * True when every row in the seven days from weekDate has isOverride, or every row in them has
   * isAdjusted (partial approval is off for this check). A week with no rows passes both checks,
   * so it counts as approved.
   */
  public static boolean isWeekApprovedByAnyRole(LocalDate weekDate, List<TimecardDay> rows) {
    boolean approvedByEmp = isWeekApprovedFor(TimecardRole.EMP, weekDate, rows, false);
    boolean approvedByMgr = isWeekApprovedFor(TimecardRole.MGR, weekDate, rows, false);
    return approvedByEmp || approvedByMgr;
  }

  /**
   * activities must be non-null. rows must be sorted by date, because each view's row is found by
   * binary search. When several rows share a date, the view goes on only the one row the search
   * lands on. An empty activities list returns before the clear, so any views attached earlier
   * stay on their rows.
   */
  public static void attachActivities(List<TimecardView> activities, List<TimecardDay> rows) {

    if (activities.size() == 0) {
      AppLog.debug("UKGMobile", "No Activity Data returned by timecard service.");
      return;
    }

    if (rows == null) {
      AppLog.debug("UKGMobile", "time card table row is null.");
      return;
    }

    // Clearing first lets this run again after a reload without adding the same views to a row
    // twice.
    clearGroupedActivities(rows);

    for (TimecardView view : activities) {
      LocalDate date = view.applyDtm;
      TimecardDay row = findRowForDate(date, rows);
      if (row != null) {
        // lines is created only when a view is added, so a day with no activity keeps null lines,
        // which isBlankRow relies on.
        if (row.lines == null) row.lines = new ArrayList<TimecardView>();
        row.lines.add(view);
      } else {
        AppLog.debug("UKGMobile",
            String.format("For Activity date %s, no corresponding timecardrow found.", date));
      }
    }
  }

  private static TimecardDay findRowForDate(LocalDate date, List<TimecardDay> rows) {
    // With an empty list high starts at -1, the loop never runs and null is returned.
    return binarySearchRow(rows, date, 0, rows.size() - 1);
  }

  // rows are expected to be sorted by date
  private static TimecardDay binarySearchRow(List<TimecardDay> rows, LocalDate date, int low,
      int high) {
    while (low <= high) {
      // Written this way so that low + high cannot overflow an int. For example, low 0 and high 6
      // give mid 3.
      int mid = (high - low) / 2 + low;
      TimecardDay row = rows.get(mid);
      // The search date and each row.date must be non-null. The search returns the first row it
      // meets with an equal date, not the earliest such row.
      int cmp = date.compareTo(row.date);
      if (cmp < 0) {
        high = mid - 1;
      } else if (cmp > 0) {
        low = mid + 1;
      } else {
        return row;
      }
    }
    return null;
  }

  private static void clearGroupedActivities(List<TimecardDay> rows) {
    // Unlike attachActivities, this helper accepts null rows and then does nothing.
    if (rows == null) return;
    for (int i = 0; i < rows.size(); i++) {
      TimecardDay row = rows.get(i);
      row.lines = null;
    }
  }

  /**
   * Events are removed through the iterator, because removing from the list during a for-each
   * would throw ConcurrentModificationException. The match is exact and case-sensitive, and an
   * event with a null eventType throws NullPointerException.
   */
  public static void removeDurationEvents(List<TimecardView> activities) {
    for (TimecardView view : activities) {
      List<TimecardActivityEvent> events = view.events;
      if (events != null && events.size() > 0) {
        Iterator<TimecardActivityEvent> it = events.iterator();
        while (it.hasNext()) {
          TimecardActivityEvent event = it.next();
          if (event.eventType.equals("DURATIONEVENT")) {
            it.remove();
          }
        }
      }
    }
  }

  /**
   * The extra is the role's ordinal, as openLegend writes it. Ordinals are only stable within one
   * build of the enum, and a value outside the enum's range throws ArrayIndexOutOfBoundsException
   * rather than the RuntimeException below.
   */
  public static TimecardRole getTimecardRole(Activity activity) {
    Intent intent = activity.getIntent();
    int ordinal = intent.getIntExtra("timecardRole", -1);

    if (ordinal == -1) {
      throw new RuntimeException("Intent missing extra: timecardRole");
    }

    return TimecardRole.values()[ordinal];
  }

  /**
   * The message is picked in order and a later match wins. The approved messages come first, then
   * partially approved, and a signed-off card (editable TRUE) replaces both with the sign-off text
   * built from noteText. When no case applies, the initial message is kept.
   */
  public static AlertDialog createApprovalDialog(Context context, TimecardData timecardSummary,
      int statusString) {
    Resources res = context.getResources();
    String statusText = timecardSummary.statusText;

    String message = "";
    if (statusString == R.string.timecard_status_approved
        || statusString == R.string.timecard_status_approved_by) {
      message = res.getString(R.string.timecard_status_dialog_approve, statusText);
    }
    if (statusString == R.string.timecard_summary_status_partially_approved) {
      message = res.getString(R.string.timecard_status_pr_approve, statusText);
    }

    if (Boolean.TRUE.equals(timecardSummary.editable)) {
      message = res.getString(R.string.timecard_status_dialog_sign_off, timecardSummary.noteText);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder = builder.setTitle(R.string.timecard_status);
    builder = builder.setMessage(message);
    builder = builder.setPositiveButton(R.string.dialog_positive, null);
    return builder.create();
  }

  /**
   * A signed-off card wins outright. Otherwise a single row with either employee or manager
   * approval reports the whole card as approved. Boolean.TRUE.equals keeps a null flag from
   * counting as set.
   */
  public static int getApprovalStatusText(TimecardData timecardData, List<TimecardDay> rows) {

    if (Boolean.TRUE.equals(timecardData.editable)) {
      return R.string.timecard_status_signed_off;
    }
    for (TimecardDay row : rows) {
      if (Boolean.TRUE.equals(row.isAdjusted) || Boolean.TRUE.equals(row.isOverride)) {
        return R.string.timecard_status_approved;
      }
    }
    return R.string.timecard_status_not_approved;
  }

  /**
   * A switch over R.string ids needs those ids to be compile-time constants. Any id not listed
   * returns 0, which callers get as "no icon".
   */
  public static int getStatusIcon(int stringid) {
    switch (stringid) {
    case R.string.timecard_summary_status_signed_off:
    case R.string.timecard_status_signed_off:
      return R.drawable.timecard_status_signedoff;
    case R.string.timecard_sumary_status_mgr_approved:
    case R.string.timecard_status_approved_by:
    case R.string.timecard_status_approved:
      return R.drawable.timecard_status_subheader_approved;
    case R.string.timecard_status_not_approved:
      return R.drawable.timecard_status_not_approved;
    case R.string.timecard_summary_status_partially_approved:
      return R.drawable.timecard_status_subheader_partially_approved;
    default:
      return 0;
    }
  }

  /**
   * Each later check overwrites the colour. Signed off beats fully approved, fully approved beats
   * employee-only, and employee-only beats manager-only. When nothing applies the result is -1,
   * which as an ARGB int is opaque white.
   */
  public static int getApprovalColor(Context c, Boolean signedOff, boolean isManagerApproved,
                                     boolean isEmployeeApproved) {
    int color = -1;
    if (isManagerApproved) {
      color = c.getResources().getColor(R.color.timecard_list_status_manager_approved);
    }
    if (isEmployeeApproved) {
      color = c.getResources().getColor(R.color.timecard_list_status_employee_approved);
    }
    if (isEmployeeApproved && isManagerApproved) {
      color = c.getResources().getColor(R.color.timecard_list_status_full_approved);
    }
    if (Boolean.TRUE.equals(signedOff)) {
      color = c.getResources().getColor(R.color.timecard_employee_signed_off);
    }
    return color;
  }

  /**
   * Submitting is blocked in two cases: the card is signed off (editable TRUE) with no note text,
   * or the status is not approved. For example, a signed-off card whose noteText is set and whose
   * status is approved returns true.
   */
  public static boolean canSubmitStatus(TimecardData timecardSummary, int statusString) {
    return !(timecardSummary.editable != null && timecardSummary.editable == true && TextUtils
        .isEmpty(timecardSummary.noteText))
        && statusString != R.string.timecard_status_not_approved;
  }

  /**
   * rows must be non-empty, because getLastDate reads the last row. When the data ends before the
   * week's seventh day, view_type 1 drops the header by returning null. Any other view_type
   * shortens the range to the last date and swaps in the period label. For example, data ending on
   * the week's fifth day makes the range run from sowDate to sowDate + 4.
   */
  public static SpannableStringBuilder buildWeekHeader(Context ctx, LocalDate sowDate,
      int view_type, List<TimecardDay> rows, boolean isSigned, boolean isApprovable) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    LocalDate weekEndDate = sowDate.withPeriodAdded(Days.days(6), 1);
    LocalDate lastDate = getLastDate(isSigned, rows, isApprovable);
    String startDate = DateTimeFormatHelper.formatLocalDate(sowDate, false);
    String endDate = DateTimeFormatHelper.formatLocalDate(weekEndDate, false);
    TypefaceSpan tpsLight = new TypefaceSpan("sans-serif-light");
    TypefaceSpan tpsMedium = new TypefaceSpan("sans-serif-medium");
    String weekHeader = ctx.getString(R.string.timecard_week_header);
    String periodHeader = ctx.getString(R.string.timecard_period_header);
    if (view_type == 1) {
      if (lastDate.isBefore(weekEndDate)) {
        return null;
      }
    } else {
      if (lastDate.isBefore(weekEndDate)) {
        endDate = DateTimeFormatHelper.formatLocalDate(lastDate, false);
        weekHeader = periodHeader;
      }
    }
    ssb.append(weekHeader).append(' ').append(startDate).append(' ').append(DASH).append(' ')
        .append(endDate);
    // The label gets the light typeface and everything after it, including the leading space, gets
    // the medium one.
    ssb.setSpan(tpsLight, 0, weekHeader.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    ssb.setSpan(tpsMedium, weekHeader.length(), ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    return ssb;
  }

  /**
   * Only the weekday is compared, so dates in different weeks or years still match when both fall
   * on, say, a Tuesday.
   */
  public static boolean isSameDayOfWeek(LocalDate d2, LocalDate d1) {
    int dow1 = d1.getDayOfWeek();
    int dow2 = d2.getDayOfWeek();
    return dow2 == dow1;
  }

  /**
   * Any single row approved by either role is enough. An empty list returns false.
   */
  public static boolean hasAnyApproval(List<TimecardDay> rows) {
    for (TimecardDay row : rows) {
      if (row.isAdjusted || row.isOverride) return true;
    }
    return false;
  }

  /**
   * Manager approval here is isAdjusted alone; isDisabled is not checked, unlike isRowApproved
   * with partial approval on.
   */
  public static boolean hasManagerApproved(List<TimecardDay> rows) {
    for (TimecardDay row : rows) {
      if (row.isAdjusted) return true;
    }
    return false;
  }

  /**
   * Employee approval is recorded in isOverride, as approveDay and approveAll set it.
   */
  public static boolean hasEmployeeApproved(List<TimecardDay> rows) {
    for (TimecardDay row : rows) {
      if (row.isOverride) return true;
    }
    return false;
  }

  /**
   * A manager approval value of -1 marks a partial approval, as -1 does for the employee's
   * (a positive value is a full approval). A missing or unreadable value is not partial.
   */
  public static boolean isMgrPartiallyApproved(String managerApprovalValue) {
    return managerApprovalValue != null
        && DateTimeFormatHelper.parseIntOr(managerApprovalValue.trim(), 0) == -1;
  }

  public static boolean isSameEntry(TimecardEntry first, TimecardEntry second) {
    // Same person, exception element, type, row and exception id; deptCode, detail and recordId
    // must be non-null on the first entry.
    return first.deptCode.equals(second.deptCode) && first.detail.equals(second.detail)
        && first.type == second.type && first.sequence == second.sequence
        && first.recordId.equals(second.recordId);
  }

  /**
   * The window runs from sowDate up to, but not including, sowDate + 7, which is seven days. Rows
   * outside it are ignored, a window with no rows returns true, and a role that is neither EMP nor
   * MGR passes every row.
   */
  public static boolean isWeekApprovedFor(TimecardRole role, LocalDate sowDate,
      List<TimecardDay> rows, boolean isPartialApprovalOn) {
    LocalDate weekEndDate = sowDate.withPeriodAdded(Days.days(7), 1);
    for (TimecardDay day : rows) {
      if (day.date.isBefore(weekEndDate)
          && (day.date.isAfter(sowDate) || day.date.isEqual(sowDate))) {
        if (TimecardRole.EMP.equals(role) && !day.isOverride) {
          return false;
        }
        if (TimecardRole.MGR.equals(role) && !isRowApproved(day, isPartialApprovalOn)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Unlike isWeekApprovedFor, the window comes from the caller and includes both ends. A range
   * holding no rows returns true.
   */
  public static boolean isRangeApprovedFor(TimecardRole role, LocalDate startDate,
      boolean isPartialApprovalOn, LocalDate rangeEndDate, List<TimecardDay> rows) {
    List<TimecardDay> rowsInRange = filterRowsInRange(startDate, rangeEndDate, rows);
    for (int i = 0; i < rowsInRange.size(); i++) {
      TimecardDay row = rowsInRange.get(i);
      if (TimecardRole.EMP.equals(role) && !row.isOverride) {
        return false;
      }
      if (TimecardRole.MGR.equals(role) && !isRowApproved(row, isPartialApprovalOn)) {
        return false;
      }
    }
    return true;
  }

  /**
   * d1 is the first day and d2 the last, and both are included. For example, with d1 the 3rd and
   * d2 the 5th, rows dated the 3rd, 4th and 5th are kept. Input order is preserved.
   */
  private static List<TimecardDay> filterRowsInRange(LocalDate d1, LocalDate d2,
      List<TimecardDay> rows) {
    List<TimecardDay> result = new ArrayList<TimecardDay>();
    for (int i = 0; i < rows.size(); i++) {
      TimecardDay row = rows.get(i);
      if ((row.date.isBefore(d2) || row.date.isEqual(d2))
          && (row.date.isAfter(d1) || row.date.isEqual(d1))) {
        result.add(row);
      }
    }
    return result;
  }

  /**
   * Partial approval needs both the manager capability and the caller's flag. In that mode a row
   * counts only when isDisabled is set as well, which applyApprovalAction and managerApproveAll
   * always set together with isAdjusted.
   */
  public static boolean isRowApproved(TimecardDay day, boolean isPartialApprovalOn) {
    if (isManagerPartialApprovalEnabled() && isPartialApprovalOn) {
      return day.isAdjusted && day.isDisabled;
    } else {
      return day.isAdjusted;
    }
  }

  /**
   * A missing capability reads as false, so partial approval is off unless the server turns it on.
   */
  public static boolean isPartialApprovalEnabled() {
    return AppPreferences.getGlobalCapabilityBoolean("TimecardService.Partial.Approval", false);
  }

  public static boolean isManagerPartialApprovalEnabled() {
    return AppPreferences.getGlobalCapabilityBoolean(
        "TimecardService.Partial.Approval.Manager", false);
  }

  /**
   * editable must be exactly FALSE. A null editable, or a signed-off card, is never partially
   * approvable.
   */
  public static boolean isPartiallyApprovable(TimecardData timecardData) {
    return (Boolean.FALSE.equals(timecardData.editable) && isPartialApprovalEnabled());
  }

  /**
   * Uses the list state's visible rows when there is a state, otherwise every entry on the card.
   * It returns true as soon as it has seen at least one approved and one unapproved day for the
   * role. An empty or uniform list, or a role that is neither EMP nor MGR, returns false.
   */
  public static boolean hasMixedApprovalState(TimecardRole role, TimecardData sp,
                                              ManageTimecardsAdapter.TimecardListState state,
                                              boolean isPartialApprovalOn) {
    boolean approvalsMatch = false;
    boolean unapprovedMatch = false;
    List<TimecardDay> days = (state != null) ? state.getVisibleItems() : sp.timecardEntries;

    for (TimecardDay day : days) {
      if (TimecardRole.MGR.equals(role) && isRowApproved(day, isPartialApprovalOn)
          || TimecardRole.EMP.equals(role) && day.isOverride) {
        approvalsMatch = true;
      }
      if (TimecardRole.MGR.equals(role) && !isRowApproved(day, isPartialApprovalOn)
          || TimecardRole.EMP.equals(role) && !day.isOverride) {
        unapprovedMatch = true;
      }
      if (approvalsMatch && unapprovedMatch) {
        return true;
      }
    }
    return false;
  }

  /**
   * Takes the same choice of rows as hasMixedApprovalState. Manager approval here is isAdjusted
   * alone, whatever partial approval says. An empty list returns true.
   */
  public static boolean allApprovedFor(TimecardRole role, TimecardData sp,
                                       ManageTimecardsAdapter.TimecardListState listState) {
    List<TimecardDay> days = (listState != null) ? listState.getVisibleItems() : sp.timecardEntries;
    for (TimecardDay day : days) {
      if (TimecardRole.EMP.equals(role) && !day.isOverride
          || TimecardRole.MGR.equals(role) && !day.isAdjusted) {
        return false;
      }
    }
    return true;
  }

  /**
   * Boolean.parseBoolean gives true only for the text "true" in any letter case. Anything else,
   * including the default, is false.
   */
  public static boolean isEmployeeTimecardService(Context c) {
    return Boolean.parseBoolean(AppPreferences.getCapabilityString(c, "TimecardService.Employee", "false"));
  }
  
  /**
   * The service counts as enabled only when the capability is both present for the app and set to
   * true globally. Employees are checked against the employee service name and every other role
   * against the plain service name.
   */
  public static boolean isTimecardServiceEnabled(KMActivity activity, TimecardRole role){
    boolean isEnabled = false;
    
    boolean isEmployeeService = role == TimecardRole.EMP;
    String serviceName = isEmployeeService ? "TimecardService.Employee" : "TimecardService";
    isEnabled = AppPreferences.hasCapability(KronosMobile.getInstance(), serviceName);

    if(isEnabled) {
      isEnabled = AppPreferences.getGlobalCapabilityBoolean(serviceName, false);
    }

    return isEnabled;
    
  }

  /**
   * Disabled views are dimmed to 60% opacity rather than hidden, so they keep their place in the
   * layout.
   */
  public static void setEnabledAlpha(View view, boolean enabled) {
    view.setAlpha(enabled ? 1.0F : 0.6F);
  }

  /**
   * Returns a new list of every row on the given date, in card order. A card with no entries gives
   * an empty list, and a row with a null date never matches.
   */
  public static List<TimecardDay> getRowsForDate(TimecardData sp, LocalDate date) {
    List<TimecardDay> days = new ArrayList<TimecardDay>();
    List<TimecardDay> entries = sp.timecardEntries;
    if (entries != null) {
      for (TimecardDay day : entries) {
        if (date.equals(day.date)) {
          days.add(day);
        }
      }
    }
    return days;
  }

  /**
   * Each row gives up to two map entries, one per non-null in or out location. A no-punch row
   * becomes an XFER pin. The out pin is dated with getPunchOutDate, so an overnight shift puts it
   * on the next day. sp.timecardEntries must be non-null.
   */
  public static List<PunchMapInfo> buildPunchMapInfos(Context ctx, TimecardData sp) {
    List<PunchMapInfo> infos = new ArrayList<PunchMapInfo>();
    List<TimecardDay> rows = sp.timecardEntries;
    String pinInTitle = ctx.getString(R.string.tcreadonly_activity_punch_in);
    String pinOutTitle = ctx.getString(R.string.tcreadonly_activity_punch_out);
    String pinXferTitle = ctx.getString(R.string.tcreadonly_activity_punch_xfer);

    for (TimecardDay row : rows) {
      if (row.inLocation != null) {
        PunchDescription descr =
            buildPunchDescription(ctx, row.inLocation, PunchType.IN, row.isNoPunch, row.date,
                row.startTime);
        PunchType type = resolvePunchType(PunchType.IN, row.isNoPunch);
        PunchTime time = new PunchTime(type, row.date, row.startTime);
        infos.add(new PunchMapInfo(time.type, time.date, time.time, row.inLocation, descr.text,
            descr.hasLocation));
      }

      if (row.outLocation != null) {
        // For example, a row starting at 22:00 and ending at 06:00 gets its out pin dated one day
        // after row.date.
        LocalDate punchOutDate = getPunchOutDate(row);
        PunchDescription descr =
            buildPunchDescription(ctx, row.outLocation, PunchType.OUT, row.isNoPunch,
                punchOutDate, row.endTime);
        PunchType type = resolvePunchType(PunchType.OUT, row.isNoPunch);
        PunchTime time = new PunchTime(type, punchOutDate, row.endTime);
        infos.add(new PunchMapInfo(time.type, time.date, time.time, row.outLocation, descr.text,
            descr.hasLocation));
      }
    }
    return infos;
  }

  /**
   * The timeframe comes from the popup bar selection and the employee flag from the role extra in
   * the activity's intent. A missing extra throws.
   */
  public static TimecardContext buildRequest(KMActivity activity, String token) {
    String timeFrame = ContextPopupBar.getTimeframeType(activity).name();
    return buildTimecardContext(activity, token, timeFrame,
        getTimecardRole(activity) == TimecardRole.EMP);
  }
  
  @NonNull
  private static TimecardContext buildTimecardContext(KMActivity activity, String token,
      String timeFrame, boolean forEmployee) {
    String startDate = null;
    String endDate = null;
    // Only a DATERANGE timeframe sends dates, and then only when a profile name is stored. Every
    // other timeframe sends null start and end dates and leaves the range to the server.
    if (PayPeriodSelection.PayPeriod.DATERANGE.name().equals(timeFrame)) {
      String profileName = ContextPopupBar.getProfileName(activity);
      if (!TextUtils.isEmpty(profileName)) {
        // The profile name must hold a start and an end date separated by a comma, each in a form
        // Joda's LocalDate string constructor accepts. A name without a comma throws
        // ArrayIndexOutOfBoundsException.
        String[] parts = profileName.split(",");
        startDate = new LocalDate(parts[0]).toString(DATE_RANGE_FORMAT, Locale.ENGLISH);
        endDate = new LocalDate(parts[1]).toString(DATE_RANGE_FORMAT, Locale.ENGLISH);
      }
    }
    return new TimecardContext(timeFrame, token, forEmployee, startDate, endDate);
  }
  

  /**
   * Starts from the user's time-format preference. If a row's override entry is a TIME paycode,
   * the note of the first such row decides the mode instead. Later rows are not looked at.
   */
  public static TimeDisplayMode getTimecardMode(final TimecardData sp) {
    TimeDisplayMode result = AppPreferences.getTimeFormat(KronosMobile.getInstance());
    List<TimecardDay> days = sp.timecardEntries;
    if (days != null) {
      for (TimecardDay day : days) {
        PaycodeEdit pce = day.overrideEntry;
        if (pce != null && pce.paycode != null
            && Paycode.PaycodeValueType.TIME.equals(pce.paycode.type)) {
          result = parseTimecardMode(day.note);
          break;
        }
      }
    }
    return result;
  }

  /**
   * The choice rests only on the default locale's decimal separator. In a locale that uses a
   * point, "7.5" gives HOURS_DECIMAL and "7:30" gives HOURS_MINUTES. A null or empty amount falls
   * back to HOURS_MINUTES.
   */
  public static TimeDisplayMode parseTimecardMode(String amt) {
    if (amt == null || amt.isEmpty()) return TimeDisplayMode.HOURS_MINUTES;

    return containsDecimalSeparator(amt) ? TimeDisplayMode.HOURS_DECIMAL
        : TimeDisplayMode.HOURS_MINUTES;
  }

  private static boolean containsDecimalSeparator(String amt) {
    char decSeparator = getDecimalSeparator();
    return amt.contains(String.valueOf(decSeparator));
  }

  /**
   * Reads the default locale's separator each time it is called. The cast assumes the default
   * NumberFormat is a DecimalFormat.
   */
  public static char getDecimalSeparator() {
    NumberFormat nf = NumberFormat.getInstance();
    DecimalFormat df = (DecimalFormat) nf;
    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
    return dfs.getDecimalSeparator();
  }

  /**
   * Like getDecimalSeparator, this reads the default locale each call. hoursMinutesToSeconds uses
   * it to find a leading negative sign.
   */
  public static char getMinusSign() {
    NumberFormat nf = NumberFormat.getInstance();
    DecimalFormat df = (DecimalFormat) nf;
    DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
    return symbols.getMinusSign();
  }

  /**
   * Checked in order: a read-only phantom, any phantom, then an exception. A phantom edit is never
   * shown in the error colour, even when isException is true.
   */
  public static int getPaycodeTextColor(PaycodeEdit paycodeEdit, boolean isException) {

    if (paycodeEdit.isPhantom() && !paycodeEdit.editable)
      return R.color.tc_punch_phantom_readonly_text_color;
    else if (paycodeEdit.isPhantom())
      return R.color.tc_punch_phantom_text_color;
    else if (isException)
      return R.color.error_msg_text_color;
    return R.color.timecard_text_color;
  }

  /**
   * Same order as getPaycodeTextColor, but exceptions use the punch exception colour instead of
   * the general error colour.
   */
  public static int getPunchTextColor(Punch punch, boolean isException) {

    if (punch.isPhantom() && !punch.editable)
      return R.color.tc_punch_phantom_readonly_text_color;
    else if (punch.isPhantom())
      return R.color.tc_punch_phantom_text_color;
    else if (isException)
      return R.color.tc_exception_time_text_color;
    return R.color.tc_punch_text_color;
  }

  /**
   * A user-entered event gets the normal punch colour. A system-generated event gets the phantom
   * colour when its times can change and the read-only phantom colour when they cannot.
   */
  public static int getPunchColor(TimecardActivityEvent event) {
    if (!event.systemGenerated) return R.color.tc_punch_text_color;
    else if (event.canChangeStartStopTime) return R.color.tc_punch_phantom_text_color;
    return R.color.tc_punch_phantom_readonly_text_color;
  }

  /**
   * A row with no punches, no paycode edit and no grouped activity. lines is null only when no
   * activity was attached, so attachActivities must run before removeInvalidRows or rows holding
   * only activity are dropped.
   */
  private static boolean isBlankRow(TimecardDay day) {
    return day.inPunch == null && day.outPunch == null && day.overrideEntry == null
        && day.lines == null;
  }

  /**
   * Both punches must exist and both be deleted. A row with only one deleted punch is kept.
   */
  private static boolean isDeletedPair(TimecardDay day) {
    return day.inPunch != null && day.outPunch != null && day.inPunch.deleted
        && day.outPunch.deleted;
  }

  /**
   * A deleted paycode edit alone marks the row invalid, even when the row still holds punches.
   */
  private static boolean isDeletedOut(TimecardDay day) {
    return day.overrideEntry != null && day.overrideEntry.deleted;
  }

  /**
   * True when the out time is earlier than the in time in UTC, as with an overnight shift entered
   * on a single date. Either time being null gives false.
   */
  private static boolean isOutOfOrder(TimecardDay day) {
    return day.inPunch != null && day.outPunch != null && day.inPunch.timeUTC != null
        && day.outPunch.timeUTC != null && day.outPunch.timeUTC.isBefore(day.inPunch.timeUTC);
  }

  private static boolean hasPunch(TimecardDay day) {
    return day.inPunch != null || day.outPunch != null;
  }

  private static boolean hasPunchAndEdit(TimecardDay day) {
    // The row needs a paycode edit and at least one punch. markPunchesNotEditable uses this to
    // lock those punches.
    return day.overrideEntry != null && hasPunch(day);
  }

  /**
   * value must be non-null. Matching is by char, so a character outside the Basic Multilingual
   * Plane cannot be counted.
   */
  public static int countChar(char c, String value) {
    int count = 0;
    for (int i = 0; i < value.length(); i++) {
      if (value.charAt(i) == c) count++;
    }
    return count;
  }

  /**
   * Only changes between neighbouring rows are counted, so the result is the number of distinct
   * dates only when rows are sorted. Dates A, A, B, A would count 3.
   */
  private static int countDistinctDates(List<TimecardDay> rows) {
    int count = 0;
    LocalDate lastDate = null;
    for (TimecardDay row : rows) {
      if (row.date != null && !row.date.equals(lastDate)) {
        lastDate = row.date;
        count++;
      }
    }
    return count;
  }

  /**
   * rows must be non-empty. The last row's date ends the data. A card that is signed but not
   * approvable ends one day earlier.
   */
  private static LocalDate getLastDate(boolean isSigned, List<TimecardDay> rows, boolean isApprovable) {
    LocalDate lastDate = rows.get(rows.size() - 1).date;
    if (isSigned && !isApprovable) {
      lastDate = lastDate.minusDays(1);
    }
    return lastDate;
  }

  //+ Punches
  private static void shiftTimeOneDay(Punch punch) {
    // Changes the row's punch in place. After the shift the out time is no longer before the in
    // time, so a second buildSubmission does not shift it again, unless the in and out times were
    // more than a day apart.
    punch.timeUTC = punch.timeUTC.plusDays(1);
  }

  public static LocalDate getPunchOutDate(TimecardDay row) {
    LocalDate date = row.date;
    if (row.startTime != null && row.endTime != null) {
      // Compares time of day only. An end time earlier than the start means the out punch falls on
      // the next day, and equal times stay on the same day.
      if (row.startTime.getMillisOfDay() > row.endTime.getMillisOfDay()) {
        date = date.plusDays(1);
      }
    }
    return date;
  }

  /**
   * The period ends on the earlier of the week's seventh day and the last data date. For example,
   * a week starting on the 1st with data through the 5th ends on the 5th.
   */
  public static LocalDate getPeriodEnd(LocalDate entryWeekStart, boolean isSigned,
      List<TimecardDay> rows, boolean isApprovable) {
    LocalDate lastDate = getLastDate(isSigned, rows, isApprovable);
    LocalDate weekEndDate = entryWeekStart.withPeriodAdded(Days.days(6), 1);
    if (lastDate.isBefore(weekEndDate)) {
      weekEndDate = lastDate;
    }
    return weekEndDate;
  }

  // HOURS:MINUTES TO SECONDS
  private static String hoursMinutesToSeconds(String string) {
    boolean isNegative = false;
    // Only a minus sign in the first position marks the value negative, and it is read in the
    // default locale. replace then removes every copy of that sign from the string.
    if (string.indexOf(getMinusSign()) == 0) {
      string = string.replace(String.valueOf(getMinusSign()), "");
      isNegative = true;
    }

    // String.split treats the separator as a regular expression.
    String separator = DateTimeFormatHelper.getTimeSeparator();
    String[] times = string.split(separator);

    // The input must hold exactly hours and minutes around the separator. For example, hours 7 and
    // minutes 30 give 7 * 3600 + 30 * 60 = 27000 seconds, and a leading minus sign gives -27000. A
    // missing part throws ArrayIndexOutOfBoundsException.
    int seconds = Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60;
    if (isNegative) seconds = -seconds;
    return Integer.toString(seconds);
  }

  // % TO SECONDS
  private static String hoursDecimalToSeconds(String str) {
    // Get the User locale decimal format separator.
    char decimalFormatSeparator = getDecimalSeparator();

    // The no-argument DecimalFormat takes its pattern and grouping from the default locale, and
    // only the decimal separator is set below.
    DecimalFormat df = new DecimalFormat();
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator(decimalFormatSeparator);
    df.setDecimalFormatSymbols(dfs);

    try {
      Number num = df.parse(str);
      double result = num.doubleValue() * 3600;
      long rounded = Math.round(result);
      str = Integer.toString((int) rounded);
    } catch (ParseException pe) {
      pe.printStackTrace();
    }
    return str;
  }

  /**
   * Turns a number in the default locale's format into Double.toString form. In a locale with a
   * decimal comma, "1,5" becomes "1.5". Text that cannot be parsed is returned unchanged.
   */
  private static String normalizeDecimal(String amt) {
    NumberFormat nf = NumberFormat.getInstance();
    try {
      Number number = nf.parse(amt);
      amt = Double.toString(number.doubleValue());
    } catch (ParseException pe) {
      pe.printStackTrace();
    }
    return amt;
  }

  // $$$$ MONEY
  public static String formatCurrency(String amt, CurrencyFormat currencyFormat) {

    try {
      boolean isNegative = false;
      double myAmount = Double.parseDouble(amt);
      if (myAmount < 0) {
        isNegative = true;
        myAmount = myAmount * -1;
      }

      NumberFormat formatter = NumberFormat.getCurrencyInstance();
      // A fresh DecimalFormatSymbols starts from the default locale, and only the symbol, grouping
      // and monetary decimal separator are replaced. Every other symbol keeps its locale value.
      DecimalFormatSymbols symbols = new DecimalFormatSymbols();
      symbols.setCurrencySymbol(currencyFormat.currencySymbol);

      char groupingSeparator = currencyFormat.currencyGroupingSeparator.charAt(0);
      char decimalSeparator = currencyFormat.currencyDecimalSeparator.charAt(0);

      symbols.setGroupingSeparator(groupingSeparator);
      symbols.setMonetaryDecimalSeparator(decimalSeparator);

      ((DecimalFormat) formatter).setDecimalFormatSymbols(symbols);

      amt = formatter.format(myAmount);
      if (isNegative) {
        amt = currencyFormat.currencyMinusSign + amt;
      }
    } catch (Exception e) {
      // i don't care;
      AppLog.error("UKGMobile", "Unable to format currency value: " + amt);
    }

    return amt;
  }

  /**
   * Strips cf's symbol, then parses with cf's grouping and decimal separators. With symbol "$",
   * grouping "," and decimal ".", "$1,234.50" gives 1234.5. Text that cannot be parsed throws
   * ParseException to the caller.
   */
  private static double parseCurrency(String amt, CurrencyFormat cf) throws ParseException {

    if (amt.contains(cf.currencySymbol)) {
      amt = amt.replace(cf.currencySymbol, "");
    }

    NumberFormat formatter = NumberFormat.getInstance();
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setGroupingSeparator(cf.currencyGroupingSeparator.charAt(0));
    symbols.setDecimalSeparator(cf.currencyDecimalSeparator.charAt(0));

    ((DecimalFormat) formatter).setDecimalFormatSymbols(symbols);
    Number number = formatter.parse(amt);

    return number.doubleValue();
  }

  // $$$$ CURRENCY FORMATTING
  public static String formatCurrencyForLocale(String amount, String symbol, Locale locale,
      boolean shouldCheck) {
    try {
      Locale theLocale = (locale != null) ? locale : Locale.getDefault();
      double myDolla = Double.parseDouble(amount);

      NumberFormat numberFormat = NumberFormat.getCurrencyInstance(theLocale);
      String amtRetVal = numberFormat.format(myDolla);

      if (shouldCheck && !amtRetVal.contains(symbol)) {
        throw new RuntimeException("Currency symbols do not match.  Server=" + symbol
            + ", client_formatted_val=" + amtRetVal);
      }

      amount = amtRetVal;
    } catch (Exception e) {
      // i don't care;
      AppLog.error("UKGMobile", "Unable to format currency value: " + amount);
    }
    return amount;
  }

  // $$$$ CONVERT LOCAL DATE
  public static LocalDate parseIsoDate(String strDate) {
    String[] yymmdd = strDate.split(DASH);
    if (yymmdd.length == 3) {
      return new LocalDate(Integer.parseInt(yymmdd[0]), Integer.parseInt(yymmdd[1]),
          Integer.parseInt(yymmdd[2]));
    }
    return null;
  }

  // $$$$ CONVERT TO STRING
  public static String toDateString(LocalDate insetDay) {
    return insetDay.getYear() + DASH + insetDay.getMonthOfYear() + DASH + insetDay.getDayOfMonth();
  }

  // $$$ S:CURRENCY F:INTERNAL
  public static String normalizeCurrency(String amt, CurrencyFormat cf) {
    try {
      amt = Double.toString(parseCurrency(amt, cf));
    } catch (ParseException e) {
      AppLog.error("UKGMobile", "Unable to parse currency value: " + amt);
      amt = "0.0";
    }
    return amt;
  }

  // $$$ S:CURRENCY F:DISPLAY
  public static String reformatCurrency(String amt, CurrencyFormat cf) {
    String formatted = amt;
    try {
      double d = parseCurrency(amt, cf);
      amt = Double.toString(d);
      formatted = formatCurrency(amt, cf);
    } catch (Exception e) {
      // i don't care
      AppLog.error("UKGMobile", "Unable to format currency value: " + amt);
    }
    return formatted;
  }

  /**
   * Used for MONEY paycode edits in addPaycodeEdit, so an amount that cannot be parsed is
   * submitted as "0.0".
   */
  private static String normalizeMoney(String amount, CurrencyFormat cf) {
    return normalizeCurrency(amount, cf);
  }

  /**
   * In partial mode the card is approved when the manager approved every visible day, or the
   * employee approved every day and the manager flags are not mixed. Otherwise any mix gives
   * partially approved. For three days all approved by the employee, manager approval on none
   * gives approved, but manager approval on one of the three makes hasMgrMix true and gives
   * partially approved. An empty list counts as approved for both roles.
   */
  public static int getStatusResId(TimecardData sp,
      ManageTimecardsAdapter.TimecardListState listState) {
    int resId;

    if (isPartiallyApprovable(sp)) {

      boolean hasEmpMix = hasMixedApprovalState(TimecardRole.EMP, sp, listState, false);
      boolean hasMgrMix = hasMixedApprovalState(TimecardRole.MGR, sp, listState, false);
      boolean hasMixedApprovals = (hasEmpMix || hasMgrMix);

      boolean isEmployeeApproved = allApprovedFor(TimecardRole.EMP, sp, listState);
      boolean isManagerApproved = allApprovedFor(TimecardRole.MGR, sp, listState);
      boolean isApproved = isManagerApproved || (isEmployeeApproved && !hasMgrMix);

      if (isApproved) {
        resId = R.string.timecard_status_approved;
      } else if (hasMixedApprovals) {
        resId = R.string.timecard_summary_status_partially_approved;
      } else if (Boolean.TRUE.equals(sp.editable)) {
        resId = R.string.timecard_status_signed_off;
      } else {
        resId = R.string.timecard_status_not_approved;
      }
    } else {
      // Outside partial mode only the card-level flags count. A signed-off card comes first, then
      // approvable or submittable, as set by approveAll and managerApproveAll.
      if (Boolean.TRUE.equals(sp.editable)) {
        resId = R.string.timecard_status_signed_off;
      } else {
        resId = (sp.approvable || sp.submittable)
                ? R.string.timecard_status_approved_by
                : R.string.timecard_status_not_approved;
      }
    }
    return resId;
  }

  /**
   * Returns true at the first such day, using the same choice of rows as hasMixedApprovalState. An
   * empty list returns false.
   */
  public static boolean hasUnresolvedItem(TimecardData sp,
                                          ManageTimecardsAdapter.TimecardListState listState) {
    List<TimecardDay> days = (listState != null) ? listState.getVisibleItems() : sp.timecardEntries;
    for (TimecardDay day : days) {
      // A locked or absent day, or one with an in- or out-punch exception, counts as unresolved
      // until the manager has adjusted it.
      boolean needsAdjustment =
          day.isLocked || day.hasInPunchException || day.hasOutPunchException || day.isAbsent;
      if (needsAdjustment && !day.isAdjusted) {
        return true;
      }
    }
    return false;
  }

  public static void removeInvalidRows(List<TimecardDay> rows) {
    // removes blank rows and rows whose punches or paycode edit were deleted
    for (int i = rows.size() - 1; i >= 0; --i) {
      TimecardDay day = rows.get(i);
      boolean shouldRemove = isBlankRow(day) || isDeletedPair(day) || isDeletedOut(day);
      if (shouldRemove) {
        rows.remove(i);
      }
    }
  }

  /**
   * Passes the role as its ordinal under the same key getTimecardRole reads, so the legend screen
   * can recover it.
   */
  public static void openLegend(Activity a, TimecardRole role) {
    Intent intent = new Intent(a, LegendReadOnlyActivity.class);
    intent.putExtra("timecardRole", role.ordinal());
    a.startActivity(intent);
  }

  /**
   * Marks the punches of rows that also have a paycode edit as not editable
   *
   * @param timecard
   */

  public static void markPunchesNotEditable(TimecardData timecard) {
    List<TimecardDay> rows = timecard.timecardEntries;

    if (rows != null) {
      for (TimecardDay row : rows) {

        // Only one of the two punches may exist, so each is checked for null before it is locked.
        if (hasPunchAndEdit(row)) {

          if (row.inPunch != null)
            row.inPunch.editable = false;

          if (row.outPunch != null)
            row.outPunch.editable = false;
        }
      }
    }
  }

  /**
   * Every row with the given date gets employee approval. Row order does not matter, and a row
   * with a null date throws NullPointerException.
   */
  public static void approveDay(TimecardData sp, LocalDate date) {
    for (TimecardDay row : sp.timecardEntries) {
      if (row.date.equals(date)) {
        row.isOverride = true;
      }
    }
  }

  /**
   * Approves all displayed timecards
   *
   * @param sp
   */

  public static void approveAll(TimecardData sp) {
    // approvable is what getStatusResId reads outside partial mode to report approved_by.
    List<TimecardDay> rows = sp.timecardEntries;
    sp.approvable = Boolean.TRUE;
    for (TimecardDay row : rows) {
      row.isOverride = true;
    }
  }

  /**
   * UnApproves all displayed timecards
   *
   * @param sp
   */

  public static void unapproveAll(TimecardData sp) {
    // Clears approvable along with every employee flag, so outside partial mode the status falls
    // back to not approved unless submittable is set.
    List<TimecardDay> rows = sp.timecardEntries;
    sp.approvable = Boolean.FALSE;
    for (TimecardDay row : rows) {
      row.isOverride = false;
    }
  }

  /**
   * Sets manager approval on all displayed timecards
   *
   * @param sp
   */

  public static void managerApproveAll(TimecardData sp) {
    // Sets isDisabled alongside isAdjusted so the rows also pass isRowApproved when partial
    // manager approval is on. sp must be a TimecardSummary, or the cast throws ClassCastException.
    List<TimecardDay> rows = sp.timecardEntries;
    sp.locked = sp.submittable = Boolean.TRUE;
    sp.statusText = PLACEHOLDER_NAME;
    ((TimecardSummary) sp).signedOff = true;
    for (TimecardDay row : rows) {
      row.isAdjusted = true;
      row.isDisabled = true;
    }
  }

  /**
   * Reset approval values to initial state
   *
   * @param sp
   */

  public static void resetApprovals(TimecardData sp) {
    // Restores statusText from description and clears both manager flags on every row. Employee
    // isOverride flags are left as they are.
    List<TimecardDay> rows = sp.timecardEntries;

    sp.submittable = Boolean.FALSE;
    ((TimecardSummary) sp).signedOff = false;
    sp.statusText = sp.description;
    for (TimecardDay row : rows) {
      row.isAdjusted = false;
      row.isDisabled = false;
    }
  }

  public static void clearSignOff(TimecardData sp) {
    // Setting FALSE rather than null matters, because isPartiallyApprovable only accepts an exact
    // FALSE.
    sp.editable = Boolean.FALSE;
  }

  public static void signOff(TimecardData sp, TimecardRole role) {
    // noteText becomes the text canSubmitStatus checks for being non-empty while the card is
    // signed off.
    sp.editable = Boolean.TRUE;
    sp.noteText = role == TimecardRole.MGR ? PLACEHOLDER_NAME : sp.description;
  }

  /**
   * Modify approval attributes based on user action. Set approve to true to approve, false to
   * remove.
   *
   * @param actionType
   * @param sp
   * @param rowDate
   * @param role
   */

  public static void applyApprovalAction(ApprovalAction actionType, TimecardData sp, LocalDate rowDate,
                                         TimecardRole role) {
    List<TimecardDay> rows = sp.timecardEntries;
    switch (actionType) {
    case APPROVE:
    case REMOVE:
      // A manager approval sets isAdjusted and isDisabled together so partial-approval checks also
      // pass. When the card's description equals the placeholder name, the manager's action sets
      // the employee flag as well.
      final boolean approve = (actionType == ApprovalAction.APPROVE);
      for (TimecardDay row : rows) {
        if (row.date.equals(rowDate)) {
          if (role == TimecardRole.MGR) {
            row.isAdjusted = approve;
            row.isDisabled = approve;
            if (PLACEHOLDER_NAME.equals(sp.description)) {
              row.isOverride = approve;
            }
          } else {
            row.isOverride = approve;
          }
        }
      }
      // Only manager actions change the card-level sign-off fields. Employee actions touch the
      // rows alone.
      if (role == TimecardRole.MGR) {
        updateCardSignOff(sp, rows);
      }
      break;
    case APPROVE_WEEK:
    case REMOVE_WEEK:
      final boolean approve2 = (actionType == ApprovalAction.APPROVE_WEEK);
      // The week runs from rowDate through rowDate + 6 inclusive. After the rows are updated, the
      // card-level fields are recomputed from all rows, as for a single day.
      LocalDate weekEndDate = rowDate.withPeriodAdded(Days.days(6), 1);
      for (TimecardDay row : rows) {
        if (row.date.equals(rowDate) || row.date.isAfter(rowDate)) {
          if (row.date.equals(weekEndDate) || row.date.isBefore(weekEndDate)) {
            if (role == TimecardRole.MGR) {
              row.isAdjusted = approve2;
              row.isDisabled = approve2;
              if (PLACEHOLDER_NAME.equals(sp.description)) {
                row.isOverride = approve2;
              }
            } else {
              row.isOverride = approve2;
            }
          }
        }
      }
      if (role == TimecardRole.MGR) {
        updateCardSignOff(sp, rows);
      }
      break;
    default:
      break;
    }
  }

  /**
   * One row with both manager flags is enough to mark the card signed off. Removing approval from
   * one day keeps the card signed off while any other day is still approved. statusText goes back
   * to description only when no such row is left.
   */
  private static void updateCardSignOff(TimecardData sp, List<TimecardDay> rows) {
    boolean signedOff = false;
    for (TimecardDay row : rows) {
      if (row.isAdjusted && row.isDisabled) {
        signedOff = true;
        break;
      }
    }
    sp.submittable = signedOff;
    sp.locked = signedOff;
    sp.statusText = signedOff ? PLACEHOLDER_NAME : sp.description;
    ((TimecardSummary) sp).signedOff = signedOff;
  }

  /**
   * For example, "3 (Breaks)" matches. "12 (Breaks)" does not, since only one digit is allowed,
   * and null returns false.
   */
  public static boolean isCountWithLabel(String value) {
    if (value == null) {
      return false;
    }
    // A comma-separated list is rejected before the pattern runs, since matches tests the whole
    // string.
    if (value.split(",").length > 1) {
      return false;
    }
    // a single digit followed by a label in parentheses
    return value.matches("\\d\\s+\\((.+?)\\)");
  }

  /**
   * With the capability off the answer is always false. With it on, at least one row must be
   * generated, and a signed-off card (editable TRUE) also needs the role's signed-off edit
   * permission. The role is read from the intent only in that branch, so a missing extra throws
   * only when the capability is on.
   */
  public static boolean canShowExtendedActions(List<TimecardDay> rows, TimecardData sp,
                                               AccessPermissions ap, Activity a) {
    boolean show = AppPreferences.getGlobalCapabilityBoolean("TimecardService.Extended.Actions", false);

    boolean generated = false;
    if (rows != null) {
      for (TimecardDay d : rows) {
        if (d.isGenerated) {
          generated = true;
          break;
        }
      }
    }

    if (show) {
      boolean allowed = generated;

      TimecardRole role = getTimecardRole(a);
      boolean edit = isSignedOffEditAllowed(role, ap);

      if (Boolean.TRUE.equals(sp.editable)) {
        allowed = allowed && edit;
      }
      show = allowed;
    }

    return show;
  }

  /**
   * Managers and everyone else are checked against different permission tags. A null permission
   * set denies.
   */
  private static boolean isSignedOffEditAllowed(TimecardRole role, AccessPermissions ap) {
    String tag = null;
    if (role == TimecardRole.MGR) {
      tag = "SA_SIGNED_OFF_TIME_EDITS";
    } else {
      tag = "EA_SIGNED_OFF_TIME_EDITS";
    }
    return (ap != null) ? ap.canAccess(tag) : false;
  }

  /**
   * Rows are walked in order. Out-of-order out punches are shifted a day in place before
   * collection, so the rows themselves keep the shifted time. The same events list is shared
   * across rows, and activityEvents is set only when some row has lines. A null rows list returns
   * a result with none of the three lists set.
   */
  public static TimecardView2 buildSubmission(List<TimecardDay> rows, TimeDisplayMode timecardMode,
                                              CurrencyFormat cf) {
    TimecardView2 result = new TimecardView2();
    if (rows != null) {
      ArrayList<Punch> punches = new ArrayList<Punch>();
      ArrayList<PaycodeEdit> pces = new ArrayList<PaycodeEdit>();
      ArrayList<TimecardActivityEvent> acts = new ArrayList<TimecardActivityEvent>();

      for (TimecardDay row : rows) {
        if (isOutOfOrder(row)) {
          shiftTimeOneDay(row.outPunch);
        }
        addPunchEdit(row.inPunch, punches);
        addPunchEdit(row.outPunch, punches);
        addPaycodeEdit(row.overrideEntry, pces, timecardMode, cf);
        if (row.lines != null) {
          collectModifiedEvents(row.lines, acts);
          result.activityEvents = acts;
        }
      }

      result.punches = punches;
      result.paycodeEdits = pces;
    }
    return result;
  }

  /**
   * Only modified or deleted edits are sent. The clone gets the converted amount while the row
   * keeps the display amount, so the screen is unchanged. For TIME, a symbolic amount id wins.
   * Otherwise "7:30" in hours-minutes mode becomes "27000", and a mode that is neither leaves the
   * amount as shown.
   */
  private static void addPaycodeEdit(PaycodeEdit pce, List<PaycodeEdit> pces, TimeDisplayMode mode,
      CurrencyFormat cf) {
    if (pce != null && (pce.modified || pce.deleted)) {
      PaycodeEdit clone = pce.clone();

      if (clone.paycode.type.equals(Paycode.PaycodeValueType.TIME)) {
        String symbolicAmountId = pce.symbolicAmountId;
        if (symbolicAmountId != null && !symbolicAmountId.isEmpty()) {
          clone.amount = pce.symbolicAmountId;
        } else {
          if (mode == TimeDisplayMode.HOURS_MINUTES) {
            clone.amount = hoursMinutesToSeconds(pce.amount);
          } else if (mode == TimeDisplayMode.HOURS_DECIMAL) {
            clone.amount = hoursDecimalToSeconds(pce.amount);
          }
        }
      } else if (clone.paycode.type.equals(Paycode.PaycodeValueType.MONEY)) {
        clone.amount = normalizeMoney(pce.amount, cf);

      } else if (clone.paycode.type.equals(Paycode.PaycodeValueType.DAY)) {
        clone.amount = normalizeDecimal(pce.amount);
      }

      pces.add(clone);

      AppLog.info("UKGMobile", "Submitting PCE for save. Amount = (" + clone.amount + ")");
    }
  }

  /**
   * A modified or deleted punch is added as is, not copied. A punch with neither an id nor a time
   * is not submitted.
   */
  private static void addPunchEdit(Punch punch, List<Punch> punches) {
    if (punch != null && (punch.modified || punch.deleted)) {
      if (punch.id != null || punch.timeUTC != null) {
        punches.add(punch);
      }
    }
  }

  /**
   * Only modified events are collected. A deleted event that is not also marked modified is not
   * sent.
   */
  private static void collectModifiedEvents(List<TimecardView> activities,
      List<TimecardActivityEvent> allEvents) {
    for (TimecardView view : activities) {
      // Views without an events list are skipped, as in collectEvents.
      if (view.events == null) continue;
      for (TimecardActivityEvent event : view.events) {
        if (event.modified) {
          allEvents.add(event);
        }
      }
    }
  }

  /**
   * Counts sections, not the comments inside them. A null map or null section list gives 0.
   */
  public static int countUnsavedComments(CommentSectionMap map) {
    int size = 0;
    if (map != null && map.sections != null) {
      size = map.sections.size();
    }
    return size;
  }

  /**
   * Adds the current, modified and added lists. A null collection or a null list counts as zero.
   */
  public static int countComments(CommentCollection comments) {
    int count = 0;
    if (comments != null) {
      if (comments.currentComments != null) {
        count += comments.currentComments.size();
      }
      if (comments.modifiedComments != null) {
        count += comments.modifiedComments.size();
      }
      if (comments.addedComments != null) {
        count += comments.addedComments.size();
      }
    }
    return count;
  }

  /**
   * When unsaved comment data exists, its section count is used even when it is zero, and saved
   * comments are then ignored. Otherwise only the current comments count.
   */
  public static int countCommentsForPunch(TimeCardEntry punch) {
    int count = 0;
    if (punch != null) {
      if (punch.unsavedCommentsUIData != null && punch.unsavedCommentsUIData.sections != null) {
        count = punch.unsavedCommentsUIData.sections.size();
      } else if (punch.commentsAndNotes != null && punch.commentsAndNotes.currentComments != null) {
        count = punch.commentsAndNotes.currentComments.size();
      }
    }
    return count;
  }

  /**
   * A punch needs both the editable flag and a time. A null punch gives false.
   */
  public static boolean isEditablePunch(Punch punch) {
    boolean editable = false;
    if (punch != null) {
      editable = punch.editable && punch.timeUTC != null;
    }
    return editable;
  }

  /** A punch is set when it holds an id, a type or a time. */
  public static boolean isPunchSet(Punch punch) {
    return punch != null && !punch.isEmpty();
  }

  /**
   * The capability is read as a string with an empty default, which parses to false. Without the
   * service only the time matters. With it only the punch matters: it must be present and not
   * deleted, and time is ignored.
   */
  public static boolean hasEditableOrTime(Punch punch, LocalTime time) {
    boolean result = false;

    boolean isTCS = Boolean.parseBoolean(AppPreferences.getCapabilityString(KronosMobile.getInstance(), "TimecardService", ""));

    if (!isTCS) {
      result = time != null;
    } else {
      result = punch == null || punch.deleted ? false : true;
    }

    return result;
  }

  /**
   * Flattens every event of every view on every day, modified or not, in day then view order. Null
   * lists at any level are skipped.
   */
  public static List<TimecardActivityEvent> collectEvents(List<TimecardDay> days) {
    List<TimecardActivityEvent> allEvents = new ArrayList<TimecardActivityEvent>();
    if (days != null) {
      for (int i = 0; i < days.size(); i++) {
        TimecardDay day = days.get(i);
        if (day.lines != null) {
          for (int j = 0; j < day.lines.size(); j++) {
            TimecardView view = day.lines.get(j);
            if (view.events != null) {
              for (int k = 0; k < view.events.size(); k++) {
                allEvents.add(view.events.get(k));
              }
            }
          }
        }
      }
    }
    return allEvents;
  }

  /**
   * Removes from the end so that index-based removal does not skip the element after each deleted
   * one.
   */
  public static void removeDeletedChanges(List<TimecardActivityEvent> acts) {
    for (int i = acts.size() - 1; i >= 0; i--) {
      TimecardActivityEvent act = acts.get(i);
      if (act.deleted) {
        acts.remove(i);
      }
    }
  }

  /**
   * location must be non-null. The two coordinates are joined with an HTML line break, the same
   * separator buildPunchDescription uses.
   */
  public static String formatLocation(GeoLocation location) {
    String latStr = DateTimeFormatHelper.formatGeoCoordinate(location.latitude);
    String lonStr = DateTimeFormatHelper.formatGeoCoordinate(location.longitude);

    StringBuffer sb = new StringBuffer();
    sb.append(latStr);
    sb.append("<br/>");
    sb.append(lonStr);
    return sb.toString();
  }

  /**
   * Seconds and milliseconds are dropped, so a time of 23:59:59.999 becomes 23:59 in the sort key.
   */
  public static LocalDateTime combineDateTime(LocalDate localDate, LocalTime localTime) {
    return new LocalDateTime(localDate.getYear(), localDate.getMonthOfYear(),
        localDate.getDayOfMonth(), localTime.getHourOfDay(), localTime.getMinuteOfHour());
  }

  /**
   * Uses the start time first, then the end time, then the hour and minute of the paycode edit's
   * time.
   */
  private static LocalTime getRowTime(TimecardDay row) {
    LocalTime time;
    if (row.startTime != null) {
      time = row.startTime;
    } else if (row.endTime != null) {
      time = row.endTime;
    } else if (row.overrideEntry != null && row.overrideEntry.timeUTC != null) {
      time = new LocalTime(row.overrideEntry.timeUTC.getHourOfDay(),
              row.overrideEntry.timeUTC.getMinuteOfHour());
    } else {
      // Default the time so that rows without start or stop times
      // are sorted at the end of the date
      time = new LocalTime(23, 59, 59, 999);
    }
    return time;
  }

  /**
   * Sorts by date, then by each row's time. Collections.sort is stable, so rows with the same key
   * keep their order. A row with no time sorts after one starting at 08:00 on the same date. Every
   * row.date must be non-null.
   */
  public static void sortRowsByTime(final List<TimecardDay> rows) {
    Collections.sort(rows, new Comparator<TimecardDay>() {
      @Override
      public int compare(TimecardDay row1, TimecardDay row2) {
        LocalDate localDate1 = row1.date;
        LocalDate localDate2 = row2.date;
        LocalTime localTime1 = getRowTime(row1);
        LocalTime localTime2 = getRowTime(row2);
        LocalDateTime localDateTime1 = combineDateTime(localDate1, localTime1);
        LocalDateTime localDateTime2 = combineDateTime(localDate2, localTime2);
        return localDateTime1.compareTo(localDateTime2);
      }
    });
  }

  /**
   * A known place name is used when the location matches one. Otherwise the formatted coordinates
   * are shown and hasLocation is false. Any type other than IN uses the out text. A no-punch row
   * adds the transfer text to the place line, and the date-time line follows after an HTML break.
   */
  public static PunchDescription buildPunchDescription(Context ctx, GeoLocation location,
      PunchType type, boolean isNoPunch, LocalDate date, LocalTime time) {

    String knownPlace =
        LocationContextParameters.findKnownPlaceName(location,
            LocationContextParameters.getKnownPlaces());
    boolean hasLocation = (knownPlace != null);
    String placeOrCoord = (hasLocation) ? knownPlace : formatLocation(location);

    int resId =
        (type.equals(PunchType.IN)) ? R.string.tcreadonly_activity_punch_in
            : R.string.tcreadonly_activity_punch_out;
    String xferText = (isNoPunch) ? ctx.getString(R.string.tcreadonly_activity_punch_xfer) : "";
    String text = ctx.getString(resId, placeOrCoord, xferText);
    String timeText =
        ctx.getString(R.string.tcreadonly_activity_punch_datetime,
            DateTimeFormatHelper.formatDate(date),
            DateTimeFormatHelper.formatLocalTime(time));

    PunchDescription checkLoc = new PunchDescription();
    checkLoc.text = text + "<br/>" + timeText;
    checkLoc.hasLocation = hasLocation;
    return checkLoc;
  }

  /**
   * hasLocation means a known place was matched, not just that coordinates exist.
   */
  public static class PunchDescription {
    String text;
    boolean hasLocation;
  }

  /**
   * A location counts as empty only when every field is unset or exactly 0.0. A fix at exactly 0,0
   * that has a fix time or type is not empty.
   */
  private static boolean isEmptyLocation(GeoLocation location) {
    if (location == null)
      return true;
    if (location.latitude == 0.0 && location.longitude == 0.0 && location.fixTime == null
        && location.locationType == null && location.accuracy == 0.0 && location.elevation == 0.0) {
      return true;
    }
    return false;
  }

  /**
   * Stops at the first day whose in or out punch exists and has a non-empty location.
   * timecard.timecardEntries must be non-null.
   */
  public static boolean hasLocatedPunch(TimecardData timecard) {
    boolean result = false;

    for (TimecardDay day : timecard.timecardEntries) {
      GeoLocation inLoc = day.inLocation;
      GeoLocation outLoc = day.outLocation;
      boolean hasInPunch = hasEditableOrTime(day.inPunch, day.startTime);
      boolean hasOutPunch = hasEditableOrTime(day.outPunch, day.endTime);

      boolean hasInLoc = hasInPunch && !isEmptyLocation(inLoc);
      boolean hasOutLoc = hasOutPunch && !isEmptyLocation(outLoc);
      result = hasInLoc || hasOutLoc;

      if (result) { // faster to break out now
        break;
      }
    }

    return result;
  }

  /**
   * A no-punch row always becomes XFER, whatever the original type.
   */
  public static PunchType resolvePunchType(PunchType origType, boolean isNoPunch) {
    PunchType type = origType;
    if (isNoPunch) {
      type = PunchType.XFER;
    }
    return type;
  }

  /**
   * PunchType enums map to map markers
   */

  public enum PunchType {

    /**
     * Each constant fixes its map pin drawable.
     */
    IN(R.drawable.pin_in), OUT(R.drawable.pin_out), XFER(R.drawable.pin_transfer);

    /**
     * Enum constants are single shared instances, so a marker id set here is seen by every user of
     * that constant until it is set again.
     */
    private int markerId;
    private final int iconRes;

    PunchType(int iconId) {
      this.iconRes = iconId;
    }

    /**
     * Returns null for a value outside the enum's range instead of throwing as values()[value]
     * would.
     */
    public static PunchType fromOrdinal(int value) {
      for (PunchType type : values()) {
        if (type.ordinal() == value) {
          return type;
        }
      }
      return null;
    }

    public int getIconRes() {
      return iconRes;
    }

    public int getMarkerId() {
      return markerId;
    }

    public void setMarkerId(int markerId) {
      this.markerId = markerId;
    }
  }

  /**
   * Helper class to house date/time information and punch type
   *
   */
  public static class PunchTime {

    /**
     * buildPunchMapInfos creates one of these and reads its fields straight back into a
     * PunchMapInfo.
     */
    PunchType type;
    LocalDate date;
    LocalTime time;

    PunchTime(PunchType type, LocalDate date, LocalTime time) {
      this.type = type;
      this.date = date;
      this.time = time;
    }
  }

  /**
   * On Demand "fragment" types.
   *
   */

  public static enum TimecardFragmentTag {
    TIMECARD_DETAILS_FRAGMENT_TAG,
    TIMECARD_TOTALS_FRAGMENT_TAG,
    TIMECARD_PUNCH_FRAGMENT_TAG,
    TIMECARD_DAY_DETAILS_TAG
  }

  /**
   * Timecard "action" types.
   */

  public static enum ApprovalAction {
    /**
     * The day and week variants send the same server action name. They differ only in the date
     * range sendApprovalAction builds for them.
     */
    REMOVE("REMOVEAPPROVAL"), APPROVE("APPROVE"), REMOVE_WEEK("REMOVEAPPROVAL"), APPROVE_WEEK(
        "APPROVE");

    private final String actionName;

    ApprovalAction(String action) {
      actionName = action;
    }

    public String getActionName() {
      return actionName;
    }
  };

  public static enum ApprovalState {
    /**
     * The numeric values are fixed in the constructor, starting at 1, and do not follow the
     * ordinals.
     */
    APPROVED(1), NOT_APPROVED(2), PARTIALLY_APPROVED(3);

    private final int value;

    ApprovalState(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }


  public static boolean sendTimecardAction(KMActivity activity,
                                           ApprovalAction action,
                                           ResponseHandler handler,
                                           String purpose) {
    // When the role's service is disabled, no request is built and false is returned. True only
    // reports that the request was created and executed. The body holds the current timeframe
    // selection, the same as buildRequest.
    TimecardRole timecardRole = getTimecardRole(activity);
    boolean actionSent;
    if (TimecardUtils.isTimecardServiceEnabled(activity, timecardRole)) {
      String timeframeType = ContextPopupBar.getTimeframeType(activity).name();
      String requestBody = buildTimecardContext(activity, purpose, timeframeType,
          timecardRole == TimecardRole.EMP).toXmlString();
      String currentToken = AppPreferences.getCurrentToken(activity);
      String endpoint = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}"
          .replaceFirst("\\{token\\}", currentToken);
      endpoint = endpoint + "?action=" + action.getActionName();
      RestRequest3 request = new RestRequest3(Method.PUT, endpoint, null, requestBody, handler,
          2, activity);
      request.execute();
      actionSent = true;
    } else {
      actionSent = false;
    }
    return actionSent;

  }

  public static void sendApprovalAction(Activity activity, ApprovalAction action,
      ResponseHandler handler, String purpose, LocalDate rangeStartDate,
      LocalDate rangeEndDate, boolean isApi2) {
    TimecardRole timecardRole = TimecardUtils.getTimecardRole(activity);
    boolean forEmployee = (timecardRole == TimecardRole.EMP);
    String startDate = null;
    String endDate = null;
    // Day actions send the same date as start and end, so rangeEndDate may be null for them. Week
    // actions use both dates.
    if (action == ApprovalAction.APPROVE || action == ApprovalAction.REMOVE) {
      startDate = rangeStartDate.toString(DATE_RANGE_FORMAT, Locale.ENGLISH);
      endDate = startDate;
    } else if (action == ApprovalAction.APPROVE_WEEK
        || action == ApprovalAction.REMOVE_WEEK) {
      startDate = rangeStartDate.toString(DATE_RANGE_FORMAT, Locale.ENGLISH);
      endDate = rangeEndDate.toString(DATE_RANGE_FORMAT, Locale.ENGLISH);
    } else {
      AppLog.error("UKGMobile", "Unknown action in TimecardUtils.sendAction()");
      return;
    }

    // The timeframe is always DATERANGE here, whatever the popup bar shows, so the server applies
    // the action only to the given dates.
    TimecardContext timecardContext =
        new TimecardContext("DATERANGE", purpose, forEmployee, startDate, endDate);

    String requestBody = timecardContext.toXmlString();
    // isApi2 picks the day-details token instead of the current timecard token for the endpoint
    // path.
    String currentToken = isApi2 ? AppPreferences.getDayDetailsToken(activity)
        : AppPreferences.getCurrentToken(activity);

    String endpoint = "/bridge/timecard/mobile/rest/{apiversion}/timecard/{token}"
        .replaceFirst("\\{token\\}", currentToken);
    endpoint = endpoint + "?action=" + action.getActionName();
    RestRequest3 request =
        new RestRequest3(Method.PUT, endpoint, null, requestBody, handler, 2, activity);
    request.execute();
  }

  public static boolean isEmployeeProfileAllowed() {
    // Parsed like isEmployeeTimecardService, so only "true" in any letter case enables it, and a
    // missing capability reads as false.
    return Boolean.parseBoolean(AppPreferences.getCapabilityString(KronosMobile.getInstance(),
        "employeeProfileSetsAllowed", "false"));
  }

}
