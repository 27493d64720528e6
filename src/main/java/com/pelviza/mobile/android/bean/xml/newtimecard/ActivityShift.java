/*
 * Parses the ActivityShift entries of a timecard view response into beans using Android SAX
 * listeners, and moves those beans through Parcels. create hands off to createFromXMLParsing. That
 * method builds a TimecardView root, wires pullXML under Timecard/ActivityShifts/ActivityShift
 * with a listener that collects each finished shift, then runs ABean.parse. pullXML sets end-text
 * listeners that write parsed values into the object returned by context.currentContext(). It also
 * nests ActivityEvent parsing so each event is appended to that shift. writeToParcel and the
 * Parcel constructor share one fixed positional field order, so both must change together.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.representation.Representation;

public class ActivityShift extends XmlBean implements Parcelable {
    public static final String TIMECARD_VIEW = "TimecardView";
    public static final String TIME_CARD = "Timecard";
    public static final String ACTIVITY_SHIFTS = "ActivityShifts";
    public static final String ACTIVITY_SHIFT = "ActivityShift";
    public static final String ACTUAL_TOTAL = "actualTotal";
    public static final String ACTIVITY_TOTAL = "activityTotal";
    public static final String TOTAL_VARIANCE = "totalVariance";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String APPLY_DATE_UTC = "applyDateUTC";
    public static final String PAYCODE_EDIT_KEY = "payCodeEditKey";
    public static final String ACTIVITY_EVENTS = "ActivityEvents";

    public long actualTotal;
    public long activityTotal;
    public long totalVariance;

	public String startTime;
	public String endTime;
    public LocalDate applyDtm;
    
	public String payCodeEditKey;

    /**
     * Starts as an empty list so the ActivityEvent listener in pullXML can append without a null
     * check.
     */
    public List<ActivityEvent> events = new ArrayList<ActivityEvent>();


    /**
     * Passes a null test string, so only rep is parsed; a null rep leaves isParsed false and the
     * result is null.
     */
    public static List<ActivityShift> create(Context context, Representation rep){
    	return createFromXMLParsing(context, rep, null);
    }
        
    /**
     * Returns null when parsing throws or reports failure, and an empty list when parsing succeeds
     * but no ActivityShift element is present.
     */
    private static List<ActivityShift> createFromXMLParsing(Context context, Representation rep, String testString) {
        final List<ActivityShift> result = new ArrayList<ActivityShift>();
        

        RootElement root = new RootElement(TIMECARD_VIEW);

        // The listeners must be registered on the element tree before ABean.parse runs, because
        // the parse is what fires them.
        pullXML(root.getChild(TIME_CARD).getChild(ACTIVITY_SHIFTS).getChild(ACTIVITY_SHIFT), new StartEndListener<ActivityShift>() {

			@Override
			public void end(ActivityShift object) {
				result.add(object);
			}
        });
        
        boolean isParsed = false;

        try {
			// When both are given, rep takes precedence over testString.
			if (rep != null) isParsed = ABean.parse(context, root, rep, null);
			else if (testString != null) isParsed = ABean.parse(context, root, testString, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception discards the shifts gathered so far instead of returning a partial
			// list.
			return null;
		}


        if (!isParsed) {
            return null;
        }

        
        return result;
    }

    /**
     * The returned context is assignable to List<ActivityShift>, so callers may treat it as the
     * list of shifts built under this element.
     */
    public static List<ActivityShift> pullXML(Element current, final StartEndListener<ActivityShift> listener) {
        final com.pelviza.mobile.android.bean.xml.Context<ActivityShift> context= createContext(ActivityShift.class, current, listener);


        current.getChild(ACTUAL_TOTAL).setEndTextElementListener(new EndTextElementListener(){
  		    @Override
  		    public void end(String body) {
  		        // A missing or empty body leaves actualTotal at its prior value, 0 for a new
  		        // object; a non-numeric body is logged and likewise leaves it unchanged.
  		        if (body == null || body.isEmpty()) {
  		            return;
  		        }
  		        else{
  		        	try{
					context.currentContext().actualTotal = Long.parseLong(body);
  		        	}catch(NumberFormatException nfe){
  		        		AppLog.error("KronosMobile", nfe.toString());
  		        	}
  		        }
  		    }
  		});

        current.getChild(ACTIVITY_TOTAL).setEndTextElementListener(new EndTextElementListener(){
  		    @Override
  		    public void end(String body) {
  		        if (body == null || body.isEmpty()) {
  		            return;
  		        }
  		        else{
  		        	try{
					context.currentContext().activityTotal = Long.parseLong(body);
  		        	}catch(NumberFormatException nfe){
  		        		AppLog.error("KronosMobile", nfe.toString());
  		        	}
  		        }
  		    }
  		});

        current.getChild(TOTAL_VARIANCE).setEndTextElementListener(new EndTextElementListener(){
  		    @Override
  		    public void end(String body) {
  	        	// There is no empty check here: an empty or null body makes Long.parseLong throw
  	        	// NumberFormatException, which is logged, and totalVariance keeps its prior value.
  	        	try{
				context.currentContext().totalVariance = Long.parseLong(body);
  	        	}catch(NumberFormatException nfe){
  	        		AppLog.error("KronosMobile", nfe.toString());
  	        	}
  		    }
  		});
        
        

        current.getChild(START_TIME).setEndTextElementListener(new EndTextElementListener(){
  		    @Override
  		    public void end(String body) {
				// startTime takes the body as is, even when empty, whereas endTime below ignores
				// empty bodies and keeps its earlier value.
				context.currentContext().startTime = body;
  		    }
  		});


        current.getChild(END_TIME).setEndTextElementListener(new EndTextElementListener(){
  		    @Override
  		    public void end(String body) {
  		        if (body == null || body.isEmpty()) {
  		            return;
  		        }
  		        else{
					context.currentContext().endTime = body;
  		        }
  		    }
  		});

        current.getChild(APPLY_DATE_UTC).setEndTextElementListener(new EndTextElementListener(){
  		    @Override
  		    public void end(String body) {
  		    	try{
  		    	// Only the calendar date of the UTC date-time is kept; any exception thrown here
  		    	// is logged and applyDtm stays as it was.
  		    	context.currentContext().applyDtm = Formatting.toISO8601DateTimeUTC(body, false).toLocalDate();
  	    		}catch(Exception ex){
  	    			AppLog.error("KronosMobile", ex.toString());
  	    		}
  		    }
  		});
        
        current.getChild(PAYCODE_EDIT_KEY).setEndTextElementListener(new EndTextElementListener(){
          	@Override
          	public void end(String body) {
         	context.currentContext().payCodeEditKey = body;
          	}
        });
        
        Element el = current.getChild(ACTIVITY_EVENTS);
        if (el != null) {
            // Each completed ActivityEvent is appended to the shift currently being built, in
            // document order.
            ActivityEvent.pullXML(el.getChild("ActivityEvent"), new StartEndListener<ActivityEvent>() {
				
				@Override
				public void end(ActivityEvent object) {
					context.currentContext().events.add(object);
				}
				
			});
        }
        
        return context;
    }

    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor exactly: three totals, startTime,
		// endTime, applyDtm, payCodeEditKey, events.
		ArrayList<Object> al = new ArrayList<Object>();
		
		// The long totals are boxed to Long, which the constructor casts back and unboxes.
		al.add(this.actualTotal);
		al.add(this.activityTotal);
		al.add(this.totalVariance);
		al.add(this.startTime);
		al.add(this.endTime);
		// ABean.toParcelable converts the LocalDate, and ABean.toLocalDate reverses that
		// conversion when reading.
		al.add(ABean.toParcelable(this.applyDtm));
		al.add(this.payCodeEditKey);
		al.add(this.events);

		
		dest.writeArray(al.toArray(new Object[al.size()]));		
	}
    
    public static final Parcelable.Creator<ActivityShift> CREATOR = new Parcelable.Creator<ActivityShift>() {
		public ActivityShift createFromParcel(Parcel in) {
			return new ActivityShift(in);
		}

		public ActivityShift[] newArray(int size) {
			return new ActivityShift[size];
		}
	};
	
	public ActivityShift() {
	}
	
	public ActivityShift(Parcel p) {
		// This class's own class loader is passed so that Parcelable entries inside the array,
		// such as the events, can be resolved.
		Object[] arr = p.readArray(getClass().getClassLoader());
		int i = 0;
		
		this.actualTotal = (Long)arr[i++];
		this.activityTotal = (Long)arr[i++];
		this.totalVariance = (Long)arr[i++];
		this.startTime = (String)arr[i++];
		this.endTime = (String)arr[i++];
		this.applyDtm = ABean.toLocalDate(arr[i++]);
		this.payCodeEditKey = (String)arr[i++];
		this.events = (List<ActivityEvent>)arr[i++];
	}

}
