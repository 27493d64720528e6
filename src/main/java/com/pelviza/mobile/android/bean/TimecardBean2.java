/*
 * Parses timecard and exception XML into beans, with android.sax element callbacks that attach
 * each parsed child to head() of its parent's BeanList. In loadTimecards, rows collect their
 * shifts, exceptions, paycode edits and punches, and each parsed timecard goes through
 * collectCleanRows, which turns unjustified exceptions into TimecardEntry items matched to shifts.
 * The same pass keeps a tree in parseResult, pruned of some sections and of rows without entries;
 * filterDirtyRows copies it, applies entry changes and keeps only dirty rows. loadExceptions and
 * loadErrorMessages reuse the callback style, and the bean round-trips through a Parcel.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.exception.EmployeeException;
import com.pelviza.mobile.android.bean.xml.exception.ExceptionBucketCount;
import com.pelviza.mobile.android.bean.xml.timecard.Timecard;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardDay;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardPunch;
import com.pelviza.mobile.android.bean.xml.timecard.TimeSpan;
import com.pelviza.mobile.android.preferences.PermissionSet;

public class TimecardBean2 extends BaseBean {
    private static final boolean ENABLED_FLAG = true;
    private static final boolean DISABLED_FLAG = false;
    public static final RootType DEFAULT_TYPE;
    public static final Parcelable.Creator<TimecardBean2> CREATOR;
    public ModuleList.ExceptionsModule jobReference;
    public Context context;
    /**
     * personIds and personNames are parallel: each loader appends one id and one name together, so
     * index i refers to the same person in both; exceptionCounts follows the same index but is
     * filled only by loadExceptions.
     */
    public List<String> personIds;
    public List<String> personNames;
    public List<String> exceptionCounts;
    /**
     * One entry per exception without justification, built by addExceptionEntry; replaced with an
     * empty list when a timecard reports an error.
     */
    public List<TimecardEntry> entries;
    /**
     * Null until set; sortEntries and writeToParcel fall back to DATE.
     */
    public TimecardEntry.SortField sortMode;
    public String errorMessage;
    /**
     * Tree kept by loadTimecards after pruning, which filterDirtyRows copies; loadExceptions never
     * sets it.
     */
    public TreeContentHandler.DocumentRoot parseResult;

    public TimecardBean2 () {
        this.entries = new ArrayList<TimecardEntry>();
    }

    /**
     * Adds an entry for each unjustified exception of every row, passing its slot: 6 for the
     * paycode edit, 5 for the row, 1 to 4 for the punches. A row that yields no entry has its
     * element reference put in cleanRowRefs for later detaching. A paycode edit exception marks
     * the row even when justified, while the others count only when addExceptionEntry returns
     * true.
     */
    private void collectCleanRows (Timecard timecard, Set<String> cleanRowRefs)
    {
        for (TimecardDay timecardDay : timecard.timecardRows) {
            boolean hasException = false;

            //record paycode exception
            if (timecardDay.paycodeEdit != null) {
                TimecardException paycodeEditException = timecardDay.paycodeEdit.exception;
                if (paycodeEditException != null) {
                    addExceptionEntry(timecard, timecardDay, paycodeEditException, 6);
                    hasException = true;
                }
            }

            //record row and punch exceptions
            for (TimecardException e : timecardDay.getExceptions()) {
                if (addExceptionEntry(timecard, timecardDay, e, 5)) {
                    hasException = true;
                }
            }

            for (TimecardException e : timecardDay.getFirstInPunch().getExceptions()) {
                if (addExceptionEntry(timecard, timecardDay, e, 1)) {
                    hasException = true;
                }
            }

            for (TimecardException e : timecardDay.getFirstOutPunch().getExceptions()) {
                if (addExceptionEntry(timecard, timecardDay, e, 2)) {
                    hasException = true;
                }
            }

            TimecardPunch p = timecardDay.getSecondInPunch();
            for (TimecardException e : p.getExceptions()) {
                if (addExceptionEntry(timecard, timecardDay, e, 3)) {
                    hasException = true;
                }
            }

            for (TimecardException e : timecardDay.getSecondOutPunch().getExceptions()) {
                if (addExceptionEntry(timecard, timecardDay, e, 4)) {
                    hasException = true;
                }
            }

            if (!hasException) {
                cleanRowRefs.add(timecardDay.kmElementIdReference);
            }
        }
    }

    /**
     * Registers callbacks for every level of the document on one RootElement, then parses the
     * representation in a single pass during which the callbacks build rows and entries. Rows
     * attach to summaryList.head(), and the timecard callback reads them in collectCleanRows, so
     * it expects to fire after its rows are parsed. The handler given to the parse records the
     * tree that becomes parseResult.
     */
    static public TimecardBean2 loadTimecards (Context context, Representation representation)
    {
        final TimecardBean2 bean = new TimecardBean2();
        bean.touch();
        bean.personIds = new ArrayList<String>(1);
        bean.personNames = new ArrayList<String>(1);

        final TreeContentHandler handler = new TreeContentHandler();

        // Filled by the timecard callback during the parse and read afterwards to detach rows that
        // produced no entry.
        final Set<String> cleanRowRefs = new HashSet<String>();

        RootType rootType = RootType.Timecards;
        RootElement timecards = new RootElement(rootType.timecardType.name());

        final BeanList<Timecard> summaryList = Timecard.createSummaryParser(timecards, new ElementCallback<Timecard>() {

            @Override
            public void onParsed (Timecard t)
            {
                bean.personIds.add(t.personId);
                bean.personNames.add(t.fullName);
                // An error on any timecard replaces entries with a new empty list, dropping
                // entries from earlier timecards; later timecards still add to the new list, and
                // errorMessage keeps the last error seen.
                if (t.errorMessage != null && t.errorMessage.length() != 0) {
                    bean.errorMessage = t.errorMessage;
                    bean.entries = new ArrayList<TimecardEntry>(0);
                } else {
                    bean.collectCleanRows(t, cleanRowRefs);
                }

            }
        });

        String rowsKey = rootType.timecardType.rows.name();
        String rowKey = rootType.timecardType.rows.rowField.name();
        TimecardDay.RowField rowKeys = rootType.timecardType.rows.rowField;

        // at <timecardRow> level
        Element row = timecards.getChild(rowsKey).getChild(rowKey);

        final BeanList<TimecardDay> dayList = TimecardDay.parseBasic(row, new ElementCallback<TimecardDay>() {

            @Override
            public void onParsed (TimecardDay t)
            {
                // Records the name the handler reports for the element being parsed; it is later
                // passed to findByPath to find this row in parseResult.
                t.kmElementIdReference = handler.currentElement().getName();
                summaryList.head().timecardRows.add(t);

            }
        });

        // shifts under <timecardRow>
        Element shiftsParent = row.getChild(rowKeys.shiftsKey.name())
                .getChild(rowKeys.shiftsKey.shiftAssignment.name());
        TimeSpan.createParser(shiftsParent, new ElementCallback<TimeSpan>() {

            @Override
            public void onParsed (TimeSpan s)
            {
                dayList.head().getShifts().add(s);
            }
        });

        // generic exceptions under <timecardRow>
        Element exceptionsParent = row.getChild(rowKeys.exceptionsKey.name())
                .getChild(rowKeys.exceptionsKey.exceptionType.name());
        TimecardException.parse(exceptionsParent, new ElementCallback<TimecardException>() {
            @Override
            public void onParsed (TimecardException e)
            {
                e.kmElementIdReference = handler.currentElement().getName();
                addExceptionToRow(dayList.head(), 5, e);
            }
        });

        // paycode edits under <timecardRow>
        Element editParent = row.getChild(rowKeys.paycodeEditKey.name());

        // Paycode edit exceptions are bound only when SA_VIEW_PAYCODE_AMOUNTS is present; without
        // it no row gets a slot 6 exception.
        PermissionSet ps = new PermissionSet(context);
        if (ps.hasFlag(PermissionSet.AccessFlag.SA_VIEW_PAYCODE_AMOUNTS)
                ) {
            TimecardException.parse(editParent
                    .getChild(rowKeys.paycodeEditKey.exceptionKind.name()),
                    new ElementCallback<TimecardException>() {
                        @Override
                        public void onParsed (TimecardException e)
                        {
                            // only the exception entry is of
                            // interest here
                            if (e.exceptionType != null) {
                                e.kmElementIdReference = handler
                                    .currentElement().getName();
                                addExceptionToRow(dayList.head(),
                                    6, e);
                            }
                        }
                    });
        }

        // Bound regardless of permission: any paycode under a row sets hasPaycodeEdit, which makes
        // every entry of that row approved in addExceptionEntry.
        Paycode.parsePaycode(true,
            editParent.getChild(rowKeys.paycodeEditKey.paycodeType.name()),
            new ElementCallback<Paycode>() {
                @Override
                public void onParsed (Paycode t)
                {
                    dayList.head().hasPaycodeEdit = true;
                }
            });

        // punch details under <timecardRow>
        bindTimeDetail(dayList, 1, row,
            rowKeys.firstInPunchKey, handler);
        bindTimeDetail(dayList, 2, row,
            rowKeys.firstOutPunchKey, handler);
        bindTimeDetail(dayList, 3, row,
            rowKeys.secondInPunchKey, handler);
        bindTimeDetail(dayList, 4, row,
            rowKeys.secondOutPunchKey, handler);

        // Every callback registered above fires during this call.
        BaseBean.parseXmlRepresentation(context, timecards, representation,
            handler);
        // Keeps the handler's tree and drops six top-level sections by name before the clean rows
        // are removed.
        TreeContentHandler.XmlElement root = (bean.parseResult = handler.root).element;
        root.removeChildNamed("currencyPreference");
        root.removeChildNamed("daysWithExceptionsUTC");
        root.removeChildNamed("editableColumns");
        root.removeChildNamed("previousTimeCardChanges");
        root.removeChildNamed("recentlyUsedTransfers");
        root.removeChildNamed("totals");

        // remove rows without exceptions from the parse tree
        for (String refsToDetach : cleanRowRefs) {
            TreeContentHandler.XmlElement removeMe = bean.parseResult.findByPath(refsToDetach);
            if (removeMe != null) {
                removeMe.detach();
            }
        }
        System.gc();
        return bean;
    }

    /**
     * Returns the first shift, in list order, whose end is strictly after when; if none is, only
     * the last shift is checked for an end equal to when. Example: shifts ending 12:00 and 17:00
     * with when 17:00 give the 17:00 shift through the fallback; with when 12:00 they also give
     * the 17:00 shift, the first ending strictly after. An empty list gives null.
     */
    static TimeSpan findFirstEndingAfter (List<TimeSpan> shifts, LocalDateTime when)
    {
        TimeSpan res = null;
        TimeSpan last = null;
        for (int i = 0; i < shifts.size(); i++) {
            last = shifts.get(i);
            if (last.endDateTime.isAfter(when)) {
                res = last;
                break;
            }
        }
        if (res == null && last != null) {
            if (last.endDateTime.isEqual(when)) {
                res = last;
            }
        }
        return res;
    }

    /**
     * Backward mirror of findFirstEndingAfter: the last shift starting strictly before when, else
     * the first shift if it starts exactly at when. Example: starts 08:00 and 13:00 with when
     * 13:00 give the 08:00 shift; with when 08:00 none starts before, so the fallback returns the
     * 08:00 shift.
     */
    static TimeSpan findLastStartingBefore (List<TimeSpan> shifts, LocalDateTime when)
    {
        TimeSpan res = null;
        TimeSpan last = null;
        for (int i = shifts.size() - 1; i >= 0; i--) {
            last = shifts.get(i);
            if (last.startDateTime.isBefore(when)) {
                res = last;
                break;
            }
        }
        if (res == null && last != null) {
            if (last.startDateTime.isEqual(when)) {
                res = last;
            }
        }
        return res;
    }

    /**
     * Both first-span helpers return null for a null or empty list.
     */
    private LocalDateTime getFirstEndDateTime (List<TimeSpan> spans)
    {
        return getDateTimeAt(spans, 0, DISABLED_FLAG);
    }

    private LocalDateTime getFirstStartDateTime (List<TimeSpan> spans)
    {
        return getDateTimeAt(spans, 0, ENABLED_FLAG);
    }

    /**
     * Each employee with at least one bucket adds a trimmed id, a trimmed name and the sum of its
     * bucket counts as text at the same index of the three lists; buckets of 2 and 3 give "5".
     * Returns null when parsing fails; no handler is passed, so parseResult stays null.
     */
    static public TimecardBean2 loadExceptions (Context context,
                                                Representation representation)
    {
        final TimecardBean2 bean = new TimecardBean2();
        bean.touch();
        bean.personIds = new ArrayList<String>();
        bean.personNames = new ArrayList<String>();
        bean.exceptionCounts = new ArrayList<String>();
        RootElement exceptions = new RootElement("Exceptions");

        Element counts = exceptions.getChild("exceptionsCounts");
        final BeanList<EmployeeException> employeeList = EmployeeException.bind(
            counts, new ElementCallback<EmployeeException>() {

                @Override
                public void onParsed (EmployeeException e)
                {
                    if (e.exceptionBucketCount.size() > 0) {
                        int count = 0;
                        for (ExceptionBucketCount b : e.exceptionBucketCount) {
                            count += b.count;
                        }
                        bean.personIds.add(e.personId.trim());
                        bean.personNames.add(e.employeeName.trim());
                        bean.exceptionCounts.add(Integer.toString(count));
                    }

                }
            });
        Element countElement = counts.getChild("exceptionsCount");
        ExceptionBucketCount.bind(countElement,
                new ElementCallback<ExceptionBucketCount>() {

            @Override
            public void onParsed (ExceptionBucketCount c)
            {
                // Buckets attach to the employee at head(), so the employee callback sees them
                // only if it fires after its buckets are parsed.
                employeeList.head().exceptionBucketCount.add(c);
            }
        });

        // exceptions counts data has been read with success
        if (BaseBean.parseXmlRepresentation(context, exceptions, representation,
            null)) {
            return bean;
        }
        return null;
    }

    /**
     * punchIndex picks the punch slot, 1 to 4, that setPunchByIndex fills on the current
     * row. Comments and punch exceptions then attach to the punch at head().
     */
    private static void bindTimeDetail (final BeanList<TimecardDay> timecardRows,
                                        final int punchIndex,
                                        Element entryElement, TimecardPunch.PunchType type,
                                        final TreeContentHandler handler)
    {
        final Element punchElement = entryElement.getChild(type.name());
        final BeanList<TimecardPunch> punchList = TimecardPunch.createParser(
            punchElement, new ElementCallback<TimecardPunch>() {

                @Override
                public void onParsed (TimecardPunch p)
                {
                    p.kmElementIdReference = handler.currentElement().getName();
                    timecardRows.head().setPunchByIndex(punchIndex, p);
                }
            });
        CommentNote.parseComment(punchElement.getChild(type.comments.name())
                .getChild(type.comments.commentState.name())
                .getChild(type.comments.commentState.currentInstance.name()),
            new ElementCallback<CommentNote>() {

                @Override
                public void onParsed (CommentNote t)
                {
                    punchList.head().getCurrentComments().add(t);
                }
        });

        Element exceptionsParent = punchElement.getChild(type.exceptions.name())
                .getChild(type.exceptions.exceptionTag.name());
        TimecardException.parse(exceptionsParent,
                new ElementCallback<TimecardException>() {
            // exception entries at punch level
            @Override
            public void onParsed (TimecardException e)
            {
                e.kmElementIdReference = handler.currentElement().getName();
                punchList.head().addException(e);
            }
        });
    }

    /**
     * Returns the start or end of the span at index as getStartFlag selects, or null when the list
     * is null or too short; a span's own null value passes through.
     */
    private LocalDateTime getDateTimeAt (List<TimeSpan> list, int index,
                                         boolean getStartFlag)
    {
        LocalDateTime dateTime = null;
        if (list != null && list.size() > index) {
            TimeSpan span = list.get(index);
            dateTime = getStartFlag ? span.startDateTime : span.endDateTime;
        }
        return dateTime;
    }

    /**
     * Appends each timecard's errorMessage as parsed to the caller's list and returns whether
     * parsing succeeded; messages added before a failure stay in the list.
     */
    public static boolean loadErrorMessages (Context context,
                                             Representation representation,
                                             final List<String> messages)
    {
        // construct document
        RootElement timecards = new RootElement(
            RootType.Timecards.timecardType.name());

        // collect the error message of each timecard
        Timecard.createSummaryParser(timecards, new ElementCallback<Timecard>() {

            @Override
            public void onParsed (Timecard t)
            {
                messages.add(t.errorMessage);

            }
        });

        // timecard data has been read with success
        return BaseBean.parseXmlRepresentation(context, timecards,
            representation, null);
    }

    // index 1-4: punches, 5: row exceptions, 6: paycode edit
    static void addExceptionToRow (TimecardDay row, int index, TimecardException e)
    {
        // Any other index is ignored. Slot 5 appends to the row's list, while slot 6 replaces the
        // paycode edit's exception, so only the last one bound for a row is kept.
        switch (index) {
            case 1:
                row.getFirstInPunch().addException(e);
                break;
            case 2:
                row.getFirstOutPunch().addException(e);
                break;
            case 3:
                row.getSecondInPunch().addException(e);
                break;
            case 4:
                row.getSecondOutPunch().addException(e);
                break;
            case 5:
                row.getExceptions().add(e);
                break;
            case 6:
                row.getPaycodeEdit().exception = e;
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and adds nothing for a justified exception. Otherwise builds one entry from
     * the timecard, row and exception, fills its shift times from the slot's punch pair, appends
     * it to entries and returns true, which collectCleanRows reads as the row having an exception.
     */
    private boolean addExceptionEntry (Timecard card, TimecardDay row,
                                       TimecardException exception, int index)
    {
        if (exception.hasJustification()) {
            return false;
        }
        TimecardEntry e = new TimecardEntry();
        e.deptCode = card.personId;
        e.sourceId = card.lastChangeTime;
        e.date = row.date;
        e.signSuffix = row.dateStr;
        e.sequence = row.rowIndex;
        e.subSequence = index;
        e.recordId = exception.id;
        e.remark = card.fullName;
        e.type = exception.exceptionType;
        // An UNDEFINED type is replaced by the constant named by the trimmed exception name; an
        // unknown name makes valueOf throw, the exception is swallowed and the type stays
        // UNDEFINED.
        if (ExceptionType.UNDEFINED.equals(e.type)) {
            try {
                if (exception.name != null) {
                    ExceptionType t = ExceptionType.valueOf(exception.name
                        .trim());
                    if (t != null) {
                        e.type = t;
                    }
                }
            } catch (Exception ignore) {
            }
        }
        // Approved when the type is excused, the exception is not unJustifiable, or the row
        // carries a paycode edit.
        e.approved = e.type.isExcused || !exception.unJustifiable
                || row.hasPaycodeEdit;
        // When no punch exists for the slot, altTime, tags and comment stay unset.
        TimecardPunch punch = row.getPunchByIndex(index);
        if (punch != null) {
            e.altTime = punch.timeStr;
        }

        List<TimeSpan> shifts = row.getShifts();
        if (shifts != null && shifts.size() > 0) {
            // Sorts the row's own shift list in place by start, since the find helpers scan in
            // list order; a missing start counts as the current time.
            Collections.sort(shifts, new Comparator<TimeSpan>() {
                @Override
                public int compare (TimeSpan lhs, TimeSpan rhs)
                {
                    LocalDateTime left = lhs.startDateTime != null ? lhs.startDateTime
                            : new LocalDateTime();
                    LocalDateTime right = rhs.startDateTime != null ? rhs.startDateTime
                            : new LocalDateTime();
                    return left.compareTo(right);
                }
            });
        }

        // identify the opposite punch of the pair
        TimecardPunch oppositePunch = null;
        // isEndTime is true only for out punches 2 and 4, whose shift comes from the paired in
        // punch via findFirstEndingAfter; in punches use findLastStartingBefore on the paired out
        // punch, and slots 5 and 6 have no pair. Example for slot 2: in punch 08:05 with shifts
        // 08:00-12:00 and 13:00-17:00 gives the 08:00-12:00 shift and startTime 12:00.
        boolean isEndTime = false;
        switch (index) {
            case 1:
                oppositePunch = row.getPunchByIndex(2);
                break;
            case 2:
                isEndTime = !isEndTime;
                oppositePunch = row.getPunchByIndex(1);
                break;
            case 3:
                oppositePunch = row
                        .getPunchByIndex(4);
                break;
            case 4:
                isEndTime = ENABLED_FLAG;
                oppositePunch = row.getPunchByIndex(3);
                break;
            default:
                break;
        }

        // The row date plus the opposite punch's time picks the shift; if none matches, inTime and
        // outTime stay null and startTime is not set.
        if (oppositePunch != null && oppositePunch.timeStr != null) {
            e.lastTime = oppositePunch.timeStr;
            LocalDateTime ldt = row.date.toLocalDateTime(oppositePunch.timeStr);
            TimeSpan theSpan = isEndTime ? findFirstEndingAfter(shifts, ldt)
                    : findLastStartingBefore(shifts, ldt);
            if (theSpan != null) {
                e.inTime = theSpan.startDateTime;
                e.outTime = theSpan.endDateTime;
            }
        } else {
            // just show the beginning and the end
            e.inTime = getFirstStartDateTime(shifts);
            e.outTime = getFirstEndDateTime(shifts);
        }

        // startTime is the shift end for out punches and the shift start otherwise.
        if (isEndTime) {
            if (e.outTime != null) {
                e.startTime = e.outTime.toLocalTime();
            }
        } else {
            if (e.inTime != null) {
                e.startTime = e.inTime.toLocalTime();
            }
        }

        if (punch != null && punch.currentComments != null) {
            e.tags = new ArrayList<String>();
            for (CommentNote c : punch.currentComments) {
                e.tags.add(c.commentId);
            }
        }

        // Stores the element references recorded while parsing for the row, the exception and the
        // punch.
        e.label = row.kmElementIdReference;
        e.detail = exception.kmElementIdReference;
        if (punch != null) {
            e.comment = punch.kmElementIdReference;
        }
        entries.add(e);
        return ENABLED_FLAG;
    }

    /**
     * A null argument keeps the previous mode; DATE is used when none has ever been set.
     */
    public void sortEntries (TimecardEntry.SortField sort)
    {
        if (sort != null) {
            this.sortMode = sort;
        }
        if (this.sortMode == null) {
            this.sortMode = TimecardEntry.SortField.DATE;
        }
        TimecardEntry.sortEntries(entries, this.sortMode);
    }

    /**
     * Works on a copy of parseResult, applies each change to it, then detaches every timecard row
     * whose dirty child is missing or does not read as true, with false as default. Needs a bean
     * from loadTimecards, since parseResult and its timecardRows element must exist.
     */
    public TreeContentHandler.DocumentRoot filterDirtyRows (Collection<TimecardEntry> changes)
    {
        TreeContentHandler.DocumentRoot editableTimecard = (TreeContentHandler.DocumentRoot) this.parseResult.copy();

        for (TimecardEntry e : changes) {
            e.applyTo(editableTimecard);
        }

        TreeContentHandler.XmlElement timecardRows = editableTimecard.element
                .findChild("timecardRows");
        int count = timecardRows.childCount();
        for (int i = 0; i < count; i++) {

            TreeContentHandler.XmlElement timecardRow = timecardRows.getChildAt(i);
            TreeContentHandler.XmlElement dirty = timecardRow.findChild("dirty");
            if (dirty == null || !BaseBean.getBooleanPref(dirty.getText(),
                DISABLED_FLAG)) {
                timecardRow.detach();
            }
        }

        return editableTimecard;
    }

    /**
     * Writes all state as one Object array whose index order the Parcel constructor reads back;
     * sortMode is defaulted first so name() has a value, and context is not written.
     */
    @Override
    public void writeToParcel (Parcel dest, int flags)
    {
        if (this.sortMode == null) {
            this.sortMode = TimecardEntry.SortField.DATE;
        }
        dest.writeArray(
            new Object[] {getTimeUpdated(), jobReference, sortMode.name(),
                entries, errorMessage, personIds, personNames, exceptionCounts,
                BaseBean.toStored(parseResult, ENABLED_FLAG) });
    }

    public TimecardBean2 (Parcel in)
    {
        // Reads the array in writeToParcel's order, restores the stored tree and sorts entries
        // again with the restored mode; context stays null.
        Object[] vals = in.readArray(getClass().getClassLoader());
        setTimeUpdated(vals[0]);
        jobReference = (ModuleList.ExceptionsModule) vals[1];
        sortMode = TimecardEntry.SortField.valueOf((String) vals[2]);
        entries = (List<TimecardEntry>) vals[3];
        errorMessage = (String) vals[4];
        personIds = (List<String>) vals[5];
        personNames = (List<String>) vals[6];
        exceptionCounts = (List<String>) vals[7];
        parseResult = BaseBean.toXmlElement(vals[8], true);
        TimecardEntry.sortEntries(entries, sortMode);

    }

    /**
     * The single constant's timecardType is always Timecard.TimecardElement.Timecard, whose name()
     * becomes the root element name.
     */
    public enum RootType
    {
        Timecards,
    ;

        public final Timecard.TimecardElement timecardType;

        RootType ()
        {
            this.timecardType = Timecard.TimecardElement.Timecard;
        }

    }

    static
    {
        DEFAULT_TYPE = RootType.Timecards;
        CREATOR = new Parcelable.Creator<TimecardBean2>() {
            @Override
            public TimecardBean2 createFromParcel (Parcel in)
            {
                return new TimecardBean2(in);
            }

            @Override
            public TimecardBean2 [] newArray (int size)
            {
                return new TimecardBean2 [size];
            }
        };
    }
}
