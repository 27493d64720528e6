/*
 * Holds a timecard view as lists of punches, paycode edits and activity events, plus recently used
 * transfers, and converts between it and XML. parseView registers the Punch, PaycodeEdit and
 * TimecardActivityEvent bindings under TimecardView, then TimecardChanges, then each section
 * element, and each callback appends to the matching list as elements finish. serializeXml writes
 * the same nesting back, followed by a latestUsedTransfers section. A list stays null until its
 * first element is parsed, and null lists are skipped on output.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class TimecardView2 extends XmlBean {
    
    public static final String TIMECARDCHANGES_TAG_NAME = "TimecardChanges";
    public static final String PUNCHES_TAG_NAME = "Punches";
    public static final String PAYCODEEDITS_TAG_NAME = "PaycodeEdits";
    public static final String ACTIVITYEVENTS_TAG_NAME = "ActivityEvents";
    private static final String LATEST_USED_TRANSFERS_TAG_NAME = "latestUsedTransfers";
    
    /**
     * These three lists are created by parseView on their first parsed element, so null means none
     * were parsed.
     */
    public List<Punch> punches;    
    public List<PaycodeEdit> paycodeEdits;
    public List<TimecardActivityEvent> activityEvents; 
    /**
     * parseView never fills this; it is written only when assigned before serializing.
     */
    public List<TransferRecord> recentUsedTransfers;
    
    public static TimecardView2 fromXmlString(Context c, String xml) {
        return parseView(c, null, xml);
    }
    
    public static TimecardView2 fromRepresentation(Context c, Representation rep) {
        return parseView(c, rep, null);
    }
    

    
    /**
     * Returns null when parsing fails or no source is given; otherwise the view, whose lists may
     * still be null.
     */
    private static TimecardView2 parseView (final Context c, final Representation rep, final String xml) {
        final TimecardView2 view = new TimecardView2 ();
        RootElement root = new RootElement("TimecardView");
        
        Element changes = root.getChild(TIMECARDCHANGES_TAG_NAME);
        
        Punch.bindParser(changes.getChild (PUNCHES_TAG_NAME).getChild (Punch.PUNCH_TAG_NAME), new ElementCallback<Punch>() {
            @Override
            public void onParsed(Punch value) {
                // Creating the list here keeps null as the sign of no punches, which serializeXml
                // uses to skip the Punches element.
                if (view.punches == null) {
                    view.punches = new ArrayList<Punch>();
                }
                view.punches.add(value);
            }
        });
        
        PaycodeEdit.bindPaycodeEdit(changes.getChild(PAYCODEEDITS_TAG_NAME).getChild (PaycodeEdit.PAYCODEEDIT_TAG_NAME), new ElementCallback<PaycodeEdit>() {
            @Override
            public void onParsed(PaycodeEdit value) {
                if (view.paycodeEdits == null) {
                    view.paycodeEdits = new ArrayList<PaycodeEdit>();
                }
                view.paycodeEdits.add(value);
            }
        });
        
        
        TimecardActivityEvent.parseXml(changes.getChild(ACTIVITYEVENTS_TAG_NAME).getChild("ActivityEvent"),  new ElementCallback<TimecardActivityEvent>() {
            @Override
            public void onParsed(TimecardActivityEvent activity) {
                if (view.activityEvents == null) {
                    view.activityEvents = new ArrayList<TimecardActivityEvent>();
                }
                view.activityEvents.add(activity);
            }
        });
        
        try {
            boolean parsed = false;
            
            // A Representation is used ahead of the string when both are set.
            if (rep != null) {
                parsed = BaseBean.parseXmlRepresentation (c, root, rep, null);
            } else if (xml != null) {
                parsed = BaseBean.parseXmlString (c, root, xml, null);
            }
            
            if (!parsed) 
                return null;
            
        } catch (Exception e) {
            e.printStackTrace ();
            return null;
        }
        
        return view;
    }

    public void serializeXml(XmlSerializer out) 
            throws IOException {
        out.startTag(null, "TimecardView");
       
        // TimecardChanges is always written, even when all three lists are null.
        out.startTag(null, TIMECARDCHANGES_TAG_NAME);
        
        // A non-null but empty list still writes an empty Punches element; only null skips it.
        if (punches != null) {
            out.startTag(null, PUNCHES_TAG_NAME);
            for (Punch punch : punches) {
                punch.writeXml (out);
            }
            out.endTag(null, PUNCHES_TAG_NAME);    
        }
        
        if (paycodeEdits != null) {
            out.startTag(null, PAYCODEEDITS_TAG_NAME);
            for (PaycodeEdit paycodeEdit : paycodeEdits) {
                paycodeEdit.writeXml(out);
            }
            out.endTag(null, PAYCODEEDITS_TAG_NAME);     
        }
        
        if (activityEvents != null) {
            out.startTag (null, ACTIVITYEVENTS_TAG_NAME);
            for(TimecardActivityEvent activity: activityEvents) {
                activity.writeXml(out);
            }
            out.endTag (null, ACTIVITYEVENTS_TAG_NAME);
        }
        
        out.endTag(null, TIMECARDCHANGES_TAG_NAME);
        
        // Transfers sit beside TimecardChanges, not inside it.
        if (recentUsedTransfers != null) {
            out.startTag(null, LATEST_USED_TRANSFERS_TAG_NAME);
            for (int i=0; i<recentUsedTransfers.size(); i++) {
                TransferRecord data = recentUsedTransfers.get(i);
                // A record that throws is logged and skipped, so the remaining records and the
                // closing tags are still written.
                try {
                    data.writeMruTransferXml(out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            out.endTag(null, LATEST_USED_TRANSFERS_TAG_NAME);
        }
        
        out.endTag(null, "TimecardView");
    }
    
    
    public String toXmlString() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        
        try
        {
             // As in TimecardContext, no XML declaration is written, endDocument closes open tags
             // and flushes, and any failure returns null.
             serializer.setOutput(writer);
             serializeXml (serializer);
             serializer.endDocument();
             return writer.toString();
         }
        catch(Exception e)
        {
             e.printStackTrace();
        }
        return null;
    }
    

}
