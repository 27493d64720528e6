/*
 * Holds a deduct rule's id and name and converts it between XML and Android parcels.
 * bindDeductRule attaches end-text listeners under the parent element that fill the bean from
 * beanList.head(). Unlike the note and comment beans, writeXml wraps the fields in its own
 * deductRule element.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class DeductRule extends XmlBean implements Parcelable {
    private static final String ID_TAG_NAME = "id";
    private static final String NAME_TAG_NAME = "name";

    /**
     * Public, and it is the element name writeXml puts around the id and name.
     */
    public static final String DEDUCTRULE_TAG_NAME = "deductRule";

    public String id;
    public String name;

    @SuppressWarnings("unchecked")
    public static BeanList<DeductRule> bindDeductRule(Element parent, ElementCallback<DeductRule> callback) {

        final BeanList<DeductRule> beanList = XmlBean.bindBean(DeductRule.class, parent, callback);

        Element id = parent.getChild(ID_TAG_NAME);
        id.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // Only the id is trimmed, so a body of " 12 " becomes "12", while the name keeps
                // its text exactly as parsed.
                beanList.head().id = body.trim();
            }
        });

        Element name = parent.getChild(NAME_TAG_NAME);
        name.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                beanList.head().name = body;
            }
        });

        return beanList;
    }

    /**
     * The id element is always written, and name only when it is set. A rule parsed without a name
     * therefore writes back without a name element.
     */
    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, DEDUCTRULE_TAG_NAME);
        serializer.startTag(null, ID_TAG_NAME);
        serializer.text(id);
        serializer.endTag(null, ID_TAG_NAME);
        
        if (name != null) {
            serializer.startTag(null, NAME_TAG_NAME);
            serializer.text(name);
            serializer.endTag(null, NAME_TAG_NAME);
        }
        serializer.endTag(null, DEDUCTRULE_TAG_NAME);
    }

    
    public static final Parcelable.Creator<DeductRule> CREATOR = new Parcelable.Creator<DeductRule>() {
        public DeductRule createFromParcel(Parcel in) {
            return new DeductRule(in);
        }

        public DeductRule[] newArray(int size) {
            return new DeductRule[size];
        }
    };

    public DeductRule() {
        
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is id then name; the Parcel constructor reads index 0 as id and index 1 as
        // name.
        dest.writeArray(new Object[] { id, name });
    }

    @SuppressWarnings("unchecked")
    public DeductRule(Parcel source) {
        Object[] parcelables = source.readArray(getClass().getClassLoader());
        id = (String)parcelables[0];
        name = (String)parcelables[1];
    }
    
    public int describeContents() {
        return 0;
    }
}
