/*
 * Holds the date spans of a request periods response. The list starts empty, so it is not null
 * after construction unless it is reassigned.
 */
package com.pelviza.mobile.android.bean.xml.request;

import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

public class GetRequestPeriodsResponse extends XmlBean
{
    // Root Item
    public List<DateSpan> _dateSpans;

    // Constructor
    public GetRequestPeriodsResponse()
    {
        _dateSpans = new ArrayList<DateSpan>();
    }

    public enum Xml
    {
        dateSpans; // Wrapper

        // child < DATESPAN >
        public final DateSpan.DateSpanType DATESPAN = DateSpan.DateSpanType.dateSpan;
    }
}
