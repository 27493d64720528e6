/*
 * Holds an id and a name read from XML as plain strings.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class HyperFind extends XmlBean {
    public String id, name;

    /**
     * Listeners on the "id" and "name" children fire when each child closes. Each one stores that
     * child's text in the object the context is currently filling.
     */
    public static void pullXml(final Context<? extends HyperFind> context) {
        Element element = context.getElement();
        element.getChild("id").setEndTextElementListener(
                new EndTextElementListener() {
                    public void end( String body ) {
                        context.currentContext().id = body;
                    }
                });
        element.getChild("name").setEndTextElementListener(
                new EndTextElementListener() {
                    public void end( String body ) {
                        context.currentContext().name = body;
                    }
                });
    }
}
