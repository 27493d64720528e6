/*
 * Turns a labor level into the inherited id and name plus a text description and a nested
 * definition, and moves it between XML and Android Parcels. parse registers SAX listeners on a
 * root element, and as the document streams they store values on the bean that beanList.head()
 * returns at that moment. serialize writes the same child tag names that parse listens for, so its
 * output can be parsed back.
 */
package com.pelviza.mobile.android.bean.xml.transfer.laborlevel;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdNamePair;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

import org.xmlpull.v1.XmlSerializer;

public class LaborLevel extends IdNamePair implements Parcelable {
    public String description;
    public LaborLevelDefinition laborLevelDefiniton;
    private static final String DESCRIPTION_TAG_NAME = "description";
    private static final String LABORLEVELDEFINITION_TAG_NAME = "laborLevelDefinition";

    public static final Parcelable.Creator<LaborLevel> CREATOR = new Parcelable.Creator<LaborLevel>() {

        @Override
        public LaborLevel createFromParcel(Parcel in) {

            return new LaborLevel(in);
        }

        @Override
        public LaborLevel[] newArray(int size) {

            return new LaborLevel[size];
        }
    };

    public LaborLevel() {

    }

    public LaborLevel(String id, String name) {
        super(id, name);
    }

    public static BeanList<LaborLevel> parse(Element root, ElementCallback<LaborLevel> callback) {
        // The listeners below write into beanList.head(), so the list is created before they are
        // registered.
        final BeanList<LaborLevel> beanList = XmlBean.bindBean(LaborLevel.class, root, callback);
        IdNamePair.bindIdNamePair(beanList, root);

        root.getChild(DESCRIPTION_TAG_NAME).setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {

                beanList.head().description = body;

            }
        });
        // The nested definition gets its own listeners on the child element, and the callback
        // attaches each finished definition to the current head bean.
        LaborLevelDefinition.parse(root.getChild(LABORLEVELDEFINITION_TAG_NAME), new ElementCallback<LaborLevelDefinition>() {

            @Override
            public void onParsed(LaborLevelDefinition bean) {

                beanList.head().laborLevelDefiniton = bean;

            }
        });

        return beanList;

    }

    /**
     * Empty only when both id and name are null; description and definition are ignored, so a bean
     * holding only a description still counts as empty.
     */
    public boolean isEmpty() {

        return id == null && name == null;
    }

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof LaborLevel)) {
            return false;
        }
        LaborLevel other = (LaborLevel) o;
        if (!equalObjects(description, other.description)) {

            return false;
        }

        if (!equalObjects(laborLevelDefiniton, other.laborLevelDefiniton)) {

            return false;
        }

        return super.equals(o);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order is the Parcel format: id, name, description, definition. The Parcel
        // constructor below casts by position, so both must change together.
        dest.writeArray(new Object[]{id, name, description, laborLevelDefiniton});
    }

    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        super.serialize(serializer);


        // Null fields are left out entirely rather than written as empty tags.
        if (this.description != null) {
            serializer.startTag(null, DESCRIPTION_TAG_NAME);
            serializer.text(description);
            serializer.endTag(null, DESCRIPTION_TAG_NAME);
        }
        if (this.laborLevelDefiniton != null) {
            serializer.startTag(null, LABORLEVELDEFINITION_TAG_NAME);
            laborLevelDefiniton.serialize(serializer);
            serializer.endTag(null, LABORLEVELDEFINITION_TAG_NAME);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LaborLevel(Parcel in) {
        // The class loader lets readArray rebuild the nested LaborLevelDefinition and the IdValue
        // id; arr[0] must hold an IdValue or the cast throws.
        Object[] arr= in.readArray(getClass().getClassLoader());
        this.id=(IdValue) arr[0];
        this.name=(String) arr[1];
        this.description= (String) arr[2];
        this.laborLevelDefiniton= (LaborLevelDefinition) arr[3];
    }
}
