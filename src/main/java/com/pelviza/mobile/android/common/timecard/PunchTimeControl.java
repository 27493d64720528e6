/*
 * Compound control that inflates a label and an EditTime into itself and exposes the editor's
 * time, enabling, listener and clear button as one widget. It saves and restores its children's
 * state as a unit: the child views are kept out of the shared state map, and the EditTime's saved
 * state travels inside this control's own TimeControlState.
 */
package com.pelviza.mobile.android.common.timecard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.timecard.TimecardUtils;

import org.joda.time.LocalTime;

/** Composition class that, given an EditTime and its label, acts as a single time
 * control.
 */
public class PunchTimeControl extends LinearLayout {

    private EditTime timeEditor;

    public PunchTimeControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureLayout();
        inflateContent();
    }

    private void configureLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private void inflateContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the inflater returns this control itself, so contentView is the
        // whole control, label included.
        contentView = inflater.inflate(R.layout.common_timecard_punch_time_control, this, true);
        timeEditor = (EditTime)findViewById(R.id.pe_time_control_time);
    }

    public void setClearButtonVisible(boolean visible) {
        timeEditor.setShowClearTimeButton(visible);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view is thawed; the children, whose ids repeat in every PunchTimeControl of a
        // layout, would otherwise read each other's entries under the same id.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    public LocalTime getTime() {
        return timeEditor.getTime();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        TimeControlState saved = (TimeControlState)state;
        // Only a TimeControlState from onSaveInstanceState can be cast here; the base state is
        // restored before the editor's.
        super.onRestoreInstanceState(saved.getSuperState());
        timeEditor.onRestoreInstanceState(saved.timeState);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        TimeControlState saved = new TimeControlState(state,
                (com.pelviza.mobile.android.widget.EditTime.SavedState)timeEditor.onSaveInstanceState());
        return saved;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The alpha also dims the label, while only this layout and the editor are disabled.
        TimecardUtils.setEnabledAlpha(contentView, enabled);
        timeEditor.setEnabled(enabled);
    }

    public void setLabel(int resId) {
        TextView labelView = (TextView)findViewById(R.id.pe_time_control_label);
        labelView.setText(resId);
    }

    public void setOnTimeChangeListener(EditTime.OnTimeChangeListener listener) {
        timeEditor.setOnTimeChangeListener(listener);
    }

    public void setTime(LocalTime time) {
        timeEditor.setTime(time);
    }

    /** Saved state of this control, carrying the saved state of its time editor.
     */
    protected static class TimeControlState extends BaseSavedState {

        final com.pelviza.mobile.android.widget.EditTime.SavedState timeState;

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // Written after the base state; the parcel constructor reads in the same order.
            parcel.writeParcelable(timeState, flags);
        }

        /**
         * Parcelable requires this creator, which rebuilds the state through the private parcel
         * constructor.
         */
        public static final Creator<TimeControlState> CREATOR = new Creator<TimeControlState>() {

            @Override
            public TimeControlState createFromParcel(Parcel parcel) {
                return new TimeControlState(parcel);
            }

            @Override
            public TimeControlState[] newArray(int size) {
                return new TimeControlState[size];
            }
        };

        private TimeControlState(Parcelable state, com.pelviza.mobile.android.widget.EditTime.SavedState timeState) {
            super(state);
            this.timeState = timeState;
        }

        private TimeControlState(Parcel parcel) {
            super(parcel);
            // The class loader of the widget's SavedState is passed so that its class can be found
            // when it is unparcelled.
            timeState = (com.pelviza.mobile.android.widget.EditTime.SavedState)parcel.readParcelable(
                    com.pelviza.mobile.android.widget.EditTime.SavedState.class.getClassLoader());
        }
    }

    /**
     * Assigned in inflateContent from the constructor, before setEnabled can use it.
     */
    View contentView;
}
