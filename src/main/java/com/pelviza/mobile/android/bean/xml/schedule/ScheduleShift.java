/*
 * Builds ScheduleShift beans from shift XML during an android.sax parse and gathers each shift's
 * nested segments, comment notes and employee into it. parse registers listeners for the shift's
 * own start and end times, label and transfer flag. It then hands segments/ShiftSegment to
 * ScheduleSegment.parse, commentNotes/CommentNote to Comment.bindComment and employee to
 * Employee.bindEmployee. Each nested parser reports a finished child through a callback that adds
 * it to, or stores it on, list.head(), the shift whose element is open at that moment.
 */
package com.pelviza.mobile.android.bean.xml.schedule;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Employee;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class ScheduleShift extends XmlBean
{
    public String label;
    public List<ScheduleSegment> segments = new ArrayList<ScheduleSegment>();
    public List<Comment> comments = new ArrayList<Comment>();
    public Employee employee;
    public boolean isTransfer;

    public LocalDateTime startDateTime;
    public LocalDateTime endDateTime;

    public enum ShiftTag {
        Shift
    }

    public static BeanList<ScheduleShift> parse(final Context context, final Element element, ElementCallback<ScheduleShift> callback)
    {
        final BeanList<ScheduleShift> list = bindBean(ScheduleShift.class, element, callback);
        // These listeners sit on direct children of the shift element, so the startDateTimeUTC and
        // endDateTimeUTC children inside a segment feed ScheduleSegment instead of overwriting the
        // shift's own times.
        Element startDateTimeUTC = element.getChild("startDateTimeUTC");
        startDateTimeUTC.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().startDateTime = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });
        Element end = element.getChild("endDateTimeUTC");
        end.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().endDateTime = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });
        Element labelElement = element.getChild("label");
        labelElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().label = body;
            }
        });
        Element isTransferElement = element.getChild("isTransfer");
        isTransferElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                // Surrounding whitespace is trimmed before parseBooleanOr, which is given false as
                // its fallback value.
                list.head().isTransfer = DateTimeFormatHelper.parseBooleanOr(body.trim(), false);
            }
        });
        final Element rootSegmentElement = element.getChild("segments").getChild(ScheduleSegment.SegmentTag.ShiftSegment.name());
        ScheduleSegment.parse(context, rootSegmentElement, new ElementCallback<ScheduleSegment>() {
            public void onParsed(ScheduleSegment segment)
            {
                // Segments are appended in the order their elements end in the document, which
                // gives document order for a flat run of ShiftSegment siblings.
                list.head().segments.add(segment);
            }
        });
        Element commentNoteElement = element.getChild("commentNotes").getChild(Comment.CommentType.CommentNote.name());
        Comment.bindComment(commentNoteElement, new ElementCallback<Comment>() {
            public void onParsed(Comment comment)
            {
                list.head().comments.add(comment);
            }
        });
        Element employeeElement = element.getChild("employee");
        Employee.bindEmployee(employeeElement, new ElementCallback<Employee>() {
            public void onParsed(Employee employee)
            {
                // A shift holds one employee; a repeated employee element would replace the
                // earlier one.
                list.head().employee = employee;
            }
        });
        return list;
    }
}
