package com.pelviza.mobile.android.bean.xml.accrual;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

/**
 * @Description: Represents an accrual amount. This class has a handful of 
 * statically bound sub-elements. Here is an example of an entry:
 * <Amount xsi:type="AccrualAmount">
 *      <amount>115.25</amount>
 *      <formattedAmount>115 Hours and 15 Minutes</formattedAmount>
 *      <type>HOUR</type>
 * </Amount>
 */
public class AccrualAmount extends XmlBean {


    /**
     * Constant names must match the text of the type element exactly, e.g. "HOUR".
     */
    public enum AmountType {

        /** the accrual is expressed in hours */
        HOUR, 

        /** the accrual is expressed in days */
        DAY, 

        /** the accrual is expressed in currency */
        MONEY; 
    }

    /** represents the numerical value of the amount. */
    public String amount;

    /** represets the amount, formatted for this User's locale */
    public String formattedAmount;
    
    /** used to distinguish the type of amount */
    public AmountType type;

    public static BeanList<AccrualAmount> bindXml(Element e, ElementCallback<AccrualAmount> callback) {
    	final BeanList<AccrualAmount> list = bindBean(AccrualAmount.class, e, callback);
    	
    	final Element amount = e.getChild("amount");  
    	amount.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
                // The value is only trimmed and kept as text, so "115.25" stays a string and is
                // not turned into a number here.
                list.head().amount = body.trim();
			}
    	});   
    	
    	final Element formattedAmount = e.getChild("formattedAmount");
    	formattedAmount.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				list.head().formattedAmount = body;
			}
    	});
    	
    	final Element type = e.getChild("type");
    	type.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// After trimming, the text must name a constant exactly. Enum.valueOf throws
				// IllegalArgumentException for anything else, including "hour" in lowercase.
				list.head().type = AmountType.valueOf(body.trim());
			}
    	});
    	
    	return list;
    }

}
