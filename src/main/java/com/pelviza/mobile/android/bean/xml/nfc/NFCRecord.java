/*
 * Parses an XML representation whose root tag is "nfc" into a single NFCRecordBean and carries
 * that bean across Android parcels. create registers the bean's listeners on the root before
 * handing it to parse, and the end callback stores the finished bean in the returned record.
 */
package com.pelviza.mobile.android.bean.xml.nfc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.restlet.representation.Representation;

/**
 * This is used as the root xml object with a child record
 *
 */
public class NFCRecord extends ABean
{
    /**
     * root xml tag
     */
    private static final String NFC_TAG = "nfc";
    /**
     * Stays null when no NFCRecordBean end callback fires during parsing.
     */
    public NFCRecordBean nfcBeanXml;
    
    public static NFCRecord create(Context context,Representation rep)
    {
        RootElement nfc = new RootElement(NFC_TAG);
        final NFCRecord nfcBean = new NFCRecord();
        NFCRecordBean.pullXml(nfc, new XmlBean.StartEndListener<NFCRecordBean>()
            {
                @Override
                public void end(NFCRecordBean currentContext)
                {
                    nfcBean.nfcBeanXml=currentContext;
                }
            });
        

        // The listeners are attached to the root above before this call, because the parse is what
        // drives them.
        parse(context,nfc, rep, null);
        return nfcBean;
    }
    public NFCRecord(){}
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeArray(new Object[] { 
                nfcBeanXml,
        });
    }
    
    
    public NFCRecord(Parcel source)
    {
        Object[]  obArray = source.readArray(getClass().getClassLoader());
        // Reads slot 0 to match the one-element array that writeToParcel writes.
        nfcBeanXml = (NFCRecordBean) obArray[0];
        
        
    }
    public static final Parcelable.Creator<NFCRecord> CREATOR = new Parcelable.Creator<NFCRecord>()
    {

        @Override
        public NFCRecord createFromParcel(Parcel in)
        {
            return new NFCRecord(in);
        }

        @Override
        public NFCRecord[] newArray(int size)
        {
            return new NFCRecord[size];
        }
    };
}
