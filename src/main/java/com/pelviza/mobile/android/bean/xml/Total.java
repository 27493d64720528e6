/*
 * Reads one total element into string fields. pullXML creates a context for the element and
 * registers end-text listeners that copy the account, days, hours and wages texts onto the
 * instance being filled.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class Total extends XmlBean {
	
	public enum Xml {
		Total;
		
		/**
		 * The single Xml constant exposes the Paycode tag constant for payCode.
		 */
		public final Paycode.PaycodeTag PAYCODE = Paycode.PaycodeTag.payCode;
	}

	public String		account;
	public String		days;
	public String		hours;
	public String		wages;
	public Paycode	 	payCode;
	
	public static Context<Total> pullXML(Element totalElement, StartEndListener<Total> listener) {
		final Context<Total> context = createContext(Total.class, totalElement, listener);
		
		// Text is stored unparsed, and an absent child leaves its field null.
		totalElement.getChild("account").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				context.currentContext().account = body;
			}
		});
		totalElement.getChild("days").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				context.currentContext().days = body;
			}
		});
		totalElement.getChild("hours").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				context.currentContext().hours = body;
			}
		});
		totalElement.getChild("wages").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				context.currentContext().wages = body;
			}
		});
		
		return context;
	}
}
