/*
 * Holds the four text symbols of a currency format, filled from XML during an android.sax parse
 * and passed between Android components as a Parcelable. parse registers one listener per child
 * tag, each writing into list.head(). writeToParcel and the Parcel constructor move the same four
 * strings as one array, so the two must list the fields in the same order.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class CurrencyFormat extends XmlBean implements Parcelable
{
    private final static String CURRENCYDECIMAL_TAG_NAME = "currencyDecimalSeparator";
    private final static String CURRENCYGROUPING_TAG_NAME = "currencyGroupingSeparator";
    private final static String CURRENCYMINUSSIGN_TAG_NAME = "currencyMinusSign";
    private final static String CURRENTCYSYMBOL_TAG_NAME = "currencySymbol";
    
    public String currencyDecimalSeparator;
    public String currencyGroupingSeparator;
    public String currencyMinusSign;
    public String currencySymbol;
    
    public CurrencyFormat()
    {
        super();
    }
    
    public static BeanList<CurrencyFormat> parse(Element element, ElementCallback<CurrencyFormat> callback)
    {
        final BeanList<CurrencyFormat> list = bindBean(CurrencyFormat.class, element, callback);
        
        // Every value is trimmed, except that a grouping separator that is itself whitespace, such
        // as a space, is kept as it is. A field whose element is absent stays null.
        element.getChild(CURRENCYDECIMAL_TAG_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                CurrencyFormat format = list.head();            
                format.currencyDecimalSeparator = body.trim();
            }
        });

        element.getChild(CURRENCYGROUPING_TAG_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                CurrencyFormat format = list.head();            
                String trimmed = body.trim();
                // A body made only of whitespace is kept whole: " " trims to "" while its length
                // is 1, so a space separator survives. By contrast " . " trims to ".", and an
                // empty body stays "".
                format.currencyGroupingSeparator = trimmed.length() == 0 && body.length() > 0 ? body : trimmed;
            }
        });
        
        element.getChild(CURRENCYMINUSSIGN_TAG_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                CurrencyFormat format = list.head();            
                format.currencyMinusSign = body.trim();
            }
        });
        
        element.getChild(CURRENTCYSYMBOL_TAG_NAME).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                CurrencyFormat format = list.head();            
                format.currencySymbol = body.trim();
            }
        });

        return list;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
    
    public void writeToParcel(Parcel out, int flags) {
        // Null fields are written as array entries too, so a field that was never parsed comes
        // back null instead of shifting the later fields.
        out.writeArray( new Object[] {
                currencyDecimalSeparator,
                currencyGroupingSeparator,
                currencyMinusSign,
                currencySymbol
        });
    }

    public CurrencyFormat(Parcel in) {
        // This class's loader is passed so readArray can rebuild the values; the array must hold
        // the four entries writeToParcel wrote, in that order, or the casts or indexes fail.
        Object[] arr = in.readArray(getClass().getClassLoader());

        int idx=0;
        currencyDecimalSeparator = (String) arr[idx++];
        currencyGroupingSeparator = (String) arr[idx++];        
        currencyMinusSign = (String) arr[idx++];
        currencySymbol = (String) arr[idx++];
    }
    
    /**
     * CREATOR is the static field Android looks up to rebuild CurrencyFormat objects from a
     * Parcel; newArray only sizes an array of nulls.
     */
    public static final Parcelable.Creator<CurrencyFormat> CREATOR = new Parcelable.Creator<CurrencyFormat>() {
        public CurrencyFormat createFromParcel(Parcel in) {
            return new CurrencyFormat(in);
        }
        public CurrencyFormat[] newArray(int size) {
            return new CurrencyFormat[size];
        }
    };
}
