/*
 * Describes a selectable pay period with an id, a label and a PayPeriod value, filled by SAX
 * parsing through bindPayPeriod. PayPeriod pairs each constant with a string code, which fromCode
 * looks up, and with a display string resource, which getDisplayText chooses.
 */
package com.pelviza.mobile.android.bean.xml;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.R;

public class PayPeriodSelection extends XmlBean {
    public enum PayPeriod {
        TODAY("13"),
        DATERANGE("9"),
        YESTERDAY("8"),
        CURRENTPAY("1"),
        PASTPAY("0");

        public final String code;

        PayPeriod(String code) {
            this.code = code;
        }

        public static String getDisplayText(PayPeriod period, Context c, String defaultString) {
            // A constant without a case keeps -1 and falls back to defaultString.
            int resId = -1;
            if (period == null) {
                return defaultString;
            }
            switch (period) {
                case TODAY:
                    resId = R.string.payperiod_today_info;
                    break;
                case CURRENTPAY:
                    resId = R.string.payperiod_current_info;
                    break;
                case PASTPAY:
                    resId = R.string.payperiod_previous_info;
                    break;
                case YESTERDAY:
                    resId = R.string.payperiod_yesterday_info;
                    break;
                case DATERANGE:
                    resId = R.string.payperiod_daterange_info;
                    break;
            }

            return resId != -1 ? c.getString(resId) : defaultString;
        }

        public static PayPeriod fromCode(String code) {
            PayPeriod periods[] = values();
            for (PayPeriod period : periods) {
                // A null or unknown code matches no constant and yields null, while "13" yields
                // TODAY.
                if (period.code.equals(code)) {
                    return period;
                }
            }

            return null;
        }
    }

    public String id;
    public String label;
    public PayPeriod restParam;

    public static void bindPayPeriod(final BeanList<? extends PayPeriodSelection> target) {
        Element parentElement = target.getElement();
        // Each listener writes its text onto the bean at the list's head, so the list must already
        // be bound to its element.
        Element element =  parentElement.getChild("id");
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().id = body;
            }
    
        });
    
        element =  parentElement.getChild("label");
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().label = body;
            }
        });
    
        element =  parentElement.getChild("restParam");
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // restParam is read by constant name, not by code. Surrounding whitespace is
                    // trimmed, so " TODAY " sets TODAY, while "13" or any unknown text throws
                    // inside valueOf and leaves the field as it was.
                    target.head().restParam = PayPeriod.valueOf(body.trim());
                } catch (Exception e) {
                    // leave it
                }
            }
        });
    }

}
