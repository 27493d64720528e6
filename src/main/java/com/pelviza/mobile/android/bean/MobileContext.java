/*
 * Holds a context selection made of three named parameters (HyperFind, TimeFrame and DateRange)
 * plus a display label, and supports copying, resetting and parcelling it. parse binds the
 * XML-level MobileContext to a root element and runs the parse. Only afterwards does it copy the
 * parsed values into a new bean's parameters through fillParameter. equals and hashCode both
 * derive from toString, so contextLabel never affects equality. The parcel form is a seven-slot
 * array: the value and default for each parameter, then the label.
 */
package com.pelviza.mobile.android.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.xml.MobileContext.Parameter;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection.PayPeriod;

import org.restlet.representation.Representation;

/**
 * Context bean encapsulates a context selection: the HyperFind, time frame and date range parameters.
 */
public class MobileContext extends BaseBean {

	/**
	 * HyperFind ID.
	 */
	private final Parameter hyperFind = new Parameter("HyperFind");

	/**
	 * Time Frame ID.
	 */
	private final Parameter timeFrame = new Parameter("TimeFrame");

	/**
	 * Date Range ID.
	 */
	private final Parameter dateRange = new Parameter("DateRange");

	
	/**
	 * Display string which describes the current context 
	 */
	private String contextLabel;
	
	/**
	 * fillParameter is called only after parseXmlRepresentation, because the XML object is
	 * populated during that call. contextLabel is not set by this method and stays null.
	 */
	public static MobileContext parse(final Context context, final Representation r) {
		RootElement mobileContextEl = new RootElement("MobileContext");
		com.pelviza.mobile.android.bean.xml.MobileContext c = com.pelviza.mobile.android.bean.xml.MobileContext.parse(mobileContextEl);
		parseXmlRepresentation(context, mobileContextEl, r, null);
		
		MobileContext bean = new MobileContext();
		c.fillParameter(bean.hyperFind);
		c.fillParameter(bean.timeFrame);
		c.fillParameter(bean.dateRange);
		return bean;
	}

	public String getContextLabel() {
		return contextLabel;
	}

	public Parameter getDateRange(){
		return dateRange;
	}
	
	public Parameter getHyperFind() {
		return hyperFind;
	}


	
	public Parameter getTimeFrame() {
		return timeFrame;
	}

	public MobileContext() {
	}
	
	/**
	 * The Parameter fields are final and belong to each instance, so the copy merges values into
	 * this object's own parameters through mergeFrom instead of sharing the source's objects.
	 */
	public MobileContext(MobileContext from) {
		hyperFind.mergeFrom(from.hyperFind);
		timeFrame.mergeFrom(from.timeFrame);
		dateRange.mergeFrom(from.dateRange);
		contextLabel = from.contextLabel;
	}

	/**
	 * Clears the value and display name of HyperFind and TimeFrame, and the label. dateRange and
	 * all default values are left as they are.
	 */
	public void reset() {
		setHyperFind(null, null);
		setTimeFrame(null, null);
		this.contextLabel = null;
	}
	

	/**
	 * @param value the HyperFind filter to set
	 * @param displayName the pretty HyperFind name
	 */
	public void setHyperFind(String value, String displayName) {
		this.hyperFind.value = value;
		this.hyperFind.displayName = displayName;
		
		
	}
	public void setHyperFindValue(String value) {
		this.hyperFind.value = value;
	}


	/**
	 * @param contextLabel the ContextLabel to set
	 */
	public void setContextLabel(String contextLabel) {
		this.contextLabel = contextLabel;
	}


	/**
	 * @param value the time frame ID to set
	 * @param displayName the pretty time frame name
	 */
	public void setTimeFrame(String value, String displayName) {
		this.timeFrame.value = value;
		this.timeFrame.displayName = displayName;
	}
	
	public void setTimeFrameValue(String value) {
		this.timeFrame.value = value;
	}
	
	public void setDateRangeValue(String value) {
		this.dateRange.value = value;
	}
	
	@Override
	public boolean equals(final Object o) {
		// Two contexts are equal exactly when their toString renderings match.
		if(o != null && o instanceof MobileContext) {
			return this.toString().equals(o.toString());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	/**
	 * @return the display string of the context labels 
	 */
	@Override
	public String toString() {
		// Example: with HyperFind effective value "A" and time frame effective value "B", the
		// result is "A.B". When timeFrame.value equals the DATERANGE code, a space and
		// dateRange.value are added after it. The dot is always present, so an empty context
		// renders as ".".
		StringBuffer result = new StringBuffer();
		
        if (hyperFind.getEffectiveValue() != null){
        	result.append(hyperFind.getEffectiveValue());
        }
        result.append('.');
        if (timeFrame.getEffectiveValue() != null){
        	result.append(timeFrame.getEffectiveValue());
	        if (PayPeriod.DATERANGE.code.equals(timeFrame.value)){
	        	result.append(" ").append(dateRange.value);
	        };
        }
        return result.toString();
        
	}
		
	public static final Parcelable.Creator<MobileContext> CREATOR = new Parcelable.Creator<MobileContext>() {
		public MobileContext createFromParcel(final Parcel in) {
			return new MobileContext(in);
		}

		public MobileContext[] newArray(final int size) {
			return new MobileContext[size];
		}
	};
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel output, int flags) {
		// Display names are not written, so a context rebuilt from a parcel has none. The slot
		// order must match the reads at indexes 0 to 6 in the Parcel constructor.
		output.writeArray(new Object[]{hyperFind.value,hyperFind.defaultValue,
				timeFrame.value, timeFrame.defaultValue, dateRange.value,dateRange.defaultValue,
				contextLabel
				});
		
	}
	
	/**
	 * Parcelable constructor
	 * @param in {@link Parcel}
	 */
	public MobileContext(final Parcel in) {
		Object[] obj = in.readArray(this.getClass().getClassLoader());
		hyperFind.value = (String)obj[0];
		hyperFind.defaultValue = (String)obj[1];
		
		timeFrame.value = (String)obj[2];
		timeFrame.defaultValue = (String)obj[3];
				
		dateRange.value = (String)obj[4];
		dateRange.defaultValue = (String)obj[5];
		
		contextLabel = (String)obj[6];
	}

	
}
