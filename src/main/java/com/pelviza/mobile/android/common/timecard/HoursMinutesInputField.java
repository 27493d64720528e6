package com.pelviza.mobile.android.common.timecard;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.pelviza.mobile.android.bean.Formatting;
import com.pelviza.mobile.android.bean.xml.Paycode;
import com.pelviza.mobile.android.timecard.TimeDisplayMode;
import com.pelviza.mobile.android.timecard.TimecardRole;
import com.pelviza.mobile.android.timecard.TimecardUtils;
import com.pelviza.mobile.android.widget.ViewUtils;

/**
 * Field typed as plain digits and reformatted after each edit into hours, separator and two minute
 * digits, with an optional leading minus sign.
 */
public class HoursMinutesInputField extends ExtendedEditText implements InputFilter, ExtendedDataView, ViewUtils.ParcelableCallback {

	private static final int MODE_ONE = 1;
	private static final int MODE_TWO = 2;
	private static final int MODE_THREE = 3;
	/**
	 * Static, so the limit is shared by every instance. maxLength counts hour digits plus the two
	 * minute digits, but not the separator or the sign.
	 */
	private static int maxIntegerDigits = 4;
	private static int maxLength = maxIntegerDigits + 2;
	
	private boolean isUpdating = false;
	
	private PaycodeAmountHelper helper;
	
	private void initTextWatcher() {
		this.helper = null;
		// Replaces any filters set on the view, so this class's own filter is the only one.
		this.setFilters(new InputFilter[] {this});
	}
	
	// Formats the entered text into hours, separator and two minute digits, with an optional leading minus sign.
	// Called from afterTextChanged2().
	private String formatTime(String timeStr) {
		String result = "";
		boolean isNegativeValue = false;
				
		final String separator = Formatting.getTimeSeparator();
		String textTime = timeStr;
		
		// time string without the hours-minutes separator
		final String cleanText = textTime.replace(separator, "");

		// Sign follows parity, so typing a second minus sign turns the value positive again:
		// "--12" becomes "0:12" with ":" as separator.
		int m = TimecardUtils.countChar(TimecardUtils.getMinusSign(), timeStr);
		
		if (m > 0) {
			isNegativeValue = (m % 2) == 1;  // an odd number of minus signs makes the value negative.
			textTime = cleanText.replace(String.valueOf(TimecardUtils.getMinusSign()), "");  // remove the minus signs.
		} else {
			textTime = cleanText;
		}
		
		// Worked examples with ":" as separator: "5" is padded to "005" and becomes "0:05".
		// "1234567" keeps its last six digits "234567" and becomes "2345:67".
		if (textTime.length() < 3) {  
            int zerosToAdd = 3 - textTime.length(); // Add zeros in staring if string length is less than 3
            for (int i = 0; i < zerosToAdd; i++) {
            	result += "0";
            }
            result = result + textTime; 
		} else {
			if (textTime.length() > maxLength) {         // Limit on a maximum string length.
				result = textTime.substring(textTime.length() - maxLength, textTime.length()); 
			} else {
				result = textTime;
			}
		}
		// Leading zeros are stripped, but three digits always remain so at least one hour digit
		// exists. "00012" becomes "012", then "0:12".
		if (result.length() > 3) {      // Remove leading zeros.
			int zerosToRemove = 0;
			for (int i = 0; i < result.length() - 3; i++) {
				if (result.charAt(i) == '0') {
					zerosToRemove++;
				} else {
					break;
				}
			}
			result = result.substring(zerosToRemove, result.length());
		}

		// The last two digits are always the minutes.
		int state = result.length() - 2;
		result = result.substring(0, state) + Formatting.getTimeSeparator() + result.substring(state, result.length());

		// finally, add the minus sign to the formatted hours-minutes.
		if (isNegativeValue) {
			result = TimecardUtils.getMinusSign() + result;
		}
		return result;
	}


    /**
     * Sets the maximum number of hour digits accepted for input.
     */
    public static void setMaxIntegerDigits(int digits) {
        // Takes effect for all fields, existing ones included, from their next edit onward.
        HoursMinutesInputField.maxIntegerDigits = digits;
        maxLength = maxIntegerDigits + 2;
    }

