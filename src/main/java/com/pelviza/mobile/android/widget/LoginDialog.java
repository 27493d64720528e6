/*
 * Builds and shows a username and password prompt, and reports the outcome through a listener the
 * caller supplies. Each call to show inflates the login layout into a fresh alert builder. The
 * positive button reads both fields and calls onLogin. The negative button cancels the dialog and
 * calls onCancel. After the dialog is shown, an optional preset name is filled in and focus moves
 * to the field the user still has to type.
 */
package com.pelviza.mobile.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelviza.mobile.android.R;

public class LoginDialog {

    public interface LoginListener {
        public void onLogin(String username, String password);
        public void onCancel();
    }

    /**
     * Receives the raw field text, which may be empty strings; nothing is validated here.
     */
    LoginListener listener;
    Context context;
    String presetName;

    public LoginDialog(Context context, LoginListener listener, String presetName) {
        this.context = context;
        this.listener = listener;
        this.presetName = presetName;
    }


    public void show() {
        String    positive = context.getResources().getString(R.string.dialog_positive);
        String    negative = context.getResources().getString(R.string.dialog_negative);
        String         msg = context.getResources().getString(R.string.logon_activity_title);
        
        LayoutInflater li = LayoutInflater.from(context);
        View loginView = li.inflate(R.layout.login_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);

        alertDialogBuilder.setView(loginView);

        // Final so the anonymous button listener can read both fields when it is clicked.
        final EditText nameEditText = (EditText) loginView.findViewById(R.id.login_name);
        final EditText passwordEditText = (EditText) loginView.findViewById(R.id.login_password);

        alertDialogBuilder.setTitle(msg);
        alertDialogBuilder
        .setPositiveButton(positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        String password = passwordEditText.getText().toString();
                        String name = nameEditText.getText().toString();
                        listener.onLogin(name, password);
                    }
                })
                .setNegativeButton(negative,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        // onCancel fires only for the negative button. Closing by back key or
                        // outside touch reaches neither listener method.
                        listener.onCancel();
                    }
                });

        // The prefill and focus below act on the same inflated view, which the dialog is now
        // displaying.
        alertDialogBuilder.show();
        // A null or empty preset leaves the name field blank and focused. A preset such as "user1"
        // fills the name field and moves focus to the password.
        if (presetName != null && presetName.length() > 0) {
            nameEditText.setText(presetName);
            passwordEditText.requestFocus();
        } else {
            nameEditText.requestFocus();
        }

    }
}
