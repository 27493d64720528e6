/*
 * Holds one NFC record read from XML under a parent element and makes it parcelable. pullXml
 * attaches text listeners to the nfc_id and transfer children, and each listener writes into the
 * bean that the shared context currently holds, so the same listeners serve every record parsed.
 * Equality and hashing use only nfcId. The parcel form packs the three fields into one array, and
 * writer and reader must keep the same order.
 */
package com.pelviza.mobile.android.bean.xml.nfc;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class NFCRecordBean extends XmlBean implements Parcelable
{
    public String nfcId;
    public String transferString;
    /**
     * pullXml never sets this; the parcel constructor restores it.
     */
    public long readTime;
    
    public enum Xml {
        nfc_id
    }

    public static Context<NFCRecordBean> pullXml(Element parent, final StartEndListener<NFCRecordBean> listener)
    {
        final Context<NFCRecordBean> context = createContext(NFCRecordBean.class, parent, listener);
        parent.getChild(Xml.nfc_id.name()).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                context.currentContext().nfcId = body;
            }
        });
        Element transferElement =  parent.getChild("transfer");
        if(transferElement != null)
        {
            transferElement.setEndTextElementListener(new EndTextElementListener()
            {
                @Override
                public void end(String body)
                {
                  // An empty transfer body becomes the literal "NFC_EMPTY_TRANSFER", so a present
                  // but empty tag differs from an absent one, which leaves transferString null.
                  if(TextUtils.isEmpty(body))
                  {
                      context.currentContext().transferString="NFC_EMPTY_TRANSFER";
                  }
                  else
                  {
                      context.currentContext().transferString=body;
                  }
                }
            });
        }
        return context;
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof NFCRecordBean))
        {
            return false;
        }
        NFCRecordBean bean = (NFCRecordBean) other;
        // Two beans with the same nfcId are equal whatever their transferString and readTime,
        // which matches hashCode below.
        if(!equalObjects(nfcId, bean.nfcId))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return nfcId == null ? 0 : nfcId.hashCode();
    }
/**
 * Write and read are maintained in this order. Do not delete or change the order
 */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // readTime is boxed to a Long in the array, which is why the reader casts slot 2 to Long.
        dest.writeArray(new Object[] { 
                nfcId,
                transferString,
                readTime,
        });
    }
    @Override
    public int describeContents()
    {
        return 0;
    }
    public NFCRecordBean(Parcel source)
    {
        Object[] array = source.readArray(getClass().getClassLoader());
        nfcId = (String) array[0];
        transferString = (String) array[1];
        readTime = (Long) array[2];
       
    }
    public NFCRecordBean(){}
    
    public static final Parcelable.Creator<NFCRecordBean> CREATOR = new Parcelable.Creator<NFCRecordBean>()
    {

        @Override
        public NFCRecordBean createFromParcel(Parcel in)
        {
            return new NFCRecordBean(in);
        }

        @Override
        public NFCRecordBean[] newArray(int size)
        {
            return new NFCRecordBean[size];
        }
    };
}