    @Override
	public void onParcelable(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void reset() {
		helper.showSymbolicDialog();
	}
	
	@Override
	protected void afterTextChanged2(Editable editable) {
		// if this method is called recursively, the remaining method will not execute.
		if (!isUpdating) {
			isUpdating = true;
		} else {
			return;
		}
	
		String currentString = this.getText().toString();
		
		// Just exit if the text is empty and the field has no focus.
		if (currentString.length() == 0 && hasFocus() == false) {    
			isUpdating = false;
			return;		
        }
		
		// Format the time.
		String resultString =  this.formatTime(currentString);

        // replace the text only when formatting changed it.
        if (!resultString.equals(currentString)) {
        	// Populate the desired string into the editable (not just into the field).
        	editable.replace(0, editable.length(), resultString);
        }
		// Exit this method.
		isUpdating = false;
	}
	
	/*
	 *  Called right before the new string is inserted into the field (or after it is deleted from 
	 *  the field if the entered character is deletion key).
	 *  
	 *  'sequence' is the new text-to-insert. 
	 *  'start' and 'end' frame the text-to-insert
	 *  'dest' is the spanned test field contains the current text plus markup.
	 *  'destStart' and 'destEnd' frame the text already existing within 'dest'.
	 *  
	 */
	@Override
	public CharSequence filter(CharSequence sequence, int start, int end, Spanned dest, int destStart, int destEnd)  {
				
		// While reformatting, filtering is skipped so the formatted replacement is not rejected.
		if (isUpdating) {
			// exit, without any changes to entry.
			return emptyFilterResult();
		}
		
		// If the field is empty, accept all input as valid, i. e. no restrictions.
        if (dest.length() == 0) {
            return emptyFilterResult();
        }
		
		int entryCount = end - start;
		int countMinus = 0;
	    int countDecimal = 0;
	    char c;
	    
	    // In this loop, countMinus counts separators and countDecimal counts minus signs. More
	    // than one of either in a single insertion, or any other non-digit character, rejects the
	    // whole insertion.
	    for (int i = 0; i < entryCount; i++) {
	        c = sequence.charAt(i+start);
	        if (Formatting.getTimeSeparator().equals(Character.toString(c))) {
	        	countMinus++;
	        	if (countMinus > 1) {
		            // At least two separators encountered in new text - drop the new text.
	        		return subSequenceWithSpans(sequence, start, end, dest, destStart, destEnd);
		         }
	        } else if (TimecardUtils.getMinusSign() == c) {
	        	// this is a minus sign.
	        	countDecimal++;
            	if (countDecimal > 1) {
            		return subSequenceWithSpans(sequence, start, end, dest, destStart, destEnd);
            	}
	        } else if (!Character.isDigit(c)) {
	        	// we have a non-digit character - drop the new text.
	        	return subSequenceWithSpans(sequence, start, end, dest, destStart, destEnd);
	        }
	    }
	   
		/*
		 * If a single character is deleted, let the system handle deletion of digits as normal;
		 * other deletions are rejected.
		 */

	    if ((entryCount == 0) && (destEnd - destStart == 1)) {
	    	CharSequence deletedChar = dest.subSequence(destStart, destEnd);
	    	char deleted = deletedChar.charAt(0);
	    	
	    	if (Character.isDigit(deleted))  { 
	    		// This is a simple delete case - let the system handle the delete function.
	    		moveCursorBeforeSeparator(dest, destStart, destEnd);
	    		return emptyFilterResult();
	    	} else {
	    		// Deleting a non-digit character is not allowed.
	    		return subSequenceWithSpans(sequence, start, end, dest, destStart, destEnd);
	    	}
	    } 

		/* 
		 * The entered text must start with a digit or the minus sign.
		 */
		
	    String entryText = sequence.subSequence(start, end).toString();
	    // By this point only digits, one separator and one minus sign remain, so this only rejects
	    // insertions that begin with the separator.
	    if (entryText != null)  {
	    	// Determine if the editing conforms to rules 
		    	if (entryText.length() > 0) {
		    	c = entryText.charAt(0);
		    	if (!Character.isDigit(c)) {
		    		if (c != TimecardUtils.getMinusSign()) {
		    			return subSequenceWithSpans(sequence, start, end, dest, destStart, destEnd);
		    		}
		    	}
		    }
	    }
	    
	    // exit, without any changes to entry.
		return emptyFilterResult();
	}
	 
	@Override
	public void onFieldReady() {
		helper.disableFocus();
	}
	
	@Override 
	public void onFieldFocusLost() {
		// Leaving an empty field writes "0", which afterTextChanged2 formats to "0:00". The cursor
		// is moved in a posted task so the move happens after that update.
		if (this.length() == 0) {
			this.setText("0");
			//move the cursor to the end of the string.
			this.post(new Runnable() {
				@Override
				public void run() {
					HoursMinutesInputField.this.setSelection(HoursMinutesInputField.this.getText().length());
				}
			});
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		ViewStateHelper.restoreState(this, this, state);
		helper.restoreState((Bundle) state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = (Bundle) ViewStateHelper.saveState(this, super.onSaveInstanceState());
		helper.saveState(bundle);
		return bundle;
	}

	private void moveCursorBeforeSeparator(Spanned dest, int destStart, int destEnd) {
	
		// Index of the separator in the text before the deletion: for "12:34", 5 - 2 - 1 = 2.
		// Deleting the hour digit just before it resets the cursor once the delete has been
		// applied.
		final int position = dest.length() - 2 - Formatting.getTimeSeparator().length();
		
			if (destEnd == position) {
				this.post(new Runnable() {
					@Override
					public void run() {
						HoursMinutesInputField.this.setSelection(Math.max(HoursMinutesInputField.this.getText().toString().lastIndexOf(Formatting.getTimeSeparator()), 0));
					}
				});
			}
	}
	
	// Collapses the selection to its end and skips the position right after the separator.
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		int newStart = selStart;
		if (selEnd != selStart) {
			newStart = selEnd;
		}
		int newEnd = selEnd;
		String text = this.getText().toString();
		int sepIdx = text.lastIndexOf(Formatting.getTimeSeparator());
		if (sepIdx != -1) {
			sepIdx += 1;
			if (selEnd == sepIdx && selEnd + 1 <= text.length()) {
				newStart = selEnd + 1;
				newEnd = selEnd + 1;
			}
		}
		
		if (newStart == selStart && newEnd == selEnd) {
			super.onSelectionChanged(newStart, newEnd);
		} else {
			this.setSelection(Math.max(newStart, 0), Math.max(newEnd, 0));
		}
	}
	
	 @Override
	 public void setExtendedData(Fragment fragment, Paycode paycode,
	 TimeDisplayMode timeDisplayMode, TimecardRole role) {
	 helper = new PaycodeAmountHelper(fragment, this, paycode, timeDisplayMode, role);
	 }
	 
	 @Override
	 public void setNewPaycode(Paycode paycode) {
	 helper.setPaycode(paycode);
	 }
	
	
	public HoursMinutesInputField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initTextWatcher();
	}

	public HoursMinutesInputField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initTextWatcher();		
	}

	public HoursMinutesInputField(Context context) {
		super(context);
		this.initTextWatcher();
	}
	
}
