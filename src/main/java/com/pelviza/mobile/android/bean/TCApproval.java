/*
 * Parses a timecard XML document into an approval bean, turning each timecard row into a
 * TimecardTableRow for display and collecting paycode totals. create registers SAX listeners on a
 * RootElement tree and then calls parse. Child listeners attach each parsed bean to its enclosing
 * bean through the matching Context's currentContext(). The timecard end listener then copies
 * header fields and builds the table rows, which works because every row, punch, exception and
 * transfer inside the timecard has already finished parsing by then. Exception listeners set
 * hasExceptions on the TCApproval reached through the timecard's userData. The class also parcels
 * its approval flags after the superclass state and orders instances by name, exception flag,
 * overtime flag or employee approval.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.ExceptionType;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.Total;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentsAndNotes;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardException;
import com.pelviza.mobile.android.bean.xml.timecard.PaycodeEdit;
import com.pelviza.mobile.android.bean.xml.timecard.Punch;
import com.pelviza.mobile.android.bean.xml.timecard.TimecardRow;
import com.pelviza.mobile.android.bean.xml.timecard.Xfer;
import com.pelviza.mobile.android.bean.xml.transfer.Transfer;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalTime;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;

public class TCApproval extends Timecard implements Comparable<TCApproval> {
    /**
     * Single-constant enum that exposes the timecard XML element descriptor, so element paths can
     * be written as TIMECARDS.TIMECARD.TIMECARDROWS and so on.
     */
    public enum Timecards {
        Timecards;

        public final com.pelviza.mobile.android.bean.xml.timecard.Timecard.Xml TIMECARD = com.pelviza.mobile.android.bean.xml.timecard.Timecard.Xml.Timecard;
    }

    /**
     * Criteria accepted by compareTo(TCApproval, SortOrder). Every order except NAME breaks ties
     * with a case-insensitive name comparison.
     */
    public enum SortOrder {
        NAME, EXCEPTION_COUNT, OVERTIME, EMP_APPROVED
    }

    public static final Timecards TIMECARDS = Timecards.Timecards;
    public boolean isSelected;
    /**
     * Read by isClean: a pending approval makes the timecard not clean.
     */
    public boolean pendingApproval;
    public String errorMessage;
    /**
     * Used by the EMP_APPROVED sort order. This field is separate from the inherited isEmpApproved
     * that create copies from the XML.
     */
    public boolean empApproved;
    public boolean mgrApproved;
    //Partial approval attributes
    public boolean empPartiallyApproved;
    public boolean mgrPartiallyApproved;

    /**
     * Builds a TCApproval by parsing the timecard XML in one pass. Listeners are registered on the
     * XML elements and the current timecard, row, paycode edit, punch and total contexts are used
     * to attach the parsed beans to their parents.
     */

    public static TCApproval create(Context context, Representation resource) {
        // Captured by every listener below and filled in while parse runs. The caller gets it only
        // after parsing completes.
        final TCApproval tcApproval = new TCApproval();
        // Read once before parsing. It decides whether each table row's empApproved comes from the
        // row's employee flag or from its manager flag.
        final boolean capabilityTimecardPartialApproval = KronosMobilePreferences.getBooleanCapability("TimecardService.Partial.Approval", false);
        RootElement root = new RootElement(TIMECARDS.TIMECARD.name());

        // Tracks the Timecard currently being parsed. Row, total and exception listeners reach
        // their parent through it.
        final com.pelviza.mobile.android.bean.xml.Context<com.pelviza.mobile.android.bean.xml.timecard.Timecard> currentTimecard = com.pelviza.mobile.android.bean.xml.timecard.Timecard.pullXML(root, new XmlBean.StartEndListener<com.pelviza.mobile.android.bean.xml.timecard.Timecard>() {
            public void start(com.pelviza.mobile.android.bean.xml.timecard.Timecard object, Attributes attributes) {
                // Set at element start so the exception listeners, which fire inside the timecard,
                // can cast userData back to this TCApproval and flag hasExceptions.
                object.userData = tcApproval;
            }

            public void end(com.pelviza.mobile.android.bean.xml.timecard.Timecard timecard) {
                tcApproval.fullName = timecard.fullName;
                tcApproval.id = timecard.personId;
                tcApproval.personId = timecard.personId;
                // Regular total defaults to zero hours and overtime to null, so hasOvertime
                // reports false unless overtimeTotals is set elsewhere.
                tcApproval.regularOrCumulativeTotals = new PayCodeTotal.Hours(0);
                tcApproval.overtimeTotals = null;
                tcApproval.lastChangeTime = timecard.lastChangeTime;
                tcApproval.payPeriodStart = timecard.periodStart;
                tcApproval.payPeriodEnd = timecard.periodEnd;
                tcApproval.currencyPreference = timecard.currencyPreference;
                tcApproval.errorMessage = timecard.errorMessage;
                tcApproval.isMgrApproved = timecard.isManagerApproved;
                tcApproval.isEmpApproved = timecard.isEmployeeApproved;
                tcApproval.lastApprovedByUserName = timecard.lastApprovedByUserName;
                tcApproval.signOffPersonName = timecard.signOffPersonName;
                tcApproval.isApprovedByCurrentUser = timecard.isApprovedByCurrentUser;
                tcApproval.isSignedOff = timecard.isSignedOff;

                // The row end listener has already added every row to timecardRows, because child
                // elements close before their parent.
                int listLength = timecard.timecardRows.size();
                if (listLength > 0) {
                    // cumulative total in hours, taken from the last row with a non-zero value
                    int totalHours = 0;
                    // Scans from the last row backwards and divides the first non-zero cumulative
                    // total by 60, truncating. With cumulative totals 120, 150, 0, the last row is
                    // skipped and 150 / 60 gives 2. If every row is zero, the total stays 0.
                    for (int i = listLength - 1; i >= 0; i--) {
                        if (timecard.timecardRows.get(i).cumulativeTotal != 0) {
                            totalHours = (int) (timecard.timecardRows.get(i).cumulativeTotal / 60);
                            break;
                        }
                    }
                    tcApproval.regularOrCumulativeTotals = new PayCodeTotal.Hours(totalHours);
                    // process the timecard rows in order
                    for (int row = 0; row < listLength; row++) {
                        TimecardRow timecardRow = timecard.timecardRows.get(row);
                        // Runs before paycodeEditForUpdate and the punch ForUpdate fields are read
                        // below.
                        timecardRow.createBeansForUpdate();
                        TimecardTableRow tableRow = new TimecardTableRow();
                        tableRow.rowDate = timecardRow.date;

                        // An excused absence marks the row as both excepted and excused, whether
                        // or not it is actionable. Any other exception marks hasException only
                        // when it is actionable. A row holding only non-actionable, non-excused
                        // exceptions therefore shows no exception.
                        if (timecardRow.getExceptions().size() > 0) {
                            for (TimecardException exception : timecardRow.getExceptions()) {
                                if (ExceptionType.EXCUSED_ABSENCE.equals(exception.exceptionType)) {
                                    tableRow.hasException = true;
                                    tableRow.hasExcusedAbsence = true;
                                } else if (!exception.isNotActionable()) {
                                    tableRow.hasException = true;
                                }
                            }
                        }

                        //PaycodeEdit
                        if (timecardRow.paycodeEdit != null && timecardRow.paycodeEdit.paycode != null && timecardRow.paycodeEdit.amount != null) {
                            // Filled only when the edit, its paycode and its amount are all
                            // non-null. inTime starts as the row start time and is replaced below
                            // if the first in punch has a time.
                            tableRow.payCodeEditName = timecardRow.paycodeEdit.paycode.name;
                            tableRow.payCodeEditAmount = timecardRow.paycodeEdit.amount;
                            tableRow.inTime = timecardRow.startDateTimeUTC;
                            tableRow.paycodeEdit = timecardRow.paycodeEditForUpdate;
                        }
                        // Checked independently of the name/amount condition above. Only an
                        // actionable exception on the paycode edit sets it.
                        tableRow.pceHasException = (timecardRow.paycodeEdit != null) && (timecardRow.paycodeEdit.exception != null) && !timecardRow.paycodeEdit.exception.isNotActionable();

                        //IN PUNCH
                        tableRow.inPunch = timecardRow.inPunchForUpdate;
                        tableRow.outPunch = timecardRow.outPunchForUpdate;

                        // A null punch time keeps any start time taken from the paycode edit.
                        LocalTime timeStr = timecardRow.getFirstInPunch().timeStr;
                        if (timeStr != null) {
                            tableRow.inTime = timeStr;
                        }
                        tableRow.inHasException = hasActionableExceptions(timecardRow.getFirstInPunch().getExceptions());

                        //OUT PUNCH
                        tableRow.outTime = timecardRow.getFirstOutPunch().timeStr;
                        // Unlike inTime, outTime has no fallback and may be null.
                        tableRow.outHasException = hasActionableExceptions(timecardRow.getFirstOutPunch().getExceptions());

                        // Transfers
                        tableRow.hasTransfer = (
                                ((timecardRow.firstXfer != null) && (timecardRow.firstXfer.transferString != null) && (timecardRow.firstXfer.transferString.length() > 0)) ||
                                        ((timecardRow.secondXfer != null) && (timecardRow.secondXfer.transferString != null) && (timecardRow.secondXfer.transferString.length() > 0)));
                        // hasTransfer above is true when either transfer carries a non-empty
                        // string. When partial approval is off, the row's employee flag simply
                        // mirrors its manager flag.
                        if (capabilityTimecardPartialApproval) {
                            tableRow.empApproved = timecardRow.empApproved;
                        } else {
                            tableRow.empApproved = timecardRow.mgrApproved;
                        }
                        tableRow.mgrApproved = timecardRow.mgrApproved;
                        tableRow.selfApproved = timecardRow.selfApproved;
                        tableRow.editable = timecardRow.editable;

                        tableRow.geoLocationIn = timecardRow.getFirstInPunch().geoLocation;
                        tableRow.geoLocationOut = timecardRow.getFirstOutPunch().geoLocation;

                        // Table rows are appended in the same order as the XML rows.
                        tcApproval.timecardTableRows.add(tableRow);
                    }
                }
                // A missing totals list is treated as empty. Each Total is converted through
                // PayCodeTotal.getPCTotal.
                listLength = (timecard.totals != null) ? timecard.totals.size() : 0;
                if (listLength > 0) {
                    for (Total total : timecard.totals) {
                        PayCodeTotal pcTotal = PayCodeTotal.getPCTotal(total);
                        tcApproval.totals.add(pcTotal);
                    }
                }

            }
        });

        // Row descriptor shared by all the child-element lookups below.
        final TimecardRow.Xml tcRowXML = TIMECARDS.TIMECARD.TIMECARDROWS.TIMECARDROW;
        Element timecardRowsXML = root.getChild(TIMECARDS.TIMECARD.TIMECARDROWS.name());
        Element timecardRowXML = timecardRowsXML.getChild(tcRowXML.name());

        // Each row is added to the current timecard when its element closes, so rows accumulate in
        // document order.
        final com.pelviza.mobile.android.bean.xml.Context<TimecardRow> currentTimecardRow = TimecardRow.pullReadOnlyXML(timecardRowXML, new XmlBean.StartEndListener<TimecardRow>() {
            public void end(TimecardRow object) {
                currentTimecard.currentContext().timecardRows.add(object);
            }
        });

        Element paycodeEditXML = timecardRowXML.getChild(tcRowXML.PAYCODEEDIT.name());
        final com.pelviza.mobile.android.bean.xml.Context<PaycodeEdit> currentPaycodeEdit = PaycodeEdit.pullXML(
                true, paycodeEditXML, new XmlBean.StartEndListener<PaycodeEdit>() {
            public void start(PaycodeEdit object, Attributes attributes) {
                // Attached at start rather than end, so the row already references this edit while
                // the edit's children are still being parsed.
                currentTimecardRow.currentContext().paycodeEdit = object;
            }
        });

        Paycode.parsePaycode(true, paycodeEditXML.getChild(tcRowXML.PAYCODEEDIT.PAYCODE.name()), new XmlBean.StartEndListener<Paycode>() {
            public void start(Paycode object, Attributes attributes) {
                // Also attached at start, binding the paycode to the paycode edit that is
                // currently open.
                currentPaycodeEdit.currentContext().paycode = object;
            }
        });


        // Row-level exceptions are stored on the row under the timecard-row location, and any one
        // of them flags the whole approval as having exceptions.
        TimecardException.parseList(timecardRowXML.getChild(tcRowXML.EXCEPTIONS.name()).getChild(tcRowXML.EXCEPTIONS.EXCEPTION.name()), new XmlBean.StartEndListener<TimecardException>() {
            @Override
            public void end(TimecardException object) {
                // TimecardRow exceptions (location 5)
                PunchExceptionList.addException(currentTimecardRow.currentContext(), PunchException.WHERE_TIMECARD_ROW, object);
                ((TCApproval) currentTimecard.currentContext().userData).hasExceptions = true;
            }
        });

        TimecardException.parseList(paycodeEditXML.getChild(tcRowXML.PAYCODEEDIT.EXCEPTION.name()), new XmlBean.StartEndListener<TimecardException>() {
            @Override
            public void end(TimecardException object) {
                // Paycode edit exceptions without a type are dropped and do not set hasExceptions.
                if (object.exceptionType != null) {
                    // PaycodeEdit exceptions (location 6)
                    PunchExceptionList.addException(currentTimecardRow.currentContext(), PunchException.WHERE_PAYCODE_EDIT, object);
                    ((TCApproval) currentTimecard.currentContext().userData).hasExceptions = true;
                }
            }
        });

        // punch locations: 1 first in, 2 first out, 3 second in, 4 second out
        getPunchExceptionElm(currentTimecard, currentTimecardRow, PunchException.WHERE_FIRST_IN, timecardRowXML, tcRowXML.FIRSTINPUNCH);
        // The same helper runs for each of the four punch slots. The location constant decides
        // which slot setPunch fills.
        getPunchExceptionElm(currentTimecard, currentTimecardRow, PunchException.WHERE_FIRST_OUT, timecardRowXML, tcRowXML.FIRSTOUTPUNCH);
        getPunchExceptionElm(currentTimecard, currentTimecardRow, PunchException.WHERE_SECOND_IN, timecardRowXML, tcRowXML.SECONDINPUNCH);
        getPunchExceptionElm(currentTimecard, currentTimecardRow, PunchException.WHERE_SECOND_OUT, timecardRowXML, tcRowXML.SECONDOUTPUNCH);

        // For the first transfer the full Transfer is kept, and a new Xfer is built holding only
        // its transfer string. The second transfer is parsed directly as an Xfer.
        Transfer.pullXML(timecardRowXML.getChild(tcRowXML.FIRSTXFER.name()), new XmlBean.StartEndListener<Transfer>() {
            public void end(Transfer object) {
                currentTimecardRow.currentContext().transfer = object;
                currentTimecardRow.currentContext().firstXfer = new Xfer();
                currentTimecardRow.currentContext().firstXfer.transferString = object.transferString;

            }
        });

        Xfer.pullXML(timecardRowXML.getChild(tcRowXML.SECONDXFER.name()), new XmlBean.StartEndListener<Xfer>() {
            public void end(Xfer object) {
                currentTimecardRow.currentContext().secondXfer = object;
            }
        });


        // Total
        Element totalsXML = root.getChild(TIMECARDS.TIMECARD.TOTALS.name());
        Element totalXML = totalsXML.getChild(TIMECARDS.TIMECARD.TOTALS.TOTAL.name());

        // A total is added to the timecard when its element closes. By then its nested paycode end
        // listener has already run, so the total carries its paycode.
        final com.pelviza.mobile.android.bean.xml.Context<Total> currentTimecardTotal = Total.pullXML(totalXML, new XmlBean.StartEndListener<Total>() {
            public void end(Total object) {
                currentTimecard.currentContext().addTotal(object);
            }
        });

        Paycode.parsePaycode(true, totalXML.getChild(TIMECARDS.TIMECARD.TOTALS.TOTAL.PAYCODE.name()), new XmlBean.StartEndListener<Paycode>() {
            public void end(Paycode object) {
                currentTimecardTotal.currentContext().payCode = object;
            }
        });

        // Drives the SAX parse over the resource. Every listener has to be registered before this
        // call.
        parse(context, root, resource, null);

        return tcApproval;
    }

    /**
     * Returns false for a null or empty list. Otherwise it returns true as soon as one exception
     * is actionable.
     */
    private static boolean hasActionableExceptions(List<TimecardException> exceptions) {
        if (exceptions == null || exceptions.isEmpty()) {
            return false;
        }
        for (TimecardException exception : exceptions) {
            if (!exception.isNotActionable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the given list in place, so the list must be modifiable. Ordering is delegated to
     * compareTo with the chosen order.
     */
    public static void sort(List<? extends TCApproval> list, final SortOrder sortOrder) {
        Collections.sort(list, new Comparator<TCApproval>() {
            public int compare(TCApproval object1, TCApproval object2) {
                return object1.compareTo(object2, sortOrder);
            }
        });
    }

    /**
     * Empty constructor used by create. Fields are filled in later by the parse listeners.
     */
    public TCApproval() {

    }

    /**
     * Required Parcelable field
     */
    public static final Parcelable.Creator<TCApproval> CREATOR = new Parcelable.Creator<TCApproval>() {
        public TCApproval createFromParcel(Parcel in) {
            return new TCApproval(in);
        }

        public TCApproval[] newArray(int size) {
            return new TCApproval[size];
        }
    };

    /**
     * Reads the superclass state first and then the array in the order writeToParcel wrote it. The
     * two partial flags are optional: an array of five elements leaves them false.
     */
    public TCApproval(Parcel in) {
        super(in);
        Object[] objects = in.readArray(getClass().getClassLoader());
        isSelected = (Boolean) objects[0];
        pendingApproval = (Boolean) objects[1];
        errorMessage = (String) objects[2];
        empApproved = (Boolean) objects[3];
        mgrApproved = (Boolean) objects[4];
        int i = 5;
        if (objects.length > i) {
            empPartiallyApproved = (Boolean) objects[i++];
        }
        if (objects.length > i) {
            mgrPartiallyApproved = (Boolean) objects[i];
        }
    }

    /**
     * A timecard is clean only when it has no overtime, no exceptions and no pending approval.
     */
    public boolean isClean() {
        return !hasOvertime() && !hasExceptions && !pendingApproval;
    }

    /**
     * A null overtime total counts as no overtime.
     */
    public boolean hasOvertime() {
        return overtimeTotals != null && !overtimeTotals.isZero();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The array order must match the indexes read in the Parcel constructor.
        dest.writeArray(new Object[]{isSelected, pendingApproval, errorMessage, empApproved, mgrApproved, empPartiallyApproved, mgrPartiallyApproved});
    }

    /**
     * Each boolean becomes 0 or 1, and the subtraction is other minus this, so true sorts first.
     * For example, with EXCEPTION_COUNT, if this has exceptions and the other does not, retval is
     * 0 - 1 = -1 and this comes first. Name comparisons need a non-null fullName on both sides.
     */
    public int compareTo(TCApproval tcApproval, SortOrder sortOrder) {
        int exCount1 = hasExceptions ? 1 : 0;
        int exCount2 = tcApproval.hasExceptions ? 1 : 0;
        int ot1 = hasOvertime() ? 1 : 0;
        int ot2 = tcApproval.hasOvertime() ? 1 : 0;
        int emp1 = empApproved ? 1 : 0;
        int emp2 = tcApproval.empApproved ? 1 : 0;

        int retval;
        int backup;
        switch (sortOrder) {
            case EMP_APPROVED:
                retval = emp2 - emp1;
                backup = fullName.compareToIgnoreCase(tcApproval.fullName);
                break;
            case OVERTIME:
                retval = ot2 - ot1;
                backup = fullName.compareToIgnoreCase(tcApproval.fullName);
                break;
            case EXCEPTION_COUNT:
                retval = exCount2 - exCount1;
                backup = fullName.compareToIgnoreCase(tcApproval.fullName);
                break;
            case NAME:
            default:
                retval = fullName.compareToIgnoreCase(tcApproval.fullName);
                backup = exCount2 - exCount1;
                break;
        }
        return (retval != 0) ? retval : backup;
    }

    @Override
    public int compareTo(TCApproval timecardApproval) {
        // Natural ordering is the NAME order: case-insensitive name first, then timecards with
        // exceptions first.
        return compareTo(timecardApproval, SortOrder.NAME);
    }

    @Override
    public boolean equals(Object timecardApproval) {
        // Two approvals are equal when their names match ignoring case and their exception flags
        // match, as decided by the NAME comparison.
        return (timecardApproval != null) && (timecardApproval instanceof TCApproval)
                && (0 == compareTo((TCApproval) timecardApproval));
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Registers the punch, punch exception and comment listeners for one punch slot of the row
     * element.
     */
    private static void getPunchExceptionElm(
            final com.pelviza.mobile.android.bean.xml.Context<com.pelviza.mobile.android.bean.xml.timecard.Timecard> timecardContext,
            final com.pelviza.mobile.android.bean.xml.Context<TimecardRow> currentTimecardRow,
            final int punchLocation, final Element timecardRowXML, final Punch.Xml punchXML) {
        Element punchTypeXML = timecardRowXML.getChild(punchXML.name());

        final com.pelviza.mobile.android.bean.xml.Context<Punch> currentPunch = Punch.pullXML(punchTypeXML, new XmlBean.StartEndListener<Punch>() {
            @Override
            public void end(Punch object) {
                // The punch is stored in the row slot given by punchLocation once its element
                // closes.
                currentTimecardRow.currentContext().setPunch(punchLocation, object);
            }
        });

        TimecardException.parse(punchTypeXML.getChild(punchXML.EXCEPTIONS.name()).getChild(punchXML.EXCEPTIONS.EXCEPTION.name()), new XmlBean.StartEndListener<TimecardException>() {
            @Override
            public void end(TimecardException object) {
                // The exception goes on the punch currently being parsed and flags the whole
                // approval as having exceptions.
                currentPunch.currentContext().addException(object);
                ((TCApproval) timecardContext.currentContext().userData).hasExceptions = true;
            }
        });


        CommentsAndNotes.pullXML(punchTypeXML.getChild(punchXML.COMMENTS.name()), new XmlBean.StartEndListener<CommentsAndNotes>() {
            public void end(CommentsAndNotes object) {
                // Comments and notes are attached to the enclosing punch when their element
                // closes.
                currentPunch.currentContext().commentsAndNotes = object;
            }
        });

    }
}
