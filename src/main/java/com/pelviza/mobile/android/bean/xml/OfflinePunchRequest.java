/*
 * Wraps a stored punch request. writeXml emits an OfflinePunchRequest element holding the client
 * time and an unverified flag. The stored punch XML follows, with its SimplePunchRequest wrapper
 * and leading declaration removed, so its inner elements sit beside the added tags.
 */
package com.pelviza.mobile.android.bean.xml;

import com.pelviza.mobile.android.bean.Formatting;

import java.io.IOException;
import java.io.Writer;

import org.joda.time.DateTime;

public class OfflinePunchRequest extends XmlBean {

    private static final String ROOT_TAG = "OfflinePunchRequest";
    private static final String UNVERIFIED_TAG = "unverifiedTime";
    private static final String TIME_TAG = "clientTimeUTC";

    private int id;
    private long punchTimeMS;
    private String punchRequestXML;
    private boolean verified;

    public OfflinePunchRequest (android.content.Context context, int id, String punchRequestXML, long punchTimeMS, boolean verified) {

        this.id = id;

        this.punchRequestXML = punchRequestXML;

        this.punchTimeMS = punchTimeMS;

        this.verified = verified;
    }

    public void writeXml (Writer w) throws IOException {

        w.write ("<" + OfflinePunchRequest.ROOT_TAG + ">");

        w.write ("<" + OfflinePunchRequest.TIME_TAG + ">");
        w.write (Formatting.toISO8601String(new DateTime(this.punchTimeMS), false));
        w.write ("</" + OfflinePunchRequest.TIME_TAG + ">");

        w.write ("<" + OfflinePunchRequest.UNVERIFIED_TAG + ">");
        // The flag is inverted: verified true writes unverifiedTime false.
        w.write (Boolean.toString (!this.verified));
        w.write ("</" + OfflinePunchRequest.UNVERIFIED_TAG + ">");

        /* add unstructured punch xml */
        String punchXML = this.punchRequestXML.replace ("<SimplePunchRequest>", "");
        punchXML = punchXML.replace ("</SimplePunchRequest>", "");
        w.write (removeXmlDecl (punchXML));



        w.write ("</" + OfflinePunchRequest.ROOT_TAG + ">");
    }

    private String removeXmlDecl (String in) {

        // The pattern is anchored and non-greedy, so only a declaration at the very start is
        // removed, up to its first "?>". Leading whitespace, or a line break inside the
        // declaration, leaves the string unchanged.
        return in.replaceFirst("^<\\?.*?\\?>", "");
    }

    public int getId () {
        return this.id;
    }
}
