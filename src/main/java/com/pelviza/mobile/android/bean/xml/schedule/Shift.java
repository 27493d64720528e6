/*
 * Binds SAX listeners that build Shift beans from a shift element. Plain text children set the
 * start and end times, the label and the transfer flag, while nested ShiftSegment, CommentNote and
 * employee elements are handed to their own binders, whose end callbacks attach the finished child
 * beans. Every callback writes into the bean returned by the shared Context's currentContext(), so
 * pullXml must be called on the element tree before parsing starts.
 */
package com.pelviza.mobile.android.bean.xml.schedule;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.Employee;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * 
 * All business data for a single shift.
 * 
 */
public class Shift extends XmlBean {
  // startDateTimeUTC
  public LocalDateTime startDateTime;

  // endDateTimeUTC
  public LocalDateTime endDateTime;

  // label
  public String label;

  // isTransfer
  public boolean isTransfer;

  // segments/ShiftSegment
  public List<ShiftSegment> segments = new ArrayList<ShiftSegment>();

  // commentNotes/CommentNote
  public List<Comment> comments = new ArrayList<Comment>();

  // employee
  public Employee employee;

  /**
   * Registers listeners only and parses nothing here. The returned Context is created from the
   * same parent element and listener, and every closure below keeps a reference to it.
   */
  public static Context<Shift> pullXml(android.content.Context appCtx, Element parent, StartEndListener<Shift> listener) {
    final Context<Shift> context = createContext(Shift.class, parent, listener);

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

    parent.getChild("label").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().label = body;
      }
    });

    parent.getChild("isTransfer").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        // The text is trimmed before conversion, so whitespace around the value does not change
        // the flag.
        context.currentContext().isTransfer = Formatting.asBoolean(body.trim(), false);
      }
    });

    // Listens on each ShiftSegment inside segments and appends each finished segment, so the list
    // keeps document order.
    Element segments = parent.getChild("segments").getChild(ShiftSegment.Xml.ShiftSegment.name());
    ShiftSegment.pullXml(appCtx, segments, new StartEndListener<ShiftSegment>() {
      @Override
      public void end(ShiftSegment bean) {
        context.currentContext().segments.add(bean);
      }
    });

    Element comments = parent.getChild("commentNotes").getChild(Comment.CommentType.CommentNote.name());
    Comment.bindComment(comments, new StartEndListener<Comment>() {
      @Override
      public void end(Comment bean) {
        context.currentContext().comments.add(bean);
      }
    });

    // This is a single reference, so if more than one employee element appears, the last one
    // parsed wins.
    Employee.bindEmployee(parent.getChild("employee"), new StartEndListener<Employee>() {
      @Override
      public void end(Employee bean) {
        context.currentContext().employee = bean;
      }
    });

    return context;
  }

  public static enum Xml {
    Shift
  }

}
