package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.timecard.Punch;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardRow;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

/**
 * One exception on a timecard row; natural order is date, then row index, then position.
 */
public class PunchException extends ABean implements Comparable<PunchException> {

    public static final String PUNCH_EXCEPTION_EXTRA = PunchException.class.getName() + ".extra";

    /** This single-punch exception has no punch position */
    public static final int WHERE_TIMECARD_ROW = 5;

    /** This single-punch exception is in the first punch position */
    public static final int WHERE_FIRST_IN = 1;

    /** This single-punch exception is in first out position */
    public static final int WHERE_FIRST_OUT = 2;

    /** This single-punch exception is in second in position */
    public static final int WHERE_SECOND_IN = 3;

    /** This single-punch exception is in second out position */
    public static final int WHERE_SECOND_OUT = 4;

    /** This is a paycode edit—not a single-punch exception */
    public static final int WHERE_PAYCODE_EDIT = 6;

    private long screenId;

    /** The original XML reference for the row that generated this exception */
    public String kmTimecardRowReferenceId;

    /** The original XML reference for the punch that generated this exception */
    public String kmPunchReferenceId;

    /** The original XML reference for this exception */
    public String kmExceptionReferenceId;

    /** Id of the exception */
    public String id;

    /** Last change time of the person's data */
    public String lastChangeTime;

    /** id of the person who has this exception */
    public String personId;

    /** Date for which this exception applies */
    public LocalDate date;
    /**
     * Row date text; a trailing "+" or "-" means the row date differs from the apply date.
     */
    public String dateStr;

    /** The row position in the original response */
    public int rowIndex;

    /** The punch number or may be the TimecardRow */
    public int where;

    /** The person who has the exception */
    public String fullName;

    /** Type of the exception */
    public ExceptionType exceptionType;

    /** True if the exception can't be edited */
    public boolean isReadOnly;

    /** Scheduled punch time for the given exception type */
    public LocalTime scheduledPunchTime;

    /** Shift start time */
    public LocalDateTime shiftStartTime;
    public LocalDateTime shiftEndTime;

    /** The punch time as recorded */
    public LocalTime punchTime;

    /** In the pairs, the other punch */
    public LocalTime otherPunchTime;

    /** Available comment IDs for this exception */
    public List<String> currentCommentIds;

    /* User-interaction state */

    /** Indicates that there has already been one sent and hasn't been processed */
    public boolean pendingApproval;

    /** Indicates (for review-able exceptions) if a change has been made */
    public boolean hasBeenReviewed;

    /** Indicates (for editable exceptions) the new punch time */
    public LocalTime newPunchTime;

    /** Indicates id of selected comment */
    public String selectedCommentId;

    public static final Parcelable.Creator<PunchException> CREATOR = new Parcelable.Creator<PunchException>() {

        @Override
        public PunchException createFromParcel(Parcel parcel) {
            return new PunchException(parcel);
        }

        @Override
        public PunchException[] newArray(int size) {
            return new PunchException[size];
        }
    };

    public PunchException() {}

    @SuppressWarnings("unchecked")
    public PunchException(Parcel parcel) {
        // The 24 slots must match writeToParcel one for one. exceptionType travels as its enum
        // name.
        Object[] a = parcel.readArray(getClass().getClassLoader());
        this.screenId = (Long) a[0];
        this.kmTimecardRowReferenceId = (String) a[1];
        this.kmPunchReferenceId = (String) a[2];
        this.kmExceptionReferenceId = (String) a[3];
        this.id = (String) a[4];
        this.lastChangeTime = (String) a[5];
        this.personId = (String) a[6];
        this.date = toLocalDate(a[7]);
        this.dateStr = (String) a[8];
        this.rowIndex = (Integer) a[9];
        this.where = (Integer) a[10];
        this.fullName = (String) a[11];
        this.exceptionType = ExceptionType.valueOf((String) a[12]);
        this.isReadOnly = (Boolean) a[13];
        this.scheduledPunchTime = toLocalTime(a[14]);
        this.shiftStartTime = toLocalDateTime(a[15]);
        this.shiftEndTime = toLocalDateTime(a[16]);
        this.punchTime = toLocalTime(a[17]);
        this.otherPunchTime = toLocalTime(a[18]);
        this.currentCommentIds = (List<String>) a[19];
        this.pendingApproval = (Boolean) a[20];
        this.hasBeenReviewed = (Boolean) a[21];
        this.newPunchTime = toLocalTime(a[22]);
        this.selectedCommentId = (String) a[23];
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // exceptionType must be non-null here, because its name is written.
        parcel.writeArray(new Object[] { screenId, kmTimecardRowReferenceId, kmPunchReferenceId, kmExceptionReferenceId, id, lastChangeTime, personId,
                toParcelable(date), dateStr, rowIndex, where, fullName, exceptionType.name(), isReadOnly, toParcelable(scheduledPunchTime),
                toParcelable(shiftStartTime), toParcelable(shiftEndTime), toParcelable(punchTime), toParcelable(otherPunchTime), currentCommentIds,
                pendingApproval, hasBeenReviewed, toParcelable(newPunchTime), selectedCommentId });
    }

    public boolean canBeReviewed() {
        return exceptionType.isTracked && punchTime != null;
    }

