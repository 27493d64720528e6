/*
 * One allowed amount for a pay code: a numeric day value, a localized display name, an id and a
 * name, filled from XML and passed through Parcels. parseXml binds the bean to the parent element,
 * then maps the child elements dayValue, i18nName, id/value and name onto the fields of
 * beanList.head() through end-text listeners. writeToParcel and the Parcel constructor share the
 * field order dayValue, displayName, amountId, name.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class AllowedAmount extends XmlBean implements Parcelable  {
    public float dayValue;
    public String displayName;
    public String amountId;
    public String name;

    public AllowedAmount() {
    }


    public static BeanList<AllowedAmount> parseXml(Element parent, 
            final ElementCallback<AllowedAmount> callback) {

        // bind our class within the root element
        final BeanList<AllowedAmount> beanList = bindBean(AllowedAmount.class, parent, callback);

        Element dayValueElement = parent.getChild("dayValue");
        
        // The text is trimmed before Float.valueOf, so " 8.5 " becomes 8.5f; non-numeric text
        // throws NumberFormatException out of the listener.
        dayValueElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                beanList.head().dayValue = Float.valueOf(elemBody.trim());
            }
        });

        // locale element
        Element nameElement = parent.getChild("i18nName");
        // The display name comes from the i18nName element and is stored untrimmed.
        nameElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                beanList.head().displayName = elemBody;
                
            }
        });

        // amount id
        Element idElement = parent.getChild("id").getChild("value");
        // The id is read from the nested value element, so <id><value>12</value></id> gives
        // amountId "12", stored untrimmed.
        idElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                beanList.head().amountId = elemBody;
            }
        });


        // bind "name"
        Element symbolicElement = parent.getChild("name");
        symbolicElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String elemBody) {
                beanList.head().name = elemBody;
            }
        });
        return beanList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // dayValue is boxed into a Float here and unboxed from fields[0] in the Parcel
        // constructor.
        out.writeArray(new Object[] { dayValue, displayName, amountId, name });
    }

    public static final Parcelable.Creator<AllowedAmount> CREATOR = new Parcelable.Creator<AllowedAmount>() {
        public AllowedAmount createFromParcel(Parcel in) {
            return new AllowedAmount(in);
        }

        public AllowedAmount[] newArray(int size) {
            return new AllowedAmount[size];
        }
    };

    public AllowedAmount(Parcel in) {
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        dayValue = (Float) fields[0];
        displayName = (String) fields[1];
        amountId = (String) fields[2];
        name = (String) fields[3];
    }
}
