/*
 * Parses an FACP element into a bean. The text of each action child is appended, in document
 * order, through addAction to the bean returned by the context's currentContext().
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

/** Holds an FACP name and the actions parsed from XML; actions are joined with ";". */
public class FACPXMLBean extends XmlBean {

    private String name;
    private String action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActions(){
        return action;
    }

    /**
     * The first action is stored as is and each later one is appended after a separator, so adding
     * "A" then "B" yields "A;B".
     */
    public void addAction(String newAction) {
        if (this.action == null) {
            this.action = newAction;
        } else {
            this.action += ";" + newAction;
        }
    }

    public static Context<FACPXMLBean> pullXML(Element baseFACP, StartEndListener<FACPXMLBean> listener) {
        final Context<FACPXMLBean> context = createContext(FACPXMLBean.class, baseFACP, listener);

        // get the FACP Actions
        Element actionElement = baseFACP.getChild("action");
        actionElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String newAction) {
                context.currentContext().addAction(newAction);
            }
        });

        return context;
    }
}