    public boolean canBeChangedAsScheduled() {
        // For a first-in exception with an other punch, the scheduled time must fall before that
        // other punch. When where is WHERE_FIRST_IN and otherPunchTime is set, scheduledPunchTime
        // must be non-null.
        return exceptionType.isViolation && shiftStartTime != null && shiftEndTime != null && (where != WHERE_FIRST_IN
                || otherPunchTime == null || scheduledPunchTime.isBefore(otherPunchTime));
    }

    public boolean canEditPunch() {
        return exceptionType.isPayable;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public boolean rowDateDiffsFromApplyDate() {
        return dateStr.endsWith("+") || dateStr.endsWith("-");
    }

    /**
     * Either a review or a new punch time counts as approval.
     */
    public boolean hasBeenApproved() {
        return hasBeenReviewed || newPunchTime != null;
    }

    public void markAsReviewed() {
        hasBeenReviewed = true;
    }

    public void changeAsScheduled() {
        newPunchTime = scheduledPunchTime;
    }

    /**
     * Returns the given punch unchanged, and possibly null, when nothing is approved. Otherwise it
     * creates a Punch only when there is something to put on it.
     */
    public Punch createApprovedPunchAndException(Punch punch) {
        if (hasBeenApproved()) {
            TimecardException e = createReviewedException();
            if (e != null) {
                if (punch == null) {
                    punch = new Punch();
                }
                punch.getExceptions().add(e);
            }

            // Chance to edit the punch
            if (newPunchTime != null) {
                if (punch == null) {
                    punch = new Punch();
                }
                // A new punch time wins over the recorded one.
                punch.timeStr = newPunchTime;
            } else if (punchTime != null) {
                if (punch == null) {
                    punch = new Punch();
                }
                punch.timeStr = punchTime;
            }

            // An empty comment id or "0" means no comment. A chosen comment replaces any comments
            // already added.
            if (selectedCommentId != null && selectedCommentId.length() > 0 && !"0".equals(selectedCommentId)) {
                if (punch == null) {
                    punch = new Punch();
                }
                punch.getAddedComments().clear();
                punch.getAddedComments().add(new CommentNote(selectedCommentId, null, null));
            }
        }
        return punch;
    }

    /**
     * Returns null unless the exception has been reviewed.
     */
    public TimecardException createReviewedException() {
        if (hasBeenReviewed) {
            TimecardException e = new TimecardException();
            e.id = this.id;
            e.exceptionType = this.exceptionType;
            e.markedSW = true;
            return e;
        }
        return null;
    }

    /**
     * Computed once and cached, and the cache survives parceling. A result of exactly 0 is
     * computed again on each call. personId and date must be non-null.
     */
    public long getScreenId() {
        if (screenId == 0) {
            // E.g. where 2, type ordinal 3, row 4 gives 2 + 30 + 4000 = 4032. The date's
            // milliseconds are added to that, and the personId hash is added shifted into the
            // upper 32 bits.
            screenId = where + 10 * exceptionType.ordinal() + 1000 * rowIndex + Formatting.toMillis(date) + ((long) personId.hashCode() << 32);
        }
        return screenId;
    }

    /**
     * Row revalidation is flagged only when the exception was reviewed or a punch time or comment
     * was set.
     */
    public void updateKMDocument(KMDocumentHandler.KMDocument doc) {
        boolean needTimecardRevalidation = false;
        if (hasBeenReviewed) {
            TimecardException.updateXMLForResolveException(doc, kmExceptionReferenceId, true);
            Punch.updateXMLForResolveException(doc, kmPunchReferenceId, null, null, true);
            needTimecardRevalidation = true;
        }
        if (newPunchTime != null || selectedCommentId != null) {
            Punch.updateXMLForResolveException(doc, kmPunchReferenceId, newPunchTime, selectedCommentId, false);
            needTimecardRevalidation = true;
        }
        if (needTimecardRevalidation) {
            TimecardRow.updateXMLForResolveException(doc, kmTimecardRowReferenceId, true);
        }
    }

    public static void sort(List<? extends PunchException> pes, final SortOrder sortOrder) {
        if (sortOrder == SortOrder.NAME || sortOrder == SortOrder.TYPE) {
            Collections.sort(pes, new Comparator<PunchException>() {

                @Override
                public int compare(PunchException a, PunchException b) {
                    int c = sortOrder == SortOrder.NAME ? compareNames(a.fullName, b.fullName)
                            : a.exceptionType.compareTo(b.exceptionType);
                    return c != 0 ? c : a.compareTo(b);
                }
            });
        } else {
            Collections.sort(pes);
        }
    }

    private static int compareNames(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareToIgnoreCase(b);
    }

    public enum SortOrder {
        NAME, DATE, TYPE
    }

    @Override
    public int compareTo(PunchException cv) {
        // sort by date then rowIndex then where
        int c;
        // date must be non-null on both sides.
        c = this.date.compareTo(cv.date);
        if (c != 0) {
            return c;
        }
        c = this.rowIndex - cv.rowIndex;
        if (c != 0) {
            return c;
        }
        return this.where - cv.where;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof PunchException)) {
            return false;
        }

        // Equality follows the ordering, so two exceptions with the same date, row and position
        // are equal.
        return compareTo((PunchException) o) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (date == null ? 0 : date.hashCode()) + rowIndex) + where;
    }
}
