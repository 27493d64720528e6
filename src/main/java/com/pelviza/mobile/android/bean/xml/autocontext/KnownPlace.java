/*
 * Models a known place that can be read from JSON, from XML through android.sax listeners, or from
 * a Parcel, and written back out to each of those forms. The JSON path runs listFromJson over the
 * "known-places" array and calls fromJson for each entry. listToJson and toJson build that same
 * shape from the same KEY_ constants. bindXml attaches child-element listeners that fill the bean
 * at the head of the BeanList, and serialize emits those same child tag names. writeToParcel and
 * the Parcel constructor share one fixed ten-slot array order.
 */
package com.pelviza.mobile.android.bean.xml.autocontext;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * <p/>
 * <KnownPlace>
 * <id>8358408</id>
 * <description>Example City - Example Place</description>
 * <name>Example Place</name>
 * <faultTolerance>50</faultTolerance>
 * <contextRadius>50</contextRadius>
 * <longitude>0.000000</longitude>
 * <latitude>0.000000</latitude>
 * </KnownPlace>
 */
public class KnownPlace extends XmlBean implements Parcelable {

    /**
     * The constant's name is the XML element name; KnownPlaceList passes
     * KnownPlaceTag.KnownPlace.name() to find each place under its root.
     */
    public enum KnownPlaceTag {
        KnownPlace;
    }

    /**
     * JSON keys used by both fromJson and toJson, with KEY_KPS naming the array that listFromJson
     * reads and listToJson writes. Changing a string changes reading and writing together, so JSON
     * stored under the old key would no longer be read.
     */
    public static String KEY_KPS             = "known-places";
    public static String KEY_ID              = "id";
    public static String KEY_NAME            = "name";
    public static String KEY_DESC            = "description";
    public static String KEY_CONTEXT_RADIUS  = "context-radius";
    public static String KEY_FAULT_TOLERANCE = "fault-tolerance";
    public static String KEY_LAT             = "latitude";
    public static String KEY_LONG            = "longitude";
    public static String KEY_PUNCH_RADIUS    = "punch-radius";

    /**
     * Optional keys: fromJson reads them only when present, and toJson writes both only when
     * NFC_ID is non-empty.
     */
    public static String KEY_NFC_ID = "nfcId";
    public static String KEY_TIME_INTERVAL = "timeout";
    //Ex. {"timeout":0,"nfcId":"LMEmu","id":"8523609","name":"LM Emulator","description":"","context-radius":0,"fault-tolerance":0,"punch-radius":50}
    public String NFC_ID;
    /**
     * Filled from "timeout" in both JSON and XML, and stays 0 when that key or element is absent.
     */
    public double nfcTime_Interval;

    public String id;
    public String name;
    public String description;
    public float  contextRadius;
    public float  faultTolerance;
    /**
     * Boxed so a missing coordinate stays null; fromJson, bindXml and serialize all preserve or
     * check that null.
     */
    public Double latitude;
    public Double longitude;
    public float punchRadius;

    //this default Constructor is used for unit and binding
    public KnownPlace() {
    }

    /**
     * Convert a JSONArray into a List KnownPlace objects
     *
     * @param rep a JSON string whose "known-places" entry holds the places
     * @return the parsed places; empty or partial if the JSON is invalid
     */
    public static List<KnownPlace> listFromJson(String rep) {

        List<KnownPlace> kps = new ArrayList<KnownPlace>();
        // One try covers the whole loop. An unparseable string or a missing "known-places" array
        // gives an empty list, and a non-object entry at index i keeps only the places added
        // before it. fromJson catches its own exceptions, so a bad field inside an entry still
        // adds a partly filled place.
        try {

            JSONObject json = new JSONObject(rep);
            JSONArray kpsJson = json.getJSONArray(KEY_KPS);

            for (int i = 0; i < kpsJson.length(); i++) {
                JSONObject object = kpsJson.getJSONObject(i);
                kps.add(fromJson(object));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return kps;
    }

    /**
     * Keys are read in order, and the first missing or non-numeric required key stops parsing.
     * Earlier fields keep their values and later ones stay at their defaults. The coordinates are
     * optional and stay null when absent. For example, without "punch-radius" the place keeps id,
     * name, description, both radii and any coordinates, but the NFC fields stay unset.
     */
    private static KnownPlace fromJson(JSONObject object) {
        KnownPlace kp = new KnownPlace();

        try {
            kp.id = object.getString(KEY_ID);
            kp.name = object.getString(KEY_NAME);
            kp.description = object.getString(KEY_DESC);
            kp.contextRadius = (float) object.getDouble(KEY_CONTEXT_RADIUS);
            kp.faultTolerance = (float) object.getDouble(KEY_FAULT_TOLERANCE);
            // The has() guards make the coordinates optional, but a present, non-numeric value
            // still throws and stops parsing before punch-radius.
            if (object.has(KEY_LAT)) {
                kp.latitude = object.getDouble(KEY_LAT);
            }
            if (object.has(KEY_LONG)) {
                kp.longitude = object.getDouble(KEY_LONG);
            }
            kp.punchRadius = (float) object.getDouble(KEY_PUNCH_RADIUS);

            if (object.has(KEY_NFC_ID)){
                kp.NFC_ID = object.getString(KEY_NFC_ID);
            }
            if (object.has(KEY_TIME_INTERVAL)){
                kp.nfcTime_Interval = object.getDouble(KEY_TIME_INTERVAL);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return kp;
    }

    /**
     * See #listFromJson comments but here we just take a String and convert
     * it to a JSONObject describing a single place.
     *
     * @param rep
     * @return a KnownPlace, or null if the string is not valid JSON
     */
    public static KnownPlace fromJsonString(String rep) {
        KnownPlace kp = null;

        // Only the JSONObject constructor can throw here, because fromJson catches its own
        // exceptions. A parseable string with missing keys therefore returns a partly filled place
        // rather than null.
        try {
            JSONObject json = new JSONObject(rep);
            kp = fromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return kp;
    }


    public static BeanList<KnownPlace> bindXml(Element e, ElementCallback<KnownPlace> callback) {

        // Each listener below writes into bean.head(), the place currently being parsed, so each
        // child's text lands on the enclosing KnownPlace element's bean.
        final BeanList<KnownPlace> bean = bindBean(KnownPlace.class, e, callback);

        // XML child names are camelCase ("contextRadius", "punchRadius") while the JSON keys are
        // hyphenated; serialize has to use these same names for its output to bind back.
        final Element id = e.getChild("id");
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().id = body;
            }
        });

        final Element name = e.getChild("name");
        name.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().name = body;
            }
        });

