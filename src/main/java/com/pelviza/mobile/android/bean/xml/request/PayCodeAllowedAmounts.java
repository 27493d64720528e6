/*
 * Pairs a pay code with the amounts allowed for it. parseXml binds the bean, hands each
 * AllowedAmount child to AllowedAmount.parseXml with a callback that appends to amounts, and hands
 * the payCode child to PayCode.fromXml with a callback that stores the result. The id and name
 * getters read through payCode. The list and the pay code go through a Parcel as a two-element
 * array.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

public class PayCodeAllowedAmounts extends XmlBean implements Parcelable {


    public List<AllowedAmount> amounts;
    public PayCode payCode;    
    
    public PayCodeAllowedAmounts() {
    }
    
    public static BeanList<PayCodeAllowedAmounts> parseXml(Element parent, final ElementCallback<PayCodeAllowedAmounts> callback) {

        // bind our class within the root element
        final BeanList<PayCodeAllowedAmounts> beanList = bindBean(PayCodeAllowedAmounts.class, parent, callback);
               
        // <AllowedAmount>
        Element periodsElement = parent.getChild("AllowedAmount");
        AllowedAmount.parseXml(periodsElement, new ElementCallback<AllowedAmount>() {

            @Override
            public void onParsed(AllowedAmount bean) {
                // The list is created on the first parsed amount, so it stays null when there are
                // no AllowedAmount children.
                if (beanList.head().amounts == null) {
                    beanList.head().amounts = new ArrayList<AllowedAmount>();
                }
                beanList.head().amounts.add(bean);
            }
        });

        // bind the payCode
        Element payCodesElement = parent.getChild("payCode");
        PayCode.fromXml(payCodesElement, new ElementCallback<PayCode>() {

            @Override
            public void onParsed(PayCode bean) {
                // If several payCode elements are parsed, the last one replaces the others.
                beanList.head().payCode = bean;
            }
        });
        
        return beanList;
    }
    
    public String getPayCodeId() {
        // Requires payCode and payCode.id to be set; otherwise a NullPointerException is thrown.
        return payCode.id.value;
    }
    
    public String getPayCodeName() {
        return payCode.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order amounts then payCode must match the Parcel constructor's indexes.
        out.writeArray(new Object[] {amounts, payCode});
    }

    public static final Parcelable.Creator<PayCodeAllowedAmounts> CREATOR = new Parcelable.Creator<PayCodeAllowedAmounts>() {
        public PayCodeAllowedAmounts createFromParcel(Parcel in) {
            return new PayCodeAllowedAmounts(in);
        }

        public PayCodeAllowedAmounts[] newArray(int size) {
            return new PayCodeAllowedAmounts[size];
        }
    };

    public PayCodeAllowedAmounts(Parcel in) {
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        amounts = (List<AllowedAmount>) fields[0];
        payCode = (PayCode) fields[1];     
    }

}
