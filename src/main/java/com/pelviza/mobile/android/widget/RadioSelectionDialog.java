/*
 * Base for a dialog whose several radio groups act as one choice. Each group is paired with a key
 * button id and a result button id. When a key button is checked, every other group is switched to
 * its result button, and the key becomes the selected value. Subclasses supply initGroups,
 * onValueSelected, applySelection and formatValue. Set calls applySelection and reports
 * formatValue(selectedValue), while Cancel and the back button report onCancel.
 */
package com.pelviza.mobile.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.pelviza.mobile.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class RadioSelectionDialog {

	protected Context context;
	private RadioSelectionCallback callback;
	private Dialog dialog;
	protected List<RadioGroup> radioGroups;
	/**
	 * These three lookups are filled side by side from the constructor arrays, with index i of
	 * each belonging to radioGroupIds[i].
	 */
	private Set<Integer> validValues = new HashSet<>();
	private SparseIntArray resultValues = new SparseIntArray();
	private SparseArray<RadioGroup> groupsByKey = new SparseArray<>();
	private List<RadioCheckListener> listeners = new ArrayList<>();
	private int titleResId;
	private int layoutResId;
	/**
	 * Stays -1 until a key button is checked; in that case Set still passes -1 to formatValue.
	 */
	int selectedValue = -1;

	public RadioSelectionDialog(Context ctx, RadioSelectionCallback cb, int titleResId, int layoutResId, int[] radioGroupIds,
			int[] groupResultKeys, int[] groupResultValues) {
		this.context = ctx;
		this.callback = cb;
		this.titleResId = titleResId;
		this.layoutResId = layoutResId;
		// The loop reads all three arrays by the index of radioGroupIds, so the other two must be
		// at least as long. initGroups runs inside this constructor, before subclass field
		// initializers.
		setupDialog(radioGroupIds, groupResultKeys, groupResultValues);
	}

	private void setupDialog(int[] radioGroupIds, int[] groupResultKeys, int[] groupResultValues) {
		dialog = new Dialog(context, R.style.radioSelectionDialogStyle);
		dialog.setContentView(layoutResId);

		String title = context.getString(titleResId);
		dialog.setTitle(title);

		radioGroups = new ArrayList<RadioGroup>();
		for (int i = 0; i < radioGroupIds.length; i++) {
			final RadioGroup rg = (RadioGroup) dialog.findViewById(radioGroupIds[i]);
			radioGroups.add(rg);

			validValues.add(groupResultKeys[i]);
			resultValues.put(groupResultKeys[i], groupResultValues[i]);
			groupsByKey.put(groupResultKeys[i], rg);
			RadioCheckListener listener = new RadioCheckListener();
			listeners.add(listener);
			rg.setOnCheckedChangeListener(listener);
		}

		// Called after every listener is attached, so checks made in initGroups go through
		// onCheckedChanged.
		initGroups();

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel();
			}
		});
		
		final Button btnCancel = (Button) dialog.findViewById(R.id.btcCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.onCancel();
				dialog.dismiss();
			}
		});
		
		final Button btnSet = (Button) dialog.findViewById(R.id.btnSet);
		btnSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applySelection();
				dialog.dismiss();
				callback.onSelected(formatValue(selectedValue));
			}
		});
	}

	public void show() {
		dialog.show();
	}

	protected abstract void onValueSelected(int radioValue);

	protected abstract void initGroups();

	protected abstract void applySelection();

	protected abstract String formatValue(int value);

	public class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
		boolean enabled = true;

		public void suspend() {
			enabled = false;
		}

		public void resume() {
			enabled = true;
		}

		@Override
		public void onCheckedChanged(RadioGroup rg, int value) {
			try {
				// Ignores ids that are not keys, including -1 from a cleared group, and ignores
				// calls made while suspended.
				if (!enabled || !validValues.contains(value))
					return;
				selectedValue = value;
				onValueSelected(value);

				// The other listeners are suspended so the check() calls below do not set
				// selectedValue or recurse.
				for (RadioCheckListener l : listeners)
					if (l != this)
						l.suspend();

				for (int i = 0; i < groupsByKey.size(); i++) {
					int key = groupsByKey.keyAt(i);
					if (key != value) {
						RadioGroup group = groupsByKey.get(key);
						// For example, with keys k1 and k2 and results r1 and r2, checking k1
						// makes the second group check r2 and leaves the first group alone.
						group.check(resultValues.get(key));
					}
				}
			} finally {
				// Runs even if onValueSelected throws, so no listener stays suspended.
				for (RadioCheckListener l : listeners)
					l.resume();
			}

		}

	}

	public interface RadioSelectionCallback {

		void onSelected(String selected);

		void onCancel();
	}
}
