/*
 * Restricts an ExtendedEditText to localized decimal numbers: digits, at most one decimal
 * separator and, if the input type has the signed flag, a single minus sign in first position.
 * Nothing is enforced until setupInput runs. setupInput appends two InputFilters and sets a digits
 * key listener. Each filter previews the edited text with concatEdit. It rejects an edit by
 * returning the replaced part of the current text, so the field stays unchanged.
 */
package com.pelviza.mobile.android.common.timecard;

import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import com.google.common.base.CharMatcher;
import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

public class DecimalInputField extends ExtendedEditText {

	private static final String DIGITS = "0123456789";

	private char decimalSeparator;
	private char minusSign;
	private boolean allowsMinus;

	/**
	 * Existing filters come first and the new ones follow, so combining 1 filter with 2 gives an
	 * array of 3.
	 */
	private InputFilter[] concatFilters(InputFilter[] a, InputFilter[] b) {
		int lenA = a.length;
		int lenB = b.length;
		InputFilter[] sum = new InputFilter[lenA + lenB];
		System.arraycopy(a, 0, sum, 0, lenA);
		System.arraycopy(b, 0, sum, lenA, lenB);
		return sum;
	}
	
	private int countChar(CharSequence text, char chr) {
		return CharMatcher.is(chr).countIn(text);
	}

	/**
	 * Protected so a subclass can supply a different character; the default comes from
	 * TimecardUtils, as does the minus sign below.
	 */
	protected char getLocalizedDecimalSeparator() {
		return TimecardUtils.getDecimalSeparator();
	}

	protected char getLocalizedMinusSign() {
		return TimecardUtils.getMinusSign();
	}

	private class DecimalSeparatorFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			CharSequence replacedText = concatEdit(source, start, end, dest, dstart, dend);
			// For example, typing "." into "1.5" previews "1.5.", which has two separators, so the
			// keystroke is dropped.
			if (countChar(replacedText, decimalSeparator) > 1) {
				return subSequenceWithSpans(source, start, end, dest, dstart, dend);
			}

			return emptyFilterResult();
		}

	}

	private class SignAndSeparatorFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			CharSequence replacedText = concatEdit(source, start, end, dest, dstart, dend);
			int minusSignCount = countChar(replacedText, minusSign);

			// Only edits that contain a minus sign are checked. For example, inserting "-" into
			// "12" at index 1 previews "1-2"; the sign is not at index 0, so the edit is rejected.
			if (minusSignCount > 0) {
				if (allowsMinus == false)
					return subSequenceWithSpans(source, start, end, dest, dstart, dend);
				if (minusSignCount > 1)
					return subSequenceWithSpans(source, start, end, dest, dstart, dend);

				String trimmedText = replacedText.toString();
				int index = trimmedText.indexOf(minusSign);
				if (index != 0) {
					return subSequenceWithSpans(source, start, end, dest, dstart, dend);
				}
			}

			return emptyFilterResult();
		}

	}

	@Override
	public void setupInput() {

		InputFilter[] separatorFilters = {
				new DecimalSeparatorFilter(),
				new SignAndSeparatorFilter() };
		setFilters(concatFilters(getFilters(), separatorFilters));

		int type = getInputType();
		// A minus sign is allowed only when the XML or code input type includes
		// TYPE_NUMBER_FLAG_SIGNED.
		allowsMinus = (type & InputType.TYPE_NUMBER_FLAG_SIGNED) != 0;

		minusSign = getLocalizedMinusSign();
		decimalSeparator = getLocalizedDecimalSeparator();

		String chars = DIGITS + decimalSeparator;
		if (allowsMinus)
			chars += minusSign;

		// The digits key listener is skipped only on tablets made by Samsung; there, the two
		// filters alone enforce the format.
		if (!Build.MANUFACTURER.toLowerCase().equals("samsung") || !ViewUtils.isTablet(KronosMobile.getInstance())) {
			setKeyListener(DigitsKeyListener.getInstance(chars));
		}

	}

	public DecimalInputField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DecimalInputField(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DecimalInputField(Context context) {
		super(context);
	}
}
