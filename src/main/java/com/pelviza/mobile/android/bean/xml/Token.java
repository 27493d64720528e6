/*
 * Builds and reads the token exchange body. generateXMLPostBody serializes an empty Token root
 * element into an in-memory stream and wraps it as a Restlet Representation. create parses a
 * response's Token/value text into a new Token.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.ABean;
import com.pelviza.mobile.android.logging.AppLog;

import java.io.ByteArrayOutputStream;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

public class Token {
	private static final String ROOT_TAG = "Token";
	public String value;
	
	public static Representation generateXMLPostBody(android.content.Context c) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
		
		XmlSerializer serializer = XmlBean.createSerializer(c, os);
		
		try {
			serializer.startTag(null, ROOT_TAG);
			serializer.endTag(null, ROOT_TAG);
		} catch (Exception e) {
			// On a serializer error the exception is logged, the document is still ended in
			// finally, and whatever was written is returned.
			AppLog.errorWithCause("KronosMobile", "Create Token XML exception.", e);
		} finally {
			XmlBean.endDocumentSafely(serializer);
		}
		return XmlBean.outputRepresentation(os);
	}
	
	public static Token create(android.content.Context c, Representation entity) {
		final Token token = new Token();
		RootElement root = new RootElement(ROOT_TAG);
		Element valueElement = root.getChild("value");
		
		valueElement.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				token.value = body;
			}
		});
		
		ABean.parse(c, root, entity, null);
		
		// value stays null if the response has no value element.
		return token;
	}
}
