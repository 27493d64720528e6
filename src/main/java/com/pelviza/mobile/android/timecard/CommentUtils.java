package com.pelviza.mobile.android.timecard;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentEntry;
import com.pelviza.mobile.android.bean.xml.newtimecard.NoteEntry;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSection;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Helpers that convert between the xml comment beans and comment sections, and diff an original
 * set of comments against an edited set.
 */
public class CommentUtils {

	// Result of comparing a comment from the xml with a comment section: same
	// ID, description (text) and notes; same ID and text only; or different.
	enum CommentMatch {
		SAME, DIFFER_ONLY_BY_NOTES, DIFFER
	};

	/*
	 * Return the original comments of the given pairs.
	 */
	static List<CommentEntry> toCommentList(List<CommentPair> comments) {
		List<CommentEntry> list = new ArrayList<CommentEntry>();
		for (CommentPair pair : comments) {
			list.add(pair.comment);
		}
		return list;
	}
	/**
	 * Keys are type codes, so a later section with a repeated code replaces the earlier value but
	 * keeps the first one's position. Returns null, not an empty map, for a null list. Values are
	 * copies, so editing them leaves the input sections unchanged.
	 */
	public static LinkedHashMap<String, CommentSection> toCommentMap(List<CommentSection> comments) {
		LinkedHashMap<String, CommentSection> map = null;
		if (comments != null) {
			map = new LinkedHashMap<String, CommentSection>();
			for (CommentSection comment : comments) {
				map.put(comment.type.code, copyComment(comment));
			}
		}
		return map;
	}

	/**
	 * Throws NullPointerException if commentA's id or text is null. A null value on commentB's
	 * side only makes the result DIFFER.
	 */
	static CommentMatch compareComment(CommentEntry commentA, CommentSection commentB) {
		CommentMatch matchStatus = CommentMatch.DIFFER;
		if (commentA.commentId.equals(commentB.type.code) && commentA.commentText.equals(commentB.type.description)) {
			if (notesMatch(commentA.currentNotes, commentB.entries)) {
				matchStatus = CommentMatch.SAME;
			} else {
				matchStatus = CommentMatch.DIFFER_ONLY_BY_NOTES;
			}
		}
		return matchStatus;
	}

	/*
	 * Build the set of changes required to turn the original set of comments
	 * into the new set of comments specified by newComments. This is basically
	 * a diff between two sets of comments. The side effect is that it removes
	 * comments from both data structures that match
	 */
	public static CommentCollection buildCommentChanges(CommentCollection origComments,
			List<CommentSection> newCommentMap) {
		// Both inputs are mutated. Matched sections are removed from newCommentMap, so whatever is
		// left becomes the added comments. Matched entries are removed from
		// origComments.currentComments, so afterwards it holds only the deleted ones.
		// deletedComments and addedComments are never null. currentComments and modifiedComments
		// stay unset when nothing matched.
		CommentCollection collection = new CommentCollection();

		collection.deletedComments = new ArrayList<CommentEntry>();
		collection.addedComments = new ArrayList<CommentEntry>();

		// Possible combinations of comment values between the original set
		// (origComments) and the new set (newComments):
		// A) same code, text and notes: kept as current comments
		// B) same code and text, different notes: built as modified comments
		// C) original comments without a match: deleted
		// D) new comments without a match: added, with their notes added
		//
		List<CommentEntry> sameComments = new ArrayList<CommentEntry>();
		List<CommentPair> changedComments = new ArrayList<CommentPair>();

		// Happy path this pass will find comments that are the "same"
		if (origComments != null && origComments.currentComments != null) {
			List<CommentEntry> origList = origComments.currentComments;
			for (CommentEntry commentA : origList) {
				// This is an index loop because the matched section is removed. The break right
				// after each removal stops the loop before it reads a shifted index. Each original
				// pairs only with the first section it matches.
				for (int i = 0; i < newCommentMap.size(); i++) {
					CommentSection commentB = newCommentMap.get(i);
					CommentMatch match = compareComment(commentA, commentB);
					if (match == CommentMatch.SAME) {
						sameComments.add(commentA);
						newCommentMap.remove(i);
						break;
					} else if (match == CommentMatch.DIFFER_ONLY_BY_NOTES) {
						// Remove from both data structures
						changedComments.add(new CommentPair(commentA, newCommentMap.get(i)));
						newCommentMap.remove(i);
						break;
					}
				}
			}
		}
		// origComments is non-null here, because both lists are filled only from it.
		if (sameComments.size() > 0) {
			collection.currentComments = sameComments;
			for (CommentEntry sameComment : sameComments) {
				origComments.currentComments.remove(sameComment);
			}
		}
		if (changedComments.size() > 0) {
			collection.modifiedComments = buildModifiedComments(changedComments);

			for (CommentPair pair : changedComments) {
				origComments.currentComments.remove(pair.comment);
			}
		}

		// Anything that originally had a comment, but does not appear in the
		// user specified that
		// comment type has been deleted
		if (origComments != null && origComments.currentComments != null && origComments.currentComments.size() > 0) {
			// This replaces the empty list created above.
			collection.deletedComments = new ArrayList<CommentEntry>();
			for (CommentEntry commentA : origComments.currentComments) {
				collection.deletedComments.add(commentA);
			}
		}

		// After going through all the previous sets everything left has been
		// added
		if (newCommentMap.size() > 0) {
			for (CommentSection commentB : newCommentMap) {
				// An added comment carries all of the section's notes as added notes. Its current,
				// deleted and modified note lists are null.
				CommentEntry addedComment = buildComment(commentB, null, commentB.entries, null, null);
				collection.addedComments.add(addedComment);
			}
		}
		return collection;
	}

