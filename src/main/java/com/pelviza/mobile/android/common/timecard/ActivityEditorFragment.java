/*
 * Shows one timecard activity for viewing or editing: its activity name, start and stop times,
 * total hours and comment count. The host activity must implement both nested interfaces, since
 * onAttach casts it to each. onCreateView pulls the activity event and the editable flag from the
 * host and builds the controls. onStart then attaches the time listeners, which report changes
 * back to the host. Picking a name opens a dialog whose result returns through onActivityResult
 * under REQUEST_ACTIVITY_PICKER; the host learns of each choice through ActivityEditorListener.
 */
package com.pelviza.mobile.android.common.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelviza.mobile.android.InjectingFragment;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.xml.newtimecard.ActivityNameDescription;
import com.pelviza.mobile.android.bean.xml.newtimecard.TimecardActivityEvent;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.timecard.ActivityPickerDialog;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.List;

import org.joda.time.LocalTime;

public class ActivityEditorFragment extends InjectingFragment {
	
	/**
	 * Intent extra key that onActivityResult reads the picked ActivityNameDescription from.
	 */
	public static final String EXTRA_ACTIVITY_NAME = "ActivityName";
	/**
	 * Request code given to the picker dialog through setTargetFragment; onActivityResult ignores
	 * results carrying any other code.
	 */
	public static final int REQUEST_ACTIVITY_PICKER = 1;
	private ActivityDataProvider activityDataProvider;
	private ActivityEditorListener editorListener;
	/**
	 * Fetched from the host in each onCreateView and may be null, in which case only the time
	 * controls are set up.
	 */
	TimecardActivityEvent timecardActivity;
	private ActivityPickerDialog activityDialog;
	TextView hoursTextView;
	private PunchTimeControl startTimeControl;
	private PunchTimeControl stopTimeControl;
	private SelectorButtonField commentsControl;
	private SelectorButtonField activitySelectorControl;
	private boolean isEditable;
	/**
	 * Stored as given by setActivityList and handed to each new picker dialog.
	 */
	private List<ActivityNameDescription> activityList;
	private final String MRU_DIALOG_TAG = "MRUDialog"; 
	private View rootView;
	
	
	public ActivityEditorFragment () {
		
	}
	
	public interface ActivityEditorListener {
		public void onActivitySelected(ActivityNameDescription activity);
		public void onActivitySearchRequested();
		public void onCommentsRequested();
		public void onStartTimeChanged(LocalTime time);
		public void onStopTimeChanged(LocalTime time);

	}
	
	public interface ActivityDataProvider {
		public TimecardActivityEvent getTimecardActivity();
		public boolean isEditable();
	}
	
	/**
	 * Does not null-check timecardActivity; it is reached only from setupActivitySelector, which
	 * runs only when timecardActivity is non-null.
	 */
	private boolean isActivityNameEditable() {
		return isEditable && timecardActivity.canChangeActivityName;
	}
	
	/**
	 * Times are editable only if an activity name is already set. An entry with no name therefore
	 * shows disabled times until a pick calls setTimeControlsEnabled(true).
	 */
	private boolean isStartStopEditable() {
		return isEditable && timecardActivity != null && timecardActivity.canChangeStartStopTime && !TextUtils.isEmpty(timecardActivity.activityName);
	}
	
	private void hideHoursComments() {

		((ConstraintLayout) rootView.findViewById(R.id.containerLayoutHoursComments)).setVisibility(View.GONE);
	}

