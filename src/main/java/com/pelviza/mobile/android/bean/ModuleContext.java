/*
 * Holds the HyperFind, TimeFrame and DateRange parameters a module runs with, plus an optional
 * target module id. create registers MobileContext's listeners on a root element, parses the
 * server XML into them, then copies each of the three parameters into a fresh bean. The bean moves
 * between Android components as a Parcel. Its identity for equals and hashCode is the string built
 * by toString, so only the values that string includes count.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.MobileContext;
import com.pelviza.mobile.android.bean.xml.TimeFrame;

import org.restlet.representation.Representation;

/**
 * Module configuration bean.
 * 
 */
public class ModuleContext extends ABean {

    /**
     * Final and created once; setters and reset change their contents, and getters hand out these
     * same objects, so a caller editing them changes this bean's equality and hash.
     */
    private final MobileContext.Parameter hyperFind = new MobileContext.Parameter("HyperFind");

    private final MobileContext.Parameter timeFrame = new MobileContext.Parameter("TimeFrame");

    private final MobileContext.Parameter dateRange = new MobileContext.Parameter("DateRange");

    private String targetModuleId;

    /**
     * Creates a new bean from the given XML, filling in the module info that we care about from MobileContext.
     * 
     * @param context - The Android context.
     * @param moduleContextContext - The MobileContext xml representation.
     * @return the newly populated bean.
     */
    public static ModuleContext create(Context context, Representation moduleContextContext) {

        RootElement root = new RootElement("MobileContext");
        // The listeners from MobileContext.parse have to be on root before parse reads the
        // document; fillParameter then reads what they collected.
        MobileContext mc = MobileContext.parse(root);
        parse(context, root, moduleContextContext, null);

        ModuleContext moduleContext = new ModuleContext();
        mc.fillParameter(moduleContext.hyperFind);
        mc.fillParameter(moduleContext.timeFrame);
        mc.fillParameter(moduleContext.dateRange);

        return moduleContext;
    }

    /**
     * Default constructor.
     */
    public ModuleContext() {
    }

    /**
     * Custom Parcelable implementation. Restore the bean from Parcel.
     */
    public ModuleContext(Parcel in) {

        // Indexes 0 to 6 must stay in the order writeToParcel writes them. Display names are not
        // written, so they are not carried across a Parcel.
        Object[] data = in.readArray(getClass().getClassLoader());

        this.hyperFind.value = (String) data[0];
        this.hyperFind.defaultValue = (String) data[1];
        this.timeFrame.value = (String) data[2];
        this.timeFrame.defaultValue = (String) data[3];
        this.dateRange.value = (String) data[4];
        this.dateRange.defaultValue = (String) data[5];
        this.targetModuleId = (String) data[6];
    }

    /**
     * Copy constructor.
     */
    public ModuleContext(ModuleContext from) {

        hyperFind.mergeFrom(from.hyperFind);
        timeFrame.mergeFrom(from.timeFrame);
        dateRange.mergeFrom(from.dateRange);
        targetModuleId = from.targetModuleId;
    }

    public MobileContext.Parameter getHyperFind() {
        return hyperFind;
    }

    public void setHyperFind(String value) {
        this.hyperFind.value = value;
    }

    public void setHyperFind(String value, String displayName) {
        this.hyperFind.value = value;
        this.hyperFind.displayName = displayName;
    }

    public MobileContext.Parameter getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(String value) {
        this.timeFrame.value = value;
    }

    public void setTimeFrame(String value, String displayName) {
        this.timeFrame.value = value;
        this.timeFrame.displayName = displayName;
    }

    public MobileContext.Parameter getDateRange() {
        return dateRange;
    }

    public void setDateRange(String value) {
        this.dateRange.value = value;
    }

    /**
     * Clears value and display name of HyperFind and TimeFrame and drops the target module id;
     * DateRange and the default values are not touched.
     */
    public void reset() {

        setHyperFind(null, null);
        setTimeFrame(null, null);

        targetModuleId = null;
    }

    /**
     * Custom Parcelable implementation required by the Parcelable interface. Save the bean to Parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Save bean fields into array, which will be serialized by Android.
        out.writeArray(new Object[] {hyperFind.value, hyperFind.defaultValue, timeFrame.value, timeFrame.defaultValue,
                dateRange.value, dateRange.defaultValue, targetModuleId});
    }

    /**
     * Custom Parcelable implementation required by the CREATOR interface. Instantiate a new instance.
     */
    public static final Parcelable.Creator<ModuleContext> CREATOR = new Parcelable.Creator<ModuleContext>() {

        public ModuleContext createFromParcel(Parcel in) {
            return new ModuleContext(in);
        }

        public ModuleContext[] newArray(int size) {
            return new ModuleContext[size];
        }
    };

    @Override
    public boolean equals(Object obj) {

        // Equality compares toString output, so the target module id, display names and, unless
        // the time frame is the date-range one, the date range are all ignored.
        if (obj != null && obj instanceof ModuleContext) {

            return toString().equals(obj.toString());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {

        StringBuffer buff = new StringBuffer();

        // Example: effective HyperFind A and TimeFrame B give "A.B"; with no HyperFind it is ".B";
        // with neither it is ".".
        if (this.hyperFind.getEffectiveValue() != null) {
            buff.append(this.hyperFind.getEffectiveValue());
        }

        buff.append('.');
        if (this.timeFrame.getEffectiveValue() != null) {
            buff.append(this.timeFrame.getEffectiveValue());
            // The date range is appended only when the time frame's own value, not its effective
            // value, is the date-range id, giving for example "A.D R" with date range R.
            if (TimeFrame.RestID.DATERANGE.id.equals(this.timeFrame.value)) {
                buff.append(" ");
                buff.append(this.dateRange.value);
            }
        }

        return buff.toString();
    }

    /**
     * @return the targetModuleId
     */
    public String getTargetModuleId() {
        return targetModuleId;
    }

    /**
     * @param targetModuleId the targetModuleId to set
     */
    public void setTargetModuleId(String targetModuleId) {
        this.targetModuleId = targetModuleId;
    }
}
