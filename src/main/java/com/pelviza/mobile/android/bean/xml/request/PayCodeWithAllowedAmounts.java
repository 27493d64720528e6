/*
 * Pairs one pay code with the amounts allowed for it, built from XML and carried across parcels.
 * pullXML registers an AllowedAmount parser whose end callback appends to the current bean's list,
 * and a PayCode parser whose end callback sets payCode. Both callbacks write through the shared
 * context. GTORRequestSubType hooks this parser onto its PayCodeWithAllowedAmounts child.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a container for the Paycode object and its allowed amounts.
 *
 */
public class PayCodeWithAllowedAmounts extends XmlBean implements Parcelable
{
    /**
     * List of amounts
     */
    public List<AllowedAmount> amounts;
    
    /**
     * This is the paycode object
     */
    public  PayCode payCode;
    
    /**
     * Handles parsing of pay Codes
     * @param parent
     * @param listener
     * @return
     */
    public static Context<PayCodeWithAllowedAmounts> pullXML(Element parent, final StartEndListener<PayCodeWithAllowedAmounts> listener)
    {
        final Context<PayCodeWithAllowedAmounts> context = createContext(PayCodeWithAllowedAmounts.class, parent, listener);    
        //get the amounts as a child
        AllowedAmount.parseXml(parent.getChild("AllowedAmount"), new StartEndListener<AllowedAmount>(){
            @Override
            public void end(AllowedAmount currentContext)
            {
                // The list is made on the first AllowedAmount end, so an entry with no amounts
                // keeps amounts null rather than empty.
                if (context.currentContext().amounts == null)
                {
                    PayCodeWithAllowedAmounts contextObject = context.currentContext();
                    contextObject.amounts = new ArrayList<AllowedAmount>();
                }
                context.currentContext().amounts.add
                    (currentContext);
                
            }
        });
        
        //get the paycode from the element
        PayCode.fromXml(parent.getChild("payCode"), 
                new StartEndListener<PayCode>(){
            @Override
            public void end(PayCode currentContext)
            {
                context.currentContext().payCode = currentContext;
                
            }
        });
        
        return context;
    }
    public PayCodeWithAllowedAmounts(){}
    
    public String getPaycodeName()
    {
        // Requires payCode to have been parsed or restored, because this dereference throws
        // NullPointerException otherwise.
        return this.payCode.name;
    }
    
    public String getPaycodeId()
    {
        // Needs both payCode and its id to be set, and returns the id's value field directly.
        return this.payCode.id.value;
        
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    /**
     * This is the write order
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Two slots, amounts then payCode; the parcel constructor reads them back as array[0] and
        // array[1].
        dest.writeArray(new Object[] { 
                this.amounts,
                this.payCode,
                
        });
        
    }
    public static final Parcelable.Creator<PayCodeWithAllowedAmounts> CREATOR = new Parcelable.Creator<PayCodeWithAllowedAmounts>()
    {

        @Override
        public PayCodeWithAllowedAmounts createFromParcel(Parcel in)
        {
            return new PayCodeWithAllowedAmounts(in);
        }

        @Override
        public PayCodeWithAllowedAmounts[] newArray(int size)
        {
            return new PayCodeWithAllowedAmounts[size];
        }
    };
    public PayCodeWithAllowedAmounts(Parcel source)
    {
        Object[] array = source.readArray(getClass().getClassLoader());
        // This cast is unchecked, so the element type of the restored list is not verified here.
        amounts = (List<AllowedAmount>) array[0];
        payCode = (PayCode) array[1];
    }
}
