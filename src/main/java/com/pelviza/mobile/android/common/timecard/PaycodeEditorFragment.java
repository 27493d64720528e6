package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.bean.xml.timecard.CurrencyFormat;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.transfer.TransferLabelControl;
import com.pelviza.mobile.android.widget.ViewUtils;

import org.joda.time.LocalTime;

/** The paycode-centric section of the editors, consisting of a paycode
 * selector, transfer selector, comments button, start time, and a view of the selected
 * paycode's value to adjust.
 */
public class PaycodeEditorFragment extends com.pelviza.mobile.android.InjectingFragment {

    /** This Fragment relies on the parent Activity to provide access to the data used by its views.
     */
    public interface PaycodeEditorDataSource {
        int getCommentCount();
        TimeDisplayMode getAmountFormat();
        String getAmountLabel();
        SymbolicAmount getAmountValue();
        TimecardRole getAmountLimits();
        CurrencyFormat getAmountCurrency();
        Paycode getPaycode();
        LocalTime getStartTime();
        boolean isEditable();
        boolean isTransferAllowed();
        boolean isPaycodeEditable();
        boolean hasAmount();
        public boolean computeCommentsState(boolean hasComments, boolean hasPaycode);
    }

    /** Events on the display that a hosting activity may need to respond to
     */
    public interface PaycodeEditorCallbacks {
        /** Notifies the host that the value of one or more fields has changed.  Useful
         * to know that a timecard is in a state of not having been saved.
         */
        void onDataChanged();

        /** The user has clicked on the transfer selector control */
        void onTransferClicked();

        /** The user has clicked on the comments button */
        void onCommentsClicked();

        /** The user has clicked on the paycode selector control */
        void onPaycodeSelectorClicked();
    }

    private PaycodeEditorCallbacks callbacks;
    private PaycodeEditorDataSource dataSource;
    private PaycodeAmountController amountControl;
    private PaycodeSelectionField paycodeSelector;
    private PunchTimeControl startTimeControl;
    private SelectorButtonField commentsControl;
    private TransferLabelControl transferControl;
    private View rootView;
    View transferView;
    private boolean editable = true;

    /**
     * A null paycode yields a null type. Selecting a first paycode or clearing the selection
     * therefore counts as a type change in setPaycode.
     */
    private static Paycode.PaycodeValueType getPaycodeType(Paycode paycode) {
        return paycode != null ? paycode.type : null;
    }

