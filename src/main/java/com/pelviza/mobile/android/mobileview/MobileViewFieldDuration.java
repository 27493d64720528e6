/*
 * Time field that edits a length of time as hours and minutes in 24-hour form, with the dialog
 * starting at zero instead of the current time.
 */
package com.pelviza.mobile.android.mobileview;

import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.EditTime;

public class MobileViewFieldDuration extends MobileViewFieldTime {

	MobileViewFieldDuration(MobileViewFormField def, KMActivity ctx) {
		super(def, ctx, getFormat(getDelimeter(def)));

		EditTime etf = getField();

		if (etf != null) {
			etf.setHourFormat(EditTime.HourFormat._24_HOUR);
		}
	}

	private static String getFormat(String delimeter) {
		// With a delimiter of ":" this gives the pattern HH:mm.
		return "HH" + delimeter + "mm";
	}

	@Override
	protected void setInitialDialogTime(EditTime field) {
		field.setInitialDialogTime(0l);
	}

	private static String getDelimeter(MobileViewFormField def) {
		String delimeter = def.getDelimiter();
		// A null or empty field delimiter falls back to the definition's time delimiter.
		if (delimeter == null || delimeter.equals("")) {
			delimeter = def.getTimeDelimiter();
		}
		return delimeter;
	}
}
