/*
 * Models one punch of a timecard and binds SAX listeners that fill its time, id, geolocation,
 * deduct rule and type override from a punch element. The list fields are created lazily by their
 * getters, so code that adds to them should go through the getters rather than the fields.
 * updateXMLForResolveException works the other way: it edits an existing document node found by
 * punch id to apply a corrected time, a comment and a marked flag.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.KMDocumentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentsAndNotes;
import com.pelviza.mobile.android.bean.xml.newtimecard.DeductRule;
import com.pelviza.mobile.android.bean.xml.newtimecard.TypeOverride;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public class Punch extends XmlBean {

  /**
   * any exceptions that are associated with this punch
   */
  public List<TimecardException> exceptions;

  /**
   * Creates the list on the first call, so callers never get null, and later calls return the same
   * list.
   */
  public List<TimecardException> getExceptions() {
    if (exceptions == null)
      exceptions = new ArrayList<TimecardException>();
    return exceptions;
  }

  /**
   * Goes through the getter so the list exists before the add.
   */
  public void addException(TimecardException bean) {
    getExceptions().add(bean);
  }

  /**
   * any comments that are associated with this punch
   */
  public List<CommentNote> currentComments;

  public List<CommentNote> getCurrentComments() {
    if (currentComments == null) {
      currentComments = new ArrayList<CommentNote>();
    }
    return currentComments;
  }

  public String Id;

  public LocalTime timeStr;

  public GeoLocation geoLocation;

  public DeductRule deductRule;

  public List<CommentNote> addedComments;

  public List<CommentNote> getAddedComments() {
    if (addedComments == null) {
      addedComments = new ArrayList<CommentNote>();
    }
    return addedComments;
  }

  public CommentsAndNotes commentsAndNotes;

  public TypeOverride typeOverride;

  /**
   * Registers listeners only. Each one writes into the bean returned by the shared Context's
   * currentContext() when its end tag is parsed.
   */
  public static Context<Punch> pullXML(Element parent, StartEndListener<Punch> listener) {
    final Context<Punch> context = createContext(Punch.class, parent, listener);

    parent.getChild("timeStr").setEndTextElementListener(new EndTextElementListener() {

      @Override
      public void end(String body) {
        // Whitespace around the time is removed before conversion.
        context.currentContext().timeStr = Formatting.toISO8601Time(body.trim());
      }
    });

    GeoLocation.parse(parent.getChild("geolocation"), new StartEndListener<GeoLocation>() {

      @Override
      public void end(GeoLocation bean) {
        if (!nil(bean))
          context.currentContext().geoLocation = bean;
      }

      // Treats a location as absent when its latitude, longitude, accuracy and elevation are all
      // zero and its fixTime and locationType are null, so the field stays null. A fix at exactly
      // latitude 0, longitude 0 with every other value empty is dropped too.
      private boolean nil(GeoLocation bean) {
        if (bean.latitude == 0 && bean.longitude == 0 && bean.fixTime == null && bean.locationType == null && bean.accuracy == 0 && bean.elevation == 0) {
          return true;
        } else {
          return false;
        }
      }
    });

    parent.getChild("id").setEndTextElementListener(new EndTextElementListener() {

      @Override
      public void end(String body) {
        context.currentContext().Id = body;
      }

    });

    DeductRule.bindDeductRule(parent.getChild("deductRule"), new StartEndListener<DeductRule>() {

      @Override
      public void end(DeductRule bean) {
        context.currentContext().deductRule = bean;
      }
    });

    TypeOverride.parseXml(parent.getChild("typeOverride"), new StartEndListener<TypeOverride>() {

      @Override
      public void end(TypeOverride bean) {
        context.currentContext().typeOverride = bean;
      }
    });

    return context;
  }

  /**
   * Each change is optional: a null time, a null or empty comment, or a false markSW leaves that
   * part alone. getOrAddChild creates a missing child before its text is set.
   */
  public static void updateXMLForResolveException(KMDocumentHandler.KMDocument document, String punchId, LocalTime time, String comment, boolean markSW) {
    KMDocumentHandler.KMElement element = document.getDescendantNode(punchId);
    if (time != null) {
      element.getOrAddChild("timeStr").setText(Formatting.toISO8601String(time));
    }
    if (comment != null && comment.length() > 0) {
      CommentNote.updateXMLToAddComment(element.getOrAddChild("comments"), comment);
    }
    if (markSW) {
      element.getOrAddChild("markedSW").setText(Boolean.toString(true));
    }
  }

  /**
   * Names the four punch positions of a day. Each constant also exposes the exceptions and
   * comments tag enums.
   */
  public enum Xml {
    firstInPunch,
    firstOutPunch,
    secondInPunch,
    secondOutPunch;

    public final Exceptions EXCEPTIONS = Exceptions.exceptions;
    public final Comments COMMENTS = Comments.comments;

    public enum Exceptions {
      exceptions;

      public final TimecardException.ExceptionTag EXCEPTION = TimecardException.ExceptionTag.Exception;
    }

    public enum Comments {
      comments;

      public final com.pelviza.mobile.android.bean.xml.CommentNote.CommentNoteState CURRENTELEMENTS = com.pelviza.mobile.android.bean.xml.CommentNote.CommentNoteState.currentElements;
    }
  }
}
