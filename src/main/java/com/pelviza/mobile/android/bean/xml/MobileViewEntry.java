/*
 * Holds one mobile view record and writes records as hand-built XML text straight to a Writer.
 * writeAll wraps the output of each record's writeEntry in a MobileViews element, and escapeText
 * guards the text content.
 */
package com.pelviza.mobile.android.bean.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

public class MobileViewEntry extends XmlBean {

	
	private int id;

	private long mvTimeMS;
	
	private String url;
	
	private String queryString;
	
	private static final String WRAPPER_TAG = "MobileViews";
	private static final String ROOT_TAG = "MobileView";
	private static final String QUERYSTRING_TAG = "QueryString";
	private static final String URL_TAG = "Url";

	public MobileViewEntry(int id, long mvTimeMS, String url, String queryString) {
		this.id = id;
		this.mvTimeMS = mvTimeMS;
		this.url = url;
		this.queryString = queryString;
	}

	
	/**
	 * Entries are written in list order; an empty list yields an empty MobileViews wrapper.
	 */
	public static void writeAll(Writer out, List<MobileViewEntry> list) throws IOException {
		out.write("<" + WRAPPER_TAG + ">");
		for (MobileViewEntry e : list) {
			e.writeEntry(out);
		}
		out.write("</" + WRAPPER_TAG + ">");
	}


	public int getId() {
		return id;
	}

	public long getMvTimeMS() {
		return mvTimeMS;
	}

	/**
	 * Only url and queryString are written, each escaped; id and mvTimeMS stay in memory and are
	 * read through the getters.
	 */
	public void writeEntry(Writer out) throws IOException {
		
		out.write("<" + ROOT_TAG + ">");
			out.write("<" + URL_TAG + ">");
			out.write(escapeText(url));
			out.write("</" + URL_TAG + ">");
			out.write("<" + QUERYSTRING_TAG + ">");
			out.write(escapeText(queryString));
			out.write("</" + QUERYSTRING_TAG + ">");
		out.write("</" + ROOT_TAG + ">");
	}

	// Escapes XML markup characters in element text
	static String escapeText(String text) {
		// "&" is replaced first, so the entities added by the later replacements are not escaped
		// again. For example, "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

}
