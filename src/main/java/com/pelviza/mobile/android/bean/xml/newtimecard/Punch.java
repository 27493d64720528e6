/*
 * Models one timecard punch as a TimeCardEntry with a time string, a punch type, a markedSW flag,
 * an optional deduct rule and an optional type override, and carries it through a Parcel, XML
 * parsing and XML writing. bindParser hooks one android.sax listener per child tag, and each one
 * stores its value on list.head() of the BeanList from XmlBean.bindBean; parseList and
 * TimecardView2 reuse it. A deduct rule whose id is the string 0 marks a cancel of all deductions:
 * setCancelDeduction creates it, and isDeductionCancelled and hasDeductRule tell it apart from a
 * real rule.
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
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;
import com.pelviza.mobile.android.bean.xml.transfer.TransferInfo2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class Punch extends TimeCardEntry {
    public String timeStr;
    public String type;
    public boolean markedSW;
    public boolean cancelDeduction;
    
    public DeductRule deductRule;
    public TypeOverride typeOverride;
    
    private static final String TIMEUTC_TAG_NAME = "timeUTC";
    private static final String TIMESTR_TAG_NAME = "timeStr";
    private static final String TYPE_TAG_NAME = "type";
    /**
     * A deduct rule with this id means all deductions are cancelled, not a real rule.
     */
    private static final String CANCEL_ALL_DEDUCTRULE_ID = "0";
    private static final String MARKEDSW_TAG_NAME = "markedSW";
    
    final static String TYPEOVERRIDE_OUT_PUNCH_TYPE = "4";
    final static String TYPEOVERRIDE_OUT_PUNCH_NAME = "Out Punch";
    
    public final static String PUNCH_TAG_NAME = "Punch";
    
    public final static String PUNCH_TYPE_IN = "IN";
    public final static String PUNCH_TYPE_OUT = "OUT";
    
    /**
     * Bit index inside customProperty that marks a missed punch; read by hasMissedPunchFlag.
     */
    protected static final int MISSEDPUNCH_BITSET_INDEX = 4;
    
    public Punch(Parcel src) {
        // Base fields come first, matching the order in writeToParcel.
        super(src);
       
        Object[] data = src.readArray(getClass().getClassLoader());
        
        // Slots 0 to 5 follow the array order in writeToParcel; the two flags were boxed as
        // Boolean on write and are unboxed here.
        this.timeStr = (String)data[0];
        this.type = (String)data[1];
        this.markedSW = (Boolean)data[2];
        this.cancelDeduction = (Boolean)data[3];
        this.deductRule  = (DeductRule)data[4];
        this.typeOverride = (TypeOverride)data[5];
    }
    
    public Punch() {
      //same as super
    }
    
    @Override
    public void writeToParcel (Parcel dest, int flags) {
        super.writeToParcel (dest, flags);
        // Six slots after the base fields; the Parcel constructor reads them back by index, so a
        // new field must be appended in both places.
        dest.writeArray (new Object[] { this.timeStr, this.type, this.markedSW, this.cancelDeduction, this.deductRule, this.typeOverride});

    }
    
    public static final Parcelable.Creator<Punch> CREATOR = new Parcelable.Creator<Punch>() {
        @Override
        public Punch createFromParcel (Parcel src) {
            return new Punch (src);
        }

        @Override
        public Punch[] newArray (int size) {
            return new Punch[size];
        }
        
    };
    

    @Override
    String getTagName () {
        return PUNCH_TAG_NAME;
    }
    
    public static List<Punch> fromXmlString (Context c, String xml) {
        return parseList (c, null, xml);
    }
    
    public static List<Punch> fromRepresentation (Context c, Representation rep) {
        return parseList (c, rep, null);
    }
    
    /**
     * Returns the punches in document order on success, null when parsing fails or neither source
     * is given, and an empty list for valid XML with no Punch elements.
     */
    private static List<Punch> parseList (final Context c, final Representation rep, final String xml) {
        final List<Punch> punches = new ArrayList<Punch> ();
        
        RootElement root = new RootElement("Punches");
        
        bindParser(root.getChild(PUNCH_TAG_NAME), new ElementCallback<Punch>() {
            @Override
            public void onParsed(Punch value) {
                punches.add(value);
            }
        });
        
        try {
            boolean parsed = false;
            
            // A Representation is used ahead of the string when both are given.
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
        return punches;
    }

    
    public static BeanList<Punch> bindParser(Element e, final XmlBean.ElementCallback<Punch> callback) {
        // Every listener below stores its value onto list.head() of the BeanList that bindBean
        // provides.
        final BeanList<Punch> list = XmlBean.bindBean(Punch.class, e, callback);

        IdValue.bindIdValue(e.getChild("id"),
                new XmlBean.ElementCallback<IdValue>() {
                    @Override
                    public void onParsed(IdValue value) {
                        list.head().id = value.value;
                    }
                });
      
        e.getChild(TIMEUTC_TAG_NAME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        list.head().timeUTC = DateTimeFormatHelper.parseLocalDateTime(
                                body, false);
                    }
                });
        
        e.getChild(TIMESTR_TAG_NAME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        list.head().timeStr = body;
                    }
                });
        
        e.getChild(TYPE_TAG_NAME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        list.head().type = body;
                    }
                });
        
        e.getChild(MARKEDSW_TAG_NAME).setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        // Only the text true, in any case, sets the flag; any other text clears
                        // it.
                        list.head().markedSW = Boolean.parseBoolean(body);
                    }
                });
        
        e.getChild("editable").setEndTextElementListener(
                new EndTextElementListener() {
                    @Override
                    public void end(String body) {
                        list.head().editable = Boolean.parseBoolean(body);
                    }
                });
        
        TransferInfo2.bindTransfer(e.getChild("transfer"),
                new ElementCallback<TransferInfo2>() {
                    @Override
                    public void onParsed(TransferInfo2 value) {
                        list.head().transfer = value;
                    }
                });
        
        // A deductRule element whose id is 0 parses into the cancel marker that
        // isDeductionCancelled detects.
        DeductRule.bindDeductRule(e.getChild("deductRule"),
                new ElementCallback<DeductRule>() {
                    @Override
                    public void onParsed(DeductRule value) {
                        list.head().deductRule = value;
                    }
                });
        
        TypeOverride.parseXml(e.getChild("typeOverride"), 
        		new ElementCallback<TypeOverride>() {
            @Override
            public void onParsed(TypeOverride value) {
                list.head().typeOverride = value;
            }
        });
        
        return list;
    }
    
    @Override
    public void writeBody(XmlSerializer out) throws IOException {
        
        // timeUTC is written whenever it is set, for deleted punches too.
        if(timeUTC != null) {
            out.startTag(null, TIMEUTC_TAG_NAME);
            out.text(DateTimeFormatHelper.formatLocalDateTime(timeUTC, false));
            out.endTag(null, TIMEUTC_TAG_NAME);
        }
        
        // The time string, markedSW and the optional deduct rule and type override are sent only
        // for punches that are not deleted.
        if (!deleted) {
            if(timeStr != null) {
                out.startTag(null, TIMESTR_TAG_NAME);
                out.text(timeStr);
                out.endTag(null, TIMESTR_TAG_NAME);
            }
            
            out.startTag(null, MARKEDSW_TAG_NAME);
            out.text(Boolean.toString(markedSW));
            out.endTag(null, MARKEDSW_TAG_NAME);
            
            if (deductRule != null) {
            	deductRule.writeXml (out);
            }
            
            if (typeOverride != null) {
            	typeOverride.writeXml(out);
            }
        }
        
        // The type is written last, for every punch, deleted or not.
        out.startTag(null, TYPE_TAG_NAME);
        out.text(type);
        out.endTag(null, TYPE_TAG_NAME);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public boolean isDeductionCancelled() {
        // True only for the cancel marker, a rule with id 0. Example: after
        // setCancelDeduction(true) this is true and hasDeductRule is false; with no rule both are
        // false.
        return deductRule != null && CANCEL_ALL_DEDUCTRULE_ID.equals(deductRule.id);
    }
    
    public boolean hasDeductRule() {
        // True for a rule with any id other than 0, so it never holds at the same time as
        // isDeductionCancelled.
        return deductRule != null && !CANCEL_ALL_DEDUCTRULE_ID.equals(deductRule.id);
    }
    
    public boolean isEmpty() {
        // A punch counts as empty when id, type and timeStr are all null; timeUTC and the flags
        // play no part.
        return id == null && type == null && timeStr == null; 
    }
    
    public boolean hasMissedPunchFlag() {
        // Tests bit index 4 of customProperty through TimeCardEntry.isBitSet.
        return TimeCardEntry.isBitSet( customProperty, MISSEDPUNCH_BITSET_INDEX);
    }
    
    public void setCancelDeduction(boolean cancel) {
        // false removes any deduct rule, a real one as well as the cancel marker; true replaces
        // any existing rule with a new one whose id is 0.
        if (!cancel) {
            deductRule = null;
        } else {
            deductRule = new DeductRule();
            deductRule.id = CANCEL_ALL_DEDUCTRULE_ID;
        }
    }
    
    public void setOutPunchOverride(boolean override) {
        // Only true has an effect, replacing the override with the out punch type and name
        // constants; false leaves any existing override in place.
        if(override){
            typeOverride = new TypeOverride();
            typeOverride.name = TYPEOVERRIDE_OUT_PUNCH_NAME;
            typeOverride.type = TYPEOVERRIDE_OUT_PUNCH_TYPE;
        }
    }
}
