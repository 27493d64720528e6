/*
 * Groups an all-day span string with optional shift and zone TimeSpanRecord children, and carries
 * them through SAX parsing, XML output and parcels. bindSpanSet registers the bean, then binds
 * each child so its parsed value lands on the current head. writeWrapped emits the set inside an
 * element whose name the caller gives.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import org.xmlpull.v1.XmlSerializer;

public class SpanSet extends XmlBean implements Parcelable {
    static final String ALL_DAY_SPAN_TAG = "allDaySpan";
    static final String SHIFT_SPAN_TAG = "shiftSpan";
    static final String ZONE_SPAN_TAG = "zoneSpan";

    public String allDaySpan;
    public TimeSpanRecord shiftSpan;
    public TimeSpanRecord zoneSpan;

    public SpanSet() {
    }
    
    /**
     * Each writer skips a null span, so only the parts that are present appear in the output.
     */
    private void writeAllDaySpan(XmlSerializer serializer) throws Exception {
        if (allDaySpan != null) {
            serializer.startTag(null, ALL_DAY_SPAN_TAG);
            serializer.text(allDaySpan);
            serializer.endTag(null, ALL_DAY_SPAN_TAG);
        }
    }

    private void writeZoneSpan(XmlSerializer serializer) throws Exception {
        if (zoneSpan != null) {
            zoneSpan.writeRecord(serializer, ZONE_SPAN_TAG);
        }
    }
    
    private void writeShiftSpan(XmlSerializer serializer) throws Exception {
        if (shiftSpan != null) {
            shiftSpan.writeRecord(serializer, SHIFT_SPAN_TAG);
        }
    }

    private static void bindShiftSpan(Element parentElement, final BeanList<SpanSet> target) {
        final Element shiftSpanElement = parentElement.getChild(SHIFT_SPAN_TAG);
        // The shift span is parsed as a separate TimeSpanRecord bean and attached to the head when
        // it is complete.
        TimeSpanRecord.bindElements(shiftSpanElement, new ElementCallback<TimeSpanRecord>() {
            @Override
            public void onParsed(TimeSpanRecord bean) {
                target.head().shiftSpan = bean;
            }
        });
    }

    public static BeanList<SpanSet> bindSpanSet(Element parentElement, ElementCallback<SpanSet> onSpanSetParsed) {
        final BeanList<SpanSet> target = bindBean(SpanSet.class, parentElement, onSpanSetParsed);
        bindString(parentElement, ALL_DAY_SPAN_TAG, target, "allDaySpan");
        bindShiftSpan(parentElement, target);
        bindZoneSpan(parentElement, target);
        return target;
    }

    private static void bindZoneSpan(Element parentElement, final BeanList<SpanSet> target) {
        final Element zoneSpanElement = parentElement.getChild(ZONE_SPAN_TAG);
        TimeSpanRecord.bindElements(zoneSpanElement, new ElementCallback<TimeSpanRecord>() {
            @Override
            public void onParsed(TimeSpanRecord bean) {
                target.head().zoneSpan = bean;
            }
        });
    }

    /**
     * The wrapper element is always written, even when every span is null. The children follow in
     * all-day, zone, shift order, not in field order.
     */
    public void writeWrapped(XmlSerializer serializer, String wrapper) throws Exception {
        serializer.startTag(null, wrapper);
        writeAllDaySpan(serializer);
        writeZoneSpan(serializer);
        writeShiftSpan(serializer);
        serializer.endTag(null, wrapper);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The array order allDaySpan, shiftSpan, zoneSpan is the layout that the Parcel
        // constructor reads by index.
        out.writeArray(new Object [] { allDaySpan, shiftSpan, zoneSpan});
    }

    public static final Parcelable.Creator<SpanSet> CREATOR
            = new Parcelable.Creator<SpanSet>() {
        @Override
        public SpanSet createFromParcel(Parcel in) {
            return new SpanSet(in);
        }

        @Override
        public SpanSet[] newArray(int size) {
            return new SpanSet[size];
        }
    };


    public SpanSet(Parcel in) {
        // This class's loader is passed so that readArray can resolve the classes of the stored
        // values.
        Object[] vals = in.readArray(getClass().getClassLoader());
        allDaySpan = (String) vals[0];
        shiftSpan = (TimeSpanRecord) vals[1];
        zoneSpan = (TimeSpanRecord) vals[2];
    }
}
