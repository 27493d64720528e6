/*
 * Holds one comment with its id, comment id, text and four categories of Note, which are added,
 * current, deleted and modified. pullXML registers SAX listeners that fill the object returned by
 * context.currentContext(). Each note list is created only when its first note is parsed, so a
 * category absent from the XML stays null. generateXMLForUpdate writes the same structure back
 * through an XmlSerializer, and writeToParcel and the Parcel constructor share one positional
 * field order.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CommentNote extends XmlBean implements Parcelable {
    public String id;
    public String commentId;
    public String commentText;

    private static final String ID_TAG = "id";
    private static final String COMMENTID_TAG = "commentId";
    private static final String COMMENTTEXT_TAG = "commentText";
    private static final String NOTES_TAG = "notes";
    private static final String CURRENTELEMENTS_TAG = "currentElements";
    private static final String CURRENTCOMMENTNOTE_TAG = "CurrentCommentNote";
    private static final String ADDEDELEMENTS_TAG = "addedElements";
    private static final String ADDCOMMENTNOTE_TAG = "AddedCommentNote";
    private static final String DELETEDELEMENTS_TAG = "deletedElements";
    private static final String DELETEDCOMMENTNOTE_TAG = "DeletedCommentNote";
    private static final String MODIFIEDELEMENTS_TAG = "modifiedElements";
    private static final String MODIFIEDCOMMENTNOTE_TAG = "ModifiedCommentNote";

    /**
     * These lists stay null until a note of that kind is parsed or assigned; generateXMLForUpdate
     * treats null and empty lists differently for some categories.
     */
    public List<Note> currentNotes;
    public List<Note> addedNotes;
    public List<Note> modifiedNotes;
    public List<Note> deletedNotes;

	
	public CommentNote() {
	}
	
	/**
	 * The read order is id, commentId, commentText, current, added, modified, deleted, which
	 * mirrors writeToParcel; modified precedes deleted here.
	 */
	public CommentNote(Parcel p) {
		Object[] arr = p.readArray(getClass().getClassLoader());
		
		int i = 0;
		this.id = (String)arr[i++];
		this.commentId = (String)arr[i++];
		this.commentText = (String)arr[i++];
		this.currentNotes = (List<Note>)arr[i++];
    	this.addedNotes = (List<Note>)arr[i++];
    	this.modifiedNotes = (List<Note>)arr[i++];
    	this.deletedNotes = (List<Note>)arr[i++];
	}

    /**
     * Listeners must be wired before the document is parsed. The element is this comment's own
     * element, and the notes lists are found under its notes child.
     */
    public static Context<CommentNote> pullXML(Element element, final StartEndListener<CommentNote> listener) {

        final Context<CommentNote> context = createContext(CommentNote.class, element, listener);

        element.getChild(ID_TAG).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                // The body is stored as is, so an empty element yields an empty string rather than
                // null.
                context.currentContext().id = body;
            }
        });

        element.getChild(COMMENTID_TAG).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                context.currentContext().commentId = body;
            }
        });

        element.getChild(COMMENTTEXT_TAG).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                context.currentContext().commentText = body;
            }
        });
        
        // Each completed added note is appended to the current comment, and the list is created on
        // the first one.
        Note.pullXML(element.getChild(NOTES_TAG).getChild(ADDEDELEMENTS_TAG).getChild(ADDCOMMENTNOTE_TAG), new StartEndListener<Note>() {
			@Override
			public void end(Note object) {
				CommentNote cn = context.currentContext();
				if (cn.addedNotes == null) cn.addedNotes = new ArrayList<Note>();
				cn.addedNotes.add(object);
			}
		});
        
        Note.pullXML(element.getChild(NOTES_TAG).getChild(CURRENTELEMENTS_TAG).getChild(CURRENTCOMMENTNOTE_TAG), new StartEndListener<Note>() {
			@Override
			public void end(Note object) {
				CommentNote cn = context.currentContext();
				if (cn.currentNotes == null) cn.currentNotes = new ArrayList<Note>();
				cn.currentNotes.add(object);
			}
		});
        
        Note.pullXML(element.getChild(NOTES_TAG).getChild(DELETEDELEMENTS_TAG).getChild(DELETEDCOMMENTNOTE_TAG), new StartEndListener<Note>() {
			@Override
			public void end(Note object) {
				CommentNote cn = context.currentContext();
				if (cn.deletedNotes == null) cn.deletedNotes = new ArrayList<Note>();
				cn.deletedNotes.add(object);
			}
		});
        
        Note.pullXML(element.getChild(NOTES_TAG).getChild(MODIFIEDELEMENTS_TAG).getChild(MODIFIEDCOMMENTNOTE_TAG), new StartEndListener<Note>() {
			@Override
			public void end(Note object) {
				CommentNote cn = context.currentContext();
				if (cn.modifiedNotes == null) cn.modifiedNotes = new ArrayList<Note>();
				cn.modifiedNotes.add(object);
			}
		});

        return context;
    }

    /**
     * Only the comment's child elements are written; the caller supplies the enclosing tag. Null
     * id, commentId or commentText fields are left out entirely.
     */
    public void generateXMLForUpdate(XmlSerializer s) throws IOException {
    	if (this.id != null) {
    		s.startTag(null, CommentNote.ID_TAG);
    		s.text(this.id);
    		s.endTag(null, CommentNote.ID_TAG);
    	}
    	
    	if (this.commentId != null) {
    		s.startTag(null, CommentNote.COMMENTID_TAG);
    		s.text(this.commentId);
    		s.endTag(null, CommentNote.COMMENTID_TAG);
    	}
    	
    	if (this.commentText != null) {
    		s.startTag(null, CommentNote.COMMENTTEXT_TAG);
    		s.text(this.commentText);
    		s.endTag(null, CommentNote.COMMENTTEXT_TAG);
    	}
    	
    	// The notes element is always written, so a comment with all four lists null produces an
    	// empty notes element.
    	s.startTag(null, CommentNote.NOTES_TAG);
    	
    	// Added and deleted sections are skipped only when null. For example, an empty addedNotes
    	// list still emits an empty addedElements element, while an empty currentNotes list emits
    	// nothing.
    	if (this.addedNotes != null) {
    		s.startTag(null, CommentNote.ADDEDELEMENTS_TAG);
    		for (Note n : this.addedNotes) {
    			s.startTag(null, CommentNote.ADDCOMMENTNOTE_TAG);
	    		// Note writes only its own children, so the AddedCommentNote tag around it comes
	    		// from here.
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentNote.ADDCOMMENTNOTE_TAG);
    		}
	   		s.endTag(null, CommentNote.ADDEDELEMENTS_TAG);
    	}
    	
    	if (this.currentNotes != null && !this.currentNotes.isEmpty()) {
    		s.startTag(null, CommentNote.CURRENTELEMENTS_TAG);
    		for (Note n : this.currentNotes) {
    			s.startTag(null, CommentNote.CURRENTCOMMENTNOTE_TAG);
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentNote.CURRENTCOMMENTNOTE_TAG);
    		}
	   		s.endTag(null, CommentNote.CURRENTELEMENTS_TAG);
    	}
    	
    	// As with added notes, an empty but non-null deletedNotes list still produces an empty
    	// deletedElements element.
    	if (this.deletedNotes != null) {
    		s.startTag(null, CommentNote.DELETEDELEMENTS_TAG);
    		for (Note n : this.deletedNotes) {
    			s.startTag(null, CommentNote.DELETEDCOMMENTNOTE_TAG);
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentNote.DELETEDCOMMENTNOTE_TAG);
    		}
	   		s.endTag(null, CommentNote.DELETEDELEMENTS_TAG);
    	}
    	
    	// Like the current section, this one requires a non-empty list before anything is written.
    	if (this.modifiedNotes != null && !this.modifiedNotes.isEmpty()) {
    		s.startTag(null, CommentNote.MODIFIEDELEMENTS_TAG);
    		for (Note n : this.modifiedNotes) {
    			s.startTag(null, CommentNote.MODIFIEDCOMMENTNOTE_TAG);
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentNote.MODIFIEDCOMMENTNOTE_TAG);
    		}
	   		s.endTag(null, CommentNote.MODIFIEDELEMENTS_TAG);
    	}
    	
    	s.endTag(null, CommentNote.NOTES_TAG);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The array order must match the Parcel constructor: id, commentId, commentText, current,
		// added, modified, deleted.
		dest.writeArray(new Object[]{
				this.id,
				this.commentId,
				this.commentText,
				this.currentNotes,
				this.addedNotes,
				this.modifiedNotes,
				this.deletedNotes
			});
	}
    
    public static final Parcelable.Creator<CommentNote> CREATOR = new Parcelable.Creator<CommentNote>() {
		@Override
		public CommentNote createFromParcel(Parcel source) {
			return new CommentNote(source);
		}

		@Override
		public CommentNote[] newArray(int size) {
			return new CommentNote[size];
		}
	};
}
