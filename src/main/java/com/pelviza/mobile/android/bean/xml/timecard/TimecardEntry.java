/*
 * Builds TimecardEntry beans from a timecard entry element during an android.sax parse, for two
 * XML layouts chosen by the newFormat flag. parse registers listeners for the entry's amount,
 * start time, employee name, primary job path, transfer flag and id, and it feeds CommentNote
 * children to Comment.bindComment. Each listener writes into list.head(), the entry whose element
 * is open. In the new layout the id is read from the id element itself, and two more children are
 * bound: a comments collection and scheduleAmountTypeId. In the old layout the id sits under
 * id/value.
 */
package com.pelviza.mobile.android.bean.xml.timecard;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.Comment;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class TimecardEntry extends XmlBean
{
    /**
     * Names a paycode edit. Its single constant carries, as final fields, the tag enums for its
     * paycode, exception and comments children, and the comments tag in turn carries a CommentNote
     * state.
     */
    public enum PaycodeEditType
    {
        paycodeEdit;
        public final Paycode.PaycodeTag paycodeType = Paycode.PaycodeTag.paycode;
        public final ExceptionFieldTag exceptionKind = ExceptionFieldTag.exception;
        public final CommentsTag commentsKind = CommentsTag.comments;

        public enum ExceptionFieldTag
        {
            exception
        }

        public enum CommentsTag {
            comments;
            public final CommentNote.CommentNoteState elementSet = CommentNote.CommentNoteState.currentElements;
        }
    }

    public Paycode paycode;
    public String amount;
    public TimecardException exception;
    public String employeeName;
    public String jobPath;
    public List<Comment> comments = new ArrayList<Comment>();
    public boolean paycodeIsTransfer;
    public String Id;

    public CommentCollection commentsAndNotes;
    
    public LocalDateTime startDateTimeUTC;

    public String scheduleAmountTypeId;
   
    public static BeanList<TimecardEntry> parse(boolean newFormat,final Element element, ElementCallback<TimecardEntry> callback)
    {
        final BeanList<TimecardEntry> list = bindBean(TimecardEntry.class, element, callback);
        element.getChild("amount").setEndTextElementListener( new EndTextElementListener() {
            public void end(String body) {
                // Only the amount is trimmed; the name, job path and id are stored as their raw
                // text.
                list.head().amount = body.trim();
            } 
        });
        
        Element startDateTimeUTC = element.getChild("startDateTimeUTC");
        startDateTimeUTC.setEndTextElementListener(new EndTextElementListener() {

            public void end(String body)
            {
                list.head().startDateTimeUTC = DateTimeFormatHelper.parseLocalDateTime(body, false);
            } 
        });
        
        Element employee = element.getChild("employee");
        // Both employee listeners hang off one employee element: fullName gives the name and
        // primaryJob/path gives the job path.
        Element name = employee.getChild("fullName");
        
        Element job = employee.getChild("primaryJob");
        Element path = job.getChild("path");
        path.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().jobPath = body;
            }
        });
        name.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().employeeName = body;
            }
            
        });
        Element commentNoteElement = element.getChild("commentNotes").getChild(Comment.CommentType.CommentNote.name());
        Comment.bindComment(commentNoteElement, new ElementCallback<Comment>() {
           public void onParsed(Comment comment)
            {
               list.head().comments.add(comment);
            } 
        });
        Element isTransfer= element.getChild("isTransfer");
        isTransfer.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                 list.head().paycodeIsTransfer = DateTimeFormatHelper.parseBooleanOr(body.trim(), false);
            } 
        });
        Element idElement = element.getChild("id");
        if( !newFormat)
            idElement = idElement.getChild("value");
        
        idElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body)
            {
                list.head().Id = body;
                
            } 
        });
       
        
        if (newFormat){
            // With newFormat, both the commentNotes list above and this CommentCollection are
            // filled when both elements appear. In the old layout, commentsAndNotes and
            // scheduleAmountTypeId are left untouched by parse.
            Element commentAndNotes = element.getChild("comments");
            CommentCollection.bindCommentCollection(commentAndNotes,new ElementCallback<CommentCollection>() {
                public void onParsed(CommentCollection commentsAndNotes)
                 {
                    list.head().commentsAndNotes = commentsAndNotes;
                 } 
             });
            Element scheduleAmountTypeElement = element.getChild("scheduleAmountTypeId");
            scheduleAmountTypeElement.setEndTextElementListener(new EndTextElementListener() {
                public void end(String body)
                {
                    // Blank text becomes null, so "" and "   " both give null, while a value such
                    // as " 12 " is kept untrimmed.
                    if(body != null && body.trim().length() > 0)
                        list.head().scheduleAmountTypeId = body;
                    else
                        list.head().scheduleAmountTypeId = null;
                } 
            });
            
        }
       
      return list;
    }
}
