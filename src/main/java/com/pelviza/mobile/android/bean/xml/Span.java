/*
 * Holds a span's id, name, description, parent span set and time span, all as strings, and
 * converts it to and from XML and Android Parcels. writeXml emits id, name, description, spanSet
 * and timeSpan in that order. pullXML binds the matching element paths under a root, so that
 * parsing that shape fills the object held by the returned Context. writeToParcel and the Parcel
 * constructor share one eight-slot array layout, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import org.xmlpull.v1.XmlSerializer;

public class Span extends XmlBean implements Parcelable {

    public String id;
    public String name;
    public String description;
    public String spanSetId;
    public String spanSetName;
    public String timeSpanDaysSpanned;
    public String timeSpanDurationMS;
    public String timeSpanStartTimeMillisFromMidnight;
    
    static final String NAME_TAG = "name";
    static final String DESCRIPTION_TAG = "description";
    static final String SPAN_SET_TAG = "spanSet";
    static final String TIME_SPAN_TAG = "timeSpan";
    static final String DAYS_SPANNED_TAG = "daysSpanned";
    static final String DIM_TAG = "durationInMilliseconds";
    static final String START_TIME_TAG = "startTime";
    static final String MFM_TAG = "millisecondsFromMidnight";

    public Span() {}
    
    public Span(Parcel in) {
        // Slot order must match writeToParcel: id, name, description, spanSetId, spanSetName,
        // daysSpanned, duration and start time at indexes 0 to 7.
        Object[] list = in.readArray(getClass().getClassLoader());
        this.id = (String) list[0];
        this.name = (String) list[1];
        this.description = (String) list[2];
        this.spanSetId = (String) list[3];
        this.spanSetName = (String) list[4];
        this.timeSpanDaysSpanned = (String) list[5];
        this.timeSpanDurationMS = (String) list[6];
        this.timeSpanStartTimeMillisFromMidnight = (String) list[7];
    }

    public void writeXml(XmlSerializer xml, String outerTag) throws Exception {
        xml.startTag(null, outerTag);
        addId(xml, id);
        addName(xml);
        addDescription(xml);
        addSpanSet(xml);
        addTimeSpan(xml);
        xml.endTag(null, outerTag);
    }

    private void addTimeSpan(XmlSerializer xml) throws Exception {
        // The timeSpan wrapper is always written, so it is an empty element when all three fields
        // are null; each set field adds one child, with its text written unchanged.
        xml.startTag(null, TIME_SPAN_TAG);

        if (timeSpanDaysSpanned != null) {
            xml.startTag(null, DAYS_SPANNED_TAG);
            xml.text(timeSpanDaysSpanned);
            xml.endTag(null, DAYS_SPANNED_TAG);
        }

        if (timeSpanDurationMS != null) {
            xml.startTag(null, DIM_TAG);
            xml.text(timeSpanDurationMS);
            xml.endTag(null, DIM_TAG);
        }

        if (timeSpanStartTimeMillisFromMidnight != null) {
            // The start time sits one level deeper, at
            // timeSpan/startTime/millisecondsFromMidnight, which is the path pullXML reads.
            xml.startTag(null, START_TIME_TAG);
            xml.startTag(null, MFM_TAG);
            xml.text(timeSpanStartTimeMillisFromMidnight);
            xml.endTag(null, MFM_TAG);
            xml.endTag(null, START_TIME_TAG);
        }

        xml.endTag(null, TIME_SPAN_TAG);
    }

    private void addSpanSet(XmlSerializer xml) throws Exception {
        // The spanSet wrapper is always written. With spanSetId 7 and a null spanSetName, the
        // output is <spanSet><id><value>7</value></id></spanSet>.
        xml.startTag(null, SPAN_SET_TAG);
        addId(xml, spanSetId);
        if (spanSetName != null) {
            xml.startTag(null, NAME_TAG);
            xml.text(spanSetName);
            xml.endTag(null, NAME_TAG);
        }
        xml.endTag(null, SPAN_SET_TAG);
    }

    private void addDescription(XmlSerializer xml) throws Exception {
        if (description != null) {
            xml.startTag(null, DESCRIPTION_TAG);
            xml.text(description);
            xml.endTag(null, DESCRIPTION_TAG);
        }
    }

    private void addName(XmlSerializer xml) throws Exception {
        if (name != null) {
            xml.startTag(null, NAME_TAG);
            xml.text(name);
            xml.endTag(null, NAME_TAG);
        }
    }

    /**
     * Used for both the span's own id and its span set's id. The value child is what the id/value
     * paths in pullXML read, and a null value leaves out the element.
     */
    private void addId(XmlSerializer xml, String idVal) throws Exception {
        if (idVal != null) {
            xml.startTag(null, "id");
            xml.startTag(null, "value");
            xml.text(idVal);
            xml.endTag(null, "value");
            xml.endTag(null, "id");
        }
    }

    public static Context<Span> pullXML(Element root, StartEndListener<Span> listener) {
        final Context<Span> context = createContext(Span.class, root, listener);

        // Each call pairs a path relative to root with the name of the field its text belongs to.
        // The paths mirror writeXml, so the top-level name and the name under spanSet land in
        // separate fields.
        bindString(root, "id/value", context, "id");
        bindString(root, "name", context, "name");
        bindString(root, "description", context, "description");
        bindString(root, "spanSet/id/value", context, "spanSetId");
        bindString(root, "spanSet/name", context, "spanSetName");
        bindString(root, "timeSpan/daysSpanned", context, "timeSpanDaysSpanned");
        bindString(root, "timeSpan/durationInMilliseconds", context, "timeSpanDurationMS");
        bindString(root, "timeSpan/startTime/millisecondsFromMidnight", context, "timeSpanStartTimeMillisFromMidnight");

        return context;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields still take their slots, so the array always has eight entries and the
        // constructor's indexes line up.
        dest.writeArray(new Object[] { 
                this.id,
                this.name,
                this.description,
                this.spanSetId,
                this.spanSetName,
                this.timeSpanDaysSpanned,
                this.timeSpanDurationMS,
                this.timeSpanStartTimeMillisFromMidnight
        });
    }

    public static final Parcelable.Creator<Span> CREATOR = new Parcelable.Creator<Span>() {
        public Span createFromParcel(Parcel in) {
            return new Span(in);
        }

        public Span[] newArray(int size) {
            return new Span[size];
        }
    };
}
