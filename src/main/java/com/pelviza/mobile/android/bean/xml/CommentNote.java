/*
 * Binds comment XML to CommentNote beans and builds the XML that attaches a comment id to another
 * element. parseComment registers text listeners on an android.sax element so child texts land in
 * the bean returned by the bound list's head. The static helpers add an addedElements /
 * AddedCommentNoteInstance / commentId branch to either an XmlElement tree or a
 * KMDocumentHandler.KMElement tree.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.TreeContentHandler.XmlElement;

public class CommentNote extends XmlBean {

	public String commentId;
   public String commentText;
   public String commentTypeId;
	
	/**
	 * Each constant carries the same two instance kinds, so currentElements.addedInstance and
	 * addedElements.addedInstance are both AddedCommentNoteInstance.
	 */
	public enum CommentNoteState {
	    currentElements,
	    addedElements;
	    public final CommentNoteInstanceKind currentInstance = CommentNoteInstanceKind.CurrentCommentNoteInstance;
	    public final CommentNoteInstanceKind addedInstance = CommentNoteInstanceKind.AddedCommentNoteInstance;
	    public enum CommentNoteInstanceKind {
	        CurrentCommentNoteInstance,
	        AddedCommentNoteInstance;
	    };
	};
		
	public enum CommentCategory {
	    
	    /**
	     * Each category carries a fixed integer read through the code field; REQUESTS is the only
	     * negative one, -10, and the rest run from 1 to 5.
	     */
	    REQUESTS(-10), SHIFTS(1), PAYCODES(2), PUNCHES(3), PAYFROMSCHEDULE(4),ACTIVITYEVENTS(5);

	    public final int code;
	    private CommentCategory(int code) { this.code = code; }
	};

   public static void parseComment(Element comment, ElementCallback<CommentNote> callback) {
      final BeanList<CommentNote> root = bindBean(CommentNote.class, comment, callback);
      // One listener serves both the commentId and CommentId spellings, so either tag fills
      // commentId; the text is trimmed, so " 42 " becomes "42".
      EndTextElementListener listener = new EndTextElementListener() {
         @Override
         public void end(String body) {
            CommentNote note = root.head();
            note.commentId = body.trim();
         }
      };
      Element commentId = comment.getChild("commentId");
      Element CommentId = comment.getChild("CommentId");
      
      commentId.setEndTextElementListener(listener);
      CommentId.setEndTextElementListener(listener);
      
      // The variable is reassigned to a new listener for the text field; the two id elements keep
      // the earlier instance.
      listener = new EndTextElementListener() {
         @Override
         public void end(String body) {
            CommentNote note = root.head();
            note.commentText = body.trim();
         }
      };
      Element commentText = comment.getChild("commentText");
      Element CommentText = comment.getChild("CommentText");
      
      commentText.setEndTextElementListener(listener);
      CommentText.setEndTextElementListener(listener);
      
      Element commentTypeId = comment.getChild("commentTypeId");
      // Only the lower-case commentTypeId tag is read, and its text is stored without trimming.
      commentTypeId.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
               CommentNote note = root.head();
               note.commentTypeId = body;
            }
      });
   }

   public static void addCommentId(XmlElement element, String commentId) {
      element.createChild("commentId", commentId);
   }
   
   public static void addAddedCommentNote(XmlElement popElement, String commentString) {
     // Each call adds a new AddedCommentNoteInstance holding only a commentId to the addedElements
     // child that getOrCreateChild returns.
     XmlElement addedElements = popElement.getOrCreateChild("addedElements");
     XmlElement addedCommentNote = new XmlElement("AddedCommentNoteInstance");
     CommentNote.addCommentId(addedCommentNote, commentString);
     addedElements.addChild(addedCommentNote);
   }

   /**
    * addAddedCommentNote on a KMDocument tree.
    */
   public static void updateXMLToAddComment(KMDocumentHandler.KMElement popElement, String commentString) {
     popElement.getOrAddChild("addedElements").addSimpleChild("AddedCommentNoteInstance", null)
           .addSimpleChild("commentId", commentString);
   }

   public CommentNote() {
   }
   
   public CommentNote(String id, String text, String typeId) {
      commentId = id;
      commentText = text;
      commentTypeId = typeId;
   }
}