	/*
	 * Copy a comment entry and remove all notes.
	 */
	static CommentEntry copyCommentWithoutNotes(CommentEntry comment) {
		CommentEntry copy = new CommentEntry();
		copy.commentId = comment.commentId;
		copy.commentText = comment.commentText;
		copy.id = comment.id;
		copy.kmElementIdReference = comment.kmElementIdReference;
		copy.userData = comment.userData;
		copy.currentNotes = new ArrayList<NoteEntry>();
		copy.deletedNotes = new ArrayList<NoteEntry>();
		copy.addedNotes = new ArrayList<NoteEntry>();
		return copy;
	}

	/**
	 * Null and empty lists count as equal. Notes are compared pairwise by position, so the same
	 * notes in a different order do not match.
	 */
	static boolean notesMatch(List<NoteEntry> notes, List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> entries) {
		if (isNullOrEmpty(notes) && isNullOrEmpty(entries)) {
			return true;
		} else if (isNullOrEmpty(notes) || isNullOrEmpty(entries)) {
			return false;
		}
		if (notes.size() != entries.size()) {
			return false;
		}
		for (int i = 0; i < notes.size(); i++) {
			if (!noteMatches(notes.get(i), entries.get(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNullOrEmpty(List<?> list) {
		return (list == null || list.size() == 0);
	}

	/**
	 * entries stays null when the source has none. Each note is copied, not shared.
	 */
	private static CommentSection copyComment(CommentSection comment) {
		CommentSection replica = new CommentSection();
		replica.type = new CommentType();
		replica.type.code = comment.type.code;
		replica.type.description = comment.type.description;
		if (comment.entries != null) {
			replica.entries = new ArrayList<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry>();
			for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry entry : comment.entries) {
				replica.entries.add(copyNote(entry));
			}
		}

		return replica;
	}

	private static com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry copyNote(com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry notes) {
		com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry replica = new com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry();
		replica.text = notes.text;
		replica.timestamp = notes.timestamp;
		replica.author = notes.author;

		return replica;
	}

	/*
	 * Build an actual comment from an entry and a list of notes.
	 */
	static CommentEntry buildComment(CommentSection comment, List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> currentNotes,
			List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> addedNotes, List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> deletedNotes, List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> modifiedNotes) {
		CommentEntry record = new CommentEntry();
		record.commentId = comment.type.code;
		record.commentText = comment.type.description;
		record.currentNotes = toNotes(currentNotes);
		record.addedNotes = toNotes(addedNotes);
		record.deletedNotes = toNotes(deletedNotes);
		record.modifiedNotes = toNotes(modifiedNotes);
		return record;
	}

	private static List<NoteEntry> toNotes(List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> noteList) {
		List<NoteEntry> notes = null;
		if (noteList != null) {
			notes = new ArrayList<NoteEntry>();
			for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry note : noteList) {
				notes.add(toNote(note));
			}
		}
		return notes;
	}

	/*
	 * Convert a comment note to a note entry.
	 */
	static NoteEntry toNote(com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry entry) {
		NoteEntry note = new NoteEntry();
		note.text = entry.text;
		note.timestampUTC = entry.timestamp;
		note.userName = entry.author;

		return note;
	}
	/**
	 * A null text, userName or timestampUTC on note throws NullPointerException. Nulls on entry
	 * only fail the match.
	 */
	static boolean noteMatches(NoteEntry note, com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry entry) {
		if ( note.text.equals(entry.text)
			    && note.userName.equals(entry.author)
			    && note.timestampUTC.equals(entry.timestamp)) {
				return true;
			}
			return false;
	}

	/**
	 * Original notes found among the candidate's notes become current, unmatched originals become
	 * deleted, and candidate notes left over become added. For example, original [a, b] and
	 * candidate [b, c] give current [b], deleted [a] and added [c]. This consumes
	 * pair.candidate.entries, because matched notes are removed from it.
	 */
	static List<CommentEntry> buildModifiedComments(List<CommentPair> changed) {
		List<CommentEntry> modifiedComments = new ArrayList<CommentEntry>();

		for (CommentPair pair : changed) {

			// Add the comment to start with this strictly has no current notes
			// which makes building the next portion easier
			CommentEntry modComment = copyCommentWithoutNotes(pair.comment);
			modifiedComments.add(modComment);

			List<NoteEntry> currentNotes = pair.comment.currentNotes;
			List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> modifiedList = pair.candidate.entries;

			// This code is the same in principle
			// as the code that builds the diff of the
			// comments.
			if (currentNotes != null) {
				for (NoteEntry currentNote : currentNotes) {
					boolean isCurrent = false;
					if (modifiedList != null) {
						Iterator<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> iter = modifiedList.iterator();
						while (iter.hasNext()) {
							com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry note = iter.next();
							if (noteMatches(currentNote, note)) {
								modComment.currentNotes.add(currentNote);
								isCurrent = true;
								// Breaking right after the removal means the iterator is never
								// advanced over the changed list.
								modifiedList.remove(note);
								break;
							}
						}
					}
					if (!isCurrent) {
						modComment.deletedNotes.add(currentNote);
					}
				}
			}
			if (modifiedList != null) {
				for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry note : modifiedList) {
					modComment.addedNotes.add(toNote(note));
				}
			}
		}
		return modifiedComments;
	}

	static CommentType toCommentKey(CommentItem item) {

		CommentType key = new CommentType();
		key.code = item.commentId;
		key.description = item.commentText;
		return key;
	}

	/**
	 * The section holds only the key. entries stays null.
	 */
	public static CommentSection wrapKey(CommentType key) {
		CommentSection comment = new CommentSection();
		comment.type = key;

		return comment;
	}

	/**
	 * entries is always a list, and is empty when the entry has no current notes.
	 */
	static CommentSection toCommentWithNotes(CommentEntry entry) {
		CommentSection comment = new CommentSection();
		comment.type = new CommentType();
		comment.type.code = entry.commentId;
		comment.type.description = entry.commentText;

		comment.entries = new ArrayList<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry>();

		if (entry.currentNotes != null) {
			for (NoteEntry note : entry.currentNotes) {
				comment.entries.add(toNoteData(note));
			}
		}
		return comment;
	}

	/*
	 * Convert a note entry to a comment note.
	 */
	static com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry toNoteData(NoteEntry note) {
		com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry entry = new com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry();
		entry.text = note.text;
		entry.timestamp = note.timestampUTC;
		entry.author = note.userName;

		return entry;
	}

	/*
	 * Represents a candidate match between an original comment and a list of
	 * comment entries from a particular type
	 */
	static class CommentPair {
		public CommentPair(CommentEntry comment, CommentSection candidate) {
			this.comment = comment;
			this.candidate = candidate;
		}

		CommentEntry comment;
		CommentSection candidate;
	}
}