        final Element description = e.getChild("description");
        description.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().description = body;
            }
        });

        final Element contextRadius = e.getChild("contextRadius");
        contextRadius.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The float fields pass 0 to parseFloatOr as their fallback value.
                bean.head().contextRadius = DateTimeFormatHelper.parseFloatOr(body, 0);
            }
        });

        final Element faultTolerance = e.getChild("faultTolerance");
        faultTolerance.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().faultTolerance = DateTimeFormatHelper.parseFloatOr(body, 0);
            }
        });

        final Element latitude = e.getChild("latitude");
        latitude.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // An empty element leaves latitude at null; non-empty text goes to parseDoubleOr
                // with null as its fallback.
                if (!TextUtils.isEmpty(body))
                    bean.head().latitude = DateTimeFormatHelper.parseDoubleOr(body,null);
            }
        });

        final Element longitude = e.getChild("longitude");
        longitude.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!TextUtils.isEmpty(body))
                    bean.head().longitude = DateTimeFormatHelper.parseDoubleOr(body,null);
            }
        });

        final Element punchRadius = e.getChild("punchRadius");
        punchRadius.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().punchRadius = DateTimeFormatHelper.parseFloatOr(body, 0);
            }
        });

        final Element nfcId = e.getChild("nfcId");
        nfcId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                bean.head().NFC_ID = body;
            }
        });

        final Element timeout = e.getChild("timeout");
        timeout.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The (double) cast lets the fallback box to Double, the type this parameter takes
                // (it accepts null for the coordinates); a bare 0 would box to Integer.
                bean.head().nfcTime_Interval =  DateTimeFormatHelper.parseDoubleOr(body,(double)0);
            }
        });

        return bean;
    }

    public static JSONObject listToJson(List<KnownPlace> knownPlaces) {

        JSONObject object = new JSONObject();

        try {
            // Entries are added in list order under KEY_KPS, the key listFromJson reads, so the
            // toString() of this object can be fed back to listFromJson.
            JSONArray kpsJson = new JSONArray();
            for (int i = 0; i < knownPlaces.size(); i++) {
                KnownPlace kp = knownPlaces.get(i);
                kpsJson.put(kp.toJson());
            }
            object.put(KEY_KPS, kpsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public boolean hasNfcId() {

        // Any non-null id counts, even an empty string, whereas toJson drops an empty NFC_ID; so
        // this can be true for a place whose JSON has no "nfcId".
        return this.NFC_ID != null;
    }

    /**
     * Returns this object as a serialized JSONObject
     *
     * @return
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ID, id);
            object.put(KEY_NAME, name);
            object.put(KEY_DESC, description);
            object.put(KEY_CONTEXT_RADIUS, contextRadius);
            object.put(KEY_FAULT_TOLERANCE, faultTolerance);
            // Coordinates go out only as a pair: with just latitude set, neither key is written
            // and both come back null through fromJson.
            if (latitude != null && longitude != null) {
                object.put(KEY_LAT, latitude);
                object.put(KEY_LONG, longitude);
            }
            object.put(KEY_PUNCH_RADIUS, punchRadius);

            //add NFC ID
            if (!TextUtils.isEmpty(NFC_ID)){
                // The timeout is written only alongside a non-empty NFC id, so a non-zero
                // nfcTime_Interval is not kept in JSON when NFC_ID is null or empty.
                object.put(KEY_NFC_ID,NFC_ID);
                object.put(KEY_TIME_INTERVAL, nfcTime_Interval);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof KnownPlace)) {
            return false;
        }

        final KnownPlace that = (KnownPlace) o;

        if (!equalObjects(this.id, that.id)) {
            return false;
        }

        if (!equalObjects(this.name, that.name)) {
            return false;
        }

        if (!equalObjects(this.description, that.description)) {
            return false;
        }

        if (this.contextRadius != that.contextRadius) {
            return false;
        }

        if (this.faultTolerance != that.faultTolerance) {
            return false;
        }

        if (!equalObjects(this.latitude, that.latitude)) {
            return false;
        }

        if (!equalObjects(this.longitude, that.longitude)) {
            return false;
        }
        if (this.punchRadius != that.punchRadius) {
            return false;
        }
        if (!equalObjects(this.NFC_ID, that.NFC_ID)) {
            return false;
        }
        if (this.nfcTime_Interval != that.nfcTime_Interval) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the six object fields, a subset of those equals compares, so objects that
        // are equal always share a hash. Any field added here must also be compared in equals.
        return Arrays.hashCode(new Object[]{id, name, description, latitude, longitude, NFC_ID});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Slots 0 to 9 must match the indexes and casts in KnownPlace(Parcel). The primitive
        // fields are boxed to Float and Double here and cast back there, so moving a slot or
        // changing a field's type needs both sides changed.
        Object[] fields = {id, name, description, contextRadius, faultTolerance, latitude, longitude, punchRadius,
                NFC_ID,nfcTime_Interval};

        dest.writeArray(fields);
    }

    /**
     * Writes only the child elements, with no enclosing KnownPlace tag. String fields and
     * coordinates are skipped when null, while the three radii and the timeout are always written,
     * using the tag names bindXml listens for.
     */
    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        if (this.id != null) {
            serializer.startTag(null, "id");
            serializer.text(this.id);
            serializer.endTag(null, "id");
        }
        if (this.name != null) {
            serializer.startTag(null, "name");
            serializer.text(this.name);
            serializer.endTag(null, "name");
        }
        if (this.description != null) {
            serializer.startTag(null, "description");
            serializer.text(this.description);
            serializer.endTag(null, "description");
        }
        {
            serializer.startTag(null, "contextRadius");
            serializer.text(Float.toString(this.contextRadius));
            serializer.endTag(null, "contextRadius");
        }
        {
            serializer.startTag(null, "faultTolerance");
            serializer.text(Float.toString(this.faultTolerance));
            serializer.endTag(null, "faultTolerance");
        }
        if (this.latitude != null) {
            serializer.startTag(null, "latitude");
            serializer.text(Double.toString(this.latitude));
            serializer.endTag(null, "latitude");
        }
        if (this.longitude != null) {
            serializer.startTag(null, "longitude");
            serializer.text(Double.toString(this.longitude));
            serializer.endTag(null, "longitude");
        }
        {
            serializer.startTag(null, "punchRadius");
            serializer.text(Float.toString(this.punchRadius));
            serializer.endTag(null, "punchRadius");
        }
        //add NFC ID tag
        if (this.NFC_ID != null) {
            serializer.startTag(null, "nfcId");
            serializer.text(this.NFC_ID);
            serializer.endTag(null, "nfcId");
        }
        {
            // Written even when there is no nfcId, so the XML always carries a timeout, for
            // example "0.0" when it was never set.
            serializer.startTag(null, "timeout");
            serializer.text(Double.toString(this.nfcTime_Interval));
            serializer.endTag(null, "timeout");
        }
    }

    public static final Parcelable.Creator<KnownPlace> CREATOR = new Parcelable.Creator<KnownPlace>() {
        @Override
        public KnownPlace createFromParcel(Parcel parcel) {
            return new KnownPlace(parcel);
        }

        @Override
        public KnownPlace[] newArray(int i) {
            return new KnownPlace[i];
        }
    };

    /**
     * @param in
     */
    public KnownPlace(Parcel in) {
        Object[] ol;
        // The array comes back in writeToParcel's order. Unboxing slots 3, 4, 7 and 9 relies on
        // them being non-null, which holds because writeToParcel always boxes primitives there.
        ol = in.readArray(getClass().getClassLoader());

        id = (String) ol[0];
        name = (String) ol[1];
        description = (String) ol[2];
        contextRadius = (Float) ol[3];
        faultTolerance = (Float) ol[4];
        latitude = (Double)ol[5];
        longitude = (Double)ol[6];
        punchRadius = (Float) ol[7];
        NFC_ID = (String) ol[8];
        nfcTime_Interval= (Double) ol[9];
    }


}
