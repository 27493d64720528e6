/*
 * Holds one timecard activity event and moves it between three forms: XML read through Android SAX
 * element listeners, XML written back with an XmlSerializer for updates, and a Parcel for passing
 * between Android components. pullXML registers one end-text listener per child element, and every
 * listener writes into context.currentContext(), the event whose element is open at that moment.
 * Nested comments are parsed by CommentsAndNotes and attached when they finish.
 * generateXMLForUpdate writes most of these fields back, turning the -1 sentinel of shiftId and id
 * into empty tags. writeToParcel and the Parcel constructor share one positional array layout, and
 * clone copies an event by running it through both.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

public class ActivityEvent extends XmlBean implements Parcelable {

    public long activityId;
    public long employeeId;
    public String activityName;
    public long actualSeconds;
    public String activityDescription;
    /**
     * -1 means no shift. Parsing leaves it at -1 when the shiftId element is empty, and
     * generateXMLForUpdate writes -1 as an empty element.
     */
    public long shiftId = -1;
    /**
     * Same -1 convention as shiftId. An empty or nil id element keeps -1, so a parsed new event
     * still serializes with an empty id.
     */
    public long id = -1;
    public boolean deleted;
    public LocalDateTime actualStartDtm;
    public LocalDateTime actualStopDtm;
    public String laborAccountId;
    public String laborAccountName;

    public String eventType;
    public int versionCnt;
    /**
     * Only carried through the Parcel; neither XML method reads or writes it.
     */
    public boolean modified;
    public boolean canChangeActivityName;
    /**
     * Filled from the "editable" element, not from an element of its own name.
     */
    public boolean canChangeStartStopTime;
    public boolean systemGenerated;
    public boolean orphaned;
    public CommentsAndNotes commentsAndNotes;
    /**
     * Not read from XML; it is kept across Parcel round trips and clone, and only
     * generateXMLForUpdate consults it.
     */
    public boolean hasActivityNameChanged;
    public boolean empApproved;
    public boolean mgrApproved;

    public static final String ACTIVITY_EVENT = "ActivityEvent";
    public static final String ACTIVITY_ID = "activityId";
    public static final String EMPLOYEE_ID = "employeeId";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ACTUAL_SECONDS = "actualSeconds";
    public static final String ACTIVITY_DESCRIPTION = "activityDescription";
    public static final String SHIFT_ID = "shiftId";
    public static final String ID = "id";
    public static final String DELETED = "deleted";
    public static final String ACTUAL_START_DTM = "actualStartDtm";
    public static final String ACTUAL_STOP_DTM = "actualStopDtm";
    public static final String LABOR_ACCOUNT_ID = "laborAccountId";
    public static final String LABOR_ACCOUNT_NAME = "laborAccountName";
    public static final String EVENT_TYPE = "eventType";
    public static final String VERSION_CNT = "versionCnt";
    public static final String CAN_CHANGE_ACTIVITY_NAME = "canChangeActivityName";
    /**
     * Element name that pullXML maps onto canChangeStartStopTime.
     */
    public static final String EDITABLE = "editable";
    public static final String SYSTEM_GENERATED = "systemGenerated";
    public static final String ORPHANED = "orphaned";
    public static final String COMMENTS = "comments";
    public static final String EVENT_TYPE_ACTIVITYEVENT = "ACTIVITYEVENT";
    public static final String EMP_APPROVED = "empApproved";
    public static final String MGR_APPROVED = "mgrApproved";

    /**
     * Writes one ActivityEvent element whose children always appear in this fixed order, so the
     * serializer must already be at a point where an element may start. canChangeActivityName,
     * editable, systemGenerated, orphaned and the approval flags are parsed but not sent back.
     */
    public void generateXMLForUpdate(final XmlSerializer serializer) throws IOException {

        serializer.startTag(null, ACTIVITY_EVENT);

        // activityId is omitted when the activity name has changed
        if (!hasActivityNameChanged) {
            serializer.startTag(null, ACTIVITY_ID);
            serializer.text(String.valueOf(activityId));
            serializer.endTag(null, ACTIVITY_ID);
        }

        serializer.startTag(null, EMPLOYEE_ID);
        serializer.text(String.valueOf(employeeId));
        serializer.endTag(null, EMPLOYEE_ID);

        serializer.startTag(null, ACTIVITY_NAME);
        serializer.text(activityName);
        serializer.endTag(null, ACTIVITY_NAME);

        serializer.startTag(null, ACTUAL_SECONDS);
        serializer.text(String.valueOf(actualSeconds));
        serializer.endTag(null, ACTUAL_SECONDS);

        serializer.startTag(null, ACTIVITY_DESCRIPTION);
        serializer.text(activityDescription);
        serializer.endTag(null, ACTIVITY_DESCRIPTION);

        // can't send null in an XML document, use empty tag
        serializer.startTag(null, SHIFT_ID);
        // Example: shiftId -1 is written as <shiftId></shiftId>, while shiftId 42 is written as
        // <shiftId>42</shiftId>.
        serializer.text((shiftId == -1) ? "" : String.valueOf(shiftId));
        serializer.endTag(null, SHIFT_ID);

        // new activity events have id of -1, can't be null in XML use empty tag
        serializer.startTag(null, ID);
        serializer.text((id == -1) ? "" : String.valueOf(id));
        serializer.endTag(null, ID);

        serializer.startTag(null, DELETED);
        serializer.text(Boolean.toString(deleted));
        serializer.endTag(null, DELETED);

        serializer.startTag(null, ACTUAL_START_DTM);
        if (actualStartDtm != null) {
            // Send ISO8601 date string to server without tz_offset
            serializer.text(Formatting.toISO8601String(actualStartDtm, false));
        }
        // The end tag is written whether or not a date exists, so a null start date still produces
        // an empty actualStartDtm element.
        serializer.endTag(null, ACTUAL_START_DTM);

        serializer.startTag(null, ACTUAL_STOP_DTM);
        if (actualStopDtm != null) {
            // Send ISO8601 date string to server without tz_offset
            serializer.text(Formatting.toISO8601String(actualStopDtm, false));
        }
        // A null stop date, as parsed from a nil element, goes back out as an empty element in the
        // same way.
        serializer.endTag(null, ACTUAL_STOP_DTM);

        serializer.startTag(null, LABOR_ACCOUNT_ID);
        serializer.text(laborAccountId);
        serializer.endTag(null, LABOR_ACCOUNT_ID);

        serializer.startTag(null, LABOR_ACCOUNT_NAME);
        serializer.text(laborAccountName);
        serializer.endTag(null, LABOR_ACCOUNT_NAME);

        serializer.startTag(null, EVENT_TYPE);
        serializer.text(eventType);
        serializer.endTag(null, EVENT_TYPE);

        serializer.startTag(null, VERSION_CNT);
        // Sends back the version count received from pullXML or the Parcel, unchanged.
        serializer.text(String.valueOf(versionCnt));
        serializer.endTag(null, VERSION_CNT);

        // Unlike the date fields, the comments element is left out entirely when there are no
        // comments.
        if (commentsAndNotes != null) {
            commentsAndNotes.generateXMLForUpdate(serializer);
        }

        serializer.endTag(null, ACTIVITY_EVENT);
    }

    /**
     * Returns null for a null element. Otherwise it returns the Context as the list of parsed
     * events. Nothing is filled in when this returns: the listeners run later, as the SAX parse
     * reaches each child element.
     */
    public static List<ActivityEvent> pullXML(final Element activityEventEle,
            final XmlBean.StartEndListener<ActivityEvent> listener) {

        if (activityEventEle == null) {
            return null;
        }

        final Context<ActivityEvent> context = createContext(ActivityEvent.class, activityEventEle,
                listener);

        // <activityId>2404000005</activityId>
        activityEventEle.getChild(ACTIVITY_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // A malformed number is logged and skipped, so the field keeps its earlier
                    // value instead of aborting the whole parse.
                    context.currentContext().activityId = Long.parseLong(body);
                } catch (NumberFormatException ex) {
                    AppLog.error("KronosMobile", ex.toString());
                }
            }
        });

        // <employeeId>900026</employeeId>
        activityEventEle.getChild(EMPLOYEE_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    context.currentContext().employeeId = Long.parseLong(body);
                } catch (NumberFormatException ex) {
                    AppLog.error("KronosMobile", ex.toString());
                }
            }
        });

        // <activityName>name</activityName>
        activityEventEle.getChild(ACTIVITY_NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().activityName = body;
            }
        });

        // <actualSeconds>121</actualSeconds>
        activityEventEle.getChild(ACTUAL_SECONDS).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The empty check keeps an empty element from reaching Long.parseLong, which would
                // throw, so actualSeconds stays unchanged silently.
                if (body != null && !body.isEmpty()) {
                    try {
                        context.currentContext().actualSeconds = Long.parseLong(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <activityDescription>desc</activityDescription>
        activityEventEle.getChild(ACTIVITY_DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().activityDescription = body;
            }
        });

        // <shiftId>2405000001</shiftId>
        activityEventEle.getChild(SHIFT_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // An empty shiftId element leaves the -1 sentinel in place rather than setting 0.
                if (body != null && !body.isEmpty()) {
                    try {
                        context.currentContext().shiftId = Long.parseLong(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // New AEs have <id xsi:nil="true"></id>
        activityEventEle.getChild(ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The guard matters for the nil form shown above: its empty body keeps id at -1,
                // which marks the event as new when it is written back.
                if (body != null && !body.isEmpty()) {
                    try {
                        context.currentContext().id = Long.parseLong(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <deleted>true</deleted>
        activityEventEle.getChild(DELETED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    try {
                        // Boolean.valueOf returns true only for "true", ignoring case; any other
                        // text, such as "yes", gives false.
                        context.currentContext().deleted = Boolean.valueOf(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <actualStartDtm>2014-01-01T11:59:00</actualStartDtm>
        activityEventEle.getChild(ACTUAL_START_DTM).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String dateString) {
                // An empty or nil date element leaves the field null, which generateXMLForUpdate
                // turns back into an empty tag.
                if (dateString != null && !dateString.isEmpty()) {
                    context.currentContext().actualStartDtm = Formatting
                            .toISO8601DateTimeUTC(dateString, false);
                }
            }
        });

        // <actualStopDtm xsi:nil="true"></actualStopDtm> or
        // <actualStopDtm>2014-01-01T11:59:00</actualStopDtm>
        activityEventEle.getChild(ACTUAL_STOP_DTM).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String dateString) {
                // Empty and nil stop dates are both skipped, leaving actualStopDtm null.
                if (dateString != null && !dateString.isEmpty()) {
                    context.currentContext().actualStopDtm = Formatting.toISO8601DateTimeUTC(dateString,
                            false);
                }
            }
        });

        // <laborAccountId>2222</laborAccountId>
        activityEventEle.getChild(LABOR_ACCOUNT_ID).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // String fields take the body exactly as given, with no empty check, unlike the
                // numeric and boolean fields.
                context.currentContext().laborAccountId = body;
            }
        });

        // <laborAccountName>name</laborAccountName>
        activityEventEle.getChild(LABOR_ACCOUNT_NAME).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().laborAccountName = body;
            }
        });

        // <eventType>ACTIVITYEVENT</eventType>
        activityEventEle.getChild(EVENT_TYPE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().eventType = body;
            }
        });

        // <versionCnt>1</versionCnt>
        activityEventEle.getChild(VERSION_CNT).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    try {
                        context.currentContext().versionCnt = Integer.parseInt(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <canChangeActivityName>true</canChangeActivityName>
        activityEventEle.getChild(CAN_CHANGE_ACTIVITY_NAME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        if (body != null && !body.isEmpty()) {
                            try {
                                context.currentContext().canChangeActivityName = Boolean.valueOf(body);
                            } catch (NumberFormatException ex) {
                                AppLog.error("KronosMobile", ex.toString());
                            }
                        }
                    }
                });

        // <editable>true</editable>
        activityEventEle.getChild(EDITABLE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    try {
                        // The editable flag is stored as canChangeStartStopTime.
                        context.currentContext().canChangeStartStopTime = Boolean.valueOf(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <systemGenerated>false</systemGenerated>
        activityEventEle.getChild(SYSTEM_GENERATED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    try {
                        context.currentContext().systemGenerated = Boolean.valueOf(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <orphaned>false</orphaned>
        activityEventEle.getChild(ORPHANED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    try {
                        context.currentContext().orphaned = Boolean.valueOf(body);
                    } catch (NumberFormatException ex) {
                        AppLog.error("KronosMobile", ex.toString());
                    }
                }
            }
        });

        // <empApproved>false</empApproved>
        activityEventEle.getChild(EMP_APPROVED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    // No try block here, since Boolean.valueOf does not throw on any text.
                    context.currentContext().empApproved = Boolean.valueOf(body);
                }
            }
        });

        // <mgrApproved>true</mgrApproved>
        activityEventEle.getChild(MGR_APPROVED).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty()) {
                    context.currentContext().mgrApproved = Boolean.valueOf(body);
                }
            }
        });

        // <comments/>
        final Element commentsElement = activityEventEle.getChild(COMMENTS);

        if (commentsElement != null) {
            // CommentsAndNotes registers listeners for its own children. Its end callback hands
            // over the finished object, which is attached to the event currently being parsed.
            CommentsAndNotes.pullXML(commentsElement, new XmlBean.StartEndListener<CommentsAndNotes>() {
                @Override
                public void end(CommentsAndNotes tc) {
                    context.currentContext().commentsAndNotes = tc;
                }
            });
        }

        return context;
    }

    public ActivityEvent() {
    }

    /**
     * Unpacks the array written by writeToParcel by position. Each index and cast must match the
     * order and boxed type written there; a mismatch throws ClassCastException. The dates go
     * through ABean.toLocalDateTime, the counterpart of ABean.toParcelable on the write side.
     */
    public ActivityEvent(Parcel in) {

        // readArray needs this class loader to rebuild Parcelable entries stored in the array,
        // such as CommentsAndNotes.
        Object[] parcelData = in.readArray(getClass().getClassLoader());
        activityId = (Long) parcelData[0];
        employeeId = (Long) parcelData[1];
        activityName = (String) parcelData[2];
        actualSeconds = (Long) parcelData[3];
        activityDescription = (String) parcelData[4];
        shiftId = (Long) parcelData[5];
        id = (Long) parcelData[6];
        deleted = (Boolean) parcelData[7];
        actualStartDtm = ABean.toLocalDateTime(parcelData[8]);
        actualStopDtm = ABean.toLocalDateTime(parcelData[9]);
        laborAccountId = (String) parcelData[10];
        laborAccountName = (String) parcelData[11];
        eventType = (String) parcelData[12];
        versionCnt = (Integer) parcelData[13];
        modified = (Boolean) parcelData[14];
        canChangeActivityName = (Boolean) parcelData[15];
        canChangeStartStopTime = (Boolean) parcelData[16];
        systemGenerated = (Boolean) parcelData[17];
        orphaned = (Boolean) parcelData[18];
        // Element 19 holds the CommentsAndNotes object written by writeToParcel, or null if there
        // were none.
        commentsAndNotes = (CommentsAndNotes) parcelData[19];
        hasActivityNameChanged = (Boolean) parcelData[20];
        empApproved = (Boolean) parcelData[21];
        mgrApproved = (Boolean) parcelData[22];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Builds 23 entries, indices 0 to 22. The long, int and boolean fields are autoboxed to
        // Long, Integer and Boolean, which the constructor's casts rely on. Adding a field means
        // appending it here and reading the same index in the constructor.
        List<Object> parcelData = new ArrayList<Object>();
        parcelData.add(activityId);
        parcelData.add(employeeId);
        parcelData.add(activityName);
        parcelData.add(actualSeconds);
        parcelData.add(activityDescription);
        parcelData.add(shiftId);
        parcelData.add(id);
        parcelData.add(deleted);
        parcelData.add(ABean.toParcelable(actualStartDtm));
        parcelData.add(ABean.toParcelable(actualStopDtm));
        parcelData.add(laborAccountId);
        parcelData.add(laborAccountName);
        parcelData.add(eventType);
        parcelData.add(versionCnt);
        parcelData.add(modified);
        parcelData.add(canChangeActivityName);
        parcelData.add(canChangeStartStopTime);
        parcelData.add(systemGenerated);
        parcelData.add(orphaned);
        parcelData.add(commentsAndNotes);
        parcelData.add(hasActivityNameChanged);
        parcelData.add(empApproved);
        parcelData.add(mgrApproved);
        // The whole event goes into the Parcel as one Object array, which the constructor reads
        // back with readArray.
        out.writeArray(parcelData.toArray(new Object[parcelData.size()]));

    }

    /**
     * Android uses this to rebuild events from a Parcel, for example in the clone below.
     */
    public static final Parcelable.Creator<ActivityEvent> CREATOR = new Parcelable.Creator<ActivityEvent>() {
        @Override
        public ActivityEvent createFromParcel(Parcel in) {
            return new ActivityEvent(in);
        }

        @Override
        public ActivityEvent[] newArray(int size) {
            return new ActivityEvent[size];
        }
    };

    /**
     * Copies the event by writing it into a fresh Parcel and reading it back with CREATOR, rather
     * than calling super.clone. The Parcel is recycled once the copy exists.
     */
    @Override
    public ActivityEvent clone() {
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        // Writing leaves the position at the end of the data. Without rewinding, createFromParcel
        // would start reading past what was written.
        p.setDataPosition(0);
        ActivityEvent result = CREATOR.createFromParcel(p);
        p.recycle();
        return result;
    }

}
