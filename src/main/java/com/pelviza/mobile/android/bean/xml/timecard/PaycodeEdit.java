/*
 * Binds SAX listeners that fill a PaycodeEdit bean from one paycode edit element, in either the
 * old or the new timecard layout chosen by the newTimecard flag. Both layouts read the shared
 * children the same way: amount, start time, employee name and job path, comment notes and the
 * transfer flag. The id is found in a different place in each layout. Only the new layout also
 * reads comments into CommentsAndNotes and reads the schedule amount type id. Every callback
 * writes into the bean returned by the shared Context's currentContext().
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentsAndNotes;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * 
 * A single paycode edit, which includes the time or amount.
 * This bean is used for both the old and the new timecard formats.
 * 
 * @see PaycodeEdit.Xml#PAYCODE
 * 
 */
public class PaycodeEdit extends XmlBean {

  // paycode
  public Paycode paycode;

  // amount
  public String amount;

  // exception
  public TimecardException exception;

  // employee/fullName
  public String employeeName;

  // employee/primaryJob/path
  public String jobPath;

  // isTransfer
  public boolean paycodeIsTransfer;

  // commentNotes/CommentNote
  public List<Comment> comments = new ArrayList<Comment>();

  // startDateTimeUTC
  public LocalDateTime startDateTimeUTC;

  // id
  public String Id;

  /**
   * Set only when pullXML was called with newTimecard true, and stays null for the old layout.
   */
  public CommentsAndNotes commentsAndNotes;

  /**
   * Null when the element is empty or whitespace only; otherwise it holds the untrimmed text.
   */
  public String scheduleAmountTypeId;

  public static Context<PaycodeEdit> pullXML(boolean newTimecard, Element parent, StartEndListener<PaycodeEdit> listener) {
    final Context<PaycodeEdit> context = createContext(PaycodeEdit.class, parent, listener);

    parent.getChild("amount").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        // Stored as trimmed text, not parsed as a number, so its format is left to later code.
        context.currentContext().amount = body.trim();
      }
    });

    parent.getChild("startDateTimeUTC").setEndTextElementListener(new EndTextElementListener() {

      @Override
      public void end(String body) {
        context.currentContext().startDateTimeUTC = Formatting.toISO8601DateTimeUTC(body, false);
      }
    });

    // The name listener and the job path listener both hang off this one employee element, so one
    // element yields both fields.
    Element employee = parent.getChild("employee");
    Element fullName = employee.getChild("fullName");
    employee.getChild("primaryJob").getChild("path").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().jobPath = body;
      }
    });
    fullName.setEndTextElementListener(new EndTextElementListener() {

      @Override
      public void end(String body) {
        context.currentContext().employeeName = body;
      }
    });

    Element comments = parent.getChild("commentNotes").getChild(Comment.CommentType.CommentNote.name());
    Comment.bindComment(comments, new StartEndListener<Comment>() {
      @Override
      public void end(Comment bean) {
        context.currentContext().comments.add(bean);
      }
    });

    parent.getChild("isTransfer").setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().paycodeIsTransfer = Formatting.asBoolean(body.trim(), false);
      }
    });

    // the old format wraps the id text in a value element
    Element id = parent.getChild("id");
    // For example, the old layout <id><value>42</value></id> and the new layout <id>42</id> both
    // give Id 42.
    if (!newTimecard) {
      id = id.getChild("value");
    }
    id.setEndTextElementListener(new EndTextElementListener() {
      @Override
      public void end(String body) {
        context.currentContext().Id = body;
      }
    });

    if (newTimecard) {
      CommentsAndNotes.pullXML(parent.getChild("comments"), new StartEndListener<CommentsAndNotes>() {
        @Override
        public void end(CommentsAndNotes bean) {
          context.currentContext().commentsAndNotes = bean;
        }
      });

      parent.getChild("scheduleAmountTypeId").setEndTextElementListener(new EndTextElementListener() {
        @Override
        public void end(String body) {
          // For example, a body of " 7 " is stored as " 7 " unchanged, while "   " becomes null.
          if (body != null && body.trim().length() > 0) {
            context.currentContext().scheduleAmountTypeId = body;
          } else {
            context.currentContext().scheduleAmountTypeId = null;
          }
        }
      });

    }

    return context;
  }

  public static enum Xml {
    paycodeEdit;

    /**
     * Each constant carries these tag enums, so callers can reach the paycode, exception and
     * comments tag names through paycodeEdit.
     */
    public final Paycode.PaycodeTag PAYCODE = Paycode.PaycodeTag.paycode;
    public final PCException EXCEPTION = PCException.exception;
    public final Comments COMMENTS = Comments.comments;

    public static enum PCException {
      exception
    }

    public static enum Comments {
      comments;

      public final com.pelviza.mobile.android.bean.xml.CommentNote.CommentNoteState CURRENTELEMENTS = com.pelviza.mobile.android.bean.xml.CommentNote.CommentNoteState.currentElements;
    }

  }
}
