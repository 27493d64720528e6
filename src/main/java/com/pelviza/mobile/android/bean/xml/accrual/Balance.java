/*
 * Registers SAX end-text listeners for the amount, formattedAmount and type children of an
 * element. Each listener writes into the current Balance of the context returned by createContext.
 * amount and type are trimmed first, and formattedAmount is kept as received.
 */
package com.pelviza.mobile.android.bean.xml.accrual;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class Balance extends XmlBean {
	
	/**
	 * The constant names must match the trimmed XML text exactly, because parsing uses valueOf.
	 */
	public enum Type {HOUR, DAY, MONEY}

  public String amount;
  public String formattedAmount;
  public Type   type;

  /**
   * Pull the data from the XML and stuff it into the fields for the bean.
   */
  public static Context <Balance> pullXML (Element element, StartEndListener<Balance> listener) {
    final Context<Balance> context = createContext(Balance.class, element, listener);
    
    element.getChild("amount").setEndTextElementListener(new EndTextElementListener () {
      public void end (String body) {
        // Trimming turns " 8.5 \n" into "8.5".
        context.currentContext().amount = body.trim();
      }
    });
    
    element.getChild("formattedAmount").setEndTextElementListener(new EndTextElementListener () {
      public void end (String body) {
        context.currentContext().formattedAmount = body;
      }
    });
    
    element.getChild("type").setEndTextElementListener(new EndTextElementListener () {
      public void end (String body) {
        // valueOf is case-sensitive, so "hour" throws IllegalArgumentException and only HOUR, DAY
        // or MONEY parse.
        context.currentContext().type = Type.valueOf(body.trim());
      }
    });
    
    return context;
  }
}
