/*
 * Maps a pay code between XML, Android parcels and outgoing XML. fromXml registers android.sax
 * listeners on the id, name, type and unit children, and each listener writes into the PayCode
 * that list.head() returns when that child element ends. The same list is returned to the caller.
 * Parceling stores the four fields as one object array, and serialize writes back only the id.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class PayCode extends XmlBean implements Parcelable {

    public final static String ID = "id";

    public IdValue id;
    public String name;
    public String type;
    public String unit;

    /**
     * The listeners are registered once per call and fire later, during the parse, so the returned
     * list fills afterwards. The name, type and unit bodies are stored without trimming.
     */
    public static List<PayCode> fromXml(Element root, ElementCallback<PayCode> callback) {
        final BeanList<PayCode> list = XmlBean.bindBean(PayCode.class, root, callback);

        IdValue.bindIdValue(root.getChild(ID), new ElementCallback<IdValue>() {
            @Override
            public void onParsed(IdValue idValue) {
                PayCode payCode = list.head();
                payCode.id = idValue;
            }
        });

        root.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().name = body;
            }
        });

        root.getChild("type").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().type = body;
            }
        });

        root.getChild("unit").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                list.head().unit = body;
            }
        });

        return list;
    }

    public PayCode() {
        super();
    }

    /**
     * Reads the array written by writeToParcel. Indexes 0 to 3 must stay in that array's order
     * (id, name, type, unit), or each field is cast to the wrong type.
     */
    public PayCode(Parcel in) {
        super();
        Object[] data = in.readArray(getClass().getClassLoader());
        this.id = (IdValue) data[0];
        this.name = (String) data[1];
        this.type = (String) data[2];
        this.unit = (String) data[3];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Object[] data = new Object[]{
                this.id,
                this.name,
                this.type,
                this.unit
        };
        dest.writeArray(data);
    }

    public static final Parcelable.Creator<PayCode> CREATOR = new Parcelable.Creator<PayCode>() {
        public PayCode createFromParcel(Parcel in) {
            return new PayCode(in);
        }

        public PayCode[] newArray(int size) {
            return new PayCode[size];
        }
    };

    /**
     * Writes nothing when id is null. The caller supplies the enclosing element, as TimeOffPeriod
     * does with payCode.
     */
    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        if (id != null) {
            serializer.startTag(null, "id");
            id.writeIdValue(serializer);
            serializer.endTag(null, "id");
        }
    }

}
