/*
 * Shows and hides a full-screen busy spinner in nested fashion: each "show" call pushes a new
 * dialog onto dialogStack and each "hide" pops and dismisses the newest one. Both actions post
 * their work to the UI thread, so pushes and pops happen there in the order they were posted.
 */
package com.pelviza.cordova.plugin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelviza.mobile.android.R;

import java.util.Stack;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDialog extends CordovaPlugin
{
	// We need a stack of progress dialogs so that nested spinner views
	// can be shown and hidden.
	public Stack<ProgressDialog> dialogStack = new Stack<ProgressDialog>();

	/**
	 * Builds and shows a dialog whose content is the busy_indicator layout inside a match-parent
	 * RelativeLayout; the window's dim amount is set to zero so the screen behind is not darkened.
	 */
	private ProgressDialog createProgressDialog(boolean isCancelable) {
		ProgressDialog dialog = new ProgressDialog(cordova.getActivity());
		dialog.show();
		dialog.setCancelable(isCancelable);
		RelativeLayout layout = new RelativeLayout(cordova.getActivity());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = cordova.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.busy_indicator, layout, false);
		view.setVisibility(View.VISIBLE);
		layout.addView(view);
		dialog.setContentView(layout);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.0f;
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext cordovaCtx) throws JSONException
	{
		if(action.equals("show")) {
			JSONObject props = args.getJSONObject(0);
			// getBoolean throws JSONException when isCancelable is absent, so every show call must
			// supply it.
			final boolean isCancelable = props.getBoolean("isCancelable");
            final Runnable showDialog = new Runnable() {
                @Override
                public void run() {
                    ProgressDialog dialog = createProgressDialog(isCancelable);
					
					if (isCancelable)
					{
						dialog.setOnCancelListener (new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								// Cancelling any cancelable dialog clears the whole stack and
								// calls success once per dismissed dialog, so with two stacked
								// spinners success is sent twice.
								while(!dialogStack.empty()) {
									dialogStack.pop().dismiss();
									cordovaCtx.success();
								}
							}
						});
					}
					dialogStack.push(dialog);
                }
            };
			cordova.getActivity().runOnUiThread(showDialog);
		}
		else if(action.equals("hide")) {
			final Runnable hideDialog = new Runnable() {
                @Override
                public void run() {
					
					// A hide with no dialog showing is ignored.
					if(!dialogStack.empty()) {
						dialogStack.pop().dismiss();
					}
                }
            };
			cordova.getActivity().runOnUiThread(hideDialog);
		}
		// Unrecognised actions are also reported as handled.
		return true;
	}

}
