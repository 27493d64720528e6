/*
 * Holds one wage summary row of account, days, hours and wages text, filled by SAX parsing through
 * bindSummary. The class also has a payCode field and a SummaryKind enum.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

public class WageSummary extends XmlBean {
    public enum SummaryKind {
        /**
         * The single constant Total fixes payCodeKind to Paycode.PaycodeTag.payCode.
         */
        Total;
        
        public final Paycode.PaycodeTag payCodeKind = Paycode.PaycodeTag.payCode;
    }
    public Paycode payCode;
    public String days;
    public String hours;
    public String wages;
    public String account;
    
    public static BeanList<WageSummary> bindSummary(Element parent, final ElementCallback<WageSummary> onSummaryParsed) {
        // Binds four text children onto the bean at the list's head. This method does not set
        // payCode.
        final BeanList<WageSummary> target = bindBean(WageSummary.class, parent, onSummaryParsed);

        Element child = parent.getChild("account");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().account = body;
            }
    
        });

        child = parent.getChild("days");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().days = body;
            }

        });

        child = parent.getChild("hours");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().hours = body;
            }

        });

        child = parent.getChild("wages");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // All four values stay as raw text, with no numeric conversion.
                target.head().wages = body;
            }

        });

        return target;
    }
}
