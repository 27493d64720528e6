/*
 * Collects a request sub type together with its pay codes and their allowed amounts from XML, and
 * carries the result across parcels. pullXML chains two child parsers under the parent. Each
 * finished PayCodeWithAllowedAmounts is appended to the current bean's list. The finished
 * requestSubType fills subType and copies its id and name onto the bean. Both callbacks write
 * through the shared context, so they target whichever bean it holds at that moment.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the container class for subType code and the list of pay codes
 */
public class GTORRequestSubType extends XmlBean implements Parcelable
{
    /**
     * Null until the first pay code entry ends, so a sub type with none leaves it null rather than
     * empty.
     */
    public List<PayCodeWithAllowedAmounts> payCodeAllowedAmts;
    public SubType subType;
    public IdValue id;
    public String name;
    
    

    public static Context<GTORRequestSubType> pullXML(Element parent, final StartEndListener<GTORRequestSubType> listener)
    {
        final Context<GTORRequestSubType> context = createContext(GTORRequestSubType.class, parent, listener);    
        
        //collect the pay codes with allowed amounts into a list
        
        PayCodeWithAllowedAmounts.pullXML(parent.getChild("PayCodeWithAllowedAmounts"), 
                new StartEndListener<PayCodeWithAllowedAmounts>(){
            @Override
            public void end(PayCodeWithAllowedAmounts currentContext)
            {
                // Created lazily on the first entry; later entries, such as a second and a third
                // PayCodeWithAllowedAmounts, append to the same list in document order.
                if (context.currentContext().payCodeAllowedAmts == null)
                {
                    context.currentContext().payCodeAllowedAmts = new ArrayList<PayCodeWithAllowedAmounts>();
                }
                context.currentContext().payCodeAllowedAmts.add
                    (currentContext);
                
            }
        });
        
        //the sub type also provides the id and name
        SubType.fromXml(
                parent.getChild("requestSubType"), 
                new StartEndListener<SubType>(){
                @Override
                public void end(SubType currentContext)
                {
                    context.currentContext().subType = currentContext;
                    // Copies the sub type's id and name references onto this bean at the moment
                    // the requestSubType element ends.
                    context.currentContext().id = currentContext.id;
                    context.currentContext().name = currentContext.name;
                    
                }
            });
        
        
        
        return context;
    }
/**
 * Write and read need the same order
 */
    public GTORRequestSubType(){}
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Four slots in the order list, subType, id, name; the parcel constructor reads slots 0 to
        // 3 in this same order.
        dest.writeArray(new Object[] { 
                payCodeAllowedAmts,
                subType,
                id,
                name,
                
        });
    }
    @Override
    public int describeContents()
    {
        return 0;
    }
    public GTORRequestSubType(Parcel source)
    {
        Object[] arrays = source.readArray(getClass().getClassLoader());
        payCodeAllowedAmts =  (List<PayCodeWithAllowedAmounts>) arrays[0];
        subType =  (SubType) arrays[1];
        id = (IdValue) arrays[2];
        name = (String) arrays[3];
    }
    public static final Parcelable.Creator<GTORRequestSubType> CREATOR = new Parcelable.Creator<GTORRequestSubType>()
    {

        @Override
        public GTORRequestSubType createFromParcel(Parcel in)
        {
            return new GTORRequestSubType(in);
        }

        @Override
        public GTORRequestSubType[] newArray(int size)
        {
            return new GTORRequestSubType[size];
        }
    };
}
