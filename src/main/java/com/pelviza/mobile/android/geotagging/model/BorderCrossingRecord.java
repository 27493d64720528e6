/*
 * Holds one border crossing report: direction, known place id, a start/end tracking window and a
 * shift side, plus optional name/value extras. toXml writes these fields as nested BorderCrossing
 * XML through a reused StringBuffer. parse reads the same element names back with a pull parser,
 * so the two must agree on tag names. Fields are set only by the constructor or by parse, and the
 * getters expose them.
 */
package com.pelviza.mobile.android.geotagging.model;

import com.pelviza.mobile.android.bean.MultiValueMap;

import com.pelviza.mobile.android.logging.AppLog;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BorderCrossingRecord {
	private MultiValueMap extras;
	/**
	 * Scratch output for toXml, replaced by resetBuffer on each call; because it is instance
	 * state, toXml is synchronized.
	 */
	private StringBuffer buffer;
	private String direction;
	private int knownPlaceId;
	private long end;
	private long start;
	private String shiftSide;
	private static final String ELEMENT_BORDER_CROSSING = "BorderCrossing";
	private static final String ELEMENT_DIRECTION = "Direction";
	private static final String ELEMENT_KNOWN_PLACE_ID = "KnownPlaceID";
	private static final String ELEMENT_TRACKING_WINDOW = "TrackingWindow";
	private static final String ELEMENT_START = "Start";
	private static final String ELEMENT_END = "End";
	private static final String ELEMENT_SHIFT_SIDE = "ShiftSide";
	private static final String ELEMENT_EXTRAS = "Extras";
	private static final String ELEMENT_EXTRA = "Extra";

	public BorderCrossingRecord(String direction, int knownPlaceId, long start, long end, String shiftSide) {
		this.direction = direction;
		this.knownPlaceId = knownPlaceId;
		this.start = start;
		this.end = end;
		// shiftSide must be non-null. SHIFTSTART becomes START and SHIFTEND becomes END; any other
		// value, such as START, is stored as given.
		if (shiftSide.equals("SHIFTSTART"))
			shiftSide="START";
		else if (shiftSide.equals("SHIFTEND"))
			shiftSide = "END";
		this.shiftSide = shiftSide;
	}

	public BorderCrossingRecord() {
		//used when parsing a record from XML
	}
	
	private void resetBuffer() {
		buffer = new StringBuffer();
	}

	private void appendClosingTag(String tagName) {
		buffer.append("</");
		buffer.append(tagName);
		buffer.append(">");

	}

	/**
	 * Parses a border crossing message
	 * @param representation resource containing the BorderCrossing XML
	 * @return the parsed record; fields stay unset when parsing fails
	 */
	public static BorderCrossingRecord parse(Representation representation) {
		// Fields not found in the XML keep Java defaults: null strings, 0 for numbers and null
		// extras.
		BorderCrossingRecord record = new BorderCrossingRecord();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(representation.getReader());

			int eventType = xpp.getEventType();
			// Holds the text of the most recent TEXT event, which each END_TAG below reads as its
			// element's content, so for <Start>1500</Start> the closing Start tag sees "1500".
			String lastText = null;
			// These flags track nesting so Extra is read only inside Extras, and Start, End and
			// ShiftSide only inside TrackingWindow; Direction and KnownPlaceID are read at any
			// depth.
			boolean inExtras = false;
			boolean inTrackingWindow = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, but tag is only compared in the two tag cases.
				String tag = xpp.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if (tag.equals(ELEMENT_TRACKING_WINDOW)) {
							inTrackingWindow = true;
						}
						else if (tag.equals(ELEMENT_EXTRAS)) {
							inExtras = true;
							// The map is created only when an Extras element starts, so getExtras
							// returns null for a reply without one.
							record.extras = new MultiValueMap();
						}
						else if (tag.equals(ELEMENT_EXTRA)) {
							if (inExtras) {
								String name = xpp.getAttributeValue(null, "name");
								String value = xpp.getAttributeValue(null, "value");
								// Each Extra adds its name and value attributes to the multi-value
								// map.
								record.extras.put(name, value);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (tag.equals(ELEMENT_TRACKING_WINDOW)) {
							inTrackingWindow = false;
						} else if (tag.equals(ELEMENT_EXTRAS)) {
							inExtras = false;
						} else if (tag.equals(ELEMENT_KNOWN_PLACE_ID)) {
							// Numbers are trimmed before parsing, while Direction and ShiftSide
							// text is stored untrimmed.
							record.knownPlaceId = Integer.parseInt(lastText.trim());
						} else if (tag.equals(ELEMENT_DIRECTION)) {
							record.direction = lastText;
						} else if (tag.equals(ELEMENT_SHIFT_SIDE)) {
							if (inTrackingWindow) {
								record.shiftSide = lastText;
							}
						} else if (tag.equals(ELEMENT_START)) {
							if (inTrackingWindow) {
								record.start = Long.parseLong(lastText.trim());
							}
						} else if (tag.equals(ELEMENT_END)) {
							if (inTrackingWindow) {
								record.end = Long.parseLong(lastText.trim());
							}
						}
						break;
					case XmlPullParser.TEXT:
						lastText = xpp.getText();
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// A malformed number or any parser error stops parsing here; the record keeps whatever
			// fields were read before the failure.
			AppLog.errorWithCause("MobileApp", "Error parsing BorderCrossing XML.", e);
		}

		return record;
	}

	private void append(String string) {
		buffer.append(string);
	}

	private void appendOpeningTag(String tagName) {
		buffer.append("<");
		buffer.append(tagName);
		buffer.append(">");
	}


	public String getDirection() {
		return this.direction;
	}

	public MultiValueMap getExtras(){
		return this.extras;
	}

	public int getKnownPlaceId() {
		return this.knownPlaceId;
	}

	public long getEnd() { return this.end; }

	public long getStart() { return this.start; }

	public String getShiftSide() { return this.shiftSide; }

	/**
	 * Emits one line of XML with no declaration, e.g.
	 * <BorderCrossing><Direction>IN</Direction><KnownPlaceID>4</KnownPlaceID><TrackingWindow><Start>1</Start><End>2</End><ShiftSide>START</ShiftSide></TrackingWindow></BorderCrossing>.
	 * Extras are not written.
	 */
	public synchronized String toXml() {
		resetBuffer();
		appendOpeningTag(ELEMENT_BORDER_CROSSING);

		appendOpeningTag(ELEMENT_DIRECTION);
		append(direction);
		appendClosingTag(ELEMENT_DIRECTION);
		
		appendOpeningTag(ELEMENT_KNOWN_PLACE_ID);
		append(Integer.toString(knownPlaceId));
		appendClosingTag(ELEMENT_KNOWN_PLACE_ID);

		appendOpeningTag(ELEMENT_TRACKING_WINDOW);
		appendOpeningTag(ELEMENT_START);
		append(Long.toString(start));
		appendClosingTag(ELEMENT_START);
		appendOpeningTag(ELEMENT_END);
		append(Long.toString(end));
		appendClosingTag(ELEMENT_END);
		appendOpeningTag(ELEMENT_SHIFT_SIDE);
		append(shiftSide);
		appendClosingTag(ELEMENT_SHIFT_SIDE);
		appendClosingTag(ELEMENT_TRACKING_WINDOW);
		
		appendClosingTag(ELEMENT_BORDER_CROSSING);

		return buffer.toString();
	}
}
