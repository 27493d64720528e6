/*
 * Wires handlers onto an element's DisplayName, url and OfflineRepresentation children so each
 * closing element's text lands on the bean the returned context is currently building, and lets
 * those beans be sorted by display name.
 */
package com.pelviza.mobile.android.bean.xml.mobileview;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class MobileViewSummary extends XmlBean implements Comparable<MobileViewSummary> {
	public String displayName;
	public String url;
	public String offlineRepresentation;
	
	public static Context<MobileViewSummary> pullXml(android.content.Context mcontext, Element root, StartEndListener<MobileViewSummary> listener) {
		final Context<MobileViewSummary> context = createContext(MobileViewSummary.class, root, listener);
		
		root.getChild("DisplayName").setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				// The display name is stored exactly as received, unlike the two trimmed fields
				// below, so surrounding spaces affect sorting.
				context.currentContext().displayName = body;
			}
		});
		root.getChild("url").setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				context.currentContext().url = body.trim();
			}
		});
		root.getChild("OfflineRepresentation").setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				context.currentContext().offlineRepresentation = body.trim();
			}
		});
		
		return context;
	}

	/**
	 * Uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha" because uppercase
	 * letters have lower code points.
	 */
	@Override
	public int compareTo(MobileViewSummary another) {
		return displayName.compareTo(another.displayName);
	}
}
