/*
 * Groups CommentNote objects into added, current, deleted and modified lists parsed from XML,
 * writes them back for an update, and carries them through a Parcel. pullXML hooks
 * CommentNote.pullXML onto each of the four section/instance element pairs. Each finished comment
 * is appended to the matching list, and that list is created on first use. generateXMLForUpdate
 * wraps everything in a comments element and writes only non-empty sections, delegating each
 * comment's body to CommentNote.
 */
package com.pelviza.mobile.android.bean.xml.newtimecard;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CommentsAndNotes extends XmlBean implements Parcelable {
    private static final String COMMENTS_TAG_NAME = "comments";
    private static final String ADDED_TAG_NAME = "addedElements";
    private static final String CURRENT_TAG_NAME = "currentElements";
    private static final String DELETED_TAG_NAME = "deletedElements";
    private static final String MODIFIED_TAG_NAME = "modifiedElements";
    private static final String ADDEDINSTANCE_TAG_NAME = "AddedCommentNoteInstance";
    private static final String CURRENTINSTANCE_TAG_NAME = "CurrentCommentNoteInstance";
    private static final String DELETEDINSTANCE_TAG_NAME = "DeletedCommentNoteInstance";
    private static final String MODIFIEDINSTANCE_TAG_NAME = "ModifiedCommentNoteInstance";

    /**
     * Each list stays null until a comment of that category is parsed or assigned.
     */
    public List<CommentNote> currentComments;
    public List<CommentNote> addedComments;
    public List<CommentNote> deletedComments;
    public List<CommentNote> modifiedComments;
	
	/**
	 * The element passed must be the direct parent of the addedElements, currentElements,
	 * deletedElements and modifiedElements children.
	 */
	public static Context<CommentsAndNotes> pullXML(Element element, final StartEndListener<CommentsAndNotes> listener) {
        final Context<CommentsAndNotes> context = createContext(CommentsAndNotes.class, element, listener);
        
        // CommentNote also uses an addedElements child, but under its notes element. Because
        // android.sax matches child paths relative to their parent, the two do not collide.
        CommentNote.pullXML(
        		element.getChild(ADDED_TAG_NAME).getChild(ADDEDINSTANCE_TAG_NAME),
        		new StartEndListener<CommentNote>() {
        			@Override
        			public void end(CommentNote object) {
        				CommentsAndNotes current = context.currentContext();
        				if (current.addedComments == null) current.addedComments = new ArrayList<CommentNote>();
        				// Comments are appended in document order to the list of the container
        				// currently being built.
        				current.addedComments.add(object);
        			}
        		});
        
        CommentNote.pullXML(
        		element.getChild(CURRENT_TAG_NAME).getChild(CURRENTINSTANCE_TAG_NAME),
        		new StartEndListener<CommentNote>() {
        			@Override
        			public void end(CommentNote object) {
        				CommentsAndNotes current = context.currentContext();
        				if (current.currentComments == null) current.currentComments = new ArrayList<CommentNote>();
        				current.currentComments.add(object);
        			}
        		});
        
        CommentNote.pullXML(
        		element.getChild(DELETED_TAG_NAME).getChild(DELETEDINSTANCE_TAG_NAME),
        		new StartEndListener<CommentNote>() {
        			@Override
        			public void end(CommentNote object) {
        				CommentsAndNotes current = context.currentContext();
        				if (current.deletedComments == null) current.deletedComments = new ArrayList<CommentNote>();
        				current.deletedComments.add(object);
        			}
        		});
        
        CommentNote.pullXML(
        		element.getChild(MODIFIED_TAG_NAME).getChild(MODIFIEDINSTANCE_TAG_NAME),
        		new StartEndListener<CommentNote>() {
        			@Override
        			public void end(CommentNote object) {
        				CommentsAndNotes current = context.currentContext();
        				if (current.modifiedComments == null) current.modifiedComments = new ArrayList<CommentNote>();
        				current.modifiedComments.add(object);
        			}
        		});
        
        return context;
	}
	
	public CommentsAndNotes() {
	}
	
	/**
	 * Sections are written in the order added, current, deleted, modified. Unlike CommentNote's
	 * added and deleted notes, every section here is skipped when its list is empty as well as
	 * when it is null.
	 */
	public void generateXMLForUpdate(XmlSerializer s) throws IOException{
    	// The comments element is always emitted, so a container with no comments produces an
    	// empty comments element.
    	s.startTag(null, CommentsAndNotes.COMMENTS_TAG_NAME);
    	
    	if (this.addedComments != null && !this.addedComments.isEmpty()) {
    		s.startTag(null, CommentsAndNotes.ADDED_TAG_NAME);
    		for (CommentNote n : this.addedComments) {
    			s.startTag(null, CommentsAndNotes.ADDEDINSTANCE_TAG_NAME);
	    		// CommentNote writes only its children, so each instance tag wraps exactly one
	    		// comment.
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentsAndNotes.ADDEDINSTANCE_TAG_NAME);
    		}
	   		s.endTag(null, CommentsAndNotes.ADDED_TAG_NAME);
    	}
     	
    	if (this.currentComments != null && !this.currentComments.isEmpty()) {
    		s.startTag(null, CommentsAndNotes.CURRENT_TAG_NAME);
    		for (CommentNote n : this.currentComments) {
    			s.startTag(null, CommentsAndNotes.CURRENTINSTANCE_TAG_NAME);
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentsAndNotes.CURRENTINSTANCE_TAG_NAME);
    		}
	   		s.endTag(null, CommentsAndNotes.CURRENT_TAG_NAME);
    	}
    	
    	if (this.deletedComments != null && !this.deletedComments.isEmpty()) {
    		s.startTag(null, CommentsAndNotes.DELETED_TAG_NAME);
    		for (CommentNote n : this.deletedComments) {
    			s.startTag(null, CommentsAndNotes.DELETEDINSTANCE_TAG_NAME);
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentsAndNotes.DELETEDINSTANCE_TAG_NAME);
    		}
	   		s.endTag(null, CommentsAndNotes.DELETED_TAG_NAME);
    	}
    	
    	if (this.modifiedComments != null && !this.modifiedComments.isEmpty()) {
    		s.startTag(null, CommentsAndNotes.MODIFIED_TAG_NAME);
    		for (CommentNote n : this.modifiedComments) {
    			s.startTag(null, CommentsAndNotes.MODIFIEDINSTANCE_TAG_NAME);
	    		n.generateXMLForUpdate(s);
    			s.endTag(null, CommentsAndNotes.MODIFIEDINSTANCE_TAG_NAME);
    		}
	   		s.endTag(null, CommentsAndNotes.MODIFIED_TAG_NAME);
    	}
    	
    	s.endTag(null, CommentsAndNotes.COMMENTS_TAG_NAME);
	}
	
	public CommentsAndNotes(Parcel p) {
		// The read order is current, added, deleted, modified, which mirrors writeToParcel and
		// differs from the order used by the XML writer.
		Object[] arr = p.readArray(getClass().getClassLoader());
		
		int i = 0;
		// Each entry is cast directly to a list, and any list written as null is restored as null.
		this.currentComments = (List<CommentNote>)arr[i++];
    	this.addedComments = (List<CommentNote>)arr[i++];
    	this.deletedComments = (List<CommentNote>)arr[i++];
    	this.modifiedComments = (List<CommentNote>)arr[i++];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must stay in step with the Parcel constructor.
		dest.writeArray(new Object[]{
				this.currentComments,
				this.addedComments,
				this.deletedComments,
				this.modifiedComments
			});
	}
    
    public static final Parcelable.Creator<CommentsAndNotes> CREATOR = new Parcelable.Creator<CommentsAndNotes>() {
		@Override
		public CommentsAndNotes createFromParcel(Parcel source) {
			return new CommentsAndNotes(source);
		}

		@Override
		public CommentsAndNotes[] newArray(int size) {
			return new CommentsAndNotes[size];
		}
	};
}
