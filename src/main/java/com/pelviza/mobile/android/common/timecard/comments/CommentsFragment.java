package com.pelviza.mobile.android.common.timecard.comments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelviza.mobile.android.InjectingFragment;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.common.timecard.ExtendedEditText;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSection;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentType;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.CommentUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fragment that displays timecard comments and their notes.
 */
public class CommentsFragment extends InjectingFragment {

    /**
     * Callback interface for interacting with the hosting context.
     */
    public interface CommentsCallbacks {

        /**
         * Reports the current number of comments.
         * @param numberOfComments The number of comments.
         */
        public void setNoteCount(int numberOfComments);

        /**
         * Called when a note editing session is dismissed with the back key.
         */
        public void onEditDismissed();

        /**
         * Allows the hosting Activity to process events when the note data
         * changes.
         */
        public void onDataChanged();
    }

    /**
     * Interface to access the comments data from the hosting context.
     */
    public interface CommentsDataSource {

        /**
         * Returns <code>true</code> if the supplied note may be edited.
         */
        public boolean isNoteEditable(CommentEntry note);

        /**
         * Returns <code>true</code> if the comment represented by the given
         * comment section may be deleted.
         */
        public boolean isCommentDeletable(CommentSection comment);

        /**
         * Returns <code>true</code> if <code>note</code> is able to be deleted
         * from a comment section.
         */
        public boolean isNoteDeletable(CommentEntry note);

        /**
         * Returns the list of the comment type definitions.
         */
        public ArrayList<CommentType> getCommentDefinitions();

        /**
         * Returns <code>true</code> if the timecard is read-only.
         */
        public boolean isReadOnly();

        /**
         * Returns <code>true</code> if the hosting context is associated with a
         * timecard that can be edited and saved.
         */
        public boolean isTimecardEditable();

        /**
         * Returns <code>true</code> if notes can be added.
         */
        public boolean canAddNotes();

        /**
         * Returns previously stored comment data, or <code>null</code> if
         * there is none.
         */
        public CommentSectionMap getCommentsData();

        /**
         * Returns a list of the current comment sections.
         */
        public List<CommentSection> getComments();
    }

    // constants
    private static final String COMMENT_TAG = "Comment";
    private static final String NOTE_TAG = "Note";
    /**
     * The keys carry the class's simple name as a prefix so they stay apart from other entries in
     * the same Bundle.
     */
    private static final String STATE_DATA_KEY = CommentsFragment.class.getSimpleName() + "_UI_DATA";
    private static final String STATE_NOTE_TEXT_KEY = CommentsFragment.class.getSimpleName()
            + "_NOTE_BEING_EDITED_TEXT";
    private static final String STATE_NOTE_PARENT_KEY = CommentsFragment.class.getSimpleName()
            + "_NOTE_BEING_EDITED_PARENT_TEXT";
    /**
     * onContextItemSelected dispatches on these menu item ids, so the three values must stay
     * distinct.
     */
    private static final int EDIT_NOTE_ID = 7772460;
    private static final int DELETE_NOTE_ID = 9473001;
    private static final int DELETE_COMMENT_ID = 9472716;

    // Instance fields
    private CommentsDataSource dataSource;
    private CommentsCallbacks callbacks;
    private ArrayList<CommentType> commentDefinitions;
    private CommentSectionMap commentsData;
    /**
     * Set while saveEditedNote runs. A nested call, such as the focus loss caused by removing the
     * editor, returns at once instead of saving twice.
     */
    private boolean isSavingNote = false;
    /**
     * Holds the tag of the view whose context menu was last opened. onCreateContextMenu sets it,
     * and onContextItemSelected reads it and clears it.
     */
    private CommentTag selectedTag = null;
    private ViewGroup commentsContainer;
    /**
     * Editor text and parent comment code restored from saved state. restorePendingNote uses them
     * once, when the view for that comment is built.
     */
    private String pendingNoteText;
    private String pendingParentId;

