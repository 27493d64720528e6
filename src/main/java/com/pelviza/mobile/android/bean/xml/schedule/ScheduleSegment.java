/*
 * Builds ScheduleSegment beans from a shift-segment XML element while an android.sax parse runs.
 * parse calls bindBean to get the result list, then sets a listener on each child path. Every
 * listener writes into list.head(), so each one relies on head() being the segment whose element
 * is currently open. Times come from the UTC start and end children, and the type, labor and
 * work-rule strings from the name child of their wrappers. The org node comes from PathEntry's own
 * binding, and because listeners only register paths, parse must run before the document is
 * parsed.
 */
package com.pelviza.mobile.android.bean.xml.schedule;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.PathEntry;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDateTime;

public class ScheduleSegment extends XmlBean
{
    public enum SegmentTag {
        ShiftSegment
    }

    public String segmentType;
    public PathEntry orgNode;
    public LocalDateTime startDateTime;
    public LocalDateTime endDateTime;
    public String laborLevelString;
    public String workRuleString;

    public static BeanList<ScheduleSegment> parse(Context context, final Element element, ElementCallback<ScheduleSegment> callback)
    {
        final BeanList<ScheduleSegment> list = bindBean(ScheduleSegment.class, element, callback);

        Element startElement = element.getChild("startDateTimeUTC");
        startElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                // Both times go through DateTimeFormatHelper with false as the second argument and
                // are kept as LocalDateTime without a zone, even though the element names carry
                // UTC.
                list.head().startDateTime = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });
        Element endElement = element.getChild("endDateTimeUTC");
        endElement.setEndTextElementListener(new EndTextElementListener() {

            public void end(String body)
            {
                list.head().endDateTime = DateTimeFormatHelper.parseLocalDateTime(body, false);
            }
        });
        // Only the name text inside segmentType is kept; other children of segmentType are not
        // bound.
        Element type = element.getChild("segmentType").getChild("name");
        type.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().segmentType = body;
            }
        });
        Element orgNodeElement = element.getChild("orgNode");
        // PathEntry.bindElements reports a finished path through the callback, which stores it on
        // the current segment; a second orgNode in one segment would replace the first.
        PathEntry.bindElements(orgNodeElement, new ElementCallback<PathEntry>() {
            public void onParsed(PathEntry path)
            {
                list.head().orgNode = path;
            }
        });
        Element laborAmount = element.getChild("LaborAccountSurrogate");
        if (laborAmount != null) {
            Element laborNameElement = laborAmount.getChild("name");
            laborNameElement.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body)
                {
                    list.head().laborLevelString = body;
                }
            });
        }
        Element workRuleElement = element.getChild("transferWorkRule");
        if (workRuleElement != null){
            Element workRuleNameElement = workRuleElement.getChild("name");
            workRuleNameElement.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body)
                {
                    list.head().workRuleString = body;
                }
            });
        }
        return list;
    }
}
