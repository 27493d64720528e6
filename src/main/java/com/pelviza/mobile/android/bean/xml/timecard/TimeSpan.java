/*
 * Builds the SAX bindings that read a span element into a TimeSpan. XmlBean.bindBean returns the
 * BeanList tied to toCall, and two end-text listeners parse the startDateTimeUTC and
 * endDateTimeUTC bodies into LocalDateTime fields on the bean at list.head(). The listeners must
 * be attached before the parse runs, because android.sax only fires listeners already on the
 * element tree.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDateTime;

public class TimeSpan extends XmlBean
{
    public static enum SpanType
    {
        ShiftAssignment
    }

    public LocalDateTime startDateTime;

    public LocalDateTime endDateTime;

    public static BeanList<TimeSpan> createParser(
            Element parent,
            final ElementCallback<TimeSpan> toCall)
    {
        final BeanList<TimeSpan> list = XmlBean.bindBean(
                TimeSpan.class,
                parent,
                toCall);

        parent.getChild("startDateTimeUTC")
                .setEndTextElementListener(new EndTextElementListener()
                {
                    @Override
                    public void end(String text)

                    {
                        // The value lands on whichever bean list.head() returns when this element
                        // closes, so the start and end listeners fill the same bean through the
                        // shared list.
                        list.head().startDateTime = DateTimeFormatHelper.parseLocalDateTime(
                                text,
                                false);
                    }
                });

        parent.getChild("endDateTimeUTC")
                .setEndTextElementListener(new EndTextElementListener()
                {
                    @Override
                    public void end(String text)

                    {
                        list.head().endDateTime = DateTimeFormatHelper.parseLocalDateTime(
                                text,
                                false);
                    }
                });

        return list;
    }
}
