/*
 * Holds one timecard line item parsed from a document: its day, ordering numbers, exception type
 * and times, plus the local edits a user makes, which are a marked exception (punched), an
 * override time and an exception code. Entries order by date, then sequence, then subSequence, and
 * equals follows that same order. Local edits go out either into a TimecardPunch through mergeInto
 * or straight into the document tree through applyTo. The whole state goes to and from a Parcel as
 * a single Object array whose element order is fixed.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler.DocumentRoot;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardDay;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardPunch;

public class TimecardEntry extends BaseBean implements Comparable<TimecardEntry> {

    public static final int ORDER_FIRST = 1;
    public static final int ORDER_SECOND = 2;
    public static final int ORDER_THIRD = 3;
    public static final int ORDER_FOURTH = 4;
    public static final int ORDER_FIFTH = 5;
    public static final int ORDER_SIXTH = 6;

    public static final String EXTRA = TimecardEntry.class.getName() + ".extra";

    public enum SortField {
        NAME, DATE, TYPE
    };

    // Generated on first use.
    private long sortKey;
    public String label;
    public String comment;
    public String detail;
    public String recordId;
    public String sourceId;
    public String deptCode;
    public LocalDate date;
    public String signSuffix;
    public int sequence;
    public int subSequence;
    public String remark;
    public ExceptionType type;
    public boolean approved;
    public LocalTime startTime;
    public LocalDateTime inTime;
    public LocalDateTime outTime;
    public LocalTime altTime;
    public LocalTime lastTime;
    public List<String> tags;

    public boolean flagged;

    public boolean punched;
    /**
     * The entry has an active, proposed override time set.
     */
    public LocalTime overrideTime;
    /**
     * mergeInto treats this as absent when it is null, empty or "0", while applyTo writes it
     * whenever it is non-null.
     */
    public String exceptionCode;

    public TimecardEntry() {
    }

    public static void sortEntries(List<? extends TimecardEntry> entries,
            SortField field) {
        // Sorts in place by compareTo, so the order is date, then sequence, then subSequence.
        Collections.sort(entries);
    }

    public void setOverrideTime() {
        // Proposes the entry's start time as its override; once that is non-null, hasChanges
        // reports true.
        overrideTime = startTime;
    }

    @Override
    public int compareTo(TimecardEntry other) {
        // date must be non-null on both sides. Example: on the same date, sequence 2 against
        // sequence 5 gives -3, so this entry sorts first.
        int dateDiff = this.date.compareTo(other.date);
        if (dateDiff != 0) {
            return dateDiff;
        }
        int seqDiff = this.sequence - other.sequence;
        if (seqDiff != 0) {
            return seqDiff;
        }
        return this.subSequence - other.subSequence;
    }

    public TimecardPunch mergeInto(TimecardPunch punch) {
        // Without a marked exception or an override time, the given punch comes back untouched,
        // possibly null. A new TimecardPunch is created only when something is actually written
        // into it.
        if (hasChanges()) {
            TimecardException ex = buildException();
            if (ex != null) {
                if (punch == null) {
                    punch = new TimecardPunch();
                }
                punch.getExceptions().add(ex);
            }
            // An override time takes precedence over altTime, so only one of them becomes the
            // punch time.
            if (overrideTime != null) {
                if (punch == null) {
                    punch = new TimecardPunch();
                }
                punch.timeStr = overrideTime;
            } else if (altTime != null) {
                if (punch == null) {
                    punch = new TimecardPunch();
                }
                punch.timeStr = altTime;
            }
            // Earlier added comments are cleared, so the punch carries exactly one note, which
            // holds the exception code.
            if (exceptionCode != null && exceptionCode.length() > 0
                    && !"0".equals(exceptionCode)) {
                if (punch == null) {
                    punch = new TimecardPunch();
                }
                punch.getAddedComments().clear();
                punch.getAddedComments().add(
                        new CommentNote(exceptionCode, null, null));
            }
        }
        return punch;
    }

    public TimecardException buildException() {
        // Only a marked entry yields an exception, flagged as marked and keyed by recordId.
        // Otherwise null tells mergeInto to add none.
        if (this.punched) {
            TimecardException ex = new TimecardException();
            ex.id = this.recordId;
            ex.exceptionType = this.type;
            ex.markedSW = true;
            return ex;
        }
        return null;
    }

    public long getSortKey() {
        // Zero doubles as the not-yet-computed marker. Example: subSequence 2, type ordinal 1 and
        // sequence 3 give 2 + 10 + 3000 = 3012, which is added to the start-of-day millis for
        // date. The deptCode hash is shifted into the upper 32 bits. type, date and deptCode must
        // be non-null here.
        if (sortKey == 0) {
            sortKey = subSequence + (type.ordinal() * 10)
                    + (sequence * 1000) + DateTimeFormatHelper.startOfDayMillis(date)
                    + ((long) deptCode.hashCode() << 32);
        }
        return sortKey;
    }

    public boolean hasChanges() {
        return punched || overrideTime != null;
    }

    public boolean isApproved() {
        return this.approved;
    }

    public void setPunched() {
        punched = true;
    }

    public boolean hasSignSuffix() {
        // signSuffix must be non-null, and only a trailing plus or minus counts.
        return signSuffix.endsWith("+") || signSuffix.endsWith("-");
    }

    /**
     * Writes the local state of this entry (marked exception, override time,
     * exception code) back into the document.
     */
    public void applyTo(DocumentRoot root) {
        boolean isDirty = false;
        // A marked entry writes the marked flag under detail and a punch with no time or code. An
        // override time or code then makes a second writePunch call whose final flag is false.
        if (punched) {
            TimecardException.writeMarkedSW(root, detail, true);
            TimecardPunch.writePunch(root, comment, null, null, true);
            isDirty = true;
        }
        if (overrideTime != null || exceptionCode != null) {
            TimecardPunch.writePunch(root, comment, overrideTime,
                    exceptionCode, false);
            isDirty = true;
        }
        // The day identified by label is flagged dirty only if one of the writes above happened.
        if (isDirty) {
            TimecardDay.markDirty(root, label, true);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows compareTo, so two entries with the same date, sequence and subSequence
        // are equal even if other fields differ. hashCode uses the same three fields.
        return o != null && o instanceof TimecardEntry
                && this.compareTo((TimecardEntry) o) == 0;
    }

    @Override
    public int hashCode() {
        int result = date != null ? date.hashCode() : 0;
        result = 31 * result + sequence;
        return 31 * result + subSequence;
    }

    public static final Parcelable.Creator<TimecardEntry> CREATOR = new Parcelable.Creator<TimecardEntry>() {
        @Override
        public TimecardEntry createFromParcel(Parcel source) {
            return new TimecardEntry(source);
        }

        @Override
        public TimecardEntry[] newArray(int size) {
            return new TimecardEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Element order here must match the reads in the Parcel constructor exactly. Time values
        // go through the from/to conversion helpers, and type travels by name, so type must be
        // non-null.
        dest.writeArray(new Object[] { sortKey, label, comment, detail,
                recordId, sourceId, deptCode, fromLocalDate(date), signSuffix,
                sequence, subSequence, remark, type.name(), approved,
                fromLocalTime(startTime), fromLocalDateTime(inTime),
                fromLocalDateTime(outTime), fromLocalTime(altTime),
                fromLocalTime(lastTime), tags, flagged, punched,
                fromLocalTime(overrideTime), exceptionCode });
    }

    public TimecardEntry(Parcel source) {
        Object[] array = source.readArray(getClass().getClassLoader());
        int i = 0;
        // sortKey was boxed to Long on write, so a cached key survives the trip and is not
        // recomputed.
        sortKey = (Long) array[i++];
        label = (String) array[i++];
        comment = (String) array[i++];
        detail = (String) array[i++];
        recordId = (String) array[i++];
        sourceId = (String) array[i++];
        deptCode = (String) array[i++];
        date = toLocalDate(array[i++]);
        signSuffix = (String) array[i++];
        sequence = (Integer) array[i++];
        subSequence = (Integer) array[i++];
        remark = (String) array[i++];
        type = ExceptionType.valueOf((String) array[i++]);
        approved = (Boolean) array[i++];
        startTime = toLocalTime(array[i++]);
        inTime = toLocalDateTime(array[i++]);
        outTime = toLocalDateTime(array[i++]);
        altTime = toLocalTime(array[i++]);
        lastTime = toLocalTime(array[i++]);
        tags = (List<String>) array[i++];
        flagged = (Boolean) array[i++];
        punched = (Boolean) array[i++];
        overrideTime = toLocalTime(array[i++]);
        exceptionCode = (String) array[i++];
    }

    public boolean isTypeFlagged() {
        return type.isTracked;
    }

    public boolean isWithinWindow() {
        // A violation needs both in and out times. For sub-sequence 1 with a lastTime, startTime
        // must also be before lastTime, so startTime must then be non-null.
        return type.isViolation && inTime != null && outTime != null
                && (subSequence != 1 || lastTime == null || startTime.isBefore(lastTime));
    }

    public boolean hasAltTime() {
        return type.isPayable && altTime != null;
    }

}
