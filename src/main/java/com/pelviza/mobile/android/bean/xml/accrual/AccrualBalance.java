/*
 * Builds SAX listeners under a given element so that the parsed text fills an AccrualBalance held
 * by the context from createContext. The accrualCodeId and accrualName child texts are copied as
 * received. The balance child is handed to Balance.pullXML, whose end callback attaches the
 * finished Balance. asOfDate is not assigned by this parsing.
 */
package com.pelviza.mobile.android.bean.xml.accrual;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDate;

public class AccrualBalance extends XmlBean {

	public enum Xml {
		AccrualBalance
	}

  public String   accrualCodeId;
  public String   accrualName;
  public Balance  balance;
  public LocalDate asOfDate;

  /**
   * Pull the data from the XML and stuff it into the fields for the bean.
   */
  public static Context <AccrualBalance> pullXML (Element element, StartEndListener<AccrualBalance> listener) {
    final Context<AccrualBalance> context = createContext(AccrualBalance.class, element, listener);
    
    // The child name comes from replacing the enum name, e.g.
    // "AccrualBalance".replaceFirst("AccrualBalance", "accrualCodeId") yields "accrualCodeId".
    element.getChild(Xml.AccrualBalance.name().replaceFirst("AccrualBalance", "accrualCodeId")).setEndTextElementListener(new EndTextElementListener () {
      public void end (String body) {
        // The text is stored untrimmed, unlike Balance.amount.
        context.currentContext().accrualCodeId = body;
      }
    });
    
    element.getChild(Xml.AccrualBalance.name().replaceFirst("AccrualBalance", "accrualName")).setEndTextElementListener(new EndTextElementListener () {
      public void end (String body) {
        context.currentContext().accrualName = body;
      }
    });
    
    // The nested listener receives the completed Balance and stores it on the current
    // AccrualBalance.
    Balance.pullXML(element.getChild(Xml.AccrualBalance.name().replaceFirst("AccrualBalance", "balance")), new StartEndListener<Balance> () {
      public void end (Balance bal) {
        context.currentContext().balance = bal;
      }
    });
    
    return context;
  }
}
