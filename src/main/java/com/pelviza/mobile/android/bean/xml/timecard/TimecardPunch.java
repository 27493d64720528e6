/*
 * Reads one punch element into a TimecardPunch and edits punch nodes in a tree document for
 * output. createParser binds the bean, then attaches listeners and nested parsers whose callbacks
 * store the time, location, id, deduct rule and type override on the bean at list.head(). All of
 * these must be registered before the parse runs. The list getters create their lists on first
 * call, and writePunch works on a TreeContentHandler document rather than on a bean.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.TreeContentHandler;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.DeductRule;
import com.pelviza.mobile.android.bean.xml.newtimecard.TypeOverride;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public class TimecardPunch extends XmlBean
{
    public List<TimecardException> exceptions;

    public List<CommentNote> addedComments;

    public List<CommentNote> currentComments;

    public CommentCollection commentsAndNotes;

    public LocalTime timeStr;

    /**
     * All four punch constants share the same exceptions and comments links. Each link is a
     * single-constant enum pointing on to the exception tag or to the current-elements comment
     * state.
     */
    public static enum PunchType
    {
        firstInPunch,
        firstOutPunch,
        secondInPunch,
        secondOutPunch,;

        public final PunchExceptions exceptions = PunchExceptions.exceptions;

        public final PunchComments comments = PunchComments.comments;

        public static enum PunchExceptions
        {
            exceptions,;

            public final TimecardException.ExceptionTag exceptionTag = TimecardException.ExceptionTag.Exception;
        }

        public static enum PunchComments
        {
            comments,;
            public final CommentNote.CommentNoteState commentState = CommentNote.CommentNoteState.currentElements;
        }
    }

    public GeoLocation geoLocation;
    
    public String Id;

    public DeductRule deductRule;

    public TypeOverride typeOverride;

    public static BeanList<TimecardPunch> createParser(
            Element parent,
            final ElementCallback<TimecardPunch> toCall)
    {
        final BeanList<TimecardPunch> list = XmlBean.bindBean(
                TimecardPunch.class,
                parent,
                toCall);

        parent.getChild("timeStr")
                .setEndTextElementListener(
                        new EndTextElementListener()
                        {
                            @Override
                            public void end(String text)
                            {
                                // The text is trimmed first, so spaces or line breaks around the
                                // time in the XML never reach parseTime.
                                LocalTime localTime = DateTimeFormatHelper
                                        .parseTime(text.trim());
                                list.head().timeStr = localTime;
                            }
                        });

        GeoLocation.parse(
                parent.getChild("geolocation"),
                new ElementCallback<GeoLocation>()
                {
                    // An all-empty location is treated as absent
                    private boolean isZeroLocation(GeoLocation loc)
                    {
                        // All six checks must hold for the location to be dropped. For example,
                        // latitude 0 and longitude 0 with accuracy 5 is kept, as is any location
                        // with a fixTime or locationType.
                        if ((loc.latitude == 0 && loc.longitude == 0)
                                && loc.fixTime == null
                                && loc.locationType == null
                                && loc.accuracy == 0 && loc.elevation == 0)
                        {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onParsed(GeoLocation geoLocation)
                    {
                        // A dropped location leaves the punch's geoLocation as it was; it is not
                        // reset.
                        if (!isZeroLocation(geoLocation))
                        {
                            list.head().geoLocation = geoLocation;
                        }
                    }
                });

        parent.getChild("id").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                list.head().Id = body;
            }
        });
        
        // Each nested parser gets its child element and a callback, and the callback only attaches
        // the bean it receives to the current punch.
        DeductRule.bindDeductRule(parent.getChild("deductRule"), new ElementCallback<DeductRule>()
        {
            @Override
            public void onParsed(DeductRule bean) {
                list.head().deductRule = bean;
            }
        });
        
        TypeOverride.parseXml(parent.getChild("typeOverride"), new ElementCallback<TypeOverride>()
        {
            @Override
            public void onParsed(TypeOverride bean) {
                list.head().typeOverride = bean;
            }
        });
        return list;
    }

    /**
     * Goes through getExceptions, so the first call creates the list instead of failing on a null
     * field.
     */
    public void addException(TimecardException e)
    {
        getExceptions().add(e);
    }

    /**
     * Each getter creates its list once and then returns that same instance, so additions through
     * it persist on the punch. Reading the public field directly can still give null before the
     * first call.
     */
    public List<CommentNote> getAddedComments()
    {
        if (addedComments == null)
        {
            addedComments = new ArrayList<CommentNote>();
        }
        return addedComments;
    }

    public List<CommentNote> getCurrentComments()
    {
        if (currentComments == null)
        {
            currentComments = new ArrayList<CommentNote>();
        }
        return currentComments;
    }

    public List<TimecardException> getExceptions()
    {
        if (exceptions == null)
        {
            exceptions = new ArrayList<TimecardException>();
        }
        return exceptions;
    }

    /**
     * Appends a punch element with its optional time, comment and marked flag.
     */
    public static void writePunch(TreeContentHandler.DocumentRoot doc, String punchType,
            LocalTime time, String notes, boolean mark)
    {
        // punchType serves as the path for findByPath, and the node it returns is the parent of
        // every child set below.
        TreeContentHandler.XmlElement inPunchNode = doc
                .findByPath(punchType);

        if (time != null)
        {
            // A null time skips this block, so any existing timeStr child is left untouched rather
            // than cleared.
            TreeContentHandler.XmlElement timeStuff = inPunchNode.getOrCreateChild("timeStr");
            timeStuff.setText(DateTimeFormatHelper.formatTimeIso(time));
        }

        // Null or empty notes add no comment; a non-empty note goes under a comments child as an
        // added note.
        if (notes != null && notes.length() > 0)
        {
           CommentNote.addAddedCommentNote(inPunchNode.getOrCreateChild("comments"),
                    notes);
        }

        // A mark of false writes nothing, so this call never clears an earlier markedSW; true sets
        // its text to true.
        if (mark)
        {
        	TreeContentHandler.XmlElement markNode = inPunchNode.getOrCreateChild("markedSW");
        	markNode.setText(Boolean.toString(true));
        }
        
    }

}
