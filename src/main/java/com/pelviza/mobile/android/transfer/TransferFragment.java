/*
 * Shows up to three transfer sources (recent, build new, scan barcode) and puts the chosen
 * transfer text into the section it came from. The host activity must implement TransferCallbacks:
 * onAttach casts it, and every click listener forwards to it. onCreateView inflates the layout,
 * and onActivityCreated then looks up the labels, wires the listeners and restores any saved
 * selection. select and clearSelection touch those labels, so they need onActivityCreated to have
 * run first. A selection is held as transferString plus a TransferTab ordinal, which
 * onSaveInstanceState writes to the bundle and onActivityCreated reads back.
 */
package com.pelviza.mobile.android.transfer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.ExpandableTextView;

public class TransferFragment extends Fragment {

    public enum TransferTab {
        RECENT,
        BUILD,
        SCAN
    };

    /**
     * Bundle keys are prefixed with the class name so they stay distinct from other entries in the
     * same saved-state bundle.
     */
    private static String transferKey = TransferFragment.class.getName() + "TransferStringKey";

    private static String selectionTypeKey = TransferFragment.class.getName() + "TransferSelectionTypeStringKey";

    /**
     * Marks "nothing selected". Every other value stored in selectionType is a TransferTab ordinal
     * from 0 to 2.
     */
    public static int NO_SELECTION = -1;

    private TransferCallbacks callbacks = null;

    private String transferString = null;

    private int selectionType = NO_SELECTION;

    View rootView;
    ExpandableTextView transferLabel;
    ExpandableTextView barCodeLabel;
    ExpandableTextView newTransferButton;

