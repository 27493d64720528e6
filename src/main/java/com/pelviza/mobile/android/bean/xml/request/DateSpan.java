/*
 * Start and end date pair read from XML, with both values held as UTC LocalDateTime. parseXml
 * binds the bean and attaches listeners to the startDateUTC and endDateUTC children that trim the
 * text and parse it with DateTimeFormatHelper.parseLocalDateTime, passing false. A date whose
 * element is absent stays null.
 */
package com.pelviza.mobile.android.bean.xml.request;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDateTime;

public class DateSpan extends XmlBean {
    /**
     * Its single constant dateSpan is referenced by DateSpanList.DateSpanListType.
     */
    public static enum DateSpanType {
        dateSpan
    }

    public LocalDateTime startDateUTC;
    public LocalDateTime endDateUTC;

    public DateSpan() {
    }

    public static BeanList<DateSpan> parseXml(Element parent, final ElementCallback<DateSpan> callback) {

        // bind our class within the root element
        final BeanList<DateSpan> beanList = bindBean(DateSpan.class, parent, callback);

        // start date
        Element startDateElement = parent.getChild("startDateUTC");
        startDateElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String elemBody) {
                beanList.head().startDateUTC = DateTimeFormatHelper.parseLocalDateTime(elemBody.trim(), false);
            }
        });

        // end date
        Element endDateElement = parent.getChild("endDateUTC");
        endDateElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String elemBody) {
                beanList.head().endDateUTC = DateTimeFormatHelper.parseLocalDateTime(elemBody.trim(), false);
            }
        });

        return beanList;
    }

}
