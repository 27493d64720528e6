/*
 * Binds a form field definition to an EditDate widget, converting between the definition's text
 * value and a LocalDate through a SimpleDateFormat built from the definition's format pattern. The
 * constructor configures the widget and seeds it from either the definition value or saved
 * instance text. Only then does it attach the text watcher. getStringValue formats the current
 * date back with the same pattern, and validate rejects non-empty text that yields no date. Widget
 * state is saved and restored in a Bundle under a key derived from the caller's key.
 */
package com.pelviza.mobile.android.mobileview;

import android.os.Bundle;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.EditDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Implementation of a MobileView field of the DATE type.
 */
public class MobileViewFieldDate extends MobileViewField<EditDate, LocalDate> {
	private static final String EDIT_DATE_KEY = EditDate.class.getSimpleName() + "_EDIT_DATE";

	/* Date format as defined by the Java SDF class */
	private SimpleDateFormat externalDateFormat;


	/**
	 * Constructor
	 * 
	 * @param def
	 *					metadata for the MobileView field
	 * @param ctx
	 *					the activity
	 */
	MobileViewFieldDate(MobileViewFormField def, KMActivity ctx) {
		super(def, ctx);

		EditDate field = getField();

		// The pattern comes from the definition and is used both to parse the initial value and to
		// format getStringValue, so text is read and written in one shape.
		externalDateFormat = new SimpleDateFormat(def.getFormat(), Locale.getDefault());

		// Each field gets its dialog id from its name's hash, so two fields with the same name
		// share one id.
		field.setDialogId(def.getName().hashCode());


		if (required) {
			field.setHint(R.string.required_field_hint);
		}

		field.setInitialDialogDate(System.currentTimeMillis());

		setInitialValue(def, field);

		applyUIChangesForReadOnlyField(def);

		applyUIChangesAsPerInputSource(def);

		// Attached after the initial value is set, so setting it does not pass through the
		// watcher.
		field.addTextChangedListener(textWatcher);
	}


	/**
	 * Sets the initial state of the field based on a DATE field value passed
	 * inside the request.
	 * 
	 * @param def
	 *          fieldDef
	 * @param dateField
	 *          UI EditText
	 */
	private void setInitialValue(MobileViewFormField def, EditDate dateField) {
		if (def.savedInstanceData == null) {
			String def_value = def.getValue();

			if (def_value != null) {
				try {
					// Text is parsed to milliseconds and then converted to a LocalDate; on a
					// ParseException the field is simply left empty.
					dateField.setDate(Formatting.toLocalDate(externalDateFormat.parse(def_value).getTime()));
				} catch (ParseException e) {}
			}
		} else {
			// Saved data is the raw widget text from getRestoreValue and is put back without
			// parsing.
			setRestoreValue(def.savedInstanceData);
		}
	}


	@Override
	public LocalDate getValue() {
		return getField().getDate();
	}


	@Override
	public String getStringValue() {
		LocalDate d = getField().getDate();
		if (d != null) {
			Date date = new Date(Formatting.toMillis(d));

			return externalDateFormat.format(date);
		}

		return null;
	}


	@Override
	public void showError(int messageId, Object... args) {
		EditDate field = getField();

		if (messageId != 0) {
			field.setError(appContext.getResources().getString(messageId, args));
		}
	}


	public boolean validate() {
		if (super.validate() == false) {
			return false;
		}

		String strVal = getField().getText().toString().trim();
		// Blank text passes here; only text that is present but yields no date is reported as an
		// error.
		if (strVal.length() == 0) {
			return true;
		}

		if (getValue() == null) {
			showError(R.string.mobileview_activity_err_msg_notadate);
			return false;
		}
		return true;
	}


	protected String getRestoreValue() {
		return getField().getText().toString();
	}


	protected void setRestoreValue(String value) {
		getField().setText(value);
	}


	@Override
	public void setFieldAsReadOnly() {
		super.setFieldAsReadOnly();
		setEditTextFieldUIAsReadOnly();
	}


	@Override
	public void activateField() {
		performClickEventonEditText();
	}


	public CharSequence getError() {
		return getField().getError();
	}


	@Override
	protected int getLayoutId() {
		return R.layout.mobile_view_field_date;
	}


	public void showErrorIcon() {
		super.showErrorIcon();
		EditDate field = getField();
		field.setError(null, errorIndicator);
	}


	public void removeError() {
		EditDate field = getField();
		field.setError(null);
	}


	public void onSaveInstanceState(Bundle outState, String key) {
		super.onSaveInstanceState(outState, key);
		if (outState != null) {
			outState.putParcelable(getBundleKey(key), getField().onSaveInstanceState());
		}
	}


	public void onRestoreInstanceState(Bundle savedInstanceState, String key) {
		super.onRestoreInstanceState(savedInstanceState, key);
		if (savedInstanceState != null) {
			getField().onRestoreInstanceState(savedInstanceState.getParcelable(getBundleKey(key)));
		}
	}


	private String getBundleKey(String key) {
		// With a key of "start" this gives "EditDate_EDIT_DATE_start", keeping each field's widget
		// state apart in one Bundle.
		return EDIT_DATE_KEY + "_" + key;
	}
}
