/*
 * Builds and drives the punch editor: one PunchRow each for the in and out punch, each with a time
 * control, comments button and transfer label, plus a shared Cancel/Deduct checkbox. The hosting
 * Activity must implement both interfaces; it supplies starting values and rules through the data
 * source and hears user actions through the callbacks. onCreateView builds the in row, then the
 * out row, then Cancel/Deduct, which reads both rows' times. onActivityCreated then restores saved
 * state, and onStart attaches the listeners. A time change refreshes that row's comments, its
 * transfer and the Cancel/Deduct enablement before the host is told.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.transfer.TransferLabelControl;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.joda.time.LocalTime;

/** This fragment provides UI controls needed to collect punch editing data: the in and out
 * times of the punch, their comments, the transfer and the cancel/deduct state.
 */
public class PunchEditorFragment extends com.pelviza.mobile.android.InjectingFragment {

    /**
     * Each constant's code builds resource names, so IN resolves pe_in_punch, pe_in_punch_comments
     * and pe_in_punch_type_label.
     */
    public enum PunchType {
        IN("in"),
        OUT("out");

        String code;
        PunchType(String code) {
            this.code = code;
        }
    }

    /**
     * This Fragment relies on the parent Activity to provide access to the data used
     * by its views.
     */
    public interface PunchEditorDataSource {
        LocalTime getInTime();

        LocalTime getOutTime();

        boolean isInEnabled();

        boolean isOutEnabled();

        int getInCommentCount();

        int getOutCommentCount();

        boolean isCancelDeductPreset();

        /**
         * Returns the enabled state for a row's comments button, given whether that punch has
         * comments and whether its time is set.
         */
        public boolean computeCommentsState(boolean hasComments, boolean hasTime);

        boolean isCancelDeductChecked();

        boolean isTransferAllowed();

        boolean isPunchEditable();
    }

    /**
     * Events on the display that a hosting activity may need to respond to
     */
    public interface PunchEditorCallbacks {
        /**
         * The state of the Cancel/Deduct control has changed
         */
        void onCancelDeductChanged(boolean checked);

        /**
         * The user has clicked on the transfer selector control
         */
        void onTransferClicked();

        /**
         * The IN punch time has changed
         */
        public void onInTimeChanged(LocalTime time);

        /**
         * The user has changed the OUT punch time
         */
        public void onOutTimeChanged(LocalTime time);

        /**
         * The user has clicked on one of the comments buttons
         */
        public void onCommentsClicked(PunchType type);
    }

    // Bundle key for whether the in-punch transfer view was shown as enabled.
    private static final String transferStateKey = PunchEditorFragment.class.getSimpleName() + "xfer_state";


    private PunchEditorCallbacks callbacks;
    private PunchEditorDataSource dataSource;
    private View rootView;
    private PunchRow inPunch;
    private PunchRow outPunch;
    /**
     * Public, but created only in onCreateView, so it is null before the view exists.
     */
    public CancelDeductControl cancelDeduct;
    /**
     * Read once from the data source; while it is false, Cancel/Deduct stays disabled whatever the
     * times are.
     */
    private boolean cancelDeductPreset;

    /** alpha values in View style are floats between 0.0 and 1.0.  For editable
     * vs non-editable, the "enabled" value is 1.0, and disabled is 0.6.
     */
    private void applyEnabledAlpha(View view, boolean enabled) {
        float nonDisabledAlpha = 1.0f;
        if (!enabled) {
            nonDisabledAlpha = 0.6f;
        }

        // The two alpha values also serve as saved state, because onSaveInstanceState records
        // whether the in-transfer view's alpha is exactly 1.0.
        view.setAlpha(nonDisabledAlpha);
    }

    /**
     * Notify the hosting Activity that a punch time has changed.
     */
    private void notifyTimeChanged(PunchType type, int hour, int minute) {
        // Seconds and millis are zero, so 13 and 45 give 13:45:00.000.
        LocalTime time = new LocalTime(hour, minute);
        if (type == PunchType.IN) {
            callbacks.onInTimeChanged(time);
        } else if (type == PunchType.OUT) {
            callbacks.onOutTimeChanged(time);
        }
    }

    /**
     * Only enablement is updated; updateTransfer acts just for the in row, while
     * updateCancelDeduct reads both rows' times whichever row changed.
     */
    private void refreshPunch(PunchRow row) {
        updateCommentsCount(row);
        updateTransfer(row);
        updateCancelDeduct();
    }

    private static int resolveLayoutId(String key) {
        int id = ViewUtils.getIdByName(key);
        // The -1 is only logged and then returned, so the caller passes it to findViewById
        // unchanged.
        if (id == -1) {
            AppLog.error("TimeClockApp", "Layout mismatch! Does not contain an expected id: " + key);
        }
        return id;
    }

