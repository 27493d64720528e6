/*
 * Extends the platform alert builder so the dialog shows custom title and message layouts instead
 * of the built-in ones. The constructor inflates both layouts and installs the title layout as the
 * custom title. The overridden setTitle, setIcon and setMessage then write straight into those
 * inflated views rather than into the builder's own fields. The message layout is attached only in
 * create.
 */
package com.pelviza.mobile.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;

public class CustomAlertBuilder extends AlertDialog.Builder {

    private TextView titleView;
    private ImageView iconView;
    
    private View messageLayout;
    private TextView messageView;

    public CustomAlertBuilder(Context context) {
        super(context);

        // Inflated with a null parent, so the layout has no parent layout params until
        // setCustomTitle hands it to the dialog.
        View titleLayout = View.inflate(context, R.layout.alert_dialog_title, null);
        titleView = (TextView)titleLayout.findViewById(R.id.alertTitle);
        iconView = (ImageView)titleLayout.findViewById(R.id.icon);

        setCustomTitle(titleLayout);
        
        messageLayout = View.inflate(context, R.layout.alert_dialog_message, null);
        messageView = (TextView)messageLayout.findViewById(R.id.message);
    }

    @Override
    public CustomAlertBuilder setIcon(int resourceID) {
        // Writes into the custom title's ImageView; the base builder's icon is not set by these
        // overrides.
        iconView.setImageResource(resourceID);
        return this;
    }

    @Override
    public CustomAlertBuilder setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        return this;
    }

    @Override
    public CustomAlertBuilder setMessage(int resID) {
        messageView.setText(resID);
        return this;
    }
    
    @Override
    public AlertDialog create() {
        AlertDialog dlg = super.create();
        // The message layout becomes the dialog's content view with zero spacing on every side. It
        // has to be added here because the overrides never pass the message to the base builder.
        dlg.setView(messageLayout, 0, 0, 0, 0);
        return dlg;
    }

    @Override
    public CustomAlertBuilder setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public CustomAlertBuilder setTitle(int resID) {
        titleView.setText(resID);
        return this;
    }

    @Override
    public CustomAlertBuilder setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

}
