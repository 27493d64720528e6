/*
 * Maps one time-off period between XML and the bean: start and end dates, a duration, a nested pay
 * code and a symbolic amount id. fromXml attaches listeners whose results go into the bean that
 * periods.head() returns, and serialize writes the same fields back, skipping any that are null.
 * PeriodLength maps named lengths to negative integer codes and gives each a string form.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDateTime;
import org.xmlpull.v1.XmlSerializer;

public class TimeOffPeriod extends XmlBean {

    public final static String VALUE = "value";

    public enum TimeOffPeriodTag {
        TimeOffPeriod
    }

    /**
     * Parsing and serialize share these element names, which keeps the two in step.
     */
    public final static String STARTDATEUTC = "startDateUTC";
    public final static String ENDDATEUTC = "endDateUTC";
    public final static String PAYCODE = "payCode";
    public final static String DURATION = "duration";
    public final static String SYMBOLICAMOUNTID = "symbolicAmountId";

    public LocalDateTime startDate;
    public LocalDateTime endDate;
    public String duration;
    public PayCode payCode;
    public String symbolicAmountId;

    public static BeanList<TimeOffPeriod> fromXml(Element root, ElementCallback<TimeOffPeriod> callback) {
        final BeanList<TimeOffPeriod> periods = XmlBean.bindBean(TimeOffPeriod.class, root, callback);

        root.getChild(STARTDATEUTC).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The body is trimmed before parsing. serialize formats the value with the same
                // helper and the same flag.
                periods.head().startDate = DateTimeFormatHelper.parseLocalDateTime(body.trim(), false);
            }
        });

        root.getChild(ENDDATEUTC).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                periods.head().endDate = DateTimeFormatHelper.parseLocalDateTime(body.trim(), false);
            }
        });

        root.getChild(DURATION).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The duration is kept as raw, untrimmed text.
                periods.head().duration = body;
            }
        });

        // PayCode.fromXml parses the nested pay code, which is attached once its element
        // completes.
        PayCode.fromXml(root.getChild(PAYCODE), new ElementCallback<PayCode>() {
            @Override
            public void onParsed(PayCode payCode) {
                periods.head().payCode = payCode;
            }
        });

        // The amount id is read from the value child of symbolicAmountId, not from
        // symbolicAmountId's own text. serialize writes the same two-level nesting.
        Element idValue = root.getChild(SYMBOLICAMOUNTID);
        idValue.getChild(VALUE).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String symbolicAmountId) {
                periods.head().symbolicAmountId = symbolicAmountId;
            }
        });
        return periods;
    }

    /**
     * Writes startDateUTC, endDateUTC, payCode, duration and then symbolicAmountId. payCode
     * contributes only its id inside the payCode element.
     */
    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        if (startDate != null) {
            serializer.startTag(null, STARTDATEUTC);
            serializer.text(DateTimeFormatHelper.formatLocalDateTime(startDate, false));
            serializer.endTag(null, STARTDATEUTC);
        }
        if (endDate != null) {
            serializer.startTag(null, ENDDATEUTC);
            serializer.text(DateTimeFormatHelper.formatLocalDateTime(endDate, false));
            serializer.endTag(null, ENDDATEUTC);
        }
        if (payCode != null) {
            serializer.startTag(null, PAYCODE);
            payCode.serialize(serializer);
            serializer.endTag(null, PAYCODE);
        }
        if (duration != null) {
            serializer.startTag(null, DURATION);
            serializer.text(duration);
            serializer.endTag(null, DURATION);
        }
        if (symbolicAmountId != null) {
            serializer.startTag(null, SYMBOLICAMOUNTID);
            serializer.startTag(null, VALUE);
            serializer.text(symbolicAmountId);
            serializer.endTag(null, VALUE);
            serializer.endTag(null, SYMBOLICAMOUNTID);
        }
    }

    public enum PeriodLength {
        FULL_DAY(-1),
        HALF_DAY(-2),
        HOURS(-3),
        FIRST_HALF_DAY(-4),
        SECOND_HALF_DAY(-5);
        public final int code;

        private PeriodLength(int code) {
            this.code = code;
        }

        /**
         * Returns the code as decimal text; for example, HALF_DAY yields "-2".
         */
        public String asString() {
            return Integer.toString(code);
        }
    }
}
