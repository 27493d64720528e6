/*
 * Holds the request context for one timecard view (a time frame, an employee id, whether it is the
 * caller's own timecard and an optional UTC date range) and writes it as XML. serializeXml emits a
 * TimecardView element that wraps TimecardContext, and toXmlString runs that into a string.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.text.TextUtils;
import android.util.Xml;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class TimecardContext extends XmlBean {

    public boolean myTimecard = false;
    public String timeFrame;
    public String employeeId;
    public String startDateUTC;
    public String endDateUTC;
 
    public static final String TIMECARDCONTEXT_TAG_NAME = "TimecardContext";
    public static final String MYTIMECARD_TAG_NAME = "myTimecard";
    public static final String TIMECARDVIEW_TAG_NAME = "TimecardView";
    public static final String DATE_RANGE = "dateRange";    
    public static final String START_DATE_UTC = "startDateUTC";    
    public static final String END_DATE_UTC = "endDateUTC";   
    public static final String EMPLOYEEID_TAG_NAME = "employeeId";
    
    public static final String TIMEFRAME_TAG_NAME = "timeFrame";

    /**
     * Leaves both dates null, so serializeXml writes no dateRange element.
     */
    public TimecardContext (String timeFrame, String id, boolean mine) {
        this.timeFrame = timeFrame;
        employeeId = id;
        myTimecard = mine;
    }
    
    public TimecardContext(String timeFrame, String id, boolean mine, String start,
            String end) {
        this.timeFrame = timeFrame;
        employeeId = id;
        myTimecard = mine;
        startDateUTC = start;
        endDateUTC = end;
    }

    public void serializeXml(XmlSerializer out) 
            throws IOException {
        out.startTag(null, TIMECARDVIEW_TAG_NAME);
        out.startTag(null, TIMECARDCONTEXT_TAG_NAME);
        
        out.startTag (null, TIMEFRAME_TAG_NAME);
            out.text (timeFrame);
        out.endTag (null, TIMEFRAME_TAG_NAME);
        
        out.startTag (null, EMPLOYEEID_TAG_NAME);
            out.text (employeeId);
        out.endTag (null, EMPLOYEEID_TAG_NAME);
        
        out.startTag (null, MYTIMECARD_TAG_NAME);
            out.text (myTimecard ? "true" : "false");
        out.endTag (null, MYTIMECARD_TAG_NAME);
    
        // The range is written only when both dates are non-null and non-empty; a start without an
        // end, or the reverse, drops the whole range.
        if (!TextUtils.isEmpty(startDateUTC)
                && !TextUtils.isEmpty(endDateUTC)) {
            out.startTag(null, DATE_RANGE);
            out.startTag(null, START_DATE_UTC);
            out.text(startDateUTC);
            out.endTag(null, START_DATE_UTC);
            out.startTag(null, END_DATE_UTC);
            out.text(endDateUTC);
            out.endTag(null, END_DATE_UTC);
            out.endTag(null, DATE_RANGE);
        }
        
        out.endTag (null, TIMECARDCONTEXT_TAG_NAME);
        out.endTag(null, TIMECARDVIEW_TAG_NAME);
    }
    
    
    public String toXmlString() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        
        try
        {
             // startDocument is never called, so the string begins at the TimecardView tag with no
             // XML declaration; endDocument closes any open tags and flushes the writer before it
             // is read.
             serializer.setOutput(writer);
             serializeXml (serializer);
             serializer.endDocument();
             return writer.toString();
         }
        catch(Exception e)
        {
             // Any failure is logged and the method returns null.
             e.printStackTrace();
        }
        return null;
    }
    

}
