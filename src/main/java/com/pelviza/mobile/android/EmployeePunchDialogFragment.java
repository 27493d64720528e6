/*
 * Abstract base for punch-result dialogs, giving subclasses helpers that fill a shared layout. The
 * hosting activity must implement FullNameProvider. onAttach casts the activity into host, and
 * showFullName reads the name from it, so showFullName works only after attach.
 * showRejectedMessage hides the date line and shows the message line. It also changes the status
 * icon's drawable level and uses the rejection text as both the result text and the dialog title.
 */
package com.pelviza.mobile.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

public abstract class EmployeePunchDialogFragment extends DialogFragment {
	
	public interface FullNameProvider {
		CharSequence getFullName();
	}
	
	private FullNameProvider host;
	
	protected void removeParentPadding(View view) {
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {			
			@Override
			public void onViewDetachedFromWindow(View v) { }
			
			@Override
			public void onViewAttachedToWindow(View v) {
				// The parent exists only once the view is attached, so its padding is cleared here
				// rather than when the listener is added.
				View parent = (View)v.getParent();
				if (parent != null) {
					parent.setPadding(0, 0, 0, 0);
				}
			}
		});
	}
	
	protected void showRejectedMessage(View view, Dialog dialog) {
		TextView tvResult = (TextView) view.findViewById(R.id.employee_punch_result);		
		view.findViewById(R.id.employee_punch_datetime).setVisibility(View.GONE);		
		view.findViewById(R.id.employee_punch_message).setVisibility(View.VISIBLE);
		String rejectMsg = this.getString(R.string.employee_punch_activity_title) + " " + this.getString(R.string.employee_punch_activity_msg_rejected);
		View ivIcon = view.findViewById(R.id.status_icon);
		// Sets level 1 on the icon background drawable; which image that shows depends on that
		// drawable's level ranges.
		ivIcon.getBackground().setLevel(1);				
		tvResult.setText(rejectMsg);
		dialog.setTitle(rejectMsg);
	}		
	
	protected void showFullName(View view) {
		CharSequence fullName = host.getFullName();
		TextView tvEmployeeName = (TextView) view.findViewById(R.id.employee_punch_fullname);
		tvEmployeeName.setText(fullName);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement FullNameProvider makes this cast throw
		// ClassCastException during attach.
		host = (FullNameProvider)getActivity();
	}
	
}