    private static int resolveStringId(String key) {
        int id = ViewUtils.getStringIdByName(key);
        if (id == -1) {
            AppLog.error("TimeClockApp", "Resource mismatch! Expecting string by name: " + key);
        }
        return id;
    }

    private int punchTypeLabel(String type) {
        // For type "out" this resolves pe_out_punch_type_label.
        String labelKey = "pe_" + type + "_punch_type_label";
        return resolveStringId(labelKey);
    }

    private void setupCancelDeduct() {
        cancelDeduct = new CancelDeductControl();
        View cancelDeductView = rootView.findViewById(R.id.pe_cancel_deduct_switch);
        cancelDeduct.bindView(cancelDeductView);
        // Read before updateCancelDeduct below, which uses it; this setup runs after both rows
        // exist because that update reads their time controls.
        cancelDeductPreset = dataSource.isCancelDeductPreset();
        // Set before onStart adds the checked listener, so this starting value is not reported to
        // the host.
        cancelDeduct.setChecked(dataSource.isCancelDeductChecked());
        updateCancelDeduct();
    }

    private void setupComments(PunchRow row) {
        // derive ids for control and control layout named in xml
        row.comments = new SelectorButtonField(row.type.code + "_commentsControl");
        String commentsKey = "pe_" + row.type.code + "_punch_comments";
        View commentsControl = rootView.findViewById(resolveLayoutId(commentsKey));
        int commentsCount = (row.type == PunchType.IN) ? dataSource.getInCommentCount() : dataSource.getOutCommentCount();
        row.comments.bindViews(commentsControl);
        row.comments.setLabel(R.string.comments_button_label);

        // The count also drives the label: 3 shows "3", while 0 leaves it blank.
        if (commentsCount > 0) {
            row.comments.setSelectionText(Integer.toString(commentsCount));
        } else {
            row.comments.setSelectionText("");
        }
        // Needs row.timeControl, which setupPunch creates first.
        updateCommentsCount(row);
    }

    private void setupPunch(PunchRow row) {
        setupTimeControl(row);
        setupComments(row);
        setupTransfer(row);
    }

    private void setupTimeControl(PunchRow row) {
        String punchKey = "pe_" + row.type.code + "_punch";
        row.timeControl = (PunchTimeControl)rootView.findViewById(resolveLayoutId(punchKey));
        row.timeControl.setLabel(punchTypeLabel(row.type.code));
        if (row.type == PunchType.IN) {
            LocalTime inTime = dataSource.getInTime();
            row.timeControl.setTime(inTime);
        } else if (row.type == PunchType.OUT) {
            LocalTime outTime = dataSource.getOutTime();
            // We can have null (default) values, meaning no punch yet chosen by user
            row.timeControl.setTime(outTime);
        }
        // row.enabled comes from isInEnabled or isOutEnabled and is also one of the conditions for
        // the in-row transfer.
        row.timeControl.setEnabled(row.enabled);
    }

