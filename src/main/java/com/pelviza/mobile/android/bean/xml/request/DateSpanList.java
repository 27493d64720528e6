/*
 * Holds a list of DateSpan beans that starts empty rather than null; the enum constant dateSpans
 * links to DateSpan.DateSpanType.dateSpan through its dateSpanType field.
 */
package com.pelviza.mobile.android.bean.xml.request;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

public class DateSpanList extends XmlBean {
    public static enum DateSpanListType {
        dateSpans;

        public final DateSpan.DateSpanType dateSpanType = DateSpan.DateSpanType.dateSpan;
    }

    public List<DateSpan> _dateSpans = new ArrayList<DateSpan>();

    public DateSpanList() {
    }
}
