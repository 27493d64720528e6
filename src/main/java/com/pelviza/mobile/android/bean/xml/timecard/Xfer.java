/*
 * Reads the transfer string of one of a timecard row's two transfers (firstXfer or secondXfer)
 * from XML into this bean.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class Xfer extends XmlBean {

	public String transferString;
	
	/**
	 * Registers only the transferString listener, which writes into the bean that
	 * context.currentContext() holds.
	 */
	public static Context<Xfer> pullXML(Element root, XmlBean.StartEndListener<Xfer> call) {
		final Context<Xfer> context = createContext(Xfer.class, root, call);
		root.getChild("transferString").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Stored untrimmed, so whitespace around the element text is kept.
						context.currentContext().transferString = body;
					}
			
		});
		
		return context;
	}
	
	public enum Xml {
		firstXfer, secondXfer;
	}
}
