/*
 * A request sub-type together with its pay codes and their allowed amounts. parseXml chains nested
 * parsers: each PayCodeWithAllowedAmounts child goes to PayCodeAllowedAmounts.parseXml, which in
 * turn handles AllowedAmount and payCode elements, and the requestSubType child goes to
 * SubType.fromXml. The sub-type callback also copies its id and name into this bean's own fields.
 * The four fields go through a Parcel in the order payCodeAllowedAmts, subType, id, name.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

public class RequestSubTypeWithPayCodes extends XmlBean implements Parcelable {
    public List<PayCodeAllowedAmounts> payCodeAllowedAmts;
    public SubType subType;
    public IdValue id;
    public String name;

    public RequestSubTypeWithPayCodes() {
    }

    public static BeanList<RequestSubTypeWithPayCodes> parseXml(Element parent,
            final ElementCallback<RequestSubTypeWithPayCodes> callback) {

        // bind our class within the root element
        final BeanList<RequestSubTypeWithPayCodes> beanList = bindBean(RequestSubTypeWithPayCodes.class, parent, callback);

        // <PayCodeWithAllowedAmounts>
        Element payCodesElement = parent.getChild("PayCodeWithAllowedAmounts");
        PayCodeAllowedAmounts.parseXml(payCodesElement, new ElementCallback<PayCodeAllowedAmounts>() {

            @Override
            public void onParsed(PayCodeAllowedAmounts bean) {
                RequestSubTypeWithPayCodes head = beanList.head();
                // The list is created on the first parsed pay code, so it stays null when there
                // are none.
                if (head.payCodeAllowedAmts == null) {
                    head.payCodeAllowedAmts = new ArrayList<PayCodeAllowedAmounts>();
                }
                beanList.head().payCodeAllowedAmts.add(bean);
            }
        });

        // the sub type also supplies the id and name
        Element subTypeElement = parent.getChild("requestSubType");
        SubType.fromXml(subTypeElement, new ElementCallback<SubType>() {

            @Override
            public void onParsed(SubType bean) {
                // id and name share the SubType's references, so they always agree with subType;
                // without a requestSubType element all three stay null.
                beanList.head().subType = bean;
                beanList.head().id = bean.id;
                beanList.head().name = bean.name;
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
        // The order must match the casts in the Parcel constructor.
        out.writeArray(new Object[] { payCodeAllowedAmts, subType, id, name });
    }

    public static final Parcelable.Creator<RequestSubTypeWithPayCodes> CREATOR = new Parcelable.Creator<RequestSubTypeWithPayCodes>() {
        public RequestSubTypeWithPayCodes createFromParcel(Parcel in) {
            return new RequestSubTypeWithPayCodes(in);
        }

        public RequestSubTypeWithPayCodes[] newArray(int size) {
            return new RequestSubTypeWithPayCodes[size];
        }
    };

    public RequestSubTypeWithPayCodes(Parcel in) {
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        payCodeAllowedAmts = (List<PayCodeAllowedAmounts>) fields[0];
        subType = (SubType) fields[1];
        id = (IdValue) fields[2];
        name = (String) fields[3];
    }
}
