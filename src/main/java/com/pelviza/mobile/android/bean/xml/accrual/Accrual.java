package com.pelviza.mobile.android.bean.xml.accrual;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDate;

/**
 * @Description: Represents a leave balance entry. Example:
 *  <Accrual xsi:type="AccrualBalance">
 *      <accrualCodeId>48616</accrualCodeId>
 *      <accrualName>Vacation</accrualName>
 *      <balance>
 *          <amount>91.73</amount>
 *          <formattedAmount>91 Hours and 44 Minutes</formattedAmount>
 *          <type>HOUR</type>
 *      </balance>
 *  </Accrual>
 */
public class Accrual extends XmlBean {

    /**
     * The constant name matches the xsi:type value of the element, e.g. "AccrualBalance".
     */
    public enum AccrualKind {

        /** this represents the 'AccrualBalance' in the Representation */
        AccrualBalance;
    }

    /** the name of this accrual. I.e., "vacation" */
    public String accrualName;

    /** the id of the accrual code */
    public String accrualCodeId;

    /** An {@link AccrualAmount} object represent this accrual amount */
    public AccrualAmount balance;

    /** holds the this representations as of date */
    public LocalDate asOfDate;


    /**
     * Binds a child element within an XML element tree to this class. The
     * returned list holds the bean currently being parsed. See {@link XmlBean}
     * for more details.
     * 
     * @param e the accrual element to bind
     * @param callback, the onParsed() fired for each parsed element.
     * 
     * @return the list of beans bound to the element
     */
    public static BeanList<Accrual> bindXml(Element e, ElementCallback<Accrual> callback) {
    	// Every listener below writes into bean.head(), which is the Accrual currently being
    	// parsed. They therefore have to be attached to children of this same element.
    	final BeanList<Accrual> bean = bindBean(Accrual.class, e, callback);

		final Element accrualCodeId = e.getChild("accrualCodeId");
		accrualCodeId.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.head().accrualCodeId = body;
			}
		});

		final Element accrualName = e.getChild("accrualName");
		accrualName.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.head().accrualName = body;
			}
		});

        // The nested balance element is parsed as an AccrualAmount. When it ends, the finished
        // amount is stored on the enclosing accrual.
        Element amount = e.getChild("balance");
        AccrualAmount.bindXml(amount, new ElementCallback<AccrualAmount>() {
			@Override
			public void onParsed(AccrualAmount item) {
				bean.head().balance = item;
			}
        });
		
		return bean;
    }
}
