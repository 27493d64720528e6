/*
 * Registers a SAX listener that turns the text of a JSON child element into a JSONObject stored on
 * the bean from list.head(). Nothing is read here; the listener fires only when the caller later
 * runs a parse over rootElement.
 */
package com.pelviza.mobile.android.bean.xml.mobileview;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.utils.HtmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMobileView extends XmlBean {

    public JSONObject json;

    public static BeanList<JsonMobileView> parseJson(Context context, Element rootElement, ElementCallback<JsonMobileView> callback) {
        final BeanList<JsonMobileView> list = bindBean(JsonMobileView.class, rootElement, callback);

        rootElement.getChild("JSON").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    // The body goes through HtmlUtils.fromHtmlCompat first, and a null result
                    // falls back to the raw text. Malformed JSON is logged and leaves json as it
                    // was, which is null if it was never set.
                    CharSequence cs = HtmlUtils.fromHtmlCompat(body);
                    body = cs != null ? cs.toString() : body;
                    list.head().json = new JSONObject(body);
                } catch (JSONException e) {
                    AppLog.errorWithCause("UKGMobile", "Parsing JSON error.", e);
                }
            }
        });

        return list;
    }

}
