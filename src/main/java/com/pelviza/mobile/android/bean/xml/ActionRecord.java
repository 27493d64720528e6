/*
 * Collects action records from SAX parsing. bindAction registers the record type on a parent
 * element and hooks its action children, so each action text is appended to the record at the head
 * of the returned list.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class ActionRecord extends XmlBean {
    private String action;
    private String name;
    
    public static BeanList<ActionRecord> bindAction(Element parentElement, ElementCallback<ActionRecord> callback) {
        final BeanList<ActionRecord> target = bindBean(ActionRecord.class, parentElement, callback);

        Element actionElement = parentElement.getChild("action");
        actionElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().appendAction(body);
            }
    
        });

        return target;
    }
    
    public void appendAction(String str) {
        // Repeated action elements are joined with semicolons: "a" then "b" gives "a;b".
        if (action == null) action = str;
        else action += ";" + str;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