    /**
     * Returns a definition list filtered by the existing sections in this
     * instance's UI data. All comments must have unique definitions, so any
     * definitions corresponding to comments already in the list will be removed
     * to prevent creating a duplicate entry.
     */
    private ArrayList<CommentType> getAvailableDefinitions() {
        ArrayList<CommentType> definitions = new ArrayList<CommentType>();
        if (getDefinitions() != null) {
            for (CommentType definition : getDefinitions()) {
                // Comments are keyed by definition code, so a code already present in sections is
                // left out of the list.
                if (commentsData == null || commentsData.sections.containsKey(definition.code)) {
                    continue;
                }
                definitions.add(definition);
            }
        }
        return definitions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_timecard_comments_fragment, container, false);
    }

    /**
     * Creates the Click listener for the "add note" button shown on
     * a comment section's UI.
     * @return A {@link View.OnClickListener} instance that will start the note
     *         editor UI when the "add note" button is clicked by the user.
     */
    private View.OnClickListener createAddNoteClickListener(final View commentContainer) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View buttonClicked) {
                startNoteEditor(commentContainer, null, null);
            }
        };
    }

    /**
     * Creates and configures the "add note" button on each comment section.
     * @param comment - The comment section for which to create the button.
     * @param commentContainer - The comment section's parent {@link View}.
     */
    private void setupAddNoteButton(CommentSection comment, View commentContainer) {
        final ImageButton addNoteButton = (ImageButton) commentContainer.findViewById(R.id.add_notes_button);
        // Only the image shows whether adding is allowed. The listener is attached either way, and
        // startNoteEditor returns early when adding is not allowed.
        addNoteButton.setImageResource(isAddNoteAllowed() ? R.drawable.tc_add_note_enabled : R.drawable.tc_add_note_disabled);
        addNoteButton.setOnClickListener(createAddNoteClickListener(commentContainer));
    }

    /**
     * Loads a {@link CommentSectionMap} from the data source, building one from
     * the current comments if none is stored.
     * @return The loaded comments data.
     */
    private CommentSectionMap loadCommentsData() {
        // Stored data from the data source wins. A map is built from the current comment list only
        // when the data source has none.
        CommentSectionMap commentsData = dataSource.getCommentsData();
        if (commentsData == null) {
            commentsData = new CommentSectionMap();
            commentsData.sections = CommentUtils.toCommentMap(dataSource.getComments());
        }
        return commentsData;
    }

    /**
     * Searches the comments of the data source for a note identical to <code>n</code>.
     * @return <code>true</code> if <code>n</code> is identical to a note in the data source's comments.
     */
    private boolean containsNote(CommentEntry n) {
        boolean contains = false;
        List<CommentSection> sections = dataSource.getComments();
        if (sections != null) {
            for (CommentSection section : sections) {
                if (section.entries == null) {
                    continue;
                }
                for (CommentEntry note : section.entries) {
                    // The break leaves only the inner loop. The outer loop keeps scanning, but the
                    // result stays true.
                    if (note.equals(n)) {
                        contains = true;
                        break;
                    }
                }
            }
        }
        return contains;
    }

    /**
     * Adds the UI for the supplied comments to the comments container.
     */
    private void addCommentViews(List<CommentSection> comments) {
        int count = comments.size();
        for (int i = 0; i < count; i++) {
            View commentContainer = createCommentView(comments.get(i));
            commentsContainer.addView(commentContainer);
            // Only the last comment loses its divider. An empty list adds no views.
            if (i == count - 1) {
                // hide the divider at the bottom of the last comment
                View divider = commentContainer.findViewById(R.id.divider);
                divider.setVisibility(View.GONE);
            }
        }
    }

    /** Adds a comment as the first entry in the comment data collection. */
    private void putComment(String forCommentCode, CommentSection comment) {
        // LinkedHashMap does not support prepending to an exiting collection,
        // so we have to create a new one and put the old data in there.
        LinkedHashMap<String, CommentSection> oldSections = commentsData.sections;
        commentsData.sections = new LinkedHashMap<String, CommentSection>();
        commentsData.sections.put(forCommentCode, comment);
        commentsData.sections.putAll(oldSections);
    }

    /**
     * Updates the "Notes" label of a comment to show the number of notes in
     * the comment.
     * @param commentContainer The comment's UI parent.
     * @param notes The size of <code>notes</code> is used as the display value.
     */
    private void updateNotesLabel(View commentContainer, List<CommentEntry> notes) {
        int noteCount = notes == null ? 0 : notes.size();
        // The count label is used only when there is at least one note. For example, 3 notes give
        // notes_label_with_count formatted with 3, while null or empty gives the plain label.
        boolean plural = notes != null && noteCount > 0;

        TextView notesLabel = (TextView) commentContainer.findViewById(R.id.notes_label);
        int labelId = plural ? R.string.notes_label_with_count : R.string.notes_label;
        String label = getActivity().getResources().getString(labelId, noteCount);
        notesLabel.setText(label);
    }

    /**
     * Orders the supplied list of {@link CommentType} instances based on
     * {@link CommentType#description}.
     * @param definitions The list to sort.
     */
    private void sortDefinitions(ArrayList<CommentType> definitions) {
        Collections.sort(definitions, new Comparator<CommentType>() {

            @Override
            public int compare(CommentType lhs, CommentType rhs) {
                // Sorting ignores case, so "abc" and "ABC" compare equal. A null description would
                // throw here.
                return lhs.description.compareToIgnoreCase(rhs.description);
            }
        });
    }

    /**
     * Restores existing unsaved note data, if present.
     */
    private void restorePendingNote(View commentContainer, String commentId) {
        // TextUtils.equals accepts null ids. The editor gets a null note, so the restored text is
        // saved as a new note.
        if (pendingNoteText != null && TextUtils.equals(pendingParentId, commentId)) {
            startNoteEditor(commentContainer, pendingNoteText, null);
            // The values are cleared after one use, so a later rebuild of the same comment does
            // not reopen the editor.
            pendingNoteText = null;
            pendingParentId = null;
        }
    }

    /**
     * Creates the views for the existing notes of a comment and sets up the
     * comment's notes label and "add note" button.
     * @param comment - The {@link CommentSection} instance representing the
     *            notes and definition of a comment.
     * @param commentContainer - The {@link View} corresponding to
     *            <code>comment</code>.
     */
    private void populateNotes(CommentSection comment, View commentContainer, LayoutInflater inflater) {
        List<CommentEntry> notes = comment.entries;
        updateNotesLabel(commentContainer, notes);
        setupAddNoteButton(comment, commentContainer);
        if (notes != null) {
            // Note views are appended in list order, after the label and button are set up.
            for (CommentEntry note : notes) {
                createNoteView(commentContainer, note, comment.type.code);
            }
        }
    }

    /**
     * @return <code>true</code> if the UI allows adding notes.
     */
    private boolean isAddNoteAllowed() {
        return dataSource.canAddNotes();
    }

    /**
     * Delegates to the data source whether this comment can be deleted.
     */
    private boolean isCommentDeletable(CommentSection comment) {
        return dataSource.isCommentDeletable(comment);
    }

    /**
     * Delegates to the data source whether this note can be deleted.
     */
    private boolean isNoteDeletable(CommentEntry entry) {
        return dataSource.isNoteDeletable(entry);
    }

    //
    // public API
    //

    /**
     * Removes the comment views (if any) from the comments view and repopulates
     * it with the comments data from the fragment instance's UI data.
     */
    public void reloadComments() {
        // The data is loaded only once. Later reloads rebuild the views from the in-memory map,
        // including unsaved additions, not from the data source.
        if (commentsData == null) {
            commentsData = loadCommentsData();
        }
        // The views are built from a copy of the section values, so changes to the map during the
        // rebuild do not affect iteration.
        List<CommentSection> comments = new ArrayList<CommentSection>(commentsData.sections.values());
        clearCommentViews();
        addCommentViews(comments);
    }

    public void showNewCommentDialog() {
        showCommentSelectorDialog(null);
    }

    /**
     * Creates the UI for a new comment then inserts the entry at the start of
     * this fragment's UI data. The UI data will be the return value of
     * {@link #getCommentsData()}.
     * @param toBeAdded The {@link CommentType} of the comment to add.
     */
    public void addComment(CommentType toBeAdded) {
        // Focus is cleared first so an open note editor saves its text before the map is rebuilt.
        clearEditFocus();
        callbacks.onDataChanged();
        // The new comment is not inserted yet, hence the +1. For example, two existing comments
        // report 3.
        callbacks.setNoteCount(commentsData.sections.size() + 1);
        CommentSection comment = CommentUtils.wrapKey(toBeAdded);
        putComment(toBeAdded.code, comment);

        View commentContainer = createCommentView(comment);
        // Index 0 matches the prepend done by putComment, so view order follows map order.
        commentsContainer.addView(commentContainer, 0);

        // hide the divider when this is the only comment
        if (commentsData.sections.size() == 1) {
            View divider = commentContainer.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Removes all comments and notes from the comment container ViewGroup.
     */
    private void clearCommentViews() {
        commentsContainer.removeAllViews();
    }

    /**
     * Displays a dialog populated with the comment type definitions that are
     * not already present in the fragment instance's UI data.
     * @param comment - The comment that the dialog is acting upon, or
     *            <code>null</code> if a new comment is to be added.
     */
    public void showCommentSelectorDialog(CommentSection comment) {
        ArrayList<CommentType> filteredDefs = getAvailableDefinitions();
        sortDefinitions(filteredDefs);
        CommentSelectorDialogFragment dialog = new CommentSelectorDialogFragment();
        // A non-null comment makes the dialog replace that comment's type instead of adding a new
        // one.
        dialog.setSelectionData(filteredDefs, comment);
        dialog.show(getActivity().getFragmentManager(), "CommentSelectorDialogFragment");
    }

    /**
     * Returns <code>true</code> if a comment with the same id as
     * <code>comment</code> is among the data source's comments.
     */
    private boolean isBeingEdited(CommentSection comment) {
        String commentId = getCommentId(comment);
        // A comment with no type or code is never treated as present in the data source.
        if (commentId == null) {
            return false;
        }
        boolean isEdited = false;
        List<CommentSection> comments = dataSource.getComments();
        if (comments != null) {
            for (CommentSection c : comments) {
                if (commentId.equals(getCommentId(c))) {
                    isEdited = true;
                    break;
                }
            }
        }
        return isEdited;
    }

    /**
     * When a note is edited, then either a saved note is being updated or a new
     * note has been created, so this method encapsulates that logic.
     * @param commentContainer - The {@link View} that contains this note's
     *            parent comment.
     * @param current - The {@link CommentEntry} being edited or
     *            <code>null</code> if a new note is being created.
     */
    private void saveEditedNote(View commentContainer, CommentEntry current) {
        // The parent id is the comment code that createCommentView stores as the container's tag.
        String parentId = (String) commentContainer.getTag();
        if (isSavingNote) {
            return;
        }
        isSavingNote = true;
        // True only for a new note. An existing note is updated in place and shown again as a new
        // view.
        boolean writeNote = current == null;
        ViewGroup notesContainer = (ViewGroup) commentContainer.findViewById(R.id.notes_container);
        ExtendedEditText editText = (ExtendedEditText) notesContainer.findViewById(R.id.note_edit_text);
        if (editText != null) {
            ViewUtils.hideKeyboard(editText);
            notesContainer.removeView(editText);
            CommentEntry note = writeNote ? new CommentEntry() : current;
            String editedText = editText.getText().toString();
            note.text = editedText;
            // With empty text the editor is removed and nothing is shown or added. An existing
            // note still has its text set to empty.
            if (editedText != null && !editedText.isEmpty()) {
                // The author is overwritten with the current user on every save, including edits
                // of existing notes.
                note.author = AppPreferences.getUsername(KronosMobile.getInstance());
                createNoteView(commentContainer, note, parentId);
                if (writeNote) {
                    // This assumes the section for parentId is still in the map.
                    CommentSection comment = commentsData.sections.get(parentId);
                    if (comment.entries == null) {
                        comment.entries = new ArrayList<CommentEntry>();
                    }
                    comment.entries.add(note);
                    updateNotesLabel(commentContainer, comment.entries);
                }
            }
        }

        isSavingNote = false;
    }

    /**
     * Retrieves and clears the focus of the note editor, if present.
     */
    private void clearEditFocus() {
        // This must run only while the fragment has a view, since getView() is dereferenced.
        EditText editField = (ExtendedEditText) getView().findViewById(R.id.note_edit_text);
        if (editField != null) {
            editField.clearFocus();
        }
    }

    /**
     * Creates a comment view populated with the values in
     * <code>comment</code> together with views for each of its notes.
     * @param comment The {@link CommentSection} instance whose fields are used
     *            to populate the UI created.
     * @return The created comment view.
     */
    private View createCommentView(CommentSection comment) {
        android.view.LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // True when the comment is not among the data source's comments. Only then does touching
        // its text reopen the type selector.
        boolean hasNotes = !isBeingEdited(comment);
        boolean deletable = dataSource.isCommentDeletable(comment);
        View commentContainer = layoutInflater.inflate(R.layout.common_timecard_comment, null);

        final TextView commentTextView = (TextView) commentContainer.findViewById(R.id.comment_text);
        if (hasNotes) {
            commentTextView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The selector opens on ACTION_DOWN. Returning false leaves the event to the
                    // view, so long press and the pressed background still work.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showCommentSelectorDialog(comment);
                    }
                    return false;
                }
            });
            commentTextView.setBackgroundResource(R.drawable.selector_bg);
        } else if (deletable) {
            commentTextView.setBackgroundResource(R.drawable.android_fieldset_bg);
        } else {
            commentTextView.setBackgroundResource(R.drawable.android_fieldset_border_only_bg);
        }

        commentTextView.setText(comment.type.description);
        String commentId = comment.type.code;
        // The tag carries what onContextItemSelected needs: the container to remove from, the view
        // to remove, and the comment code.
        commentTextView.setTag(new CommentTag(COMMENT_TAG, commentsContainer, commentContainer, commentId, null,
                commentContainer));
        // saveEditedNote and startNoteEditor read the comment code back from this tag.
        commentContainer.setTag(commentId);

        if (isCommentDeletable(comment)) {
            registerForContextMenu(commentTextView);
        }
        populateNotes(comment, commentContainer, layoutInflater);
        // The restored editor is inflated after the existing notes, so it appears below them.
        restorePendingNote(commentContainer, comment.type.code);
        return commentContainer;
    }

    /**
     * Updates the UI to display an existing/new note.
     * @param commentContainer - The comment's UI.
     * @param note - The note that was entered.
     * @param commentId - The id of the comment that is the parent of this
     *            note.
     */
    private View createNoteView(final View commentContainer, CommentEntry note, String commentId) {
        ViewGroup notesContainer = (ViewGroup) commentContainer.findViewById(R.id.notes_container);
        View noteContainer = getActivity().getLayoutInflater().inflate(R.layout.common_timecard_note, null);
        // A new note view is always appended at the end of the notes container.
        notesContainer.addView(noteContainer);
        noteContainer.setTag(new CommentTag(NOTE_TAG, notesContainer, noteContainer, commentId, note,
                commentContainer));
        if (isNoteDeletable(note)) {
            // Note can be deleted
            registerForContextMenu(noteContainer);
        }
        TextView noteAuthor = (TextView) noteContainer.findViewById(R.id.note_title_author);
        TextView noteTimestamp = (TextView) noteContainer.findViewById(R.id.note_title_timestamp);
        TextView noteText = (TextView) noteContainer.findViewById(R.id.note_text);
        noteAuthor.setText(note.author);
        // The timestamp shows as the formatted date, a space, then the formatted time. It shows an
        // empty string when there is no timestamp.
        noteTimestamp.setText(note.timestamp != null ? DateTimeFormatHelper.formatLocalDate(note.timestamp.toLocalDate(),
                false)
                + " "
                + DateTimeFormatHelper.formatLocalTime(note.timestamp.toLocalTime())
                : "");
        noteText.setText(note.text);
        boolean deletable = dataSource.isNoteDeletable(note);
        View styleContainer = noteContainer.findViewById(R.id.note_style_container);
        if (!deletable) {
            // Set up the field to look non-deletable (border only).
            styleContainer.setBackgroundResource(R.drawable.android_fieldset_border_only_bg);
        }
        return noteContainer;
    }

    /**
     * Displays the note editor view.
     * @param note - The note being edited, or <code>null</code> if a new note
     *            is being added.
     */
    private void startNoteEditor(View commentContainer, String initialText, final CommentEntry note) {
        // When adding is disabled the call returns quietly, so the add button does nothing.
        if (!isAddNoteAllowed()) {
            // Note editor is disabled.
            return;
        }
        // An editor already open elsewhere loses focus and saves before this one is inflated.
        clearEditFocus();
        callbacks.onDataChanged();

        final ViewGroup notesContainer = (ViewGroup) commentContainer.findViewById(R.id.notes_container);
        // Passing the container as root attaches the editor as its last child, where it is then
        // found by id.
        getActivity().getLayoutInflater().inflate(R.layout.common_timecard_new_note, notesContainer);
        final ExtendedEditText editText = (ExtendedEditText) notesContainer.findViewById(R.id.note_edit_text);
        if (initialText != null && !initialText.isEmpty()) {
            editText.setText(initialText);
        } else {
            editText.setText("");
        }
        String commentId = (String) commentContainer.getTag();
        // onSaveInstanceState reads this tag to record which comment the unsaved text belongs to.
        editText.setTag(commentId);
        editText.setFocusable(true);
        editText.requestFocus();
        ViewUtils.showKeyboard(editText);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // IME_NULL covers the enter key. Both actions only drop focus, and the focus
                // listener then saves the note.
                if (action == EditorInfo.IME_NULL || action == EditorInfo.IME_ACTION_DONE) {
                    editText.clearFocus();
                    return true;
                }
                return false;
            }
        });

        editText.setOnBackKeyPressedListener(new ExtendedEditText.OnBackKeyPressedListener() {

            @Override
            public void onBackKeyPressed() {
                // The back key also clears focus, so the typed text is saved rather than
                // discarded.
                callbacks.onEditDismissed();
                editText.clearFocus();
            }
        });

        // Handles saving the note text in the new note field when user
        // focus is moved away from the EditText field.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // note is null for a new note, or the existing entry when editing one.
                    saveEditedNote(commentContainer, note);
                }
            }
        });
    }

    //
    // Fragment lifecycle and menu callbacks
    //

    /**
     * Initializes the data source and callback references, which must both be
     * implemented by the hosting Activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement both interfaces. A failure is rethrown naming the host.
            dataSource = (CommentsDataSource) activity;
            callbacks = (CommentsCallbacks) activity;
        } catch (ClassCastException cce) {
            String errorMsg = activity.toString() + " must implement all " + this.getClass().getSimpleName()
                    + " interfaces";
            throw new ClassCastException(errorMsg);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Resources resources = getActivity().getResources();
        String deleteLabel = resources.getString(R.string.menu_punch_delete);
        String editLabel = resources.getString(R.string.menu_note_edit);

        // The tag comes from createCommentView or createNoteView. Its type decides which items the
        // menu shows.
        selectedTag = (CommentTag) v.getTag();
        boolean deleteNote = selectedTag.type.equals(NOTE_TAG);
        // Edit is offered only for notes not equal to any note in the data source's comments.
        // Stored notes can only be deleted.
        boolean editNote = deleteNote && !containsNote(selectedTag.note);

        if (editNote) {
            menu.add(0, EDIT_NOTE_ID, 0, editLabel);
        }
        menu.add(0, deleteNote ? DELETE_NOTE_ID : DELETE_COMMENT_ID, 0, deleteLabel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // remove the view
        selectedTag.container.removeView(selectedTag.view);
        selectedTag.container.invalidate();
        callbacks.onDataChanged();
        switch (item.getItemId()) {
        case EDIT_NOTE_ID: {
            View selectedParent = selectedTag.parentView;
            CommentEntry selectedNote = selectedTag.note;
            // Passing the existing note makes saveEditedNote update it in place instead of
            // appending a new entry.
            startNoteEditor(selectedParent, selectedNote.text, selectedNote);
            selectedTag = null;
            return true;
        }
        case DELETE_NOTE_ID: {
            // remove the note, if necessary
            for (CommentSection comment : commentsData.sections.values()) {
                if (comment.entries == null) {
                    continue;
                }
                // The break stops right after the removal, so no shifted index is read. Each
                // section loses at most its first equal entry.
                int deletableNotes = comment.entries.size();
                for (int i = 0; i < deletableNotes; i++) {
                    CommentEntry entry = comment.entries.get(i);
                    if (entry.equals(selectedTag.note)) {
                        comment.entries.remove(i);
                        updateNotesLabel(selectedTag.container, comment.entries);
                        break;
                    }
                }
            }
            selectedTag = null;
            return true;
        }

        case DELETE_COMMENT_ID: {
            // remove the comment
            commentsData.sections.remove(selectedTag.commentId);
            callbacks.setNoteCount(commentsData.sections.size());
            selectedTag = null;
            return true;
        }
        default:
            break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole map is saved, including comments and notes not yet written back to the data
        // source.
        outState.putParcelable(STATE_DATA_KEY, commentsData);
        // Text in an open editor is not yet part of the map, so it is saved separately along with
        // its parent code.
        EditText editText = (ExtendedEditText) getView().findViewById(R.id.note_edit_text);
        if (editText != null) {
            // a note is currently being edited
            String noteText = editText.getText().toString();
            outState.putString(STATE_NOTE_TEXT_KEY, noteText);
            outState.putString(STATE_NOTE_PARENT_KEY, (String) editText.getTag());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentsContainer = (ViewGroup) view.findViewById(R.id.view_container);
        // reset cached values
        commentsData = null;
        commentDefinitions = null;
        pendingNoteText = null;
        pendingParentId = null;
        if (savedInstanceState != null) {
            // restore previous UI and data state if available
            commentsData = (CommentSectionMap) savedInstanceState.getParcelable(STATE_DATA_KEY);
            // The parent id is read only when editor text was saved.
            if (savedInstanceState.getString(STATE_NOTE_TEXT_KEY) != null) {
                pendingNoteText = savedInstanceState.getString(STATE_NOTE_TEXT_KEY);
                pendingParentId = savedInstanceState.getString(STATE_NOTE_PARENT_KEY);
            }
        }
    }

    private ArrayList<CommentType> getDefinitions() {
        // The result is cached until the next onViewCreated. A null result is fetched again on
        // every call.
        if (commentDefinitions == null) {
            commentDefinitions = dataSource.getCommentDefinitions();
        }
        return commentDefinitions;
    }

    /**
     * Replaces the comment identified by oldCommentId with newComment and
     * replaces the text of the comment contained in the ViewGroup
     * <code>commentsContainer</code> whose tag value equals oldCommentId.
     */
    public void replaceComment(String oldCommentId, CommentType newComment) {
        String newCommentId = newComment.code;
        // Only the type changes, so the section's notes are kept. The section moves to the front
        // of the map, but its view stays in place.
        CommentSection section = commentsData.sections.get(oldCommentId);
        section.type = newComment;
        commentsData.sections.remove(oldCommentId);

        putComment(newCommentId, section);

        int count = commentsContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View commentView = commentsContainer.getChildAt(i);
            TextView commentTextView = (TextView) commentView.findViewById(R.id.comment_text);
            CommentTag tag = (CommentTag) commentTextView.getTag();
            // Both tags are updated so that later saves and deletes use the new code as the key.
            if (tag != null && tag.commentId.equals(oldCommentId)) {
                tag.commentId = newCommentId;
                commentView.setTag(newCommentId);
                commentTextView.setText(newComment.description);
                commentTextView.invalidate();
                // Listeners are notified only when a matching view is found.
                callbacks.onDataChanged();
                break;
            }
        }
    }

    /**
     * Clears the note editor focus, which saves a note being edited, and
     * returns this fragment's {@link #commentsData} instance.
     */
    public CommentSectionMap getCommentsData() {
        // Clearing focus makes an open note editor save its text into commentsData before the map
        // is returned.
        clearEditFocus();
        return commentsData;
    }

    //
    // private methods
    //

    private String getCommentId(CommentSection comment) {
        String commentId = null;
        if (comment != null && comment.type != null) {
            commentId = comment.type.code;
        }
        return commentId;
    }

    /**
     * Tag for comment and note views. type is COMMENT_TAG or NOTE_TAG, and note is null for
     * comments. parentView is the comment's container.
     */
    class CommentTag {

        String type;
        ViewGroup container;
        View view;
        String commentId;
        CommentEntry note;
        View parentView;

        public CommentTag(String type, ViewGroup container, View view, String commentId, CommentEntry note,
                View parentView) {
            this.type = type;
            this.container = container;
            this.view = view;
            this.commentId = commentId;
            this.note = note;
            this.parentView = parentView;
        }
    }
}