	private void setupActivitySelector() {
		activitySelectorControl = new SelectorButtonField("activitySelector");

		View activitySelector = rootView.findViewById(R.id.activity_selector);
		activitySelectorControl.bindViews(activitySelector);
		activitySelectorControl.setLabel(R.string.tcreadonly_activity_column);
		// setActivityName writes through activitySelectorControl, so it depends on the assignment
		// at the top of this method.
		setActivityName(timecardActivity.activityName);

		if (isActivityNameEditable()) {
			activitySelectorControl.setEnabled(true);
			activitySelectorControl
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showActivityPicker();
						}
					});
		} else {
			activitySelectorControl.setEnabled(false);
			activitySelectorControl
					.setClickListener(null);
		}
	}

	private void setupComments() {
		commentsControl = new SelectorButtonField("commentsControl");
		
		View commentsView = rootView.findViewById(R.id.activity_comments);
		commentsControl.bindViews(commentsView);
		commentsControl.setLabel(R.string.comments_button_label);
		
		// Comments are hidden in read-only mode or when there is no comments list to count.
		if (!isEditable || timecardActivity.commentsAndNotes == null || timecardActivity.commentsAndNotes.currentComments == null) {
			commentsView.setVisibility(View.GONE);
			return;
		}
		
		commentsView.setVisibility(View.VISIBLE);
		int count = timecardActivity.commentsAndNotes.currentComments.size();
			
		// A list with zero comments also hides the view, although the click listener below is
		// still attached.
		if (count > 0) {
			commentsControl.setSelectionText(Integer.toString(count));
		} else {
			commentsView.setVisibility(View.GONE);
		}
		
		commentsControl.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are forwarded to the host only while the control is enabled.
				if (commentsControl.isEnabled()) {
				editorListener.onCommentsRequested();
				}
			}
			
		});
	}


	private void setupTimeControls() {
		// Runs even when timecardActivity is null, so both time controls are always bound; in that
		// case isStartStopEditable is false and no time is set.
		startTimeControl = (PunchTimeControl) rootView.findViewById(R.id.start_activity_time);
		startTimeControl.setLabel(R.string.tcreadonly_activity_column_start);
		startTimeControl.setEnabled(isStartStopEditable());

		stopTimeControl = (PunchTimeControl) rootView.findViewById(R.id.stop_activity_time);
		stopTimeControl.setLabel(R.string.tcreadonly_activity_column_stop);
		stopTimeControl.setEnabled(isStartStopEditable());


		if (timecardActivity != null) {
			if (timecardActivity.actualStartDtm != null) {
				startTimeControl.setTime(timecardActivity.actualStartDtm.toLocalTime());
			}
			if (timecardActivity.actualStopDtm != null) {
				stopTimeControl.setTime(timecardActivity.actualStopDtm.toLocalTime());
			}
		}
	}

	private void setupHours() {
		TextView totalHoursLabel = (TextView) rootView
				.findViewById(R.id.textView_total_hours);
		totalHoursLabel
				.setText(getResources().getString(
						R.string.tcreadonly_activity_column_total_hours));
		hoursTextView = (TextView) rootView.findViewById(R.id.textView_hours);
		
		ConstraintLayout hoursLayout = (ConstraintLayout) rootView
				.findViewById(R.id.containerLayoutHours);
		// A zero duration hides the whole hours row instead of showing zero.
		if (timecardActivity.actualSeconds != 0) {
			hoursLayout.setVisibility(View.VISIBLE);
			// The cast applies before the division, so seconds become whole minutes with
			// truncation: 5430 seconds gives 90 minutes. The result is then formatted in the
			// user's preferred time format.
			String formattedHours = DateTimeFormatHelper.formatDurationMinutes(getActivity(),
					(int) timecardActivity.actualSeconds / 60,
					AppPreferences.getTimeFormat(getActivity()), false);
			hoursTextView.setText(formattedHours);
			// Label and value are styled to match whether start and stop times can be edited.
			if (isStartStopEditable()) {
				ViewUtils.enableTextView(totalHoursLabel);
				ViewUtils.enableTextView(hoursTextView);

			} else {
				ViewUtils.disableTextView(totalHoursLabel);
				ViewUtils.disableTextView(hoursTextView);

			}
		} else {
			hoursLayout.setVisibility(View.GONE);
		}
	}

	private void setupViews() {
		
		setupActivitySelector();
		// Reads the "action" extra from the host activity's intent. Only "ADD" hides hours and
		// comments; a missing extra falls into the else branch.
		if ("ADD".equals(getActivity().getIntent().getStringExtra("action"))) {
			hideHoursComments();
		} else {
			((ConstraintLayout) rootView
					.findViewById(R.id.containerLayoutHoursComments)).setVisibility(View.VISIBLE);
			setupHours();
			setupComments();
		}
	}

	private void attachTimeListeners() {
		
		startTimeControl.setOnTimeChangeListener(new EditTime.OnTimeChangeListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				// Joda's LocalTime constructor throws if the hour or minute is out of range. After
				// a successful change the event is flagged as modified.
				LocalTime selectedTime = new LocalTime(hour, minute);
				editorListener.onStartTimeChanged(selectedTime);
				timecardActivity.modified = true;
			}
			
			@Override
			public void onTimeCleared() {};
		});
		
		stopTimeControl.setOnTimeChangeListener(new EditTime.OnTimeChangeListener() {
			@Override
			public void onTimeChanged(int hour, int minute) {
				LocalTime selectedTime = new LocalTime(hour, minute);
				editorListener.onStopTimeChanged(selectedTime);
				timecardActivity.modified = true;
			}
			
			@Override
			public void onTimeCleared() {};
		});
	}
	
	private void showActivityPicker() {
		// A new dialog is built on each click. The target fragment makes its result arrive in this
		// fragment's onActivityResult.
		activityDialog = ActivityPickerDialog.newInstance(activityList);
		activityDialog.setTargetFragment(this, REQUEST_ACTIVITY_PICKER);
		activityDialog.show(getFragmentManager(), MRU_DIALOG_TAG);
	}
	
	
	public void setTimeControlsEnabled(boolean enabled) {
		stopTimeControl.setEnabled(enabled);
		startTimeControl.setEnabled(enabled);
	}

	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (requestCode == REQUEST_ACTIVITY_PICKER && resultCode == Activity.RESULT_OK && data != null) {
    		ActivityNameDescription activity = (ActivityNameDescription) data.getParcelableExtra(EXTRA_ACTIVITY_NAME);
    
    		// A picked entry whose name equals the search menu string asks the host to run a
    		// search instead of choosing an activity. Any other entry is reported, shown, and
    		// unlocks the time controls.
    		if (activity.activityName.equals(getResources().getString(R.string.activity_search_menu))) {
    			editorListener.onActivitySearchRequested();
    		} else {
    			editorListener.onActivitySelected(activity);
    			setActivityName(activity.activityName);
    			setTimeControlsEnabled(true);
    		}  		
    	} 	
    }
	

		@Override
		public void onAttach(Activity activity) {
		  super.onAttach(activity);
		  try {
		    activityDataProvider = (ActivityDataProvider) activity;
			editorListener = (ActivityEditorListener) activity;
		  } catch (ClassCastException e) {
		    throw new ClassCastException(activity.toString()
		        + " must implement all " + getClass().getSimpleName() + " interfaces");
		  }
		}
		
		@Override
		public void onCreate(Bundle b) {
			super.onCreate(b);
		}

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater,
								 @Nullable ViewGroup container, Bundle savedInstanceState) {

			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.common_timecard_activity_editor_fragment, container, false);
			
			timecardActivity = activityDataProvider.getTimecardActivity();
			isEditable = activityDataProvider.isEditable();

			if (timecardActivity != null) {
				setupViews();
			}
			setupTimeControls();
			
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();	
		}
	
		@Override
	public void onStart() {  
		  super.onStart();  
		  // Listeners are attached here rather than in onCreateView, after the time controls have
		  // been bound and given their initial times.
		  attachTimeListeners();
		}
		
		public void setActivityList(List<ActivityNameDescription> activityList) {
			this.activityList = activityList;
		}

		/**
		 * Requires setupActivitySelector to have run; before that, activitySelectorControl is
		 * still null.
		 */
		public void setActivityName(String activityName) {
			activitySelectorControl.setSelectionText(activityName);
		}
		
}
