/*
 * Reads and writes time-off requests. fromXml wires parsers for the id, employee, subtype, current
 * state, periods, comment notes, next valid states and creation date, and each puts its result
 * into the request that requests.head() returns. Repeated children go through addPeriod,
 * addComment and addNextValidState. These create their lists lazily, so each list is null until
 * its first entry arrives. serializeRequest writes a timeOffRequest element, and writeTransition
 * writes a requestTransition element that needs id to be set.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Employee;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

public class TimeOffRequest extends XmlBean {

    public final static String ID = "id";
    public final static String EMPLOYEE = "employee";
    public final static String SUBTYPE = "subType";
    public final static String CURRENTSTATE = "currentState";
    public final static String CREATION_DATE = "creationDateTimeUTC";
    public final static String COMMENTNOTES = "commentNotes";
    public final static String PERIODS = "periods";

    public IdValue id;
    public SubType subType;
    public Employee employee;
    public RequestState currentState;
    public LocalDateTime creationDateTime;
    public List<RequestState> nextValidStates;
    public List<Comment> comments;
    public List<TimeOffPeriod> periods;

    public static BeanList<TimeOffRequest> fromXml(Element root, ElementCallback<TimeOffRequest> callback) {
        final BeanList<TimeOffRequest> requests = XmlBean.bindBean(TimeOffRequest.class, root, callback);

        IdValue.bindIdValue(root.getChild(ID), new ElementCallback<IdValue>() {
            @Override
            public void onParsed(IdValue idValue) {
                requests.head().id = idValue;
            }
        });

        Employee.bindEmployee(root.getChild(EMPLOYEE), new ElementCallback<Employee>() {
            @Override
            public void onParsed(Employee employee) {
                TimeOffRequest request = requests.head();
                request.employee = employee;
            }
        });

        SubType.fromXml(root.getChild(SUBTYPE), new ElementCallback<SubType>() {
            @Override
            public void onParsed(SubType subType) {
                TimeOffRequest request = requests.head();
                request.subType = subType;
            }
        });
        
        // Parses the currentState element. nextValidStates uses the same parser on a different
        // element with its own callback, so the two never share a list.
        RequestState.fromXml(root.getChild(CURRENTSTATE), new ElementCallback<RequestState>() {
            @Override
            public void onParsed(RequestState requestState) {
                TimeOffRequest request = requests.head();
                request.currentState = requestState;
            }
        });

        // Periods, comments and next valid states each sit inside a container element, so each
        // sub-parser is given the repeated child: TimeOffPeriod, CommentNote or RequestState.
        Element periodsRoot = root.getChild(PERIODS);
        Element periodElement = periodsRoot.getChild(TimeOffPeriod.TimeOffPeriodTag.TimeOffPeriod.name());
        TimeOffPeriod.fromXml(periodElement, new ElementCallback<TimeOffPeriod>() {
            @Override
            public void onParsed(TimeOffPeriod period) {
                requests.head().addPeriod(period);
            }
        });

        Element commentsElement = root.getChild(COMMENTNOTES);
        Element commentElement = commentsElement.getChild(Comment.CommentType.CommentNote.name());
        Comment.bindComment(commentElement, new ElementCallback<Comment>() {
            @Override
            public void onParsed(Comment comment) {
                requests.head().addComment(comment);
            }
        });

        RequestState.fromXml(root.getChild("nextValidStates")
                .getChild(RequestState.RequestStateTag.RequestState.name()), new ElementCallback<RequestState>() {
            @Override
            public void onParsed(RequestState validRequestState) {
                TimeOffRequest request = requests.head();
                request.addNextValidState(validRequestState);
            }
        });

        root.getChild(CREATION_DATE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String creationDateTime) {
                // Unlike the period dates, this text is passed on without trimming.
                requests.head().creationDateTime = DateTimeFormatHelper
                        .parseLocalDateTime(creationDateTime, false);
            }
        });
        return requests;
    }


    /**
     * Creates the list on first use and keeps duplicates. getCommentText and serializeRequest read
     * only index 0.
     */
    public void addComment(Comment comment) {
        if(comments == null) {
            comments = new ArrayList<Comment>();
        }
        comments.add(comment);
    }

    public void addNextValidState(RequestState state) {
        if (nextValidStates == null) {
            nextValidStates = new ArrayList<RequestState>();
        }
        nextValidStates.add(state);
    }

    public void addPeriod(TimeOffPeriod myPeriod) {
        if(periods == null) {
            periods = new ArrayList<TimeOffPeriod>();
        }
        periods.add(myPeriod);
    }

    /**
     * The constant names double as element names, and each enum field holds the tag for a nested
     * element; for example, timeOffRequest.periodsTag.periodTag is TimeOffPeriod.
     */
    public enum TimeOffRequestTag {
        timeOffRequest;
        public final EmployeeTag employeeTag = EmployeeTag.employee;
        public final PeriodsTag periodsTag = PeriodsTag.periods;

        public enum EmployeeTag {
            employee
        }

        public enum PeriodsTag {
            periods;

            public final TimeOffPeriod.TimeOffPeriodTag periodTag = TimeOffPeriod
                    .TimeOffPeriodTag.TimeOffPeriod;

        }
    }


    /**
     * Inside timeOffRequest, writes the employee id, the periods, the subType fields and the first
     * comment note, in that order, skipping any part that is null or empty.
     */
    public void serializeRequest(XmlSerializer serializer)
            throws Exception {
        serializer.startTag(null, TimeOffRequestTag.timeOffRequest.name());

        if (employee != null) {
            serializer.startTag(null, EMPLOYEE);
            employee.writeEmployeeId(serializer);
            serializer.endTag(null, EMPLOYEE);
        }

        // Each period is wrapped in its own TimeOffPeriod element inside periods, so two periods
        // give one periods element holding two TimeOffPeriod children.
        if(periods != null && !periods.isEmpty()) {
            String periodsName = TimeOffPeriod.TimeOffPeriodTag.TimeOffPeriod.name();
            serializer.startTag(null, PERIODS);
            for (TimeOffPeriod period : periods) {
                serializer.startTag(null, periodsName);
                period.serialize(serializer);
                serializer.endTag(null, periodsName);
            }
            serializer.endTag(null, PERIODS);
        }

        if (subType != null) {
            serializer.startTag(null, SUBTYPE);
            subType.writeFields(serializer);
            serializer.endTag(null, SUBTYPE);
        }

        if(comments != null && !comments.isEmpty()) {
            String name = Comment.CommentType.CommentNote.name();
            // Only the first comment is written
            Comment myComment = comments.get(0);

            serializer.startTag(null, COMMENTNOTES);
            serializer.startTag(null, name);
            serializer.startTag(null, "comment");
            serializer.startTag(null, "id");
            // commentId must be non-null here, because it is written without a check.
            myComment.commentId.writeIdValue(serializer);
            serializer.endTag(null, "id");
            serializer.endTag(null, "comment");

            // Clears both ids on the stored comment before the comment serializes itself, so the
            // comment id appears only once, inside comment/id. Afterwards commentId stays null on
            // that object.
            myComment.id = null;
            myComment.commentId = null;
            myComment.serialize(serializer);

            serializer.endTag(null, name);
            serializer.endTag(null, COMMENTNOTES);
        }

        serializer.endTag(null, TimeOffRequestTag.timeOffRequest.name());
    }

    /**
     * id must be non-null, and toState supplies its own id and symbolicId inside toRequestState.
     * forceStateChange is written as "true" only when set, and a null or empty comment adds no
     * comment notes.
     */
    public void writeTransition(XmlSerializer serializer, RequestState toState, String comment,
                boolean forceStateChange)
            throws Exception {
        serializer.startTag(null, "requestTransition");

        serializer.startTag(null, "requestId");
        id.writeIdValue(serializer);
        serializer.endTag(null, "requestId");

        serializer.startTag(null, "toRequestState");
        toState.serialize(serializer);
        serializer.endTag(null, "toRequestState");

        if(forceStateChange) {
            serializer.startTag(null, "forceStateChange");
            serializer.text(Boolean.toString(true));
            serializer.endTag(null, "forceStateChange");
        }

        if (comment != null && comment.length() > 0) {
            Comment myComment = new Comment();

            serializer.startTag(null, COMMENTNOTES);
            serializer.startTag(null, Comment.CommentType.CommentNote.name());
            serializer.startTag(null, "comment");
            serializer.startTag(null, "id");
            // The comment text itself goes through an IdValue into comment/id, followed by the
            // serialize output of a newly constructed Comment.
            IdValue commentId = new IdValue(comment);
            commentId.writeIdValue(serializer);
            serializer.endTag(null, "id");
            serializer.endTag(null, "comment");

            myComment.serialize(serializer);
            serializer.endTag(null, Comment.CommentType.CommentNote.name());
            serializer.endTag(null, COMMENTNOTES);
        }
        serializer.endTag(null, "requestTransition");
    }

    /**
     * Returns "" when there are no comments; otherwise returns the first comment's
     * getFirstNoteText.
     */
    public String getCommentText() {
        if(comments == null || comments.isEmpty()) {
            return "";
        }
        Comment comment = comments.get(0);
        return comment.getFirstNoteText();
    }
}
