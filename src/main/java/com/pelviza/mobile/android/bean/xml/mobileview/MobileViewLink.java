/*
 * Maps three child elements of a link element onto the bean from list.head() and lets links be
 * sorted by display name. Only listeners are attached here; values arrive when the caller parses
 * elt.
 */
package com.pelviza.mobile.android.bean.xml.mobileview;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

public class MobileViewLink extends XmlBean implements Comparable<MobileViewLink> {

    public String displayName;

    public String url;

    public String offlineRepresentation;

    public static BeanList<MobileViewLink> parseLink(Context context, Element elt, ElementCallback<MobileViewLink> callback) {
        final BeanList<MobileViewLink> list = bindBean(MobileViewLink.class, elt, callback);

        // The display name is stored exactly as sent, while url and offline representation below
        // are trimmed of surrounding whitespace.
        elt.getChild("DisplayName").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                list.head().displayName = body;
            }
        });

        elt.getChild("url").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                list.head().url = body.trim();
            }
        });

        elt.getChild("OfflineRepresentation").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                list.head().offlineRepresentation = body.trim();
            }
        });

        return list;
    }

    /**
     * Uses plain, case-sensitive String ordering, so "Zeta" sorts before "alpha" because 'Z' (90)
     * is below 'a' (97). Both display names must be non-null, or this throws NullPointerException.
     */
    public int compareTo(MobileViewLink other) {
        return this.displayName.compareTo(other.displayName);
    }
}
