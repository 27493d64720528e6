/*
 * Wires SAX end listeners that fill a Comment from XML, writes it back out with an XmlSerializer
 * and moves it through a Parcel. bindComment hooks the id, commentId, notes/Note and comment/name
 * children of the given element. Every listener writes into list.head(), so the bean being parsed
 * must sit at index 0 of the returned list when each child ends. serialize emits id, commentId and
 * the note list in that order. writeToParcel and the Parcel constructor share one four-slot array
 * whose order must match.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Comment extends XmlBean implements Parcelable {
	public enum CommentType {
		CommentNote;
	}

	public static final String	COMMENT		= "comment";
	public static final String	COMMENTID	= "commentId";
	public static final String	ID			= "id";
	public static final String	NOTES		= "notes";
	public static final String	NAME		= "name";
	public static final String COMMENTTEXT = "commentText";

		
	public IdValue		  	id;
	public IdValue		  	commentId;
	public List<IdentifiedText>	notes;
	public String commentName;
	


	public static BeanList<Comment> bindComment(Element parentElement, ElementCallback<Comment> callback) {
		final BeanList<Comment> list = bindBean(Comment.class, parentElement, callback);
		
		Element idElement = parentElement.getChild(ID);
		IdValue.bindIdValue(idElement, new ElementCallback<IdValue>() {
			public void onParsed(IdValue bean) {
				list.head().id = bean;
			}
		});

		Element commentIdElement = parentElement.getChild(COMMENTID);
		IdValue.bindIdValue(commentIdElement, new ElementCallback<IdValue>() {
			public void onParsed(IdValue bean) {
				list.head().commentId = bean;
			}
		});

		Element notesElement = parentElement.getChild(NOTES);
		// Each note is a Note child inside notes, named after the enum constant, and each parsed
		// one is appended to the head comment.
		Element noteElement = notesElement.getChild(IdentifiedText.NoteKind.Note.name());
		IdentifiedText.parseElement(noteElement, new ElementCallback<IdentifiedText>() {
			public void onParsed(IdentifiedText bean) {
				list.head().addNote(bean);
			}
		});
		
		Element commentElement = parentElement.getChild(COMMENT);
		// The name is read from a nested comment/name element, not from a direct name child, and
		// is trimmed.
		Element commentElementName = commentElement.getChild(NAME);
        commentElementName.setEndTextElementListener(new EndTextElementListener(){
        		 public void end(String body){
        			 list.head().commentName = body.trim();
        }});
        return list;

	}

	public Comment() {
	}
	
	public void addNote(IdentifiedText note) {
		// notes stays null until the first note arrives, so a comment with no notes has no notes
		// element when serialized.
		if(this.notes == null) {
			this.notes = new ArrayList<IdentifiedText>();
		}
		
		this.notes.add(note);
	}
	
	/**
	 * Returns the trimmed text of the first note, or an empty string when there are no notes.
	 */
	public String getFirstNoteText() {
		if(notes != null) {
			if(!notes.isEmpty()) {
				IdentifiedText note = notes.get(0);
				return note.text.trim();
			}
		}
		return "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Slot order id, commentId, notes, commentName must match the reads in the Parcel
		// constructor.
		dest.writeArray(new Object[] {id, commentId, notes, commentName});
	}

	
	
	@Override
	public void serialize(XmlSerializer xml) throws Exception {
		if(this.id != null) {
			xml.startTag(null, ID);
			id.serialize(xml);
			xml.endTag(null, ID);
		}
		
		if(this.commentId != null) {
			xml.startTag(null, COMMENTID);
			this.commentId.serialize(xml);
			xml.endTag(null, COMMENTID);
		}
		
		if(this.notes != null) {
			xml.startTag(null, NOTES);
			for(IdentifiedText text : notes){
				xml.startTag(null, IdentifiedText.NoteKind.Note.name());
				text.serialize(xml);
				xml.endTag(null, IdentifiedText.NoteKind.Note.name());
			}
			xml.endTag(null, NOTES);
		}
	}

	
	
	public Comment(Parcel p) {
		Object[] data = p.readArray(getClass().getClassLoader());
		int i = 0;
		id = (IdValue) data[i++];
		commentId = (IdValue) data[i++];
		notes = (List<IdentifiedText>)data[i++];
		commentName = (String) data[i++];		
	}

	public static final Creator<Comment>	CREATOR	= new Creator<Comment>() {

														@Override
														public Comment createFromParcel(Parcel source) {
															return new Comment(source);
														}

														@Override
														public Comment[] newArray(int size) {
															return new Comment[size];
														}
													};
}
