/*
 * Shows and edits the comments and notes of one timecard item, while a CommentsFragment draws the
 * list and calls back here for data and permission checks. onCreate reads persisted and edited
 * comment data from the Intent and starts two DataCache loads through inner callbacks: one for
 * access permissions (facp) and one for the full comment list (systemCommentIds). For punch or
 * paycode comments, onStart then loads the comment definitions into commentsById. updateReadyState
 * ends the busy state and reloads the fragment once both callbacks have reported, whether they
 * succeeded or not, and the definitions have loaded. Every add and delete check combines the
 * editable flag, the timecard role (MGR uses SA_ keys, other roles use EA_ keys) and the loaded
 * permissions, so all of them answer false until facp arrives.
 */
package com.pelviza.mobile.android.timecard;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.inject.Inject;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.AccessPermissions;
import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentCollection;
import com.pelviza.mobile.android.bean.xml.newtimecard.CommentEntry;
import com.pelviza.mobile.android.common.data.DataCache;
import com.pelviza.mobile.android.common.timecard.comments.CommentsFragment;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSection;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSectionMap;
import com.pelviza.mobile.android.common.unsaveddata.UnsavedDataActivity;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentsActivity extends UnsavedDataActivity
        implements CommentsFragment.CommentsDataSource, CommentsFragment.CommentsCallbacks,
        DataCache.DataCallback<List<CommentItem>> {
    /**
     * The ordinal is sent in COMMENT_TYPE_EXTRA and read back through values(), so reordering
     * these constants changes what existing callers select.
     */
    public enum CommentType {
        PUNCH,
        PAYCODE,
        ACTIVITY
    }
    public static final String CONTEXT_EXTRA = "CommentsActivity.Context";
    public static final String PUNCH_TYPE_EXTRA = "CommentsActivity.PunchType";
    public static final String COMMENT_TYPE_EXTRA = "CommentsActivity.CommentType";
    public static final String COMMENTS_EXTRA = "CommentsAndNotesPersistedDataExtra";
    public static final String EDITED_UI_DATA_EXTRA = "CommentsAndNotesEditedUIDataExtra";
    public static final String MODIFIED_FLAG_EXTRA = "CommentsAndNotesModifiedFlag";
    /**
     * Key under which commentCount survives in saved instance state.
     */
    private static final String COMMENTS_COUNT_KEY = CommentsActivity.class.getSimpleName() + "_COMMENTS_COUNT";
    
    @Inject
    private DataCache dataCache;
    
    private CommentCollection persistedData;
    private CommentSectionMap editedData;
    /**
     * Set by onEditDismissed and cleared by the next back key press, which it consumes.
     */
    private boolean discardConfirmed;    
    private MenuItemState addCommentMenuHelper;
    private FacpCallback facpCallback;
    private AllCommentsCallback commentsCallback;
    /**
     * Comment definitions keyed by commentId; null until this activity's onLoaded runs.
     */
    private Map<String, CommentItem> commentsById = null;
    private int commentCount = 0;
    /**
     * Set only by this activity's own onLoaded, which is requested only for PUNCH and PAYCODE
     * types.
     */
    private boolean allCommentsLoaded = false;
    private AccessPermissions facp = null;
    /**
     * Filled from COMMENTS_ALL. While it is null, isSystemGenerated treats every comment as system
     * generated.
     */
    private Set<String> systemCommentIds = null;

    
    /**
     * Synchronized, and reached from three different callbacks. It acts only when both inner
     * callbacks exist and are loaded and the definitions have loaded. It then clears the busy
     * state, reloads the fragment and recomputes the add-comment menu. For ACTIVITY comments
     * allCommentsLoaded stays false, so onStart does this work itself.
     */
    private synchronized void updateReadyState() {
        if (facpCallback != null 
                && commentsCallback != null 
                && facpCallback.isLoaded()
                && commentsCallback.isLoaded()
                && allCommentsLoaded ) {
            setBusyState(false);
            ((CommentsFragment) findFragmentById(R.id.commentsFragment)).reloadComments();
            updateAddCommentState();
        }
    }
    
    /**
     * Converts each current comment into a CommentSection. A converted type with no description
     * takes the commentText of the definition with the same code: for example, code "7" with a
     * null description gets the text stored under commentId "7". Codes with no definition keep a
     * null description. Null data or a null comment list gives an empty list.
     */
    private static ArrayList<CommentSection> buildCommentList(CommentCollection commentsData, Map<String, CommentItem> commentsById) {
        ArrayList<CommentSection> result = new ArrayList<CommentSection>();
        if (commentsData != null) {
            List<CommentEntry> comments = commentsData.currentComments;
            if (comments != null) {
                for (CommentEntry currentCommentArr : comments) {
                    CommentSection convertedComment = CommentUtils.toCommentWithNotes(currentCommentArr);
                    if (convertedComment.type.description == null) { // If missing a description, get it from master list.
                        CommentItem master = commentsById.get(convertedComment.type.code);
                        if (master != null) {
                            convertedComment.type.description = master.commentText;
                        }
                    }
                    result.add(convertedComment);
                }
            }
        }
        return result;
    }
    
    private void resetAddCommentMenu() {
        if (addCommentMenuHelper != null) {
            addCommentMenuHelper.setActive(false);
        }
    }
    
    /**
     * The stored ordinal indexes CommentType.values() and defaults to 0, which is PUNCH.
     */
    private CommentType getCommentType() {
        int typeIndex = getIntent().getIntExtra(COMMENT_TYPE_EXTRA, 0);
        return CommentType.values()[typeIndex];
    }
    
    /**
     * A comment counts as user-made only when its type code is in systemCommentIds. Until that set
     * loads, every comment is treated as system generated, so isCommentDeletable refuses it.
     */
    private boolean isSystemGenerated(CommentSection comment) {
        // A comment is system generated if it is NOT a user comment
        boolean systemGenerated = systemCommentIds == null || !systemCommentIds.contains(comment.type.code);
        AppLog.debug("UKGMobile", "system generated comment = " + systemGenerated);
        return systemGenerated;
    }
    
    /**
     * In onCreate this runs before facp has loaded, so canAddComments is false and the menu starts
     * inactive. It is recomputed later by updateReadyState or, for ACTIVITY comments, by onStart.
     */
    private void updateAddCommentState() {
        if (canAddComments()) {
            addCommentMenuHelper.setActive(true);
        } else {
            addCommentMenuHelper.setActive(false);
        }
    }
    
    /**
     * Keeps the fragment's count so saveExtraState can store it, and shows the count in the title.
     */
    @Override
    public void setNoteCount(int noteCount) {
        commentCount = noteCount;
        Resources res = getResources();
        setTitle(res.getString(R.string.comments_with_count_label, noteCount));
    }
    
    /**
     * A note is editable only when its author matches the stored username, ignoring case.
     */
    @Override
    public boolean isNoteEditable(com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry noteData) {
        return noteData.author.equalsIgnoreCase(AppPreferences.getUsername(this));
    }
    
    /**
     * Requires an editable timecard, a user-made comment and facp delete permission for the role's
     * comments key. After that, every attached note must also pass isNoteDeletable. For example,
     * with three notes where the second fails, the loop stops and the method returns false. A null
     * entries list skips the note check.
     */
    @Override
    public boolean isCommentDeletable(CommentSection comment) {
        // Default to can't delete.
        boolean isDeletable = false;
        
        // Only comments added by the user can be deleted; system generated ones cannot.
        boolean isEditable = isTimecardEditable() && !isSystemGenerated(comment);
        String mode = TimecardUtils.getTimecardRole(this) == TimecardRole.MGR 
                ? "SA_TCE_COMMENTS" : "EA_TCE_COMMENTS";
        boolean isDeleteAllowedByFacp = isEditable
                && facp != null && facp.canDelete(mode);
        if (isDeleteAllowedByFacp) {
            isDeletable = true;
            if (comment.entries != null) {
                Iterator<com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry> entryIter = comment.entries.iterator();
                while (entryIter.hasNext()) {
                    com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry nextEntry = entryIter.next();
                    if (!isNoteDeletable(nextEntry)) {
                        isDeletable = false;
                        break;
                    }
                }
            }
        }
        return isDeletable;
    }
        
    /**
     * Requires an editable timecard, the role's add-or-remove-note permission, and either
     * authorship of the note or the manager exception below.
     */
    @Override
    public boolean isNoteDeletable(com.pelviza.mobile.android.common.timecard.comments.data.CommentEntry noteData) {
        boolean isEditable = isTimecardEditable();
        boolean isNoteEditable = isNoteEditable(noteData);        
        
        boolean isManager = TimecardUtils.getTimecardRole(this) == TimecardRole.MGR;
        String mode = isManager 
                ? "SA_TCE_ADD_OR_REMOVE_NOTE" 
                        : "EA_TCE_ADD_OR_REMOVE_NOTE";
        
        // Managers may also delete notes added by others when permitted.
        if (isManager && !isNoteEditable) {
            isNoteEditable = facp != null && facp.isAllowed("SA_TCE_DELETE_NOTE_ADDED_BY_OTHER");
        }
        boolean isDeleteAllowedByFacp = isEditable 
                && isNoteEditable
                && facp != null && facp.isAllowed(mode);

        return isDeleteAllowedByFacp;
    }
    
    /**
     * Builds one definition for each entry of commentsById, in HashMap iteration order, which is
     * not fixed. commentsById must be loaded before this is called.
     */
    @Override
    public ArrayList<com.pelviza.mobile.android.common.timecard.comments.data.CommentType> getCommentDefinitions() {
        ArrayList<com.pelviza.mobile.android.common.timecard.comments.data.CommentType> result = new ArrayList<com.pelviza.mobile.android.common.timecard.comments.data.CommentType>();
        Collection<CommentItem> comments = commentsById.values();
        Iterator<CommentItem> comIter = comments.iterator();
        while (comIter.hasNext()) {
            CommentItem item = comIter.next();
            com.pelviza.mobile.android.common.timecard.comments.data.CommentType adapterItem = CommentUtils.toCommentKey(item); 
            result.add(adapterItem);
        }
        return result;
    }
    
    /**
     * Rebuilt from persistedData on every call, so the sections held in editedData play no part
     * here.
     */
    @Override
    public List<CommentSection> getComments() {
        return buildCommentList(persistedData, commentsById);
    }

    /**
     * Uses the same role-based key as note deletion and checks it with isAllowed, whereas
     * canAddComments uses canAdd.
     */
    @Override
    public boolean canAddNotes() {
    	boolean isEditable = isTimecardEditable();
        String mode = (TimecardUtils.getTimecardRole(this) == TimecardRole.MGR) ? "SA_TCE_ADD_OR_REMOVE_NOTE"
                : "EA_TCE_ADD_OR_REMOVE_NOTE";
        boolean isAddAllowed = isEditable && facp != null && facp.isAllowed(mode);
    	
        return isAddAllowed;
    }
    
    @Override
    public CommentSectionMap getCommentsData() {
        return editedData;
    }

    @Override
    public boolean isReadOnly() {
        return !isTimecardEditable();
    }

    /**
     * Checked again when the menu item is tapped in onOptionsItemSelected, not only when the menu
     * state is set.
     */
    public boolean canAddComments() {
    	boolean isEditable = isTimecardEditable();
        String mode = (TimecardUtils.getTimecardRole(this) == TimecardRole.MGR) ? "SA_TCE_COMMENTS"
                : "EA_TCE_COMMENTS";
        return isEditable && (facp != null && facp.canAdd(mode));
    }
    
    @Override
    public void saveExtraState(Bundle outState) {
        outState.putInt(COMMENTS_COUNT_KEY, commentCount);
    }
    
    @Override
    public void onEditDismissed() {
        discardConfirmed = true;
    }
    
    /**
     * Sends back the edited sections, whether anything is unsaved, and the caller's punch type
     * unchanged (0 when it is absent).
     */
    @Override
    protected boolean collectResult(Intent intent) {
        intent.putExtra(EDITED_UI_DATA_EXTRA, editedData);
        boolean modified = isUnsaved();
        intent.putExtra(MODIFIED_FLAG_EXTRA, modified);
        intent.putExtra(PUNCH_TYPE_EXTRA, getIntent().getIntExtra(PUNCH_TYPE_EXTRA, 0));
        return true;
    }
    
    @Override
    public void onDataChanged() {
        refreshUnsaved();
    }
    
    /**
     * Both the "timecardIsEditable" extra and employee timecard service mode must hold; a missing
     * extra counts as not editable.
     */
    @Override 
    public boolean isTimecardEditable() {
        final String modificationAllowedExtra = "timecardIsEditable";
        boolean isTimecardEditable = getIntent().getBooleanExtra(modificationAllowedExtra, false);
        boolean isEmpMode = TimecardUtils.isEmployeeTimecardService(this);

        return isTimecardEditable && isEmpMode;
    }
    
    /**
     * Copies the fragment's current data into editedData, which collectResult returns.
     */
    @Override
    protected void onSaveRequested() {
        editedData = ((CommentsFragment) findFragmentById(R.id.commentsFragment)).getCommentsData();
    }
    
    /**
     * The base restore is skipped when there is no saved state.
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            super.restoreState(savedInstanceState);
        }
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.comments_activity);
        
        persistedData = (CommentCollection) getIntent().getParcelableExtra(COMMENTS_EXTRA);
        editedData = (CommentSectionMap) getIntent().getParcelableExtra(EDITED_UI_DATA_EXTRA);
        
        addCommentMenuHelper = new MenuItemState();
        // The count comes from the first source available: the saved count, then the unsaved count
        // of editedData, then the count of persistedData, otherwise 0.
        commentCount = 0;
        if (bundle != null) {
            commentCount = bundle.getInt(COMMENTS_COUNT_KEY);
        } else if (editedData != null) {
            commentCount = TimecardUtils.countUnsavedComments(editedData);
        } else if (persistedData != null) {
            commentCount = TimecardUtils.countComments(persistedData);
        }
        Resources res = getResources();
        setTitle(res.getString(R.string.comments_with_count_label, commentCount));
        updateAddCommentState();
        
        // Each callback constructor calls dataCache.get, so creating the two callbacks starts both
        // requests immediately.
        facp = null;
        facpCallback = new FacpCallback(dataCache);
        commentsCallback = new AllCommentsCallback(dataCache);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comments_and_notes_menu, menu);
        // Attaches the real menu item so that later setActive calls on the helper reach it.
        addCommentMenuHelper.attachMenuItem(menu.findItem(R.id.app_menu_add_comment));
        return super.onCreateOptionsMenu(menu);
    }
    
    // After an edit is dismissed, the next back key press is consumed.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!discardConfirmed) {
               return super.onKeyDown(keyCode, event);
            }
            discardConfirmed = false;
            return true;
        }
        // Every non-back key is passed to the base class.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returns true even when adding is not allowed, so the tap is consumed without opening the
        // dialog.
        if (itemId == R.id.app_menu_add_comment) {
            if (canAddComments()) {
                 CommentsFragment commentsFragment = (CommentsFragment) findFragmentById(R.id.commentsFragment);
                 commentsFragment.showNewCommentDialog();
            }
            return true;
        } 
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The busy state is set on every start. Punch and paycode types load their definitions with
     * this activity as the callback; ACTIVITY needs none and clears the busy state right away.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        setBusy();
        CommentType type = getCommentType();
        if (type == CommentType.PAYCODE) {
            dataCache.get(DataCache.DataKey.COMMENTS_PAYCODE, this);
        } else if (type == CommentType.PUNCH) {
            dataCache.get(DataCache.DataKey.COMMENTS_PUNCH, this);
        } else if (type == CommentType.ACTIVITY) {
            ((CommentsFragment) findFragmentById(R.id.commentsFragment)).reloadComments();
            updateAddCommentState();
            setBusyState(false);
        }
    }
    
    /**
     * Indexes definitions by commentId, so a repeated id keeps the last item. The method then
     * checks readiness.
     */
    @Override
    public void onLoaded(List<CommentItem> commentsData) {
        commentsById = new HashMap<String, CommentItem>();
        Iterator<CommentItem> dataIter = commentsData.iterator();
        while (dataIter.hasNext()) {
            CommentItem item = dataIter.next();
            commentsById.put(item.commentId, item);
        }
        allCommentsLoaded = true;
        updateReadyState();
    }
    
    /**
     * On failure it shows the server error and ends the busy state, leaving allCommentsLoaded
     * false.
     */
    @Override
    public void onResult(List<CommentItem> commentsData) {
        handleServerError();
        setBusyState(false);
    }
    
    /**
     * Loads access permissions. The constructor deactivates the add menu and then starts the
     * request. A failed load still marks the callback loaded but leaves facp null, so every
     * permission check answers false.
     */
    class FacpCallback implements DataCache.DataCallback<AccessPermissions> {
        private boolean loaded = false;
        public FacpCallback(DataCache dataCache) {
            resetAddCommentMenu();
            dataCache.get(DataCache.DataKey.FACP, this);

        }
        
        public boolean isLoaded() {
            return loaded;
        }
        
        @Override
        public void onLoaded(AccessPermissions accessPermissions) {
            facp = accessPermissions;
            this.loaded = true;
            CommentsActivity.this.updateReadyState();
        }

        @Override
        public void onResult(AccessPermissions dataResponse) {
            loaded = true;
            CommentsActivity.this.updateReadyState();
            CommentsActivity.this.handleServerError();

        }
        
    }
    
    /**
     * Loads all comments and stores their ids in systemCommentIds. As with FacpCallback, a failed
     * load still counts as loaded and leaves the set null.
     */
    class AllCommentsCallback implements DataCache.DataCallback<List<CommentItem>> {
        private boolean loaded = false;

        public AllCommentsCallback(DataCache dataCache) {
            resetAddCommentMenu();
            dataCache.get(DataCache.DataKey.COMMENTS_ALL, this);
        }
        
        public boolean isLoaded() {
            return this.loaded;
        }
        
        @Override
        public void onLoaded(List<CommentItem> dataResponse) {
            systemCommentIds = new HashSet<String>();
            Iterator<CommentItem> dataIter = dataResponse.iterator();
            while (dataIter.hasNext()) {
                CommentItem item = dataIter.next();
                systemCommentIds.add(item.commentId);
            }
            loaded = true;
            updateReadyState();
        }
        
        @Override
        public void onResult(List<CommentItem> dataResponse) {
            loaded = true;
            CommentsActivity.this.updateReadyState();
            CommentsActivity.this.handleServerError();
        }
    }
}