    /**
     * Defers setText until the next global layout pass. The listener removes itself before it sets
     * the text, so it fires once. It reads transferString when the pass happens, not when it is
     * scheduled.
     */
    private void setTextWhenLaidOut(final ExpandableTextView textView) {
        ViewTreeObserver vto = textView.getViewTreeObserver();
        // When the observer is no longer alive, nothing is scheduled and the label keeps its
        // current text.
        if ( vto.isAlive() ){
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The observer is fetched again because the one captured earlier may have been
                    // replaced by the time layout happens.
                    ViewTreeObserver obs = textView.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener( this );
                    textView.setText(transferString);
                }
            });
        }
    }

    protected String getTransferString() {
        return transferString;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void hideView() {
        this.getView().setVisibility( View.GONE );
    }

    /**
     * Return true if the user has made the specified selection
     *
     * @param selection return true if this is the selected item
     */
    public boolean isSelected(TransferTab selection) {
        // Maps the stored ordinal back to a tab. For example, selectionType 2 gives SCAN, so
        // isSelected(SCAN) is true. The NO_SELECTION check short-circuits before the array index,
        // so -1 never reaches values().
        return selectionType != NO_SELECTION && TransferTab.values()[ selectionType ] == selection;
    }

    public boolean hasTransfer() {
        // Only a non-null, non-empty string counts as a transfer.
        return transferString != null && transferString.length() > 0;
    }

    protected void clearSelection() {
        // Resets all three labels, whichever tab was selected. These fields are null until
        // onActivityCreated assigns them.
        transferLabel.reset();
        barCodeLabel.reset();
        newTransferButton.reset();

        transferString = null;
        selectionType = NO_SELECTION;
    }

    /**
     * Populate the view with the specified transfer in the specified selection type
     */
    public void select(String transfer, TransferTab selection) {
        // Clearing first means an old selection never stays on screen. With a null tab or an empty
        // transfer, the fragment ends with no selection: select("", BUILD) leaves selectionType at
        // -1 and transferString at null.
        clearSelection();

        if (selection != null && !TextUtils.isEmpty(transfer)) {
            selectionType = selection.ordinal();
            transferString = transfer;
            showSection( selection );
        }
    }

    public void showView() {
        this.getView().setVisibility( View.VISIBLE );
    }

    /**
     * Show the transfer text in the section for the given selection.
     */
    protected Void showSection(TransferTab selection) {
        // Removes the toggle span from the two labels that do not match the tab and schedules the
        // text on the matching one. The method always returns null.
        if (selection != null) {
            switch (selection) {
                case RECENT:
                    newTransferButton.removeToggleSpan();
                    barCodeLabel.removeToggleSpan();

                    setTextWhenLaidOut( transferLabel );
                    break;
                case BUILD:
                    transferLabel.removeToggleSpan();
                    barCodeLabel.removeToggleSpan();

                    setTextWhenLaidOut( newTransferButton );
                    break;
                case SCAN:
                    transferLabel.removeToggleSpan();
                    newTransferButton.removeToggleSpan();

                    setTextWhenLaidOut( barCodeLabel );
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * These listeners use callbacks, which onAttach sets before the view exists.
     */
    View.OnClickListener transferClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            callbacks.onTransferClicked();
        }
    };

    View.OnClickListener buildClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            callbacks.onBuildTransfer();
        }
    };

    View.OnClickListener barcodeClickListener = new View.OnClickListener() {

        @Override
        public void onClick( View v ) {
            callbacks.onBarcodeScan();
        }
    };

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // rootView was assigned in onCreateView, which runs before onActivityCreated.
        LinearLayout transferView = (LinearLayout)rootView.findViewById( R.id.transfer_view );
        LinearLayout buildView = (LinearLayout)rootView.findViewById(R.id.build_view );

        transferLabel = (ExpandableTextView)rootView.findViewById( R.id.transfer_text_label );
        barCodeLabel = (ExpandableTextView)rootView.findViewById( R.id.transfer_bar_code );
        newTransferButton = (ExpandableTextView)rootView.findViewById(R.id.new_transfer_button );

        // Context Menu Listener for Transfer Text View
        transferView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
                MenuInflater inflater = new MenuInflater( getActivity() );
                inflater.inflate( R.menu.punch_add_new_transfer_context_menu, menu );
                MenuItem clearMenu = menu.findItem( R.id.punch_add_new_menu_item_clear );
                // The clear item is shown only while the recent-transfer label holds non-empty
                // text.
                clearMenu.setVisible( transferLabel.getText() != null && !transferLabel.getText().equals( "" ) );
            }
        } );


        // Transfer label clicked
        transferView.setOnClickListener( transferClickListener );
        transferLabel.setOnClickListener( transferClickListener );

        // Build Transfer label clicked
        // Hide the build transfer button if offline processing is enabled
        if ( AppPreferences.isOfflineEnabled( getActivity() ) ) {
            buildView.setVisibility( View.GONE );
        } else {
            buildView.setVisibility( View.VISIBLE );
            buildView.setOnClickListener( buildClickListener );
            newTransferButton.setOnClickListener(buildClickListener);
        }

        // Barcode button clicked
        LinearLayout barcodeView = (LinearLayout)rootView.findViewById( R.id.barcode_view );
        ImageButton barcodeButton = (ImageButton) rootView.findViewById( R.id.barcode_button );
        // The host decides whether barcode scanning is available. When it is, the row, the label
        // and the image button all trigger onBarcodeScan.
        if ( callbacks.isBarcodeEnabled() ) {
            barcodeView.setVisibility( View.VISIBLE );
            barcodeView.setOnClickListener( barcodeClickListener );
            barCodeLabel.setOnClickListener( barcodeClickListener );
            barcodeButton.setOnClickListener( barcodeClickListener );
        } else {
            barcodeView.setVisibility( View.GONE);
        }

        // Restore the previous selection, if any
        if ( savedInstanceState != null ) {
            // These are the two values written by onSaveInstanceState. A saved NO_SELECTION skips
            // select, so the labels keep their reset state.
            int savedSelectionType = savedInstanceState.getInt( selectionTypeKey );
            String savedTransfer = savedInstanceState.getString( transferKey );

            if ( savedSelectionType != NO_SELECTION ) {
                select( savedTransfer, TransferTab.values()[savedSelectionType] );
            }
        }
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );

        // Turns a failed cast into an exception whose message names the activity and this
        // fragment.
        try {
            callbacks = (TransferCallbacks)activity;
        } catch( ClassCastException e ) {
            throw new ClassCastException( activity.toString() + " must implement all " + this.getClass().getSimpleName() + " interfaces" );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate( R.layout.common_timecard_new_transfer, container, false );
        return rootView;
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        // The string may be null. selectionType is always a TransferTab ordinal or NO_SELECTION.
        outState.putString( transferKey, transferString );
        outState.putInt( selectionTypeKey, selectionType );
    }
}