    private void setupComments() {
        commentsControl = new SelectorButtonField("commentsControl");
        View commentsContainer = rootView.findViewById(R.id.pce_comments);
        commentsControl.bindViews(commentsContainer);
        commentsControl.setLabel(R.string.comments_button_label);

        // A count of zero or less shows an empty label rather than "0".
        int count = dataSource.getCommentCount();
        if (count > 0) {
            commentsControl.setSelectionText(Integer.toString(count));
        } else {
            commentsControl.setSelectionText("");
        }
        commentsControl.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener stays attached while the control is disabled, so this check is what
                // blocks the click.
                if (commentsControl.isEnabled()) {
                    callbacks.onCommentsClicked();
                }
            }
        });
    }

    private void setupAmountControl() {
        View amountControlView = rootView.findViewById(R.id.pce_amount_control);
        CurrencyFormat currencyFormat = dataSource.getAmountCurrency();
        TimeDisplayMode format = dataSource.getAmountFormat();
        Paycode paycode = dataSource.getPaycode();
        String amountLabel = dataSource.getAmountLabel();
        // Stays null when the source reports no amount; getAmountValue is not consulted in that
        // case.
        SymbolicAmount amountValue = null;
        if (dataSource.hasAmount()) {
            amountValue = dataSource.getAmountValue();
        }

        amountControl = new PaycodeAmountController(this, amountControlView, currencyFormat, format,
                paycode, amountLabel, amountValue, dataSource.getAmountLimits());
        amountControl.setListener(new PaycodeAmountController.AmountChangeListener() {
            @Override
            public void onAmountChanged() {
                callbacks.onDataChanged();
            }
        });
    }

    private void setupPaycodeSelector() {
        paycodeSelector = new PaycodeSelectionField("paycodeSelector");
        View selectorContainer = rootView.findViewById(R.id.pce_paycode_selector);
        paycodeSelector.bindViews(selectorContainer);
        paycodeSelector.setLabel(R.string.paycode_selector_label);

        paycodeSelector.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataSource.isPaycodeEditable()) {
                    callbacks.onPaycodeSelectorClicked();
                }
            }
        });
        Paycode paycode = dataSource.getPaycode();
        paycodeSelector.setSelection(paycode);
    }

    private void setupStartTime() {
        // This is the initial value from the host; setEditable can override it later.
        editable = dataSource.isEditable();
        // The start time editor is a single control
        startTimeControl = (PunchTimeControl)rootView.findViewById(R.id.pce_start_time);
        startTimeControl.setLabel(R.string.pce_start_time_label);
        startTimeControl.setClearButtonVisible(true);
        LocalTime time = dataSource.getStartTime();
        startTimeControl.setTime(time);
    }

    private void setupTransferControl() {
        transferView = rootView.findViewById(R.id.pce_transfer_control);
        transferControl = new TransferLabelControl("transferControl");
        transferControl.bindViews(transferView);
        transferControl.setLabel(R.string.employee_punch_activity_transfer);
        transferControl.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transferControl.isEnabled()) {
                    callbacks.onTransferClicked();
                }
            }
        });
    }

    private void updateControls() {
        // These controls are enabled/disabled based on whether the paycode may be edited
        // and whether a paycode is selected, so we ask the paycodeSelector
        // whether it has a selection.
        boolean isPaycodeEditable = dataSource.isPaycodeEditable();
        boolean isPaycodeLocked = !isPaycodeEditable;
        boolean hasPaycode = paycodeSelector.getSelection() != null;

        paycodeSelector.setEnabled(!isPaycodeLocked);
        // Amount, time and transfer all need a selected paycode that is not locked. The selector
        // itself only needs to be unlocked.
        amountControl.setFieldsEnabled(hasPaycode && !isPaycodeLocked);
        // The time control additionally depends on the editable flag supplied by the host.
        startTimeControl.setEnabled(editable && !isPaycodeLocked ? hasPaycode : false);
        boolean commentsControlEnabled = dataSource.getCommentCount() >  0;
        // The host decides the comments state from whether comments exist and whether a paycode is
        // selected.
        Boolean commentsState = dataSource.computeCommentsState(commentsControlEnabled, hasPaycode);
        commentsControl.setEnabled(commentsState);
        boolean transferEnabled = dataSource.isTransferAllowed() && hasPaycode && !isPaycodeLocked;
        transferControl.setEnabled(transferEnabled);
        // The transfer container also gets the enabled alpha, not just the control's enabled flag.
        TimecardUtils.setEnabledAlpha(transferView, transferEnabled);
    }

    /** Listens for start time edits and notifies the host when the time actually changes.
     */
    private void setupTimeListener() {
        startTimeControl.setOnTimeChangeListener(new EditTime.OnTimeChangeListener() {
            @Override
            public void onTimeCleared() {
                // Clearing counts as a change only if the host still holds a start time.
                if(dataSource.getStartTime() != null){
                    callbacks.onDataChanged();
                }
            }
            @Override
            public void onTimeChanged(int hour, int minute){
            LocalTime currentTime = dataSource.getStartTime();
                // The pick is compared against the host's stored time, not the control's previous
                // value. A pick equal to the stored time is not reported.
                if (currentTime == null || currentTime.getHourOfDay() != hour || currentTime.getMinuteOfHour() != minute ) {
                    callbacks.onDataChanged();
                }
            }
        });
    }

    /*************** public api ***************/

    public void setTransferDescription(String description) {
        transferControl.setSelectedTransfer(description);
    }
    
    public void notifyDataChanged() {
        callbacks.onDataChanged();
    }

    public String getAmountText() {
        String result;
        if (paycodeSelector.getSelection() != null) {
            // An amount is only valid if a paycode has been selected
            result = amountControl.getAmountText().toString();
        } else {
            // This signals that it's not valid.
            result = "";
        }

        return result;
    }

    public Paycode getPaycode() {
        return paycodeSelector.getSelection();
    }

    public LocalTime getStartTime() {
        return startTimeControl.getTime();
    }

    public SymbolicAmount getAmount() {
        return amountControl.getSymbolicAmount();
    }
    
    public void hideKeyboard() {
        if (rootView != null) {
            ViewUtils.hideKeyboard(rootView);
        }
    }
    public void hideTransfer() {
        transferView.setVisibility(View.GONE);
    }

    /**
     * True only when the current symbolic amount has a non-empty valueId.
     */
    public boolean hasComments() {
        return amountControl.getSymbolicAmount() != null && amountControl.getSymbolicAmount().valueId != null &&
                !amountControl.getSymbolicAmount().valueId.isEmpty();
    }

    public void setEditable(boolean currentState) {
        this.editable = currentState;
        // Re-evaluates every control's enabled state at once.
        updateControls();
    }

    public void setCommentsCount(String s) {
        commentsControl.setSelectionText(s);

    }
    public void setPaycode(Paycode paycode) {
        // The old type must be read before the selector is overwritten below.
        Paycode.PaycodeValueType existingType = getPaycodeType(paycodeSelector.getSelection());
        Paycode.PaycodeValueType newType = getPaycodeType(paycode);
        // Switching between two paycodes of the same type keeps the typed amount. Any type change,
        // including to or from no paycode, blanks it.
        if (newType != existingType) {
            // The amount value is no longer compatible with a changed paycode
            amountControl.setAmountText("");
        }

        paycodeSelector.setSelection(paycode);
        // Update the PaycodeAmountController with the selected paycode
        amountControl.setPaycode(paycode);
        // Runs after the selection changes, so hasPaycode reflects the new paycode.
        updateControls();
        // Reported even when the same paycode is chosen again.
        notifyDataChanged();
    }
    /*************** Android event handlers ***************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onCreateView has built every control. updateControls runs on both paths, so
        // enabled states match the restored selection.
        if (savedInstanceState != null) {
            paycodeSelector.restoreState(savedInstanceState);
            amountControl.restoreState(savedInstanceState);
            transferControl.restoreState(savedInstanceState);
        }
        // See which of our controls need disabling
        updateControls();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity both provides the data for the display and consumes the callbacks.
        try {
            // These casts fail unless the hosting activity implements both interfaces. The
            // rethrown exception names the activity.
            dataSource =  (PaycodeEditorDataSource)activity;
            callbacks = (PaycodeEditorCallbacks)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement all " + getClass().getSimpleName() + " interfaces");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.common_timecard_paycode_editor_fragment, container, false);
        // All controls must exist before onActivityCreated calls updateControls, which touches
        // each of them.
        setupPaycodeSelector();
        setupAmountControl();
        setupStartTime();
        setupComments();
        setupTransferControl();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every control saved here is restored in onActivityCreated; a new control needs both
        // calls.
        paycodeSelector.saveState(outState);
        amountControl.saveState(outState);
        transferControl.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached only after setup and state restoration, so times set during
        // those steps are not reported to the host.
        setupTimeListener();
    }
}
