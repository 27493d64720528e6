/*
 * Enumerates timecard exception kinds, each with a numeric code and with payable, tracked,
 * violation and excused flags fixed by the constructor it uses. Codes are not unique: EARLY,
 * EARLY_IN and EARLY_OUT all carry 2, so a code alone cannot pick a constant. loadDisplayNames
 * fills display names by declaration index from a string array resource, and compareForDisplay
 * reads those names to sort missed punches ahead of all other kinds.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;

import com.pelviza.mobile.android.R;

// Declaration order must match the entries of R.array.exception_type_names.
public enum ExceptionType {
    UNEXCUSED_ABSENCE(-1, true),

    CANCELED_DEDUCTION(1, true),

    EARLY(2),

    LATE(3),

    LONG(4),

    HOLIDAY_SKIPPED(5, true),

    MINIMUM_DAYS_ACTIVE_VIOLATION(6, true),

    MINIMUM_DAYS_EMPLOYED_VIOLATION(7, true),

    MISSED_PUNCH(8, false, true, true),

    MISSED_OUT_PUNCH(9, false, true, true),

    SHORT(10),

    UNSCHEDULED(11),

    VERY_EARLY(12),

    VERY_LATE(13),

    WORK_HISTORY_VIOLATION(14, true),

    CORE_HOURS_VIOLATION(15, true),

    INVALID_NAMED_DURATION(17, true),

    LONG_TOTAL_BREAK(18),

    SHORT_TOTAL_BREAK(19),

    BONUS_APPLIED(20),

    BREAK_OUT_OF_SEQUENCE(21, true),

    EARLY_IN(2),

    EARLY_OUT(2),

    LATE_IN(3),

    LATE_OUT(3),

    LONG_INTERVAL(4),

    LONG_BREAK(4),

    SHORT_SHIFT(10),

    SHORT_BREAK(10),

    VERY_EARLY_IN(12),

    VERY_EARLY_OUT(12),

    VERY_LATE_IN(13),

    VERY_LATE_OUT(13),

    EXCUSED_ABSENCE(-1, true),

    UNDEFINED(-1, true);

    public final int code;

    public final boolean isPayable;

    public final boolean isTracked;

    public final boolean isViolation;

    public final boolean isExcused;

    /**
     * Constants built with only a code are payable, but not tracked, not a violation and not
     * excused.
     */
    ExceptionType(int code) {
        this.code = code;
        isExcused = false;
        isTracked = false;
        isViolation = false;
        isPayable = true;
    }

    ExceptionType(int code, boolean payable, boolean tracked, boolean violation) {
        this.code = code;
        isExcused = false;
        isTracked = tracked;
        isPayable = payable;
        isViolation = violation;
    }

    /**
     * Every constant using this constructor passes true, which makes it excused and sets tracked,
     * payable and violation all to false.
     */
    ExceptionType(int code, boolean excused) {
        this.code = code;
        isTracked = !excused;
        isPayable = !excused;
        isViolation = !excused;
        isExcused = excused;
    }

    public String displayName;

    public static synchronized void loadDisplayNames(Context context) {
        // A non-null name on MISSED_OUT_PUNCH marks the names as already loaded, so later calls
        // return at once.
        if (MISSED_OUT_PUNCH.displayName != null) {
            return;
        }
        String[] names = context.getResources().getStringArray(R.array.exception_type_names);
        ExceptionType[] excepTypes = values();
        // Names map to constants by position. A shorter array leaves the trailing constants with
        // null names, and a longer one throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            excepTypes[i].displayName = names[i];
        }
    }

    /**
     * Orders the exceptions so that missed punches are listed first, then by display name.
     * @param that Other exception to compare against
     * @return a negative or positive number, depending on which should be listed first
     */
    public int compareForDisplay(ExceptionType that) {
        // Requires loadDisplayNames to have run before a name comparison is reached, since a null
        // display name throws here. Example: MISSED_PUNCH against LATE gives -1, while LATE
        // against EARLY compares their display names.
        boolean thisIsPunch = isPunchEvent();
        boolean thatIsPunch = that.isPunchEvent();

        if (thisIsPunch && thatIsPunch) {
            return getDisplayName().compareTo(that.getDisplayName());
        }
        else if (thisIsPunch) {
            return -1;
        }
        else if (thatIsPunch) {
            return 1;
        }
        else {
            return getDisplayName().compareTo(that.getDisplayName());
        }
    }

    private boolean isPunchEvent() {
        boolean isPunchEvent = false;
        // Matches by code, so only the constants holding code 8 or 9 count as punch events.
        if ((code == MISSED_PUNCH.code) || (code == MISSED_OUT_PUNCH.code)) {
            isPunchEvent = true;
        }
        return isPunchEvent;
    }

    public String getDisplayName() {
        return displayName;
    }
}
