/*
 * Converts timecard comments between the saved data model (CommentNote holding Note entries) and
 * the on-screen model (CommentSection holding CommentEntry items), and computes what changed
 * between them. computeDataModelDifferences matches each saved comment against the UI list by code
 * and text. Exact matches go to currentComments, and matches whose notes differ go through
 * reconcileAttachedNotes into modifiedComments. Unmatched saved comments become deletedComments
 * and unmatched UI sections become addedComments. Inputs are changed along the way: matched
 * entries are removed from the UI list, the saved comment list and the UI note lists. The
 * remaining helpers copy or convert single comments and notes field by field.
 */
package com.pelviza.mobile.android.timecard;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentNote;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentsAndNotes;
import com.pelviza.mobile.android.bean.xml.newtimecard.Note;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSection;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CommentsUtils {

    /**
     * Mutates both arguments, so pass copies if the originals are still needed. Example: saved
     * comments A and B against UI sections A (with one extra note) and C; A pairs as
     * DIFFER_ONLY_BY_NOTES and lands in modifiedComments, B is left over and becomes deleted, and
     * C is left over and becomes added. currentComments and modifiedComments stay unset when
     * nothing falls in them, while deletedComments and addedComments are always non-null lists.
     */
    public static CommentsAndNotes computeDataModelDifferences(CommentsAndNotes inModel, List<CommentSection> inUI) {
        CommentsAndNotes result = new CommentsAndNotes();
        result.deletedComments = new ArrayList<CommentNote>();
        result.addedComments = new ArrayList<>();

        List<CommentNote> unchanged = new ArrayList<>();
        List<CommentPair> partiallyChanged = new ArrayList<>();

        if (inModel != null && inModel.currentComments != null) {
            // Each saved comment takes the first UI section it matches as SAME or
            // DIFFER_ONLY_BY_NOTES. Removing that section at once keeps a second saved comment
            // from claiming it, and the labelled continue moves on to the next saved comment so
            // the shifted index is never reused.
            search: for (CommentNote existing : inModel.currentComments) {
                for (int i = 0; i < inUI.size(); i++) {
                    CommentComparison cmp = compareComments(existing, inUI.get(i));
                    if (cmp == CommentComparison.SAME) {
                        unchanged.add(existing);
                        inUI.remove(i);
                        continue search;
                    } else if (cmp == CommentComparison.DIFFER_ONLY_BY_NOTES) {
                        partiallyChanged.add(new CommentPair(existing, inUI.get(i)));
                        inUI.remove(i);
                        continue search;
                    }
                }
            }
        }

        // Pulling matched comments out of the saved list leaves only those with no UI counterpart
        // for the deletion step below; unchanged can only be non-empty when inModel and its list
        // were non-null, so inModel is not null-checked here.
        if (unchanged.size() > 0) {
            result.currentComments = unchanged;
            for (CommentNote comment : unchanged) {
                inModel.currentComments.remove(comment);
            }
        }

        if (partiallyChanged.size() > 0) {
            // Notes are reconciled by content here, whereas areNotesTheSame compares them by
            // position, so a pair whose notes are only reordered reaches this path and ends with
            // no added or deleted notes.
            result.modifiedComments = reconcileAttachedNotes(partiallyChanged);
            for (CommentPair pair : partiallyChanged) {
                inModel.currentComments.remove(pair.dataModelComment);
            }
        }

        if (inModel != null && inModel.currentComments != null && inModel.currentComments.size() > 0) {
            result.deletedComments = new ArrayList<>();
            for (CommentNote comment : inModel.currentComments) {
                result.deletedComments.add(comment);
            }
        }

        if (inUI.size() > 0) {
            for (CommentSection uiCmt : inUI) {
                // New sections carry all their UI entries as addedNotes; currentNotes,
                // deletedNotes and modifiedNotes stay null because null lists convert to null.
                CommentNote dataModelCmt = dataModelCommentFromUI(uiCmt, null, uiCmt.entries, null, null);
                result.addedComments.add(dataModelCmt);
            }
        }
        return result;
    }

    static List<CommentNote> asDataModelList(List<CommentPair> pairs) {
        List<CommentNote> result = new ArrayList<>();
        for (CommentPair pair : pairs) {
            result.add(pair.dataModelComment);
        }
        return result;
    }

    /**
     * Builds, for each pair, a copy of the saved comment whose notes are split three ways: a saved
     * note equal to some UI entry goes to currentNotes, one with no equal entry goes to
     * deletedNotes, and every UI entry left unmatched goes to addedNotes. Matched entries are
     * removed from the UI comment's own list so one entry cannot match two saved notes; the break
     * right after the removal keeps the loop from running on over the changed list.
     */
    static List<CommentNote> reconcileAttachedNotes(List<CommentPair> modComments) {
        List<CommentNote> result = new ArrayList<>();
        for (CommentPair pair : modComments) {
            CommentNote copy = copyCommentWithoutNotes(pair.dataModelComment);
            result.add(copy);

            List<Note> dataNotes = pair.dataModelComment.currentNotes;
            List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> uiNotes = pair.uiComment.entries;

            if (dataNotes != null) {
                for (Note dataNote : dataNotes) {
                    boolean found = false;

                    if (uiNotes != null) {
                        for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry uiNote : uiNotes) {
                            if (isNoteSame(dataNote, uiNote)) {
                                found = true;
                                copy.currentNotes.add(dataNote);
                                uiNotes.remove(uiNote);
                                break;
                            }
                        }
                    }
                    if (!found) {
                        copy.deletedNotes.add(dataNote);
                    }
                }
            }

            if (uiNotes != null) {
                for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry uiNote : uiNotes) {
                    Note n = dataModelNoteFromUI(uiNote);
                    copy.addedNotes.add(n);
                }
            }
        }

        return result;
    }

    /**
     * The three note lists start empty rather than null so reconcileAttachedNotes can add to them
     * directly; modifiedNotes is not set.
     */
    static CommentNote copyCommentWithoutNotes(CommentNote original) {
        CommentNote copy = new CommentNote();
        copy.commentId = original.commentId;
        copy.commentText = original.commentText;
        copy.id = original.id;
        copy.kmElementIdReference = original.kmElementIdReference;
        copy.userData = original.userData;
        copy.currentNotes = new ArrayList<>();
        copy.deletedNotes = new ArrayList<>();
        copy.addedNotes = new ArrayList<>();
        return copy;
    }

    enum CommentComparison {
        SAME,
        DIFFER_ONLY_BY_NOTES,
        DIFFER;
    }

    /**
     * Two comments count as the same comment when the UI code equals commentId and the description
     * equals commentText; only then are their notes compared.
     */
    static CommentComparison compareComments(CommentNote dataModelComment, CommentSection uiComment) {
        boolean sameComment = dataModelComment.commentId.equals(uiComment.type.code) && dataModelComment.commentText.equals(uiComment.type.description);
        if (sameComment) {
            boolean notesSame = areNotesTheSame(dataModelComment.currentNotes, uiComment.entries);
            if (notesSame) {
                return CommentComparison.SAME;
            }
            return CommentComparison.DIFFER_ONLY_BY_NOTES;
        }

        return CommentComparison.DIFFER;
    }

    /**
     * Null and empty lists count as equal to each other; otherwise the lists must have the same
     * size and match pair by pair in order. Example: notes [x, y] against entries [y, x] gives
     * false.
     */
    static boolean areNotesTheSame(List<Note> dataModelNotes, List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> uiNotes) {
        if (isListEmpty(dataModelNotes) && isListEmpty(uiNotes)) {
            return true;
        }

        if (isListEmpty(dataModelNotes) || isListEmpty(uiNotes) || (dataModelNotes.size() != uiNotes.size())) {
            return false;
        }

        for (int i = 0; i < dataModelNotes.size(); i++) {
            if (!isNoteSame(dataModelNotes.get(i), uiNotes.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Notes match only when text, author name and UTC timestamp are all equal.
     */
    static boolean isNoteSame(Note dataModelNote, com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry uiNote) {
        return dataModelNote.text.equals(uiNote.text)
                && dataModelNote.userName.equals(uiNote.author)
                && dataModelNote.timestampUTC.equals(uiNote.timestamp);
    }

    /**
     * entries is always a list, and it is empty when the saved comment has no notes.
     */
    static CommentSection uiCommentFromInitialDataModel(CommentNote inModel) {
        CommentSection result = new CommentSection();
        result.type = new CommentType();
        result.type.code = inModel.commentId;
        result.type.description = inModel.commentText;
        result.entries = new ArrayList<>();

        if (inModel.currentNotes != null) {
            for (Note n : inModel.currentNotes) {
                result.entries.add(uiNoteFromDataModel(n));
            }
        }

        return result;
    }

    static com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry uiNoteFromDataModel(Note inModel) {
        com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry result = new com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry();
        result.text = inModel.text;
        result.timestamp = inModel.timestampUTC;
        result.author = inModel.userName;
        return result;
    }

    static CommentType uiCommentDescriptorFromDataModel(CommentItem inModel) {
        CommentType result = new CommentType();
        result.code = inModel.commentId;
        result.description = inModel.commentText;
        return result;
    }

    static CommentNote dataModelCommentFromUI(
            CommentSection ui,
            List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> current,
            List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> added,
            List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> deleted,
            List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> modified) {
        CommentNote result = new CommentNote();

        result.commentId = ui.type.code;
        result.commentText = ui.type.description;
        result.currentNotes = dataModelNotesFromUI(current);
        result.addedNotes = dataModelNotesFromUI(added);
        result.deletedNotes = dataModelNotesFromUI(deleted);
        result.modifiedNotes = dataModelNotesFromUI(modified);

        return result;
    }

    /**
     * Returns null, not an empty list, for a null input; dataModelCommentFromUI relies on this to
     * leave unused note lists null.
     */
    private static List<Note> dataModelNotesFromUI(List<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> in) {
        List<Note> result = null;
        if (in != null) {
            result = new ArrayList<>();
            for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry uiNote : in) {
                result.add(dataModelNoteFromUI(uiNote));
            }
        }
        return result;
    }

    static Note dataModelNoteFromUI(com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry inUINote) {
        Note result = new Note();
        result.text = inUINote.text;
        result.timestampUTC = inUINote.timestamp;
        result.userName = inUINote.author;
        return result;
    }


    /**
     * Deep-copies the sections keyed by type code, in list order; a later section with a code
     * already used replaces the earlier copy but keeps the earlier position. Returns null for a
     * null input.
     */
    public static LinkedHashMap<String, CommentSection> cloneUIData(List<CommentSection> src) {
        LinkedHashMap<String, CommentSection> result = null;
        if (src != null) {
            result = new LinkedHashMap<>();
            for (CommentSection c : src) {
                result.put(c.type.code, copyUIComment(c));
            }
        }
        return result;
    }

    private static CommentSection copyUIComment(CommentSection src) {
        CommentSection result = new CommentSection();
        result.type = new CommentType();
        result.type.code = src.type.code;
        result.type.description = src.type.description;

        // A null entries list stays null in the copy instead of becoming empty.
        if (src.entries != null) {
            result.entries = new ArrayList<>();
            for (com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry n : src.entries) {
                result.entries.add(copyUINote(n));
            }
        }

        return result;
    }

    private static com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry copyUINote(com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry src) {
        com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry result = new com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry();
        result.text = src.text;
        result.timestamp = src.timestamp;
        result.author = src.author;
        return result;
    }

    static class CommentPair {
        CommentNote dataModelComment;
        CommentSection uiComment;

        public CommentPair(CommentNote dataModelComment, CommentSection uiComment) {
            this.dataModelComment = dataModelComment;
            this.uiComment = uiComment;
        }
    }

    /**
     * The descriptor object itself is stored, not copied, and entries is left unset.
     */
    public static CommentSection uiCommentFromDescriptor(CommentType inDescriptor) {
        CommentSection comment = new CommentSection();
        comment.type = inDescriptor;
        return comment;
    }
}
