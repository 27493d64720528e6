/*
 * Reads and builds the token XML exchanged through Restlet representations. fetchToken parses a
 * Token root and copies its value child into a new handler. buildTokenRequest serializes an empty
 * Token element.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import java.io.ByteArrayOutputStream;

import org.restlet.representation.Representation;
import org.xmlpull.v1.XmlSerializer;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.logging.AppLog;

public class TokenHandler {
    private static final String TOKEN_TAG = "Token";

    public String value;

    public static TokenHandler fetchToken(Context context, Representation rep) {
        final TokenHandler target = new TokenHandler();
        RootElement root = new RootElement(TOKEN_TAG);

        Element child = root.getChild("value");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.value = body;
            }

        });

        // If the response has no value element, the returned handler keeps value null.
        BaseBean.parseXmlRepresentation(context, root, rep, null);
        return target;
    }

    public static Representation buildTokenRequest(Context context) {
        // 8192 is only the starting buffer size, and the stream grows as needed.
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream(8192);

        XmlSerializer serializer = XmlBean.createSerializer(context, outBytes);
        // A serializer failure is only logged. The finally block still ends the document, and
        // whatever bytes were written are returned.
        try {
            serializer.startTag(null, TOKEN_TAG);
            serializer.endTag(null, TOKEN_TAG);
        } catch (Exception e) {
            AppLog.errorWithCause("MobileApp", "Create Token XML exception.", e);
        } finally {
            XmlBean.endDocumentSafely(serializer);
        }

        return XmlBean.outputRepresentation(outBytes);
    }
}
