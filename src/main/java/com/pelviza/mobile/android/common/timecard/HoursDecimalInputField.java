/*
 * A decimal hours field that hands paycode-specific behaviour to a PaycodeAmountHelper: reset,
 * focus handling when ready, and saving or restoring state alongside the view's own state. The
 * helper is null until setExtendedData runs. Every method that uses it depends on that call coming
 * first.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.widget.ViewUtils;

public class HoursDecimalInputField extends DecimalInputField implements ExtendedDataView, ViewUtils.ParcelableCallback {

	private PaycodeAmountHelper helper;
	
	@Override
	public void onParcelable(Parcelable state) {
		// Goes directly to the inherited restore, bypassing this class's override and its helper
		// call.
		super.onRestoreInstanceState(state);
	}

	@Override
	public void reset() {
		helper.showSymbolicDialog();
	}

	@Override
	public void onFieldReady() {
		helper.disableFocus();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		ViewStateHelper.restoreState(this, this, state);
		// Assumes the state was saved by onSaveInstanceState below as a Bundle holding the
		// helper's data.
		helper.restoreState((Bundle) state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = (Bundle) ViewStateHelper.saveState(this, super.onSaveInstanceState());
		helper.saveState(bundle);
		return bundle;
	}
	
	@Override
	public void setExtendedData(Fragment fragment, Paycode paycode,
	 TimeDisplayMode timeDisplayMode, TimecardRole role) {
	 helper = new PaycodeAmountHelper(fragment, this, paycode, timeDisplayMode, role);
	}

	/**
	 * Private, so it does not override the base class's method of the same name; it only clears
	 * the helper.
	 */
	private void initTextWatcher() {
		helper = null;
	}
	
	@Override
	public void setNewPaycode(Paycode paycode) {
		helper.setPaycode(paycode);
	}

	public HoursDecimalInputField(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.initTextWatcher();
	}

	public HoursDecimalInputField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initTextWatcher();
	}

	public HoursDecimalInputField(Context context) {
		super(context);
		this.initTextWatcher();
	}

}
