/*
 * Type override with a required type and an optional name and associated rule id, read from XML,
 * written back as XML and passed through Parcels. parseXml registers the bean on the parent
 * element and attaches end-text listeners to the three child elements, each storing its text into
 * beanList.head(). writeXml emits the same child tag names inside a typeOverride wrapper. The
 * three strings travel through a Parcel as one array in the order type, name, associatedRuleId.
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

public class TypeOverride extends XmlBean implements Parcelable {
    public String type;
    public String name;
    public String associatedRuleId;

    public TypeOverride() {
        
    }

    /**
     * Public so that other code can refer to the wrapper tag that writeXml emits.
     */
    public static final String TYPEOVERRIDE_TAG_NAME = "typeOverride";
    private static final String TYPE_TAG_NAME = "type";
    private static final String NAME_TAG_NAME = "name";
    private static final String ASSOCIATEDRULEID_TAG_NAME = "associatedRuleId";

    /**
     * bindBean ties instances of this class to the parent element; the listeners below fill
     * whichever bean beanList.head() returns when each child element ends.
     */
    public static BeanList<TypeOverride> parseXml(Element parent, final ElementCallback<TypeOverride> callback) {

        // bind our class within the root element
        final BeanList<TypeOverride> beanList = bindBean(TypeOverride.class, parent, callback);

        // bind type
        Element typeoverrideElement = parent.getChild(TYPE_TAG_NAME);
        typeoverrideElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                // type and associatedRuleId are trimmed, but name is stored exactly as received,
                // so its surrounding whitespace is kept.
                beanList.head().type = elemBody.trim();
            }
        });

        Element nameOverrideElement = parent.getChild(NAME_TAG_NAME);
        nameOverrideElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                beanList.head().name = elemBody;
            }
        });
        
        Element associatedRuleId = parent.getChild(ASSOCIATEDRULEID_TAG_NAME);
        associatedRuleId.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                beanList.head().associatedRuleId = elemBody.trim();
            }
        });
        
        
        return beanList;
    }
    
    public void writeXml(XmlSerializer serializer) throws IOException {
        serializer.startTag(null, TYPEOVERRIDE_TAG_NAME);
        serializer.startTag(null, TYPE_TAG_NAME).text(type).endTag(null, TYPE_TAG_NAME);
        // type is always written, while name and associatedRuleId are written only when non-null,
        // so absent optional values produce no empty tags.
        if (name != null) serializer.startTag(null, NAME_TAG_NAME).text(name).endTag(null, NAME_TAG_NAME);
        if (associatedRuleId != null) serializer.startTag(null, ASSOCIATEDRULEID_TAG_NAME).text(associatedRuleId).endTag(null, ASSOCIATEDRULEID_TAG_NAME);
        serializer.endTag(null, TYPEOVERRIDE_TAG_NAME);
    }
    

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the casts in the Parcel constructor.
        out.writeArray(new Object[] { type, name, associatedRuleId });
    }

    public static final Parcelable.Creator<TypeOverride> CREATOR = new Parcelable.Creator<TypeOverride>() {
        public TypeOverride createFromParcel(Parcel in) {
            return new TypeOverride(in);
        }

        public TypeOverride[] newArray(int size) {
            return new TypeOverride[size];
        }
    };

    public TypeOverride(Parcel in) {
        // Indexes 0 to 2 mirror writeToParcel.
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        type = (String) fields[0];
        name = (String) fields[1];
        associatedRuleId = (String) fields[2];
    }
}
