/*
 * Lets SAX parsing fill the id and name text on beans of this type or its subclasses. bindIdName
 * hooks the id and name children of the list's element and writes each body onto the bean at the
 * list's head.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class IdNameEntity extends XmlBean {
    public String id;
    public String name;

    public static void bindIdName(final BeanList<? extends IdNameEntity> target) {
        Element parentElement = target.getElement();
        Element element =  parentElement.getChild("id");
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().id = body;
            }
    
        });
    
        element =  parentElement.getChild("name");
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().name = body;
            }
        });
    }
}
