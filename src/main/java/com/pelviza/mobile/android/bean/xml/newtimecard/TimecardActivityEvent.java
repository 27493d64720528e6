/*
 * Models one timecard activity event and moves it between three forms: XML read through Android
 * SAX listeners, XML written with an XmlSerializer, and an Android Parcel. parseXml only registers
 * listeners on the given element, so it must run before the document is parsed; each listener then
 * stores a child element's text on beanList.head() when that child ends. writeXml emits the
 * element again, treating -1 in shiftId and id as the marker for a value that was empty. clone
 * copies an event by writing it to a Parcel and reading it back, so writeToParcel and the Parcel
 * constructor must keep the same fixed slot order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

/**
 * An activity event of a timecard, read from and written to XML.
 *
 */

public class TimecardActivityEvent extends XmlBean implements Parcelable
{
    // <ActivityEvent>
    //   <activityId></activityId>
    //   <employeeId></employeeId>
    //   <activityName></activityName>
    //   <actualSeconds></actualSeconds> total time
    //   <activityDescription></activityDescription>
    //   <shiftId></shiftId> //empty for newly added activity
    //   <id></id> //empty for newly added activity
    //   <deleted></deleted>
    //   <actualStartDtm></actualStartDtm>
    //   <actualStopDtm></actualStopDtm>
    //   <laborAccountId></laborAccountId>
    //   <laborAccountName></laborAccountName>
    //   <eventType></eventType>
    //   <versionCnt></versionCnt>
    //   <comments></comments>
    //</ActivityEvent>
    
    public static final String ACTIVITY_EVENT = "ActivityEvent";
    public static final String ACTIVITY_ID = "activityId";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String EMPLOYEE_ID = "employeeId";
    public static final String ACTUAL_SECONDS = "actualSeconds";
    public static final String ACTIVITY_DESCRIPTION = "activityDescription";
    public static final String SHIFT_ID = "shiftId";
    public static final String ID = "id";
    public static final String DELETED = "deleted";
    public static final String ACTUAL_START_DTM = "actualStartDtm";
    public static final String ACTUAL_STOP_DTM = "actualStopDtm";
    public static final String LABOR_ACCOUNT_ID = "laborAccountId";
    public static final String LABOR_ACCOUNT_NAME = "laborAccountName";
    public static final String EVENT_TYPE_ACTIVITYEVENT = "ACTIVITYEVENT";
    public static final String EVENT_TYPE = "eventType";
    public static final String VERSION_CNT = "versionCnt";
    public static final String COMMENTS = "comments";
    public static final String CAN_CHANGE_ACTIVITY_NAME = "canChangeActivityName";
    public static final String EDITABLE = "editable";
    public static final String SYSTEM_GENERATED = "systemGenerated";
    public static final String ORPHANED = "orphaned";
    public static final String EMP_APPROVED = "empApproved";
    public static final String MGR_APPROVED = "mgrApproved";
    
    public long activityId;
    public long employeeId;
    public String activityName;
    public long actualSeconds;
    public String activityDescription;
    /**
     * -1 means no shift id was given. parseXml leaves it at -1 when shiftId is empty, and writeXml
     * turns -1 back into an empty element, so an empty value survives a read and write unchanged.
     */
    public long shiftId = -1;
    /**
     * -1 likewise marks an event that has no id. writeXml also uses id == -1 together with deleted
     * to drop the event entirely.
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
     * Stays null unless the CommentCollection callback in parseXml fires; writeXml writes no
     * comments while it is null.
     */
    public CommentCollection commentsAndNotes;
    public boolean canChangeActivityName;
    public boolean systemGenerated;
    public boolean orphaned;

    // When set, the activityId is left out of the written XML.
    public boolean hasActivityNameChanged;

    /**
     * Neither read from nor written to XML; it travels only through the Parcel, which is how clone
     * keeps it.
     */
    public boolean modified;
    /**
     * Filled from the editable element, not from an element of its own name.
     */
    public boolean canChangeStartStopTime;
    public boolean empApproved;
    public boolean mgrApproved;
    
    public TimecardActivityEvent()
    {
    }

