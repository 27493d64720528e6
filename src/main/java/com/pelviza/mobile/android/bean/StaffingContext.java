/*
 * Carries staffing selection state (a date string, job list, selected job, location selection,
 * workload span, shift and zone span lists, and a change flag) and converts it to and from XML and
 * Android Parcels. fromRepresentation attaches one SAX listener per child tag to a RootElement,
 * each listener filling a fresh instance, and then runs the parse. toRepresentation drives
 * writeXml through a UTF-8 XmlSerializer into a byte buffer. The Parcel constructor reads the
 * fields back by array index, in the order writeToParcel writes them.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.LocationSelection;
import com.pelviza.mobile.android.bean.xml.SpanSet;
import com.pelviza.mobile.android.bean.xml.TimeSpanRecord;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.restlet.data.CharacterSet;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class StaffingContext extends BaseBean {

    /**
     * These tag names are used both by writeXml and by the parse bindings, so renaming one changes
     * both the written XML and the accepted XML.
     */
    static final String ROOT_TAG = "StaffingContext";
    static final String DATE_TAG = "dateUTC";
    static final String JOB_LIST_TAG = "jobList";
    static final String SELECTED_JOB_TAG = "selectedJob";
    static final String SELECTED_LOCATIONS_TAG = "selectedLocations";
    static final String SELECTED_WORKLOAD_SPAN_TAG = "selectedWorkloadSpan";
    static final String TIME_SPAN_CHANGED_TAG = "timeSpanChanged";
    static final String SHIFT_SPAN_LIST_TAG = "shiftSpanList";
    static final String ZONE_SPAN_LIST_TAG = "zoneSpanList";
    public String dateTime;
    /**
     * Starts empty so that writeXml and the list bindings can use it without null checks; the
     * Parcel constructor replaces it with the list it reads.
     */
    public List<String> jobList = new ArrayList<String>();
    public String selectedJob;
    public LocationSelection selectedLocations;
    public SpanSet selectedWorkloadSpan;
    public boolean timeSpanChanged;
    public List<TimeSpanRecord> shiftSpanList = new ArrayList<TimeSpanRecord>();
    public List<TimeSpanRecord> zoneSpanList = new ArrayList<TimeSpanRecord>();

    /**
     * Failures from writeXml or the serializer are rethrown unchecked; 8192 is only the buffer's
     * starting size.
     */
    public static Representation toRepresentation(StaffingContext context) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(8192);

        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(bo, CharacterSet.UTF_8.getName());
            serializer.startDocument(CharacterSet.UTF_8.getName(), true);
            context.writeXml(serializer);
            serializer.endDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


        return XmlBean.outputRepresentation(bo);
    }

    /**
     * The element text is trimmed before it is stored.
     */
    private static void bindDateTime(RootElement rootElement, final StaffingContext target) {
        Element element = rootElement.getChild(DATE_TAG);
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.dateTime = body.trim();
            }
        });
    }

    /**
     * Each parsed record is appended, so repeated shiftSpanList elements accumulate in document
     * order; zoneSpanList is bound the same way.
     */
    private static void bindShiftSpanList(RootElement rootElement, final StaffingContext target) {
        Element element = rootElement.getChild(SHIFT_SPAN_LIST_TAG);
        TimeSpanRecord.bindElements(element, new XmlBean.ElementCallback<TimeSpanRecord>() {
            @Override
            public void onParsed(TimeSpanRecord e) {
                target.shiftSpanList.add(e);
            }
        });
    }

    /**
     * The field is assigned rather than appended to, so if the tag repeats, the last parsed
     * selection wins; the same holds for the workload span.
     */
    private static void bindSelectedLocations(RootElement rootElement, final StaffingContext target) {
        Element element = rootElement.getChild(SELECTED_LOCATIONS_TAG);
        LocationSelection.bindLocation(element, new XmlBean.ElementCallback<LocationSelection>() {
            @Override
            public void onParsed(LocationSelection e) {
                target.selectedLocations = e;
            }
        });
    }

    private static void bindSelectedWorkloadSpan(RootElement rootElement, final StaffingContext target) {
        Element element = rootElement.getChild(SELECTED_WORKLOAD_SPAN_TAG);
        SpanSet.bindSpanSet(element, new XmlBean.ElementCallback<SpanSet>() {
            @Override
            public void onParsed(SpanSet e) {
                target.selectedWorkloadSpan = e;
            }
        });
    }

    private static void bindZoneSpanList(RootElement rootElement, final StaffingContext target) {
        Element element = rootElement.getChild(ZONE_SPAN_LIST_TAG);
        TimeSpanRecord.bindElements(element, new XmlBean.ElementCallback<TimeSpanRecord>() {
            @Override
            public void onParsed(TimeSpanRecord e) {
                target.zoneSpanList.add(e);
            }
        });
    }

    /**
     * Each job gets its own jobList element and there is no wrapper element, so an empty list
     * writes nothing.
     */
    private void writeJobList(XmlSerializer serializer) throws Exception {
        for (String job : jobList) {
            serializer.startTag(null, JOB_LIST_TAG);
            serializer.text(job);
            serializer.endTag(null, JOB_LIST_TAG);
        }
    }

    private void writeSelectedJob(XmlSerializer serializer) throws Exception {
        if (selectedJob == null) {
            return;
        }

        serializer.startTag(null, SELECTED_JOB_TAG);
        serializer.text(selectedJob);
        serializer.endTag(null, SELECTED_JOB_TAG);
    }

    /**
     * All listeners are attached to rootElement first and the parse runs last; result is filled by
     * those listeners and returned once parseXmlRepresentation returns.
     */
    public static StaffingContext fromRepresentation(Context ctx, Representation rep) {
        final StaffingContext result = new StaffingContext();
        RootElement rootElement = new RootElement(ROOT_TAG);
        bindDateTime(rootElement, result);
        XmlBean.bindJobList(rootElement, JOB_LIST_TAG, result.jobList);
        XmlBean.bindString(rootElement, SELECTED_JOB_TAG, result, SELECTED_JOB_TAG);
        XmlBean.bindBoolean(rootElement, TIME_SPAN_CHANGED_TAG, result, TIME_SPAN_CHANGED_TAG);
        bindSelectedLocations(rootElement, result);
        bindSelectedWorkloadSpan(rootElement, result);
        bindShiftSpanList(rootElement, result);
        bindZoneSpanList(rootElement, result);
        BaseBean.parseXmlRepresentation(ctx, rootElement, rep, null);
        return result;
    }

    public static final Parcelable.Creator<StaffingContext> CREATOR = new Parcelable.Creator<StaffingContext>() {
        public StaffingContext createFromParcel(Parcel in) {
            return new StaffingContext(in);
        }

        public StaffingContext[] newArray(int size) {
            return new StaffingContext[size];
        }
    };
    
    /**
     * The array order (dateTime, timeSpanChanged, jobList and so on) differs from the field
     * declaration order, and the Parcel constructor's indices must match it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[]{dateTime, timeSpanChanged, jobList, selectedJob, selectedLocations, selectedWorkloadSpan, shiftSpanList, zoneSpanList});
    }

    public StaffingContext() {
    }
    
    public LocalDateTime toLocalDateTime() {
        return DateTimeFormatHelper.parseLocalDateTime(dateTime, false);
    }

    /**
     * Writes elements in a fixed order: the date (only when set), the jobs, the selected job, the
     * locations, the workload span, the shift spans, the change flag as "true" or "false", then
     * the zone spans. selectedLocations and selectedWorkloadSpan are dereferenced without a check,
     * so both must be non-null.
     */
    public void writeXml(XmlSerializer serializer) throws Exception {
        serializer.startTag(null, ROOT_TAG);
        if (dateTime != null) {
            serializer.startTag(null, DATE_TAG);
            serializer.text(dateTime);
            serializer.endTag(null, DATE_TAG);
        }

        writeJobList(serializer);

        writeSelectedJob(serializer);

        selectedLocations.writeLocation(serializer, SELECTED_LOCATIONS_TAG);

        selectedWorkloadSpan.writeWrapped(serializer, SELECTED_WORKLOAD_SPAN_TAG);


        for (TimeSpanRecord shiftSpan : shiftSpanList) {
            shiftSpan.writeRecord(serializer, SHIFT_SPAN_LIST_TAG);
        }


        serializer.startTag(null, TIME_SPAN_CHANGED_TAG);
        serializer.text(Boolean.toString(timeSpanChanged));
        serializer.endTag(null, TIME_SPAN_CHANGED_TAG);

        for (TimeSpanRecord zoneSpan : zoneSpanList) {
            zoneSpan.writeRecord(serializer, ZONE_SPAN_LIST_TAG);
        }


        serializer.endTag(null, ROOT_TAG);
    }

    /**
     * The casts are unchecked, and this class's loader is passed so the nested bean types can be
     * recreated. timeSpanChanged is unboxed from the Boolean that writeToParcel wrote.
     */
    public StaffingContext(Parcel in) {
        Object[] objects = in.readArray(getClass().getClassLoader());
        dateTime = (String) objects[0];
        timeSpanChanged = (Boolean) objects[1];
        jobList = (List<String>) objects[2];
        selectedJob = (String) objects[3];
        selectedLocations = (LocationSelection) objects[4];
        selectedWorkloadSpan = (SpanSet) objects[5];
        shiftSpanList = (List<TimeSpanRecord>) objects[6];
        zoneSpanList = (List<TimeSpanRecord>) objects[7];
    }
    
    public enum RelativeDay{ YESTERDAY, TODAY, TOMORROW };



}
