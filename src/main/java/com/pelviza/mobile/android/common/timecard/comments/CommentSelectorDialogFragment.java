/*
 * Shows a titled list dialog of comment types and hands the chosen type to the comments fragment
 * found by its layout id. A non-null target comment has its type replaced with the choice, while a
 * null target adds a new comment. setSelectionData must run before the dialog is shown. The list
 * and the target are written to the saved-state bundle and read back in onCreateDialog, so a
 * recreated instance, whose fields start empty, can rebuild the same list.
 */
package com.pelviza.mobile.android.common.timecard.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentSection;
import com.pelviza.mobile.android.common.timecard.comments.data.CommentType;

import java.util.ArrayList;

/**
 * Presents a dialog containing the supplied filtered list of comment
 * definitions.
 */
public class CommentSelectorDialogFragment extends DialogFragment {

    ///////////////////////////////////////////////////////////////////////
    // STATIC FIELDS
    ///////////////////////////////////////////////////////////////////////
    private static final String FILTERED_DEFS_KEY = CommentSelectorDialogFragment.class.getSimpleName()
            + "_FILTERED_DEFS";
    private static final String COMMENT_KEY = CommentSelectorDialogFragment.class.getSimpleName() + "_COMMENT";

    ///////////////////////////////////////////////////////////////////////
    // INSTANCE FIELDS
    ///////////////////////////////////////////////////////////////////////
    private ArrayList<CommentType> definitions;
    /**
     * Null means the dialog adds a new comment rather than replacing one.
     */
    private CommentSection comment;

    /**
     * Sets the selection data used for populating the dialog.
     * @param definitions The definitions to choose from.
     * @param comment The comment to replace, or <code>null</code> to add a new one.
     */
    public void setSelectionData(ArrayList<CommentType> definitions, CommentSection comment) {
        this.definitions = definitions;
        this.comment = comment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated, so the saved values take
        // precedence over anything set earlier.
        if (savedInstanceState != null) {
            // restore previous state.
            definitions = savedInstanceState.getParcelableArrayList(FILTERED_DEFS_KEY);
            comment = savedInstanceState.getParcelable(COMMENT_KEY);
        }
        // ArrayAdapter shows each definition by its toString() and keeps the list's order, so a
        // row position maps directly to a definitions index.
        ArrayAdapter<CommentType> adapter = new ArrayAdapter<CommentType>(KronosMobile.getInstance(),
                R.layout.common_timecard_comments_list_item, definitions);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.comment_selection_dialog_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                FragmentManager fragmentManager = getFragmentManager();
                // The cast needs a CommentsFragment registered under this id in the current
                // fragment manager.
                CommentsFragment commentFragment = (CommentsFragment) fragmentManager.findFragmentById(R.id.commentsFragment);
                // The item at position which is passed on, so which = 2 selects the third
                // definition in the list.
                if (comment != null) {
                    // updating existing comment
                    commentFragment.replaceComment(comment.type.code, definitions.get(which));
                } else {
                    // adding new comment
                    commentFragment.addComment(definitions.get(which));
                }
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(FILTERED_DEFS_KEY, definitions);
        // The comment may be null here, which is the add-new case.
        outState.putParcelable(COMMENT_KEY, comment);
    }
}
