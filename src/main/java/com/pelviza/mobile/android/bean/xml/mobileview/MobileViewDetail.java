/*
 * Maps the text of a JSON child element onto the json field of the bean the returned context is
 * currently building, parsing it into a JSONObject when the element ends. Invalid JSON is logged
 * and leaves json as it was.
 */
package com.pelviza.mobile.android.bean.xml.mobileview;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.utils.HtmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileViewDetail extends XmlBean {
	public JSONObject json;
	
	public static Context<MobileViewDetail> pullXML(android.content.Context mcontext, Element root, StartEndListener<MobileViewDetail> listener) {
		final Context<MobileViewDetail> context = createContext(MobileViewDetail.class, root, listener);
		
		root.getChild("JSON").setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				try {
					CharSequence seq = HtmlUtils.fromHtmlCompat(body);
					// Falls back to the raw body when the HTML conversion yields null, so the JSON
					// parser still gets the original text.
					context.currentContext().json = new JSONObject(seq!=null?seq.toString():body);
				} catch (JSONException e) {
					AppLog.errorWithCause("KronosMobile", "Parsing JSON error.", e);
				}
			}
		});
		
		return context;
	}
}
