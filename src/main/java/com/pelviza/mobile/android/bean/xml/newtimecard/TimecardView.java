/*
 * Parses a timecard XML document into one TimecardView per ActivityShift, each holding shift
 * totals, times, an apply date and its list of activity events, and carries these views between
 * components as Parcelables. fetch calls load, which binds parseXml to the
 * TimecardView/Timecard/ActivityShifts/ActivityShift path and then runs the document through
 * BaseBean; each completed shift reaches the result list through the callback. Nested
 * ActivityEvent elements are bound with TimecardActivityEvent.parseXml and appended to the events
 * list of the shift that beanList.head() returns. writeToParcel and the Parcel constructor share
 * one slot order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;

public class TimecardView extends XmlBean implements Parcelable
{

    //<TimecardView>
    //    <Timecard>
    //        <ActivityShifts>
    //                  <ActivityShift>
    //                          <actualTotal></actualTotal>
    //                          <activityTotal></activityTotal>
    //                          <totalVariance></totalVariance>
    //                          <startTime></startTime>
    //                          <endTime></endTime>
    //                          <applyDateUTC></applyDateUTC>
    //                          <payCodeEditKey>HR</payCodeEditKey>
    //                          <ActivityEvents>
    //                                  <ActivityEvent>
    //                                          <activityId></activityId>
    //                                          <employeeId></employeeId>
    //                                          <activityName></activityName>
    //                                          <actualSeconds></actualSeconds>
    //                                          <activityDescription></activityDescription>
    //                                          <shiftId></shiftId>
    //                                          <id></id>
    //                                          <deleted></deleted>
    //                                          <actualStartDtm></actualStartDtm>
    //                                          <actualStopDtm></actualStopDtm>
    //                                          <laborAccountId></laborAccountId>
    //                                          <laborAccountName></laborAccountName>
    //                                          <eventType></eventType>
    //                                          <versionCnt></versionCnt>
    //                                  </ActivityEvent>
    //                          </ActivityEvents>
    //                  </ActivityShift>
    //          </ActivityShifts>
    //    </Timecard>
    //</TimecardView>

    public static final String PAYCODE_EDIT_KEY = "payCodeEditKey";
    public static final String APPLY_DATE_UTC = "applyDateUTC";
    public static final String END_TIME = "endTime";
    public static final String START_TIME = "startTime";
    public static final String TOTAL_VARIANCE = "totalVariance";
    public static final String ACTUAL_TOTAL = "actualTotal";
    public static final String ACTIVITY_SHIFT = "ActivityShift";
    public static final String ACTIVITY_SHIFTS = "ActivityShifts";
    public static final String TIMECARD_VIEW = "TimecardView";
    public static final String TIME_CARD = "Timecard";
    public static final String ACTIVITY_EVENTS = "ActivityEvents";
    public static final String ACTIVITY_TOTAL = "activityTotal";

    public long activityTotal;
    public long actualTotal;
    public long totalVariance;
    public String startTime;
    public String endTime;
    public LocalDate applyDtm;
    public String payCodeEditKey;
    /**
     * Starts empty so that the ActivityEvent callback can append without a null check. The Parcel
     * constructor replaces it with the list read from the parcel.
     */
    public List<TimecardActivityEvent> events = new ArrayList<TimecardActivityEvent>();

    public TimecardView()
    {

    }

    /**
     * Parses from a Representation only. It returns null when parsing fails or throws, and it
     * returns an empty list when the document has no ActivityShift.
     */
    public static List<TimecardView> fetch(Context context, Representation xmlResponse)
    {
        return load(context, xmlResponse, null);
    }

    /**
     * Listeners must be bound to root before parsing starts, because the parse fills result only
     * through the callback. If both sources are null, no parsing runs, success stays false and
     * null is returned.
     */
    private static List<TimecardView> load(Context context, Representation xmlResponse, String xmlString)
    {
        final List<TimecardView> result = new ArrayList<TimecardView>();

        RootElement root = new RootElement(TIMECARD_VIEW);

        parseXml(root.getChild(TIME_CARD).getChild(ACTIVITY_SHIFTS).getChild(ACTIVITY_SHIFT), new ElementCallback<TimecardView>() {

            @Override
            public void onParsed(TimecardView obj)
            {
                result.add(obj);
            }
        });
        boolean success = false;
        try
        {
            if (xmlResponse != null)
                success = BaseBean.parseXmlRepresentation(context, root, xmlResponse, null);
            else if (xmlString != null)
                success = BaseBean.parseXmlString(context, root, xmlString, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception during parsing returns null instead of a partial list, so callers get
            // null on both failure paths.
            return null;
        }
        if (!success)
            return null;

        return result;
    }

    /**
     * Registers listeners and returns the BeanList from bindBean. Its values arrive only once the
     * caller parses the document.
     */
    public static List<TimecardView> parseXml(Element root, ElementCallback<TimecardView> callback)
    {
        final BeanList<TimecardView> beanList = bindBean(TimecardView.class, root, callback);

        root.getChild(ACTUAL_TOTAL).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty()) {
                    try
                    {
                        beanList.head().actualTotal = Long.parseLong(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
                }
            }
        });
        root.getChild(ACTIVITY_TOTAL).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                if (body != null && !body.isEmpty()) {
                    try
                    {
                        beanList.head().activityTotal = Long.parseLong(body);
                    }
                    catch (NumberFormatException e)
                    {
                        AppLog.error("ShiftApp", e.toString());
                    }
                }
            }
        });
        root.getChild(TOTAL_VARIANCE).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                // Unlike actualTotal and activityTotal, an empty totalVariance is passed to
                // Long.parseLong, which throws. The exception is logged and the field keeps its
                // current value.
                try
                {
                    beanList.head().totalVariance = Long.parseLong(body);
                }
                catch (NumberFormatException e)
                {
                    AppLog.error("ShiftApp", e.toString());
                }
            }
        });
        root.getChild(START_TIME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().startTime = body;
            }
        });
        root.getChild(END_TIME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                // An empty endTime is ignored, leaving the field as it was. startTime above is
                // stored even when it is empty.
                if (body != null && !body.isEmpty())
                    beanList.head().endTime = body;
            }
        });
        root.getChild(APPLY_DATE_UTC).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                try
                {
                    // The parsed timestamp is cut to its date part. Any exception from parsing or
                    // conversion is caught and logged, and applyDtm stays unchanged.
                    beanList.head().applyDtm = DateTimeFormatHelper.parseLocalDateTime(body, false).toLocalDate();
                }
                catch (Exception e)
                {
                    AppLog.error("ShiftApp", e.toString());
                }
            }
        });
        root.getChild(PAYCODE_EDIT_KEY).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body)
            {
                beanList.head().payCodeEditKey = body;
            }
        });

        Element eventsRoot = root.getChild(ACTIVITY_EVENTS);
        if (eventsRoot != null)
            TimecardActivityEvent.parseXml(eventsRoot.getChild(TimecardActivityEvent.ACTIVITY_EVENT), new ElementCallback<TimecardActivityEvent>() {

                @Override
                public void onParsed(TimecardActivityEvent obj)
                {
                    beanList.head().events.add(obj);
                }
            });
        return beanList;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Slot order runs from 0 for actualTotal to 7 for events and must match the Parcel
        // constructor. actualTotal comes before activityTotal here, although the fields are
        // declared the other way round.
        List<Object> objects = new ArrayList<Object>();
        objects.add(actualTotal);
        objects.add(activityTotal);
        objects.add(totalVariance);
        objects.add(startTime);
        objects.add(endTime);
        // applyDtm goes through BaseBean.fromLocalDate here and comes back through toLocalDate in
        // the constructor.
        objects.add(BaseBean.fromLocalDate(applyDtm));
        objects.add(payCodeEditKey);
        objects.add(events);
        dest.writeArray(objects.toArray(new Object[objects.size()]));
    }

    public static final Parcelable.Creator<TimecardView> CREATOR = new Parcelable.Creator<TimecardView>() {

        @Override
        public TimecardView createFromParcel(Parcel source)
        {
            return new TimecardView(source);
        }

        @Override
        public TimecardView[] newArray(int size)
        {
            return new TimecardView[size];
        }
    };

    public TimecardView(Parcel in)
    {
        Object[] fields = in.readArray(getClass().getClassLoader());
        this.actualTotal = (Long) fields[0];
        this.activityTotal = (Long) fields[1];
        this.totalVariance = (Long) fields[2];
        this.startTime = (String) fields[3];
        this.endTime = (String) fields[4];
        this.applyDtm = BaseBean.toLocalDate(fields[5]);
        this.payCodeEditKey = (String) fields[6];
        // Unchecked cast of the list that readArray rebuilt. The class loader passed to readArray
        // above is what lets it resolve the TimecardActivityEvent elements.
        this.events = (List<TimecardActivityEvent>) fields[7];
    }
}
