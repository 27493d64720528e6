/*
 * Builds a schedule from a SAX parse of a "schedule" XML response and carries it between Android
 * components as a Parcelable. create attaches one listener per element of interest to a
 * RootElement, then runs the inherited parse. As each PayCodeEdit or Shift element closes, its
 * parsed bean is flattened into a list item and buffered in a local list. After parsing, the
 * paycode items and then the shift items are appended to commonList, which with the start and end
 * dates and the visible position makes up the whole state.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.IdentifiedText;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.schedule.Shift;
import com.pelviza.mobile.android.bean.xml.schedule.ShiftSegment;
import com.pelviza.mobile.android.bean.xml.timecard.PaycodeEdit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;
import org.xml.sax.Attributes;

public class MySchedule extends ABean {

    public LocalDate startDate;
    public LocalDate endDate;
    /**
     * Mixed list of paycode-edit items and shift items; create fills it with all paycode items
     * first, then all shift items, each group in document order.
     */
    public List<ScheduleAbstractItem> commonList;
    /**
     * Starts at -1; create never changes it, and it survives a parcel round trip.
     */
    public int visibleShiftPosition = -1;

    public MySchedule() {
        commonList = new ArrayList<ScheduleAbstractItem>();
    }

    public static final Parcelable.Creator<MySchedule> CREATOR = new Parcelable.Creator<MySchedule>() {

        @Override
        public MySchedule createFromParcel(Parcel parcel) {
            return new MySchedule(parcel);
        }

        @Override
        public MySchedule[] newArray(int size) {
            return new MySchedule[size];
        }
    };

    @SuppressWarnings("unchecked")
    public MySchedule(Parcel parcel) {
        // Reads the single array written by writeToParcel; indexes 0 to 3 must match the order
        // used there, or the casts fail.
        Object[] a = parcel.readArray(getClass().getClassLoader());
        this.startDate = toLocalDate(a[0]);
        this.endDate = toLocalDate(a[1]);
        this.commonList = (List<ScheduleAbstractItem>) a[2];
        this.visibleShiftPosition = (Integer) a[3];
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Dates go through toParcelable so that toLocalDate can rebuild them on the read side; the
        // int is boxed to Integer, which the parcel constructor unboxes.
        parcel.writeArray(new Object[] { toParcelable(startDate), toParcelable(endDate), commonList, visibleShiftPosition });
    }

    /**
     * Every listener must be attached to the element tree before parse runs, because the tree
     * fires callbacks only during that call; elements with no listener have no effect on the
     * result.
     */
    @SuppressWarnings("unchecked")
    public static MySchedule create(final Context context, Representation entity) {
        final MySchedule schedule = new MySchedule();
        final RootElement root = new RootElement("schedule");

        // <schedule>
        final List<ScheduleAbstractItem> shifts = new ArrayList<ScheduleAbstractItem>();
        // Paycode and shift items are buffered separately, so paycode items come first in
        // commonList however the two sections are ordered in the XML.
        final List<SchedulePaycodeItem> paycodeEdits = new ArrayList<SchedulePaycodeItem>();

        // <startDateUTC>
        root.getChild("startDateUTC").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Only the date part of the UTC timestamp is kept; surrounding whitespace is
                // trimmed before parsing.
                schedule.startDate = Formatting.toISO8601DateTimeUTC(body.trim(), false).toLocalDate();
            }
        });
        // <endDateUTC>
        root.getChild("endDateUTC").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                schedule.endDate = Formatting.toISO8601DateTimeUTC(body.trim(), false).toLocalDate();
            }
        });
        // <payCodeEdits>
        // <PayCodeEdit>
        final com.pelviza.mobile.android.bean.xml.Context currentPaycodeEdit;
        final Element pcEditElement = root.getChild("payCodeEdits").getChild("PayCodeEdit");
        // pullXML returns a context whose current entry is the PaycodeEdit being parsed; the
        // payCode listener below writes into it.
        currentPaycodeEdit = PaycodeEdit.pullXML(false, pcEditElement, new XmlBean.StartEndListener<PaycodeEdit>() {

            @Override
            public void end(PaycodeEdit element) {
                SchedulePaycodeItem item = new SchedulePaycodeItem();
                item.amount = element.amount;
                item.startDateTime = element.startDateTimeUTC;
                item.name = element.paycode.name;
                // A missing paycode type becomes the string "1"; otherwise the enum constant's
                // name is stored.
                item.type = element.paycode.type == null ? Integer.toString(1) : element.paycode.type.name();

                // Unit defaults to time and stays so for a null unit or any unit other than the
                // three mapped below; for example DAYS yields UNIT_DAY as a string.
                item.unit = Integer.toString(Paycode.UNIT_TIME);
                if (element.paycode.unit != null) {
                    if (element.paycode.unit == Paycode.PaycodeUnit.HOURS) {
                        item.unit = Integer.toString(Paycode.UNIT_TIME);
                    } else if (element.paycode.unit == Paycode.PaycodeUnit.DAYS) {
                        item.unit = Integer.toString(Paycode.UNIT_DAY);
                    } else if (element.paycode.unit == Paycode.PaycodeUnit.MONEY) {
                        item.unit = Integer.toString(Paycode.UNIT_MONEY);
                    }
                }
                item.hasTransfer = element.paycodeIsTransfer;
                item.jobPath = element.jobPath;
                item.employeeName = element.employeeName;
                // Each comment is flattened to its name plus the text of its notes; a comment with
                // null notes adds no note texts.
                for (Comment comment : element.comments) {
                    CommentNoteItem commentItem = new CommentNoteItem();
                    commentItem.commentName = comment.commentName;
                    if (comment.notes != null) {
                        for (IdentifiedText note : comment.notes) {
                            commentItem.notes.add(note.text);
                        }
                    }
                    item.comments.add(commentItem);
                }
                paycodeEdits.add(item);
            }
        });
        // <payCode>
        Paycode.parsePaycode(false, pcEditElement.getChild("payCode"), new XmlBean.StartEndListener<Paycode>() {

            // Fires when a payCode element opens inside a PayCodeEdit and attaches the Paycode
            // bean to the edit currently being parsed, so it is in place when that edit's end
            // listener reads element.paycode.
            @Override
            public void start(Paycode element, Attributes attrs) {
                ((PaycodeEdit) currentPaycodeEdit.currentContext()).paycode = element;
            }

        });
        // <shifts>
        // <Shift>
        final Element shiftElement = root.getChild("shifts").getChild(Shift.Xml.Shift.name());
        Shift.pullXml(context, shiftElement, new XmlBean.StartEndListener<Shift>() {

            @Override
            public void end(Shift element) {
                ScheduleItem item = new ScheduleItem();
                item.isHeader = false;
                item.startDateTime = element.startDateTime;
                item.endDateTime = element.endDateTime;
                // A null label becomes an empty string; a null employee leaves employeeID and
                // employeeName at their defaults.
                item.label = element.label != null ? element.label : "";
                item.hasTransfer = element.isTransfer;
                if (element.employee != null) {
                    item.employeeID = element.employee.employeeId.value;
                    item.employeeName = element.employee.fullName;
                }
                for (ShiftSegment shift : element.segments) {
                    ScheduleShiftSegment phase = new ScheduleShiftSegment();
                    phase.segmentType = shift.segmentType;
                    phase.startDateTime = shift.startDateTime;
                    phase.endDateTime = shift.endDateTime;
                    phase.jobName = shift.orgNode != null ? shift.orgNode.name : null;
                    phase.jobPath = shift.orgNode != null ? shift.orgNode.path : null;
                    phase.laborLevel = shift.laborLevelString;
                    phase.workRule = shift.workRuleString;
                    // Segment transfer flags are always false here; only the shift-level flag
                    // comes from the XML.
                    phase.hasTransfer = false;
                    item.shifts.add(phase);
                }
                for (Comment comment : element.comments) {
                    CommentNoteItem commentItem = new CommentNoteItem();
                    commentItem.commentName = comment.commentName;
                    if (comment.notes != null) {
                        for (IdentifiedText note : comment.notes) {
                            commentItem.notes.add(note.text);
                        }
                    }
                    item.comments.add(commentItem);

                }
                // Segments are put in their natural ScheduleShiftSegment order before the item is
                // stored.
                Collections.sort(item.shifts);
                shifts.add(item);
            }
        });

        // Runs the parse that fires all listeners above; the buffered lists are complete only
        // after it returns.
        parse(context, root, entity, null);

        schedule.commonList.addAll(paycodeEdits);
        schedule.commonList.addAll(shifts);

        return schedule;
    }

}