    /**
     * Returns null for a null root. Otherwise it registers listeners on root's children and
     * returns the BeanList from bindBean, which is filled only later, while the caller parses the
     * document. Numeric text that fails to parse is logged under the ShiftApp tag, and the field
     * keeps its current value.
     */
    public static List<TimecardActivityEvent> parseXml(Element root, ElementCallback<TimecardActivityEvent> callback)
    {
        if (root == null)
            return null;

        final BeanList<TimecardActivityEvent> beanList = bindBean(TimecardActivityEvent.class, root, callback);
        
        root.getChild(ACTIVITY_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                try
                {
                    // No empty-body check here: an empty activityId makes Long.parseLong throw.
                    // The exception is logged and the field keeps its current value. employeeId
                    // below behaves the same way.
                    beanList.head().activityId = Long.parseLong(body);
                }
                catch (NumberFormatException e)
                {
                    AppLog.error("ShiftApp", e.toString());
                }
            }
        });
        root.getChild(EMPLOYEE_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                try
                {
                    beanList.head().employeeId = Long.parseLong(body);
                }
                catch (NumberFormatException e)
                {
                    AppLog.error("ShiftApp", e.toString());
                }
            }
        });
        root.getChild(ACTIVITY_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().activityName = body;
            }
        });
        
        root.getChild(ACTUAL_SECONDS).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                // An empty actualSeconds is skipped before parsing, so the field stays unchanged
                // and nothing is logged.
                if (body != null && !body.isEmpty()) {
                    try
                    {
                        beanList.head().actualSeconds = Long.parseLong(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
                }
            }
        });
        root.getChild(ACTIVITY_DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().activityDescription = body;
            }
        });
        root.getChild(SHIFT_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                // An empty shiftId keeps the -1 default, which writeXml later writes back as an
                // empty element.
                if (body != null && !body.isEmpty()) {
                    try
                    {
                        beanList.head().shiftId = Long.parseLong(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
                }
            }
        });
        root.getChild(ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty()) {
                    try
                    {
                        beanList.head().id = Long.parseLong(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
                }
            }
        });
        root.getChild(DELETED).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty()) {
                    try
                    {
                        // Boolean.valueOf yields true only for "true" in any letter case. "TRUE"
                        // gives true, while "1" or "yes" give false. The same rule applies to
                        // every flag parsed below.
                        beanList.head().deleted = Boolean.valueOf(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
                }
            }
        });
        root.getChild(ACTUAL_START_DTM).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                // An empty start time leaves actualStartDtm null; writeXml then writes an empty
                // actualStartDtm element. The stop time below follows the same rule.
                if (body != null && !body.isEmpty())
                    beanList.head().actualStartDtm = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });
        root.getChild(ACTUAL_STOP_DTM).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty())
                    beanList.head().actualStopDtm = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });
        root.getChild(LABOR_ACCOUNT_ID).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().laborAccountId = body;
            }
        });
        root.getChild(LABOR_ACCOUNT_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().laborAccountName = body;
            }
        });
        root.getChild(EVENT_TYPE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().eventType = body;
            }
        });
        root.getChild(VERSION_CNT).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty())
                    try
                    {
                        beanList.head().versionCnt = Integer.parseInt(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
            }
        });
        
        root.getChild(CAN_CHANGE_ACTIVITY_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty())
                    try
                    {
                        beanList.head().canChangeActivityName = Boolean.valueOf(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
            }
        });
        
        root.getChild(EDITABLE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty())
                    try
                    {
                        beanList.head().canChangeStartStopTime = Boolean.valueOf(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
            }
        });
        
        root.getChild(SYSTEM_GENERATED).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty())
                    try
                    {
                        beanList.head().systemGenerated = Boolean.valueOf(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
            }
        });
        
        root.getChild(ORPHANED).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty())
                    try
                    {
                        beanList.head().orphaned = Boolean.valueOf(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
            }
        });
        
        root.getChild(EMP_APPROVED).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty())                
                	beanList.head().empApproved = Boolean.valueOf(body);
            }
        });
        
        root.getChild(MGR_APPROVED).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                if (body != null && !body.isEmpty())
                	beanList.head().mgrApproved = Boolean.valueOf(body);
            }
        });
        
		// Comment children are bound by CommentCollection.bindCommentCollection. The parsed
		// collection is attached to the event that head() returns at the moment the callback
		// fires.
		Element commentsRoot = root.getChild(COMMENTS);
        if (commentsRoot != null) {
			CommentCollection.bindCommentCollection(commentsRoot,new ElementCallback<CommentCollection>()
	{

				@Override
				public void onParsed(CommentCollection comments)
				{
					beanList.head().commentsAndNotes = comments;
				}
			});
		}
        
        return beanList;
    }

    /**
     * Copies through a Parcel round trip, so the copy holds exactly the fields that writeToParcel
     * writes. A field left out of that list would come back at its Java default in the copy.
     */
    @Override
    public TimecardActivityEvent clone()
    {
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        // Rewinds to the start so that createFromParcel reads from the first written slot rather
        // than from the end of the data.
        p.setDataPosition(0);
        TimecardActivityEvent result = CREATOR.createFromParcel(p);
        // Returns the Parcel to its pool once the copy has been built from it.
        p.recycle();
        return result;
    }
    
    /**
     * Writes this activity event as an ActivityEvent element.
     */

    public void writeXml(XmlSerializer writer) throws IOException
    {
        // Skip this activity event if it is a newly added activity deleted without saving
        if (this.id == -1 && this.deleted)
            return;

        // Elements are written in the order below. Flags read by parseXml are not written:
        // canChangeActivityName, editable, systemGenerated, orphaned and the two approval flags.
        writer.startTag(null, ACTIVITY_EVENT);

        // If the activity name hasn't changed don't send the activityId
        if (!this.hasActivityNameChanged)
        {
            writer.startTag(null, ACTIVITY_ID);
            // Uses String.valueOf of the long, so an activityId never set on a new bean is written
            // as "0".
            writer.text(String.valueOf(activityId));
            writer.endTag(null, ACTIVITY_ID);
        }

        writer.startTag(null, EMPLOYEE_ID);
        writer.text(String.valueOf(employeeId));
        writer.endTag(null, EMPLOYEE_ID);
        writer.startTag(null, ACTIVITY_NAME);
        writer.text(activityName);
        writer.endTag(null, ACTIVITY_NAME);

        writer.startTag(null, ACTUAL_SECONDS);
        writer.text(String.valueOf(actualSeconds));
        writer.endTag(null, ACTUAL_SECONDS);

        writer.startTag(null, ACTIVITY_DESCRIPTION);
        writer.text(activityDescription);
        writer.endTag(null, ACTIVITY_DESCRIPTION);

        writer.startTag(null, SHIFT_ID);
        // Example: shiftId 1234 is written as "1234", while -1 becomes an empty element, the same
        // form that parseXml maps back to -1.
        String formattedShiftId = (shiftId == -1) ? "" : String.valueOf(shiftId);
        writer.text(formattedShiftId);
        writer.endTag(null, SHIFT_ID);

        writer.startTag(null, ID);
        String formattedId = (id == -1) ? "" : String.valueOf(id);
        writer.text(formattedId);
        writer.endTag(null, ID);

        writer.startTag(null, DELETED);
        // Boolean.toString writes "true" or "false", which the parse listener's Boolean.valueOf
        // reads back to the same value.
        writer.text(Boolean.toString(deleted));
        writer.endTag(null, DELETED);

        writer.startTag(null, ACTUAL_START_DTM);
        if (actualStartDtm != null)
            writer.text(DateTimeFormatHelper.formatLocalDateTime(actualStartDtm, false));
        writer.endTag(null, ACTUAL_START_DTM);

        writer.startTag(null, ACTUAL_STOP_DTM);
        if (actualStopDtm != null)
            writer.text(DateTimeFormatHelper.formatLocalDateTime(actualStopDtm, false));
        writer.endTag(null, ACTUAL_STOP_DTM);

        writer.startTag(null, LABOR_ACCOUNT_ID);
        writer.text(laborAccountId);
        writer.endTag(null, LABOR_ACCOUNT_ID);

        writer.startTag(null, LABOR_ACCOUNT_NAME);
        writer.text(laborAccountName);
        writer.endTag(null, LABOR_ACCOUNT_NAME);

        writer.startTag(null, EVENT_TYPE);
        writer.text(eventType);
        writer.endTag(null, EVENT_TYPE);

        writer.startTag(null, VERSION_CNT);
        writer.text(String.valueOf(versionCnt));
        writer.endTag(null, VERSION_CNT);

        // CommentCollection.writeXml nests the comments inside ActivityEvent, after versionCnt.
        if (commentsAndNotes != null)
            commentsAndNotes.writeXml(writer);
        writer.endTag(null, ACTIVITY_EVENT);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The index of each add is the slot the Parcel constructor reads, from 0 for activityId to
        // 22 for mgrApproved. New fields must be appended here and read at the same index there,
        // or the casts there fail or fields swap.
        List<Object> objects = new ArrayList<Object>();
        objects.add(activityId);
        objects.add(employeeId);
        objects.add(activityName);
        objects.add(actualSeconds);
        objects.add(activityDescription);
        objects.add(shiftId);
        objects.add(id);
        objects.add(deleted);
        // Timestamps go through BaseBean.fromLocalDateTime here and come back through
        // BaseBean.toLocalDateTime in the Parcel constructor.
        objects.add(BaseBean.fromLocalDateTime(actualStartDtm));
        objects.add(BaseBean.fromLocalDateTime(actualStopDtm));
        objects.add(laborAccountId);
        objects.add(laborAccountName);
        objects.add(eventType);
        objects.add(versionCnt);
        objects.add(Boolean.valueOf(modified));
        objects.add(Boolean.valueOf(canChangeActivityName));
        objects.add(Boolean.valueOf(canChangeStartStopTime));
        objects.add(Boolean.valueOf(systemGenerated));
        objects.add(Boolean.valueOf(orphaned));
        objects.add(commentsAndNotes);
        objects.add(Boolean.valueOf(hasActivityNameChanged));
        objects.add(empApproved);
        objects.add(mgrApproved);
        dest.writeArray(objects.toArray(new Object[objects.size()]));
    }

    public static final Parcelable.Creator<TimecardActivityEvent> CREATOR = new Parcelable.Creator<TimecardActivityEvent>() {

        @Override
        public TimecardActivityEvent createFromParcel(Parcel source)
        {
            return new TimecardActivityEvent(source);
        }

        @Override
        public TimecardActivityEvent[] newArray(int size)
        {
            return new TimecardActivityEvent[size];
        }
    };

    public TimecardActivityEvent(Parcel in)
    {
        // Each cast unboxes the value written at the same index. The ids and seconds were boxed as
        // Long, versionCnt as Integer and the flags as Boolean, so each cast type must match the
        // field's type at write time.
        Object[] fields = in.readArray(getClass().getClassLoader());
        this.activityId = (Long) fields[0];
        this.employeeId = (Long) fields[1];
        this.activityName = (String) fields[2];
        this.actualSeconds = (Long) fields[3];
        this.activityDescription = (String) fields[4];
        this.shiftId = (Long) fields[5];
        this.id = (Long) fields[6];
        this.deleted = (Boolean) fields[7];
        this.actualStartDtm = BaseBean.toLocalDateTime(fields[8]);
        this.actualStopDtm = BaseBean.toLocalDateTime(fields[9]);
        this.laborAccountId = (String) fields[10];
        this.laborAccountName = (String) fields[11];
        this.eventType = (String) fields[12];
        this.versionCnt = (Integer) fields[13];
        this.modified = (Boolean) fields[14];
        this.canChangeActivityName = (Boolean) fields[15];
        this.canChangeStartStopTime = (Boolean) fields[16];
        this.systemGenerated = (Boolean) fields[17];
        this.orphaned = (Boolean) fields[18];
        this.commentsAndNotes = (CommentCollection) fields[19];
        this.hasActivityNameChanged = (Boolean) fields[20];
        this.empApproved = (Boolean) fields[21];
        this.mgrApproved = (Boolean) fields[22];
    }
}
