/*
 * Carries a definition value that has no view: the layout id is 0 and addToParent adds nothing.
 * Error handling and instance-state methods do nothing, and getValue, getStringValue and
 * getRestoreValue all return the value read from the definition in the constructor.
 */
package com.pelviza.mobile.android.mobileview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public class MobileViewFieldHidden extends MobileViewField<View, String> {
	private String value;

	protected MobileViewFieldHidden(MobileViewFormField def, KMActivity ctx) {
		super(def, ctx);
		value = def.getValue();
	}

	public String getValue() {
		return value;
	}

	public String getStringValue() {
		return value;
	}

	public void showError(int messageId, Object... args) {}

	public void removeError() {}

	public CharSequence getError() {
		return null;
	}

	protected int getLayoutId() {
		return 0;
	}

	protected String getRestoreValue() {
		return value;
	}

	/**
	 * Restored text is ignored; the value stays the one read from the definition.
	 */
	protected void setRestoreValue(String value) {}

	public void addToParent(ViewGroup parent) {}


	public void onSaveInstanceState(Bundle outState, String key) {}


	public void onRestoreInstanceState(Bundle savedInstanceState, String key) {}
}
