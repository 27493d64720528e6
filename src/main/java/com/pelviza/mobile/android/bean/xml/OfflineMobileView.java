/*
 * Holds one queued mobile view (id, time in milliseconds, url, query string) and writes batches as
 * hand-built XML straight to a Writer. The static writeXml emits the MobileViews wrapper and calls
 * the instance writeXml for each entry, so entries appear in list order.
 */
package com.pelviza.mobile.android.bean.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class OfflineMobileView extends XmlBean {
    private static final String WRAPPER_TAG = "MobileViews";
    private static final String ROOT_TAG = "MobileView";
    private static final String QUERYSTRING_TAG = "QueryString";
    private static final String URL_TAG = "Url";

    private int id;
    private long mvTimeMS;
    private String queryString;
    private String url;

    public OfflineMobileView (int id, long mvTimeMS, String url, String queryString) {
        this.id = id;
        this.mvTimeMS = mvTimeMS;
        this.url = url;
        this.queryString = queryString;
    }

    /**
     * An empty list writes just the opening and closing MobileViews tags.
     */
    public static void writeXml (Writer w, List<OfflineMobileView> mvs) throws IOException {
        w.write("<" + OfflineMobileView.WRAPPER_TAG + ">");

        for (OfflineMobileView mv : mvs) {
            mv.writeXml(w);
        }

        w.write("</" + OfflineMobileView.WRAPPER_TAG + ">");
    }

    /**
     * url and queryString are written with XML special characters escaped, Url first. id and mvTimeMS are not written.
     */
    public void writeXml(Writer w) throws IOException {
        w.write("<" + OfflineMobileView.ROOT_TAG + ">");

        w.write("<" + OfflineMobileView.URL_TAG + ">");
        w.write(MobileViewEntry.escapeText(this.url));
        w.write("</" + OfflineMobileView.URL_TAG + ">");

        w.write("<" + OfflineMobileView.QUERYSTRING_TAG + ">");
        w.write(MobileViewEntry.escapeText(this.queryString));
        w.write("</" + OfflineMobileView.QUERYSTRING_TAG + ">");

        w.write("</" + OfflineMobileView.ROOT_TAG + ">");
    }

    /**
     * Time and id never reach the XML, so these getters are the only way to read them from an
     * instance.
     */
    public long getMvTimeMS() {
        return this.mvTimeMS;
    }

    public int getId() {
        return this.id;
    }
}
