/*
 * Represents a paycode parsed from one of two XML layouts and writes it back to XML or a Parcel.
 * parsePaycode registers android.sax listeners whose behavior depends on isTimecard: with it the
 * id is direct text and type and unit are enum names, without it the id is nested in a value child
 * and the unit is a numeric code. The parsed pcType can then be remapped by mapPcTypeForTimecard
 * and tested by isNamedDuration.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.preferences.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Simple paycode representation.
 */
public class Paycode extends XmlBean implements Parcelable{

   public static final String PAYCODE_TAG_NAME = "paycode";
   private static final String PAYCODEID_TAG_NAME = "id";
   private static final String PAYCODENAME_TAG_NAME = "name";
   private static final String PAYCODETYPE_TAG_NAME = "type";
   /**
    * pcType codes are kept as strings and compared with equals; mapPcTypeForTimecard turns "2"
    * into "5" and "3" into "4".
    */
   private static final String PCTYPE_SCHEDULE_CASCADE = "2";
   private static final String PCTYPE_SCHEDULE_NAMEDDURATION = "3";
   public static final String PCTYPE_TIMECARD_CASCADE = "5";
   private static final String PCTYPE_TIMECARD_NAMEDDURATION = "4";
   private static final String PCTYPE_TAG_NAME = "pcType";
   public static final float START_RANGE_STANDARD_PAYCODE = -1;
   public static final float END_RANGE_STANDARD_PAYCODE = 1;
   public static final float START_RANGE_CASCADE_PAYCODE = 0;
   public static final float END_RANGE_CASCADE_PAYCODE = 1;
   public static final int TYPE_STANDARD = 1;
   public static final int TYPE_CASCADE = 2;
   public static final int TYPE_NAMED_DURATION = 3;
   /**
    * Numeric unit codes of the non-timecard layout; parsePaycode maps -1, -2 and -3 to HOURS, DAYS
    * and MONEY.
    */
   public static final int UNIT_TIME = -1;
   public static final int UNIT_DAY = -2;
   public static final int UNIT_MONEY = -3;
  
   /**
    * Stays null until the first symbolicValue child is parsed, so a paycode without any keeps null
    * rather than an empty list.
    */
   public List<SymbolicEntity> symbolicValues;
   public String typeStr;
   public PaycodeValueType type;
   public String pcType;
   public String id;
   public PaycodeUnit unit;
   public String name;

   public enum PaycodeTag{
      paycode, payCode
   }
   
   public enum PaycodeValueType {
      TIME, DAY, MONEY;
   }
   
   public enum PaycodeUnit {
      HOURS, DAYS, MONEY;
   }
   
   public static List<Paycode> parsePaycode(final boolean isTimecard, Element e, ElementCallback<Paycode> onFinish) {
      final BeanList<Paycode> beanList = bindBean(Paycode.class, e, onFinish);
   
      ElementCallback<SymbolicEntity> subOnFinish = new ElementCallback<SymbolicEntity>() {
         @Override
         public void onParsed(SymbolicEntity s) {
            Paycode p = beanList.head();
            if(p.symbolicValues == null){
               p.symbolicValues = new ArrayList<SymbolicEntity>();   
            }
            p.symbolicValues.add(s);
       }
      };
      
      // Symbolic values are read from payCodeEditSymbolicValues/symbolicValue, two levels below
      // the paycode element, and appended in document order.
      SymbolicEntity.bindSymbolicEntity(
            e.getChild("payCodeEditSymbolicValues").getChild("symbolicValue")
            , subOnFinish);
      
      Element element = e.getChild(PAYCODEID_TAG_NAME);
      // Timecard XML holds the id as the element's own text; the other layout wraps it, as in
      // <id><value>123</value></id>.
      if(isTimecard){
	      element.setEndTextElementListener(new EndTextElementListener() {
	         @Override
	         public void end(String text) {
	            Paycode p = beanList.head();
	            p.id = text;
	         }
	      });
      }else{
    	  element.getChild("value").setEndTextElementListener(new EndTextElementListener() {
              @Override
              public void end(String text) {
                Paycode p = beanList.head();
                p.id = text;
              }
           });
      }

      element = e.getChild(PAYCODENAME_TAG_NAME);
      element.setEndTextElementListener(new EndTextElementListener() {
         @Override
         public void end(String text) {
            Paycode p = beanList.head();
            p.name = text;
         }
      });
      
      element = e.getChild(PAYCODETYPE_TAG_NAME);
      element.setEndTextElementListener(new EndTextElementListener() {
         @Override
         public void end(String text) {
            // Exceptions are swallowed, so an unknown name such as "Time" leaves type unchanged
            // while typeStr already holds the trimmed text; outside timecard mode type is set to
            // null and typeStr is not touched.
            try{
               if(isTimecard){
            	   Paycode p = beanList.head();
            	   p.typeStr = text.trim();
                   p.type = PaycodeValueType.valueOf(p.typeStr);
               }else{
	               beanList.head().type = null;
               }
            }catch(Exception ex){
               // do nothing
            }
         }
      });
      
      element = e.getChild(PCTYPE_TAG_NAME);
      element.setEndTextElementListener(new EndTextElementListener() {
         @Override
         public void end(String text) {
        	beanList.head().pcType = text;
         }
      });
      
      element = e.getChild("unit");
      element.setEndTextElementListener(new EndTextElementListener() {
         @Override
         public void end(String text) {
            // Timecard text is trimmed and matched by enum name, " HOURS " giving HOURS; otherwise
            // the untrimmed text must be an integer, "-2" giving DAYS, any other number giving
            // null, and non-numeric text leaving unit unchanged because the exception is
            // swallowed.
            try{
               if(isTimecard){
            	   beanList.head().unit = PaycodeUnit.valueOf(text.trim());
               }else{
	               PaycodeUnit unit = null;
	               int unitCode = Integer.parseInt(text);
	               if(unitCode == UNIT_TIME){
	                  unit = PaycodeUnit.HOURS;
	               }else if(unitCode == UNIT_DAY){
	                  unit = PaycodeUnit.DAYS;
	               }else if(unitCode == UNIT_MONEY){
	                  unit = PaycodeUnit.MONEY;
	               }
	               beanList.head().unit = unit;
               }
            }catch(Exception ex){
               // do nothing
            }
         }
      });

      return beanList;
   }
   