    private void setupTransfer(PunchRow row) {
        // Only the in punch has a transfer view; both rows bind to it
        row.transfer = new TransferLabelControl(row.type.code + "_transferControl");
        row.transferView = rootView.findViewById(R.id.pe_in_punch_transfer_control);
        row.transfer.bindViews(row.transferView);
        row.transfer.setLabel(R.string.employee_punch_activity_transfer);
        // Needs row.timeControl, made earlier in setupPunch, since enablement depends on the row's
        // time.
        updateTransfer(row);
        row.transfer.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the in row's transfer whichever row installed this listener, so a click
                // reaches the host only while that control is enabled.
                if (inPunch.transfer.isEnabled()) {
                    callbacks.onTransferClicked();
                }
            }
        });
    }

    private void updateCancelDeduct() {
        LocalTime in = inPunch.timeControl.getTime();
        LocalTime out = outPunch.timeControl.getTime();
        // True when at least one time is set; for example, in 9:00 with no out time enables it and
        // no times disables it, but only while cancelDeductPreset is true.
        boolean deductEnabled = in != null || out != null;
        boolean deductREnabled = cancelDeductPreset ? deductEnabled : false;
        cancelDeduct.setControlEnabled(deductREnabled);
    }

    private void updateCommentsCount(PunchRow row) {
        int count = (row.type == PunchType.IN) ? dataSource.getInCommentCount() : dataSource.getOutCommentCount();
        boolean commentsControlEnabled = count > 0;
        // A cleared time gives null here, so hasTime is false.
        boolean hasTime = row.timeControl.getTime() != null;
        Boolean commentsState = dataSource.computeCommentsState(commentsControlEnabled, hasTime);
        row.comments.setEnabled(commentsState);
    }

    private void setupCancelListener() {
        cancelDeduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // CompoundButton reports every checked change, including ones made through
                // setChecked, so this listener is added only in onStart, after setup and restore
                // have set the value.
                callbacks.onCancelDeductChanged(isChecked);
            }
        });
    }

    private void setupTimeListener(final PunchRow row) {
        row.timeControl.setOnTimeChangeListener(new EditTime.OnTimeChangeListener() {
            @Override
            public void onTimeChanged(int hour, int minute) {
                // Enablement is refreshed first, so the controls already match the new time when
                // the host is notified.
                refreshPunch(row);
                notifyTimeChanged(row.type, hour, minute);
            }

            @Override
            public void onTimeCleared() {
            }
        });
    }

    private void updateTransfer(PunchRow row) {
        LocalTime time = row.timeControl.getTime();

        // Only applicable to the IN punch
        if (row.type == PunchType.IN) {
            // For example, with transfer allowed and the row enabled but no in time yet, this
            // gives false and alpha 0.6.
            boolean transferEnabled = dataSource.isTransferAllowed() && row.enabled && time != null;
            applyEnabledAlpha(row.transferView, transferEnabled);
            row.transfer.setEnabled(transferEnabled);
        }
    }

    /*************** inner classes ***************/

    /**
     * All of the fields and controls for an In or an Out punch row in this Fragment
     */
    private class PunchRow {

        private PunchType type;
        private PunchTimeControl timeControl;
        private SelectorButtonField comments;
        private TransferLabelControl transfer;
        /**
         * Set in setupTransfer; null before then, and the same view for both rows.
         */
        private View transferView;
        private boolean enabled;

        PunchRow(PunchType type, boolean enabled) {
            this.transferView = null;
            this.type = type;
            this.enabled = enabled;
        }
    }

    /*************** public api ***************/

    public void setTransferLabel(String label) {
        inPunch.transfer.setSelectedTransfer(label);
    }

    public void setCancelDeductVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the control gives up its layout space.
        cancelDeduct.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public void refreshTransfer() {
        // Recomputes in-row transfer enablement from the data source and the current in time.
        updateTransfer(inPunch);
    }

    public boolean isCancelDeductChecked() {
        return cancelDeduct.isChecked();
    }

    public void hideInTransfer() {
        inPunch.transferView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            inPunch.comments.restoreState(savedInstanceState);
            outPunch.comments.restoreState(savedInstanceState);
            // Reapplies only the saved look: true gives alpha 1.0 and false gives 0.6.
            applyEnabledAlpha(inPunch.transferView, savedInstanceState.getBoolean(transferStateKey));
            cancelDeduct.restoreState(savedInstanceState);
            inPunch.transfer.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // check to make sure the activity holding this fragment provides all of the
        // callbacks required
        try {
            // Both casts must succeed; a failure is rethrown with a message naming the activity.
            dataSource = (PunchEditorDataSource)activity;
            callbacks = (PunchEditorCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement all " + getClass().getSimpleName() + " interfaces");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each row reads isInEnabled or isOutEnabled only here, so later changes in the data
        // source do not reach row.enabled.
        rootView = inflater.inflate(R.layout.common_timecard_punch_editor_fragment, container, false);
        inPunch = new PunchRow(PunchType.IN, dataSource.isInEnabled());
        setupPunch(inPunch);
        outPunch = new PunchRow(PunchType.OUT, dataSource.isOutEnabled());
        setupPunch(outPunch);
        setupCancelDeduct();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        inPunch.comments.saveState(outState);
        outPunch.comments.saveState(outState);
        // The transfer state saved is whether the view is shown as enabled or not.
        outState.putBoolean(transferStateKey, inPunch.transferView.getAlpha() == 1.0f);
        cancelDeduct.saveState(outState);
        inPunch.transfer.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners are attached here, after onActivityCreated has restored state, so restored
        // values do not reach the host.
        setupTimeListener(inPunch);
        setupTimeListener(outPunch);
        setupCancelListener();

        inPunch.comments.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inPunch.comments.isEnabled()) {
                    callbacks.onCommentsClicked(PunchEditorFragment.PunchType.IN);
                }
            }
        });

        outPunch.comments.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (outPunch.comments.isEnabled()) {
                    callbacks.onCommentsClicked(PunchType.OUT);
                }
            }
        });

    }

    public void setCommentsLabel(PunchType type, String s) {
        // Any type other than IN, null included, selects the out row.
        PunchRow refersTo = (type == PunchType.IN) ? inPunch : outPunch;
        refersTo.comments.setSelectionText(s);
    }
}
