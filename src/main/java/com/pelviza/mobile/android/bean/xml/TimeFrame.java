/*
 * Describes a time frame with a data-driven id and label and an optional RestID. RestID ties each
 * fixed frame to an id string and to a localized display string. pullXml only registers listeners
 * on an existing context's element, so the caller must create the context first.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.R;

public class TimeFrame extends XmlBean {
	public enum RestID {
		TODAY("13"),
		DATERANGE("9"),
		YESTERDAY("8"),
		CURRENTPAY("1"),
		PASTPAY("0");
		
		public final String id;
		private RestID(String id) {
			this.id = id;
		}
		
		public static RestID getTimeFrameRestID(String id) {
			// Linear scan by id string: "8" gives YESTERDAY, while an unknown or null id gives
			// null.
			for(RestID restTimeFrame : RestID.values()) {
				if(restTimeFrame.id.equals(id)) {
					return restTimeFrame;
				}
			}
			return null;
		}
		 
		public static String getDisplayString(RestID timeFrameID, android.content.Context c, String defaultVal) {
			int id = -1;
			if(timeFrameID != null) {
				switch(timeFrameID) {
				case TODAY:
					id = R.string.payperiod_today_info;
					break;
				case YESTERDAY:
					id = R.string.payperiod_yesterday_info;
					break;
				case CURRENTPAY:
					id = R.string.payperiod_current_info;
					break;
				case PASTPAY:
					id = R.string.payperiod_previous_info;
					break;
				case DATERANGE:
					id = R.string.payperiod_daterange_info;
				}
			}
			// A null frame leaves id at -1, so defaultVal is returned without a resource lookup.
			String localized = id != -1 ? c.getString(id) : defaultVal;
			return localized;
		}
	}
	
	public String		id;
	public RestID		restParam;
	public String		label;
	
	public static void pullXml(final Context<? extends TimeFrame> context) {
		Element timeFrameElement = context.getElement();
		//data driven properties
		timeFrameElement.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				context.currentContext().id = body;
			}
		});
		timeFrameElement.getChild("label").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				context.currentContext().label = body;
			}
		});
		timeFrameElement.getChild("restParam").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				try {
					// valueOf matches constant names such as TODAY, not id strings such as "13". A
					// non-matching name throws, the exception is swallowed, and restParam keeps
					// its prior value.
					String bodyTrimmed = body.trim();
					context.currentContext().restParam = RestID.valueOf(bodyTrimmed);
				}
				catch (Exception e) {
					//suppress
				}
			}
		});		
	}
}
