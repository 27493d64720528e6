/*
 * Binds SAX listeners that fill a ShiftSegment bean from a segment element. It takes the start and
 * end times, the segment type name, the organisation node, and the name texts inside
 * LaborAccountSurrogate and transferWorkRule. Each handler writes into the bean returned by the
 * shared Context's currentContext(). Shift.pullXml calls this for every ShiftSegment under
 * segments and appends the result when its end callback fires.
 */
package com.pelviza.mobile.android.bean.xml.schedule;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.PathEntry;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDateTime;

/**
 * 
 * All business data for a segment of a shift.
 * 
 */
public class ShiftSegment extends XmlBean {
  // startDateTimeUTC
  public LocalDateTime startDateTime;

  // endDateTimeUTC
  public LocalDateTime endDateTime;

  // segmentType/name
  public String segmentType;

  // orgNode
  public PathEntry orgNode;

  // LaborAccountSurrogate/name
  public String laborLevelString;

  // transferWorkRule/name
  public String workRuleString;

  /**
   * Only wires listeners onto the given element, so the bean fields stay unset until the parser
   * reaches the matching end tags.
   */
  public static Context<ShiftSegment> pullXml(android.content.Context appCtx, Element parent, StartEndListener<ShiftSegment> listener) {
    final Context<ShiftSegment> context = createContext(ShiftSegment.class, parent, listener);

    parent.getChild("startDateTimeUTC").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().startDateTime = Formatting.toISO8601DateTimeUTC(body, false);
      }
    });

    parent.getChild("endDateTimeUTC").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().endDateTime = Formatting.toISO8601DateTimeUTC(body, false);
      }
    });

    // The type is read from the nested name element, not from segmentType's own text.
    parent.getChild("segmentType").getChild("name").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().segmentType = body;
      }
    });

    // Parsing of orgNode is delegated to PathEntry.bindElements, and each finished PathEntry
    // replaces any earlier one.
    Element orgElement = parent.getChild("orgNode");
    PathEntry.bindElements(orgElement, new StartEndListener<PathEntry>() {

      @Override
      public void end(PathEntry bean) {
        context.currentContext().orgNode = bean;
      }
    });

    Element laborAccount = parent.getChild("LaborAccountSurrogate");
    if (laborAccount != null) {
      // Only the nested name text is kept, as a plain string rather than a bean.
      laborAccount.getChild("name").setEndTextElementListener(new EndTextElementListener() {

        @Override
        public void end(String body) {
          context.currentContext().laborLevelString = body;
        }
      });
    }

    Element workRule = parent.getChild("transferWorkRule");
    if (workRule != null) {
      workRule.getChild("name").setEndTextElementListener(new EndTextElementListener() {

        @Override
        public void end(String body) {
          context.currentContext().workRuleString = body;
        }
      });
    }

    return context;
  }

  public static enum Xml {
    ShiftSegment
  }

}
