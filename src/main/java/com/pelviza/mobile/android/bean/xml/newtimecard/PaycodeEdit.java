/*
 * Models one pay code edit on a timecard as a TimeCardEntry with an amount, a schedule amount type
 * id, a Paycode and an apply date, and moves it between an Android Parcel, parsed XML and written
 * XML. Parsing wires android.sax listeners under a PaycodeEdit element, and each one stores one
 * child value on list.head() of the BeanList that XmlBean.bindBean returns; parseList and
 * TimecardView2 both reuse that binding. Parcel reads must mirror writeToParcel exactly: base
 * class fields first, then one four-slot array in a fixed order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class PaycodeEdit extends TimeCardEntry {
   
    public String amount;
    public String symbolicAmountId;
    public Paycode paycode;
    public LocalDate applyDateUTC;
    
    private static final String AMOUNT_TAG_NAME = "amount";
    private static final String STARTTIMEUTC_TAG_NAME = "startDateTimeUTC";
    private static final String APPLYDATEUTC_TAG_NAME = "applyDateUTC";
    private static final String SCHEDULEAMOUNTTYPEID_TAG_NAME = "scheduleAmountTypeId";
    
    public static final String PAYCODEEDIT_TAG_NAME = "PaycodeEdit";
    public static final String PAYCODE_TAG_NAME = "paycode";
    
    /**
     * from the parcelable
     */
    public PaycodeEdit (Parcel src) {
        // Reads the base class fields first because writeToParcel writes them before this class's
        // array; reading in any other order would misalign every field.
        super(src);
        
        // The class loader is what the Parcel uses to load the classes of the stored objects, such
        // as the Paycode in slot 2.
        Object[] data = src.readArray (getClass().getClassLoader());
        
        // Slots 0 to 3 follow the array order in writeToParcel: amount, symbolicAmountId, paycode,
        // then the converted apply date.
        amount = (String)data[0];
        symbolicAmountId = (String)data[1];
        paycode = (Paycode) data [2];
        // The date goes through the fromLocalDate/toLocalDate pair, so changing one side means
        // changing the other too.
        applyDateUTC= BaseBean.toLocalDate (data [3]);
    }

    
    public PaycodeEdit () {
      //same as super
    }
    
    @Override
    public void writeToParcel (Parcel dest, int flags) {
        super.writeToParcel (dest, flags);
        
        // One array after the base fields; a new field must be appended here and read from the
        // same slot in the Parcel constructor.
        dest.writeArray (new Object [] { amount, symbolicAmountId, paycode, BaseBean.fromLocalDate(applyDateUTC)});
    }

    @Override
    public PaycodeEdit clone () {
        // Copies by a Parcel round trip: write, rewind to position 0 so reading starts at the
        // beginning, rebuild through CREATOR, then recycle the Parcel back to its pool.
        final Parcel p = Parcel.obtain();
        
        writeToParcel (p, 0);
        
        p.setDataPosition(0);
        
        final PaycodeEdit copy = CREATOR.createFromParcel(p);
        
        p.recycle ();
        
        return copy;
    }
    
    @Override
    public int describeContents () {
        return 0;
    }
    
    
    @Override
    String getTagName () {
        return PAYCODEEDIT_TAG_NAME;
    }
    
    public static List<PaycodeEdit> fromXmlString (Context c, String xml) {
        return parseList (c, null, xml);
    }
    
    public static List<PaycodeEdit> fromRepresentation (Context c, Representation rep) {
        return parseList (c, rep, null);
    }
    
    
    /**
     * Both public entry points land here with one source set. The callback appends each parsed
     * PaycodeEdit as the parser goes; the list is returned only on success, otherwise null, so an
     * empty list means valid XML with no entries.
     */
    private static List<PaycodeEdit> parseList (final Context c, final Representation rep, final String xml) {
        final List<PaycodeEdit> paycodes = new ArrayList<PaycodeEdit> ();
        
        RootElement root = new RootElement ("PaycodeEdits");
        
        bindPaycodeEdit (root.getChild (PAYCODEEDIT_TAG_NAME), new ElementCallback<PaycodeEdit>() {
            @Override
            public void onParsed (PaycodeEdit paycode) {
                paycodes.add (paycode);
            }
        });
        
        try {
            boolean parsed = false;
            
            // The Representation wins if both are given; if neither is, parsed stays false and the
            // method returns null.
            if (rep != null) {
                parsed = BaseBean.parseXmlRepresentation (c, root, rep, null);
            } else if (xml != null) {
                parsed = BaseBean.parseXmlString (c, root, xml, null);
            }
            
            if (!parsed) 
                return null;
            
        } catch (Exception e) {
            e.printStackTrace ();
            return null;
        }
        
        
        return paycodes;
    }
    
    public static final Parcelable.Creator<PaycodeEdit> CREATOR = new Parcelable.Creator<PaycodeEdit>() {
        @Override
        public PaycodeEdit createFromParcel (Parcel src) {
            return new PaycodeEdit (src);
        }
        
        @Override
        public PaycodeEdit [] newArray (int size) {
            return new PaycodeEdit [size];
        }
        
    };
    
    
    
    public static BeanList<PaycodeEdit>bindPaycodeEdit (Element element, final ElementCallback <PaycodeEdit> callback) {
      
        // bindBean supplies the BeanList, and every child listener below writes its value onto
        // list.head().
        final BeanList<PaycodeEdit> list = XmlBean.bindBean (PaycodeEdit.class, element, callback);  
        
        IdValue.bindIdValue (element.getChild ("id"), new ElementCallback <IdValue> () {
            @Override
            public void onParsed (IdValue idValue) {
                list.head().id = idValue.value;
                
            }
        });
        
        // The XML start time lands in the inherited timeUTC field; writeBody writes it back under
        // the same startDateTimeUTC tag.
        element.getChild (STARTTIMEUTC_TAG_NAME).setEndTextElementListener (new EndTextElementListener () {
            @Override
            public void end (String time) {
                list.head().timeUTC = DateTimeFormatHelper.parseLocalDateTime (time, false);
            }
        });      
        
        element.getChild (APPLYDATEUTC_TAG_NAME).setEndTextElementListener (new EndTextElementListener () {
            @Override
            public void end (String date) {
                // The apply date is read as a date-time and toLocalDate keeps only its calendar
                // date, dropping any time of day.
                list.head().applyDateUTC = DateTimeFormatHelper.parseLocalDateTime (date, false).toLocalDate ();
            }
        });
        
        element.getChild (AMOUNT_TAG_NAME).setEndTextElementListener (new EndTextElementListener () {
            @Override
            public void end (String amount) {
                list.head().amount = amount;                
            }
        });
        
        // scheduleAmountTypeId in XML maps to symbolicAmountId, here and in writeBody.
        element.getChild (SCHEDULEAMOUNTTYPEID_TAG_NAME).setEndTextElementListener (new EndTextElementListener () {
            @Override
            public void end (String symId) {
                list.head().symbolicAmountId = symId;
            }
        });
        
        
        element.getChild ("editable").setEndTextElementListener (new EndTextElementListener() {
            @Override
            public void end (String editable) {
                // Boolean.parseBoolean gives true only for the text true in any letter case;
                // anything else, empty text included, gives false.
                list.head().editable = Boolean.parseBoolean(editable);
            }
        });
        
        Paycode.parsePaycode (true, element.getChild (PAYCODE_TAG_NAME), new ElementCallback <Paycode> () {
            @Override
            public void onParsed (Paycode pc) {
                list.head().paycode = pc;
            }
        });
        
        TransferInfo2.bindTransfer (element.getChild ("transfer"), new ElementCallback <TransferInfo2> () {
            @Override
            public void onParsed (TransferInfo2 info) {
                list.head().transfer = info;
            }
            
        });
        
        return list;
    }
    
    @Override
    public void writeBody (XmlSerializer out) throws IOException {
 
        // The apply date is written for every entry, deleted or not, so applyDateUTC must be set
        // before serializing.
        out.startTag (null, APPLYDATEUTC_TAG_NAME);
            // The LocalDate becomes midnight of that date in the default time zone and then a
            // LocalDateTime in the same zone, so the written value is that date at midnight.
            out.text (DateTimeFormatHelper.formatLocalDateTime (new LocalDateTime (applyDateUTC.toDateTimeAtStartOfDay ().getMillis ()), false));
        out.endTag (null, APPLYDATEUTC_TAG_NAME);
        
        // A deleted entry carries only its apply date in this body; any other entry needs a
        // non-null paycode.
        if (!deleted) {
            paycode.writeXml (out);
            out.startTag (null, AMOUNT_TAG_NAME);
                out.text (amount);
            out.endTag (null, AMOUNT_TAG_NAME);
            
            if (timeUTC != null) {
                out.startTag (null, STARTTIMEUTC_TAG_NAME);
                    out.text (DateTimeFormatHelper.formatLocalDateTime (timeUTC, false));
                out.endTag (null, STARTTIMEUTC_TAG_NAME);              
            }
            
            String scheduleAmountTypeId = symbolicAmountId;
            // A missing schedule amount type is sent as the text 0, so the element is always
            // present for an entry that is not deleted.
            if (scheduleAmountTypeId == null) {
                scheduleAmountTypeId = "0";
            }
            
            out.startTag (null, SCHEDULEAMOUNTTYPEID_TAG_NAME);
                out.text (scheduleAmountTypeId);
            out.endTag (null, SCHEDULEAMOUNTTYPEID_TAG_NAME);
        }
    }
}
