/*
 * Parses and builds the timecard-changes XML: a root element holding a changes element with
 * optional punch, paycode-edit and activity-event lists, followed by a list of recently used
 * transfers. Parsing attaches one listener per list to an Android SAX element tree, then runs
 * ABean.parse over either a Representation or a raw string. Each listener appends a finished item
 * to the one shared result object. Writing goes the other way and emits only the lists that are
 * non-null. toXmlForUpdate wraps that writing in an Android serializer that writes to a string.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.adapter.PunchTransferItem;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

/**
 * Data model class for creating and parsing the TimecardChanges XML
 * 
 */
public class TimecardChanges extends XmlBean{
	
	public static final String TIMECARDCHANGES_TAG_NAME = "TimecardChanges";
	public static final String PUNCHES_TAG_NAME = "Punches";
	public static final String PAYCODEEDITS_TAG_NAME = "PaycodeEdits";
	public static final String ACTIVITYEVENTS_TAG_NAME = "ActivityEvents";
	
	/**
	 * This list is written inside the root element but after the changes element closes. Parsing
	 * binds no listener for it, so a parsed result always leaves recentUsedTransfers null.
	 */
	private static final String LATEST_USED_TRANSFERS_TAG_NAME = "latestUsedTransfers";
	
	public List<Punch> punches;
	public List<PaycodeEdit> paycodeEdits;
	public List<ActivityEvent> activityEvents;
	public List<PunchTransferItem> recentUsedTransfers;

	public static TimecardChanges create(Context context, String rawResponse) {
		return createFromXMLParsing(context, null, rawResponse);
	}
	
	public static TimecardChanges create(Context context, Representation rawResponse) {
		return createFromXMLParsing(context, rawResponse, null);
	}

	/**
	 * The Representation is used when both inputs are given. If both are null, no parse runs,
	 * parseSuccessful stays false and null is returned.
	 */
	private static TimecardChanges createFromXMLParsing(Context context, Representation response, String rawResponse) {
		
		final TimecardChanges result = new TimecardChanges();
		
		// setup parsers
		RootElement rootElement = new RootElement(TimecardContext.TIMECARDVIEW_TAG_NAME);
		Element timecardChanges = rootElement.getChild(TIMECARDCHANGES_TAG_NAME);
		
		Punch.bindParser(timecardChanges.getChild(PUNCHES_TAG_NAME).getChild("Punch"), new StartEndListener<Punch>() {
			
			@Override
			public void end(Punch punch) {
				// Each list is created on its first item, so a document with no Punch element
				// leaves punches null rather than empty. The writer then omits the Punches element
				// altogether.
				if (result.punches == null) {
					result.punches = new ArrayList<Punch>();
				}
				result.punches.add(punch);
			}
		});
		
		PaycodeEdit.bindPaycodeEdit(timecardChanges.getChild(PAYCODEEDITS_TAG_NAME).getChild("PaycodeEdit"), new StartEndListener<PaycodeEdit>() {
			
			@Override
			public void end(PaycodeEdit paycodeEdit) {
				if (result.paycodeEdits == null) {
					result.paycodeEdits = new ArrayList<PaycodeEdit>();
				}
				result.paycodeEdits.add(paycodeEdit);
			}
		});
		
		ActivityEvent.pullXML(timecardChanges.getChild(ACTIVITYEVENTS_TAG_NAME).getChild("ActivityEvent"), new StartEndListener<ActivityEvent>() {
			
			@Override
			public void end(ActivityEvent activityEvent) {
				if (result.activityEvents == null) {
					result.activityEvents = new ArrayList<ActivityEvent>();
				}
				result.activityEvents.add(activityEvent);
			}
		});
		
		boolean parseSuccessful = false;
		
		try {
			// parse using the representation
			if (response != null) {
				parseSuccessful = ABean.parse(context, rootElement, response, null);
			} else if (rawResponse != null) { // parse using the string
				parseSuccessful = ABean.parse(context, rootElement, rawResponse, null);
			}
		} catch (Exception e) {
			// A thrown exception yields null, the same as a false result from ABean.parse, so
			// callers must null-check the return value.
			e.printStackTrace();
			return null;
		}
		
		if (!parseSuccessful) {
			return null;
		}

		return result;
	}
	
	public void generateXMLForUpdateTimecard(XmlSerializer serializer) throws IOException{
		
		serializer.startTag(null, TimecardContext.TIMECARDVIEW_TAG_NAME);
		serializer.startTag(null, TIMECARDCHANGES_TAG_NAME);
		
		if(punches != null){
			serializer.startTag(null, PUNCHES_TAG_NAME);
			for(Punch punch:punches)
			 punch.writeXml(serializer);
			serializer.endTag(null, PUNCHES_TAG_NAME);
		}

		if(paycodeEdits != null){
			serializer.startTag(null, PAYCODEEDITS_TAG_NAME);
			for(PaycodeEdit paycodeEdit:paycodeEdits)
				paycodeEdit.writeXml(serializer);
			serializer.endTag(null, PAYCODEEDITS_TAG_NAME);
		}

		if(activityEvents != null){
			serializer.startTag(null, ACTIVITYEVENTS_TAG_NAME);
			for(ActivityEvent activityEvent:activityEvents)
				activityEvent.generateXMLForUpdate(serializer);
			serializer.endTag(null, ACTIVITYEVENTS_TAG_NAME);
		}
		
		serializer.endTag(null, TIMECARDCHANGES_TAG_NAME);

		if(recentUsedTransfers != null){
			serializer.startTag(null, LATEST_USED_TRANSFERS_TAG_NAME);

			// Each transfer is written in its own try block, so an exception from one item is
			// logged and the loop moves on to the next item before the closing tag.
			for(int i = 0; i < recentUsedTransfers.size(); i++){
				PunchTransferItem punchTransferItem =  recentUsedTransfers.get(i);
				try {
					punchTransferItem.generateXMLForTimecardUpdateForMRUTransfers(serializer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			serializer.endTag(null, LATEST_USED_TRANSFERS_TAG_NAME);
		}

		serializer.endTag(null, TimecardContext.TIMECARDVIEW_TAG_NAME);
		
	}
	
	/**
	 * Returns null if setting the output, writing or ending the document throws. No startDocument
	 * call is made, so the string begins directly with the root element.
	 */
	public String toXmlForUpdate(){
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String xmlString = null;
		try {
			serializer.setOutput(writer);
			generateXMLForUpdateTimecard(serializer);
			// endDocument flushes the serializer into the StringWriter, so it must run before the
			// writer's contents are read.
			serializer.endDocument();
			xmlString = writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlString;
	}
}
