/*
 * Shows an alert dialog built from the login_dialog layout, which has a name field and a password
 * field, and reports the outcome to a Listener. The constructor only stores its arguments. Each
 * call to go() builds and shows a new dialog. OK passes the two field texts to
 * onBasicLogonDialogOK. The Cancel button, like any other cancellation of the dialog, ends in
 * onBasicLogonDialogCancel.
 */
package com.pelviza.mobile.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelviza.mobile.android.R;

/**
 * Dialog to perform a basic login, typically with a username and password. 
 */
public class BasicLogonDialog {
	public interface Listener {
		public void onBasicLogonDialogCancel();
		public void onBasicLogonDialogOK(String username, String password);
	}
	
	Context context;
	Listener listener;
	String defaultUsername;
	
	public BasicLogonDialog(Context context, Listener listener, String defaultUsername) {
		this.context = context;
		this.listener = listener;
		this.defaultUsername = defaultUsername;
	}
	
	public void go() {		
		final String OK = context.getResources().getString(R.string.dialog_positive);
		final String CANCEL = context.getResources().getString(R.string.dialog_negative);
		String title = context.getResources().getString(R.string.logon_activity_title);
		
	    LayoutInflater inflater = LayoutInflater.from(context);
	    final View promptsView = inflater.inflate(R.layout.login_dialog, null);
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	    alertDialogBuilder.setView(promptsView);
	    final EditText user = (EditText)promptsView.findViewById(R.id.login_name);
	    final EditText pass = (EditText)promptsView.findViewById(R.id.login_password);
	    
	    alertDialogBuilder.setTitle(title);
	    
	    alertDialogBuilder.setPositiveButton(OK, new DialogInterface.OnClickListener() {
			// The fields are read only when OK is pressed, so the listener gets whatever was typed
			// at that moment, possibly empty strings.
			public void onClick(DialogInterface dialog,int id) {
				String password = pass.getText().toString();
				String username = user.getText().toString();

				listener.onBasicLogonDialogOK(username, password);
			}
		});
	    alertDialogBuilder.setNegativeButton(CANCEL,new DialogInterface.OnClickListener() {
	    	// Calls cancel() instead of the listener so the button goes through the
	    	// OnCancelListener below, the same path as other cancellations, and the listener gets
	    	// a single cancel callback.
	    	public void onClick(DialogInterface dialog,int id) {
	    		dialog.cancel();
	    	}
	    });
	    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    	public void onCancel(DialogInterface dialog) {
	    		listener.onBasicLogonDialogCancel();
	    	}
	    });
	    alertDialogBuilder.show();
	    // Runs after show(). A null or empty default leaves the name field empty and focused.
	    // Otherwise the name is prefilled and focus moves to the password field: with a default of
	    // "user1", the cursor starts in the password box.
	    if (defaultUsername == null || defaultUsername.length() <= 0) {
		    user.requestFocus();
	    } else {
	    	user.setText(defaultUsername);
	    	pass.requestFocus();
	    }
	}
}
