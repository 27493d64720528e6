/*
 * Builds Capability beans from an XML element, filling name and value from the text of its name
 * and value children. Each text handler writes into context.currentContext(), the bean at the
 * front of the context, so a bean must be present when the child ends.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class Capability extends XmlBean {
    public String name;
    public String value;

    public static Context<Capability> pullXML(Element baseCap, StartEndListener<Capability> listener) {

        final Context<Capability> context = createContext(Capability.class, baseCap, listener);

        baseCap.getChild("name").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
        		context.currentContext().name = body;
            }
        });

        baseCap.getChild("value").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
        		context.currentContext().value = body;
            }
        });

        return context;
    }
}
