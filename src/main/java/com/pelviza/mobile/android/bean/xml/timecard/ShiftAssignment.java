/*
 * Binds SAX listeners that fill a ShiftAssignment bean with only a start and an end time, taken
 * from the startDateTimeUTC and endDateTimeUTC children. Each value is converted by
 * Formatting.toISO8601DateTimeUTC and written into the bean returned by the shared Context's
 * currentContext().
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.joda.time.LocalDateTime;

public class ShiftAssignment extends XmlBean {

  public LocalDateTime startDateTime;
  public LocalDateTime endDateTime;

  /**
   * Call this before parsing. A range field stays null if its child element never appears.
   */
  public static Context<ShiftAssignment> pullRangeXML(Element parent, StartEndListener<ShiftAssignment> listener) {
    final Context<ShiftAssignment> context = createContext(ShiftAssignment.class, parent, listener);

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

    return context;
  }

  public enum Xml {
    ShiftAssignment
  }

}
