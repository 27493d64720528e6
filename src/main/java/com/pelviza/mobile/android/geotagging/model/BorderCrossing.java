/*
 * Models one known-place crossing event: a direction, a known place ID, the server tracking
 * window's start and end in milliseconds, a shift side and optional name/value extras. fromXml
 * builds an instance from an XML response with a pull parser. toXml writes the same fields, except
 * the extras, back out by appending tags to an instance buffer that each call resets first.
 * Because that buffer is shared state, toXml is synchronized.
 */
package com.pelviza.mobile.android.geotagging.model;

import com.pelviza.mobile.android.bean.Extras;
import com.pelviza.mobile.android.geotagging.IGeoTaggingMgr;
import com.pelviza.mobile.android.logging.AppLog;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class reads and writes the XML for a border crossing.
 */
public class BorderCrossing {

    private static final String ROOT_TAG = "BorderCrossing";
    private static final String DIRECTION_TAG = "Direction";
    private static final String KNOWNPLACEID_TAG = "KnownPlaceID";
    private static final String SHIFTSIDE_TAG = "ShiftSide";
    private static final String TRACKING_WINDOW_TAG = "TrackingWindow";
    private static final String WIN_START_TAG = "Start";
    private static final String WIN_END_TAG = "End";
    private static final String EXTRAS_TAG = "Extras";
    private static final String EXTRA_TAG = "Extra";

    private String direction;
    private int knownPlaceID;
    private long serverWinStartMS;
    private long serverWinEndMS;
    private String shiftSide;
    private Extras extras;

    /**
     * Scratch buffer for toXml; clearOutput replaces it at the start of every call so output from
     * an earlier call is not repeated.
     */
    private StringBuffer output;

    /**
     * Walks the parser events once, tracking whether it is inside TrackingWindow or Extras. Each
     * leaf value is taken at its end tag from the most recent text event. Any parse or
     * number-format error is logged, and the partly filled object is returned instead of null;
     * fields not yet reached keep their defaults of null or 0.
     */
    public static BorderCrossing fromXml(Representation rep) {

        BorderCrossing bc = new BorderCrossing();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pp = factory.newPullParser();
            pp.setInput(rep.getReader());

            String tag;
            String text = null;
            boolean inWindow = false;
            boolean inExtras = false;
            int eventType = pp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = pp.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (tag.equals(TRACKING_WINDOW_TAG)) {
                        inWindow = true;
                    } else if (tag.equals(EXTRAS_TAG)) {
                        // The Extras object exists only if an Extras element is present; otherwise
                        // getExtras() returns null.
                        bc.extras = new Extras();
                        inExtras = true;
                    } else if (tag.equals(EXTRA_TAG)) {
                        // Extra elements outside Extras are ignored, which also keeps addExtra
                        // from running before an Extras object exists.
                        if (inExtras) {
                            String name = pp.getAttributeValue(null, "name"); //$NON-NLS-1$
                            String value = pp.getAttributeValue(null, "value"); //$NON-NLS-1$
                            bc.extras.addExtra(name, value);
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = pp.getText();
                    break;
                case XmlPullParser.END_TAG:
                    if (tag.equals(TRACKING_WINDOW_TAG)) {
                        inWindow = false;
                    } else if (tag.equals(EXTRAS_TAG)) {
                        inExtras = false;
                    } else if (tag.equals(KNOWNPLACEID_TAG)) {
                        // The text is trimmed before parsing so surrounding whitespace does not
                        // break Integer.parseInt; direction and shift side are kept untrimmed.
                        bc.knownPlaceID = Integer.parseInt(text.trim());
                    } else if (tag.equals(DIRECTION_TAG)) {
                        bc.direction = text;
                    } else if (tag.equals(SHIFTSIDE_TAG)) {
                        // ShiftSide, Start and End only count inside TrackingWindow; the same tag
                        // names elsewhere are ignored.
                        if (inWindow) {
                            bc.shiftSide = text;
                        }
                    } else if (tag.equals(WIN_START_TAG)) {
                        if (inWindow) {
                            bc.serverWinStartMS = Long.parseLong(text.trim());
                        }
                    } else if (tag.equals(WIN_END_TAG)) {
                        if (inWindow) {
                            bc.serverWinEndMS = Long.parseLong(text.trim());
                        }
                    }
                    break;
                }
                eventType = pp.next();
            }
        } catch (Exception ex) {
            AppLog.errorWithCause("KronosMobile", "Error parsing BorderCrossing XML.", ex);
        }

        return bc;
    }

    public BorderCrossing() {

    }

    /**
     * shiftSide must not be null, because equals is called on it.
     */
    public BorderCrossing(String direction, int knownPlaceID, long srvrWinStartMS, long srvrWinEndMS, String shiftSide) {
        this.direction = direction;
        this.knownPlaceID = knownPlaceID;
        this.serverWinStartMS = srvrWinStartMS;
        this.serverWinEndMS = srvrWinEndMS;

        // Map to simplified shiftside enum.
        if (shiftSide.equals(IGeoTaggingMgr.SHIFT_START)) {
            shiftSide = "START";
        } else if (shiftSide.equals(IGeoTaggingMgr.SHIFT_ENDT)) {
            shiftSide = "END";
        }
        this.shiftSide = shiftSide;
    }

    /**
     * Emits a fixed order: Direction, KnownPlaceID, then TrackingWindow holding Start, End and
     * ShiftSide, all inside BorderCrossing, which is the nesting fromXml reads. Values are
     * appended verbatim with no declaration or attributes. For example, direction X, place 4,
     * window 100 to 200 and side START give
     * <BorderCrossing><Direction>X</Direction><KnownPlaceID>4</KnownPlaceID><TrackingWindow><Start>100</Start><End>200</End><ShiftSide>START</ShiftSide></TrackingWindow></BorderCrossing>.
     */
    public synchronized String toXml() {
        clearOutput();
        startTag(ROOT_TAG);
        startTag(DIRECTION_TAG);
        outputText(direction);
        endTag(DIRECTION_TAG);
        startTag(KNOWNPLACEID_TAG);
        outputText(Integer.toString(knownPlaceID));
        endTag(KNOWNPLACEID_TAG);
        startTag(TRACKING_WINDOW_TAG);
        startTag(WIN_START_TAG);
        outputText(Long.toString(serverWinStartMS));
        endTag(WIN_START_TAG);
        startTag(WIN_END_TAG);
        outputText(Long.toString(serverWinEndMS));
        endTag(WIN_END_TAG);
        startTag(SHIFTSIDE_TAG);
        outputText(shiftSide);
        endTag(SHIFTSIDE_TAG);
        endTag(TRACKING_WINDOW_TAG);
        endTag(ROOT_TAG);
        return output.toString();
    }

    private void clearOutput() {
        output = new StringBuffer();
    }

    private void startTag(String tag) {
        output.append("<");
        output.append(tag);
        output.append(">");
    }

    private void endTag(String tag) {
        output.append("</");
        output.append(tag);
        output.append(">");
    }

    /**
     * StringBuffer appends a null text as the four characters null.
     */
    private void outputText(String text) {
        output.append(text);
    }

    public String getDirection() {
        return direction;
    }

    public int getKnownPlaceID() {
        return knownPlaceID;
    }

    public long getServerWinStartMS() {
        return serverWinStartMS;
    }

    public long getServerWinEndMS() {
        return serverWinEndMS;
    }

    public String getShiftSide() {
        return shiftSide;
    }

    public Extras getExtras() {
        return extras;
    }

}