   public boolean isNamedDuration(){
	   // True when pcType is "4", or when id parses as a negative long: id "-7" gives true, while
	   // id "12" with pcType "5" gives false; a null or non-numeric id never makes it true.
	   boolean ret = PCTYPE_TIMECARD_NAMEDDURATION.equals(pcType);
		   
	   if(!ret){
		  try{ 
			  if(Long.parseLong(id)<0){
				  ret = true;
			  }
	      }catch(Exception e){
	      }
      }
      
      return ret;
   }
   
   public void mapPcTypeForTimecard() {
	    // Translates schedule paycode types to their timecard equivalents
	    // when the TimecardService.Employee capability is off
		if (!AppPreferences.getGlobalCapabilityBoolean("TimecardService.Employee", false)) {
			if (PCTYPE_SCHEDULE_CASCADE.equals(this.pcType)) {
				this.pcType= PCTYPE_TIMECARD_CASCADE;
			} else if (PCTYPE_SCHEDULE_NAMEDDURATION.equals(this.pcType)) {
				this.pcType= PCTYPE_TIMECARD_NAMEDDURATION;
			}
		}
   	}
   
   /**
    * The id, name and type elements are always written, empty when their field is null, and type
    * comes from typeStr rather than the enum; pcType is written only when set, and neither unit
    * nor symbolic values are written.
    */
   public void writeXml(XmlSerializer s) throws IOException {
	   s.startTag(null, PAYCODE_TAG_NAME);
	   s.startTag(null, PAYCODEID_TAG_NAME);
	   if (id != null) s.text(id);
	   s.endTag(null, PAYCODEID_TAG_NAME);
	   s.startTag(null, PAYCODENAME_TAG_NAME);
	   if (name != null) s.text(name);
	   s.endTag(null, PAYCODENAME_TAG_NAME);
	   s.startTag(null, PAYCODETYPE_TAG_NAME);
	   if (typeStr != null) s.text(typeStr);
	   s.endTag(null, PAYCODETYPE_TAG_NAME);
	   if (pcType != null) {
	       s.startTag(null, PCTYPE_TAG_NAME);
		   s.text(pcType);
		   s.endTag(null, PCTYPE_TAG_NAME);
	   }
	   s.endTag(null, PAYCODE_TAG_NAME);
   }
   
   
   public Paycode() {
   }

   @Override
   public int describeContents() {
      return 0;
   }
   
   public static final Parcelable.Creator<Paycode> CREATOR = new Parcelable.Creator<Paycode>() {
      public Paycode createFromParcel(Parcel in) {
         return new Paycode(in);
      }

      public Paycode[] newArray(int size) {
         return new Paycode[size];
      }
   };

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Layout: id, name, type, typeStr, pcType, unit, then the symbolic value count and that many
      // entries; two values give a nine-slot array with entries at indexes 7 and 8.
      List<Object> objs = new ArrayList<Object>();
      objs.add(id);
      objs.add(name);
      objs.add(type);
      objs.add(typeStr);
      objs.add(pcType);
      objs.add(unit);
      if(symbolicValues != null) {
         objs.add(symbolicValues.size());
         for(int i = 0; i < symbolicValues.size(); i++) {
        	 objs.add(symbolicValues.get(i));
         }
      } else {
    	  objs.add(0);
      }
      dest.writeArray(objs.toArray(new Object[objs.size()]));
   }
    
   public Paycode(Parcel in) {
      // Reads slots in writeToParcel's order; a count of 0 leaves symbolicValues null, so an empty
      // list comes back as null.
      Object[] objs = in.readArray(getClass().getClassLoader());
      id = (String) objs[0];
      name = (String) objs[1];
      type = (PaycodeValueType) objs[2];
      typeStr = (String) objs[3];
      pcType = (String) objs[4];
      unit = (PaycodeUnit) objs[5];
      int len = ((Integer) objs[6]).intValue();
      if(len > 0) {
         symbolicValues = new ArrayList<SymbolicEntity>(len);
         for(int i = 0; i < len; i++) {
        	 symbolicValues.add((SymbolicEntity) objs[i + 7]);
         }
      }
   }
   
}
