/*
 * Shows the signed-in user's cached notifications as a list that can be sorted, opened and
 * deleted. Alerts come from an injected cache that loads asynchronously on resume and refresh.
 * Each load replaces alertData, which is sorted and bound to the list adapter. Cache add and
 * remove callbacks and delete-task progress callbacks all edit the same alertData list while
 * holding the activity's monitor. A view/edit mode switches the menu items, the sort icon and the
 * delete buttons, and row selections arrive through an Observer as one comma-joined UUID string.
 * Mode, selection, open dialogs and a running delete task are saved on stop and restored by the
 * first setupAdapter after a restart.
 */
package com.pelviza.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.pelviza.mobile.android.adapter.AlertsAdapter;
import com.pelviza.mobile.android.alerts.AlertCacheListener;
import com.pelviza.mobile.android.alerts.AlertCache2;
import com.pelviza.mobile.android.alerts.AlertComparator;
import com.pelviza.mobile.android.alerts.AlertSortDialog;
import com.pelviza.mobile.android.alerts.AlertUtils;
import com.pelviza.mobile.android.alerts.AlertViewMode;
import com.pelviza.mobile.android.alerts.AlertsEventListener;
import com.pelviza.mobile.android.alerts.AlertsLoadListener;
import com.pelviza.mobile.android.alerts.DeleteAlertsTask;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.bean.xml.Notifications;
import com.pelviza.mobile.android.common.data.MobileDatabase;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.widget.RadioSelectionDialog;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.restlet.representation.Representation;

import roboguice.inject.InjectView;

/**
 * Registers itself with the alert cache in onResume and unregisters in onPause, and is the delete
 * task's progress listener while it is in the foreground.
 */
public class AlertCenterActivity extends KMActivity implements DeleteAlertsTask.ProgressListener, AlertCacheListener {
	private static final String DELETE_ALERTS_TASK_KEY = "DeleteAlertsTask";
	private static final String SCREEN_MODE_KEY = "ScreenModeKey";
	private static final String SELECTED_UUIDS_KEY = "SelectedUUIDsKey";
	private static final String DELETE_ALL_DIALOG_KEY = "DeleteAllDialogKey";
	private static final String SHOW_ALL_DIALOG_KEY = "ShowAllDialogKey";
	/**
	 * Returned by indexOfNotification when no alert in the list has a matching uuid.
	 */
	private static final int NO_POSITION = -1;
	public static final String NOTIFICATION_LIST_EXTRA = AlertCenterActivity.class.getName()
			+ ".NotificationList";

	@InjectView(R.id.alert_list)
	ListView alertList;

	@Inject
	AlertCache2 alertCache;
	
	@InjectView(R.id.delBtn)
	Button deleteButton;
	
	@InjectView(R.id.delAllBtn)
	Button deleteAllButton;	

	@InjectView(R.id.alert_sort_option)
	ImageView sortOptionView;

	private Notifications alertData;

	private AlertsAdapter alertAdapter;

	@Inject
	AlertsEventListener mgr;
	private MenuItemState editMenuToggle;
	private MenuItemState cancelMenuToggle;
	/**
	 * Comma-joined UUIDs of the checked rows; null or empty means nothing is selected, and the
	 * delete count comes from splitting this string.
	 */
	private String selectedUuids;
	/**
	 * Set in onCreate and cleared by the first setupAdapter, so saved state is restored once per
	 * creation.
	 */
	private boolean restoreState = false;
	AlertViewMode screenMode = AlertViewMode.VIEW;
	private Boolean deleteAllDialogShown = Boolean.FALSE;
	/**
	 * Request code for opening AlertActivity; onActivityResult uses it to pick out that screen's
	 * result.
	 */
	private int activityRequestCode = 999;
	/**
	 * Starts as Boolean.FALSE, copied from deleteAllDialogShown; it is true while the sort dialog
	 * is open.
	 */
	private Boolean showAllDialogShown = deleteAllDialogShown;

	public enum SortMode {
		TIME, PRIORITY;
	}

	private void logDebug(String text) {
		AppLog.info("UKGMobile", "AlertCenterActivity::" + text);
	}

	/**
	 * The adapter passes the full Set of selected UUIDs; it is re-joined and the delete label is
	 * recounted on each change.
	 */
	private Observer selectionObserver = new Observer() {
		@Override
		public void update(Observable observable, Object obj) {
			Set<String> selected = (Set<String>) obj;
			selectedUuids = joinUuids(selected);
			updateDeleteButton();			
		}
	};
	private DeleteAlertsTask deleteTask = null;

	/**
	 * Locks the same monitor as onAlertAdded and onAlertRemoved, so delete progress and cache
	 * callbacks never change alertData.notifications at the same time. Null or empty input does
	 * nothing, and the list stays busy until the final chunk arrives.
	 */
	private synchronized void onUuidsDeleted(String deletedUuids, boolean finished) {
		if (deletedUuids == null || deletedUuids.length() == 0) {
			return;
		}
		if (finished) {
			setIdle();
		}
		removeUuids(deletedUuids);
		setupButtonListeners();
		updateDeleteButton();
	}

	private void refreshList() {
		updateList(null);
	}

	/**
	 * A non-null uuid marks that row for animation; applySelections runs after init so selections
	 * come back after the rebuild.
	 */
	private void updateList(String uuid) {
		if (uuid != null) {
			alertAdapter.setUuidToAnimate(uuid);
		}
		
		alertAdapter.setList(alertData.notifications);
		alertAdapter.init();
		alertAdapter.applySelections(selectedUuids);
		alertAdapter.notifyDataSetChanged();
		
		updateDeleteButton();
	}

	private void removeUuids(String deletedUuids) {
		// For example "a,b" becomes the set {a, b}, which gives constant-time lookups in the loop
		// below.
		String[] uuids = deletedUuids.split(",");
		Set<String> s = new HashSet<String>();
		for (String uuid : uuids) {
			s.add(uuid);
		}

		// Walks backwards so a removal never shifts an index the loop has not reached yet.
		for (int ix = alertData.notifications.size() - 1; ix >= 0; ix--) {
			if (s.contains(alertData.notifications.get(ix).uuid)) {
				alertData.notifications.remove(ix);
			}
		}
		
		alertAdapter.setNotifications(alertData.notifications);
		alertAdapter.clearSelections();
		alertAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the keys written by saveStateForConfigChanges and reopens any dialog whose flag was
	 * true when state was saved.
	 */
	private void restoreSavedState(ActivityState bundle) {
		if (bundle != null) {
			screenMode = (AlertViewMode) bundle.get(SCREEN_MODE_KEY);
			selectedUuids = (String) bundle.get(SELECTED_UUIDS_KEY);
			// Reattaches the running task so its progress reaches this instance and not the one it
			// was started from.
			deleteTask = (DeleteAlertsTask) bundle.get(DELETE_ALERTS_TASK_KEY);
			if (deleteTask != null) {
				deleteTask.setListener(this);
			}
			deleteAllDialogShown = (Boolean) bundle.get(DELETE_ALL_DIALOG_KEY);

			if (deleteAllDialogShown) {
				confirmDeleteAll();
			}
			
			showAllDialogShown = (Boolean) bundle.get(SHOW_ALL_DIALOG_KEY);

			if (showAllDialogShown) {
				showSortOptions();
			}
		}
	}

	/**
	 * Writes the Notification item as XML string into the database.
	 */
	private void saveClickedItemXml(Representation item) {
		// If getText throws, xml stays null and that null is what gets written to the cache.
		String xml = null;
		try {
			xml = item.getText();
		} catch (IOException e) {
			e.printStackTrace();
		}

		MobileDatabase db = MobileDatabase.getDefaultInstance();
		AppLog.info("UKGMobile", "Writing Notification List click item XML to DB.");
		// The Intent built in ItemClickListener has no extras; the clicked item is stored under
		// the user's name and this key instead.
		db.putCacheValue(getUserName(), AlertActivity.EXTRA_NOTIFICATION_BEAN, xml);
	}

	/**
	 * Called from onStop. It writes into the map returned by getStateForConfigChanges, which
	 * restoreSavedState reads later. Removing the task key when no task exists keeps a finished
	 * task from coming back.
	 */
	private void saveStateForConfigChanges() {
		HashMap<String, Object> state = getStateForConfigChanges();
		state.put(SCREEN_MODE_KEY, screenMode);
		state.put(SELECTED_UUIDS_KEY, selectedUuids);
		state.put(DELETE_ALL_DIALOG_KEY, deleteAllDialogShown);
		state.put(SHOW_ALL_DIALOG_KEY, showAllDialogShown);
		
		if (deleteTask != null) {
			state.put(DELETE_ALERTS_TASK_KEY, deleteTask);
		} else {
			state.remove(DELETE_ALERTS_TASK_KEY);
		}
	}

	/**
	 * Left empty; alert data comes from alertCache in onResume and onRefresh, not from intent
	 * data.
	 */
	@Override
	protected void handleIntent(Timestamped data) {
	}

	/**
	 * Initializes the MenuItemState toggles for the edit and cancel menu items.
	 */
	private void initMenuToggles() {
		editMenuToggle = new MenuItemState();
		cancelMenuToggle = new MenuItemState();
	}

	private void showSortOptions() {
		// Set before the dialog shows, so state saved while it is open reopens it.
		showAllDialogShown = true;
		
		// Radio Select dialog displays the sort options.
		RadioSelectionDialog.RadioSelectionCallback callback = 
				new RadioSelectionDialog.RadioSelectionCallback() {

					@Override
					public void onSelected(String name) {
						showAllDialogShown = false;
						// The chosen name is not read here; ordering comes from AlertComparator,
						// which is built with this activity.
						sortNotifications();
						alertAdapter.notifyDataSetChanged();
					}
	
					@Override
					public void onCancel() {
						showAllDialogShown = false;
					}
		};
		AlertSortDialog dlg = new AlertSortDialog(this, callback);
		dlg.show();
	}

	/**
	 * Updates edit and cancel MenuItemState toggles with the visibility flags given.
	 * 
	 * @param showEdit
	 *            set to true if the edit menu item should be visible
	 */
	private void setMenuToggles(boolean showEdit) {
		editMenuToggle.setVisible(showEdit);
		cancelMenuToggle.setVisible(!showEdit);
	}

	private void toggleEditMode() {
		// Leaving edit mode also drops every selection, both in the string and in the adapter.
		if (screenMode.equals(AlertViewMode.VIEW)) {
			screenMode = AlertViewMode.EDIT;

		} else if (screenMode.equals(AlertViewMode.EDIT)) {
			screenMode = AlertViewMode.VIEW;
			selectedUuids = null;
			alertAdapter.applySelections(null);
		}
	}

	private void updateDeleteButton() {
		// For example "a,b,c" gives 3, while null or "" gives 0 and the plain delete label.
		int numSelected = (selectedUuids != null && selectedUuids.length() > 0) ? selectedUuids.split(",").length : 0;
		boolean noneSelected = numSelected == 0;
		String text = noneSelected ? getString(R.string.alerts_delete)
				: getString(R.string.alerts_delete_some, numSelected);
		
		// With a selection count shown, the ellipsis goes in the middle of the text.
		deleteButton.setEllipsize(noneSelected ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
		
		deleteButton.setText(text);
	}
	
	private void setSortIconVisible(boolean isVisible) {
		if (isVisible) {
			ViewUtils.enableImage(sortOptionView);
		} else {
			ViewUtils.disableImage(sortOptionView);
		}
	}
	
	/**
	 * Being a set, it keeps one entry for each distinct uuid.
	 */
	private Set<String> collectUuids() {
		Set<String> uuids = new HashSet<String>();
		for (Notification2 alert : alertData.notifications) {
			uuids.add(alert.uuid);
		}
		return uuids;
	}

	private String allUuidsString() {
		Set<String> uuids = collectUuids();
		return joinUuids(uuids);
	}
	
	/**
	 * The delete listener reads selectedUuids at click time, not when the listener is set.
	 */
	private void setupButtonListeners() {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDeleteTask(selectedUuids);
			}
		});
		
		deleteAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteAll();
			}
		});		
	}

	private void startDeleteTask(String uuids) {
		// An empty selection starts no task and leaves the list enabled.
		if (uuids == null || uuids.length() == 0) {
			return;
		}
		deleteTask = new DeleteAlertsTask(uuids);
		deleteTask.setListener(this);
		deleteTask.execute();
		setBusy();
	}

	/**
	 * Displays a modal dialog confirming the Delete All operation.
	 */
	private void confirmDeleteAll() {
		// With no alerts there is nothing to confirm, so no dialog and no flag.
		if (alertData.notifications.size() == 0) {
			return;
		}
		
		deleteAllDialogShown = true;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.alert_center_delete_all_title)
				.setMessage(R.string.alert_center_delete_all_confirm)
				.setPositiveButton(R.string.alert_center_delete_all_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteAllDialogShown = false;
						// Confirming deletes every uuid in the list, not only the selected rows.
						startDeleteTask(allUuidsString());
					}
				}).setNegativeButton(R.string.alert_center_delete_all_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteAllDialogShown = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						deleteAllDialogShown = false;
					}
				}).show();
	}

	private void sortNotifications() {
		AlertComparator cmp = new AlertComparator(this);
		// Sorts alertData.notifications in place, so the list is reordered without building a new
		// one.
		Collections.sort(alertData.notifications, cmp);
	}
	
	private String joinUuids(Set<String> uuids) {
		// For example {"a","b"} gives "a,b" in the set's iteration order, and an empty set gives
		// "".
		StringBuffer uuidList = new StringBuffer();
		for (String uuid : uuids) {
			if (uuidList.length() > 0) {
				uuidList.append(',');
			}
			uuidList.append(uuid);
		}
		return uuidList.toString();
	}

	/**
	 * Linear scan comparing uuids; returns the first match or NO_POSITION.
	 */
	private int indexOfNotification(Notification2 notification) {
		int index = NO_POSITION;
		for (int ix = 0; ix < alertData.notifications.size(); ix++) {
			if (alertData.notifications.get(ix).uuid.equals(notification.uuid)) {
				index = ix;
				break;
			}
		}
		return index;
	}

	private void setupAdapter() {
		// Cleared first, so the value from saved state is used when it is restored and null
		// otherwise.
		selectedUuids = null;

		if (restoreState) {
			restoreSavedState(getStateForConfigChanges());
			restoreState = false;
		}

		sortNotifications();

		// The first load creates the adapter; later loads reuse it and rebind the new list through
		// refreshList.
		alertAdapter = (AlertsAdapter) alertList.getAdapter();
		if (alertAdapter == null) {
			alertAdapter = new AlertsAdapter(this, selectionObserver, alertData.notifications, screenMode,
					selectedUuids);
			alertList.setAdapter(alertAdapter);
		} else {
			refreshList();
		}
		
		checkBusy();
	}

	/**
	 * This method is called in response to options menu item being tapped. Tapping the item switches the display
	 * mode:
	 * <ol>
	 * <li>Edit mode set -> Cancel icon displayed.
	 * <li>View mode set -> Edit icon displayed.
	 * </ol>
	 */
	protected void onEditMenuPressed() {
		toggleEditMode();
		updateMenuState();
	}

	@Override
	public void onDeleteStarted() {
		setBusy();
	}

	@Override
	public void onAlertRemoved(Notification2 alert) {
		// Same monitor as onUuidsDeleted and onAlertAdded, so the list is never edited by two
		// callbacks at once.
		synchronized(AlertCenterActivity.this) {
			int ix = indexOfNotification(alert);
			if (ix != NO_POSITION) {
				logDebug("Dismissing item as it has been removed from cache.");
				
				alertData.notifications.remove(ix);
				sortNotifications();
				refreshList();
			} else {
				logDebug("Not dismissing un-cached item as it is not present.");
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == activityRequestCode) {
			if (resultCode == AlertActivity.RESULT_DELETED) {
				// The list is not edited here; the removal goes through alertCache.
				String deletedUuid = data.getStringExtra("DeletedUUID");
				alertCache.removeAlert(deletedUuid);
			}
		} else if (requestCode == ModuleList.HOME_REQUEST_CODE) {
			// Returning from the home request closes this screen.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// When getTopActivity returns null for HomeActivity, back goes home instead of popping
		// this screen.
		KMActivity topActivity = KMActivity.getTopActivity(HomeActivity.class);
		if (null == topActivity) {
			setBusy();
			super.goHome();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, AlertCenterActivity.NOTIFICATION_LIST_EXTRA);

		restoreState = getRestoredSavedState();

		setContentView(R.layout.alert_list);
		setTitle(getTitleResId());
		sortOptionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSortOptions();				
			}
		});
		
		alertList.setOnItemClickListener(new ItemClickListener());

		initMenuToggles();

		// The no-argument base handleIntent, not the empty Timestamped override above.
		handleIntent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alert_centre_screen_menu, menu);

		// Needs the toggles created by initMenuToggles in onCreate, and updateMenuState right
		// after shows the item that fits the current mode.
		editMenuToggle.attachMenuItem(menu.findItem(R.id.app_menu_edit));
		cancelMenuToggle.attachMenuItem(menu.findItem(R.id.app_menu_cancel));

		updateMenuState();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		alertList.startLayoutAnimation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			KMActivity topActivity = KMActivity.getTopActivity(HomeActivity.class);
			if (topActivity == null) {
				setBusy();
				super.goHome();
				return true;
			}
			// With a HomeActivity present, Up falls through to the base class handling.
			break;
		}
		case R.id.app_menu_edit:
		case R.id.app_menu_cancel:
			onEditMenuPressed();
			return true;
		case R.id.app_menu_refresh:
			onRefresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (deleteTask != null) {
			// make sure there are no methods in this Activity being called from another thread.
			deleteTask.clearListener();
		}
		alertCache.removeListener(this);
	}

	@Override
	protected void onRefresh() {
		// Clears the cache so loadAlerts fetches again, then rebuilds alertData from the loaded
		// map.
		alertCache.clear();
		alertCache.loadAlerts(new AlertsLoadListener() {
			@Override
			public void onAlertsLoaded(Map<String, Notification2> map) {
				Notifications newList = AlertUtils.buildAlertList(map);
				
				// Sync the fields of this activity with the new list.
				alertData = newList;
				
				setupAdapter();
				setIdle();
			}
		});
		// Keeps the list disabled until the load callback calls setIdle.
		setBusy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (deleteTask != null) {
			deleteTask.setListener(this);
		}

		alertCache.addListener(this);
		updateDeleteButton();
		updateMenuState();
		setBusy();
		alertCache.loadAlerts(new AlertsLoadListener() {
			@Override
			public void onAlertsLoaded(Map<String, Notification2> map) {
				// Map values come in no set order; setupAdapter sorts them before they are shown.
				ArrayList<Notification2> items = new ArrayList<Notification2>(map.values());
				
				// Sync the fields of this activity with what we just loaded.
				alertData = new Notifications();
				alertData.notifications = items;

				setupAdapter();
				updateMenuState();
				setupButtonListeners();
				updateDeleteButton();
				setIdle();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saving on each stop means a restart can restore mode, selection, open dialogs and the
		// delete task.
		saveStateForConfigChanges();
	}

	void updateMenuState() {
		// In edit mode the toggles hide Edit, show Cancel and hide the sort icon; view mode does
		// the reverse.
		boolean showEdit = screenMode.equals(AlertViewMode.EDIT);

		if (showEdit) {
			setMenuToggles(false);
			setSortIconVisible(false);
		} else if (screenMode.equals(AlertViewMode.VIEW)) {
			setMenuToggles(true);
			setSortIconVisible(true);
		}

		// Both delete buttons appear only in edit mode.
		int deleteBtnViz = showEdit ? View.VISIBLE : View.GONE;
		deleteButton.setVisibility(deleteBtnViz);
		deleteAllButton.setVisibility(deleteBtnViz);

		updateDeleteButton();
		if (alertAdapter != null) {
			alertAdapter.setScreenMode(screenMode);
			alertAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setBusy() {
		// Disabling the list blocks row clicks while a load or delete is running.
		alertList.setEnabled(false);
		super.setBusy();
	}

	@Override
	protected void setIdle() {
		alertList.setEnabled(true);
		super.setIdle();
	}

	public int getTitleResId() {
		return R.string.alerts_center_activity_title;
	}

	@Override
	protected int getRefreshButtonId() {
		return R.id.app_menu_refresh;
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> list, View view, int position, long id) {
			// The position indexes alertData.notifications directly, the list that was handed to
			// the adapter.
			Notification2 selection = alertData.notifications.get(position);
			Intent intent = new Intent(AlertCenterActivity.this, AlertActivity.class);

			// Cache the XML for the list item just clicked.
			Representation notification = Notification2.toRepresentation(selection);
			saveClickedItemXml(notification);

			// The result comes back to onActivityResult under activityRequestCode.
			startActivityForResult(intent, activityRequestCode);
			overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left);
		}
	}

	@Override
	public void onDeleteProgress(DeleteAlertsTask.Progress progress) {
		logDebug("DeleteAlertsTask " + progress.getPercent() + " percent done.");
		
		// Each progress report carries the UUIDs deleted in that step as one comma-joined string.
		String deletedUuids = progress.getAlertId();
		if (deletedUuids != null && deletedUuids.length() > 0) {
			logDebug("DeleteAlertsTask - successful deletion of UUIDs: " + deletedUuids);
			
			boolean deleteIsComplete = false;
			// Only a report of exactly 100 percent marks the last step and makes the list idle
			// again.
			if ((100 == progress.getPercent())) {
				deleteIsComplete = true;
			}
			
			onUuidsDeleted(deletedUuids, deleteIsComplete);
		}
	}

	@Override
	public void onDeleteFinished() {
		logDebug("DeleteAlertsTask - alert deletion complete.");
		// The selection and the task reference are cleared whether or not any rows were removed.
		selectedUuids = null;
		deleteTask = null;
		setupButtonListeners();
		updateDeleteButton();
		
		// If the operation deleted all of the alerts in the list, navigate back to the home screen.
		if (alertAdapter.getCount() == 0) {
			setBusy();
			goHome();
		}
	}

	@Override
	public void onAlertAdded(Notification2 alert) {
		synchronized(AlertCenterActivity.this) {
			// An alert whose uuid is already listed is skipped, so repeated cache events do not
			// add duplicate rows.
			int ix = indexOfNotification(alert);
			if (ix == NO_POSITION) {
				logDebug("Adding new item from cache.");
				
				alertData.notifications.add(alert);
				sortNotifications();
				// The new alert's uuid is passed so only that row is animated.
				updateList(alert.uuid);
			} else {
				logDebug("NOT Adding new item from cache as it already exists.");
			}
		}
	}

	protected String getUserName() {
		// The logon person id is the user key for the clicked-item cache entry written in
		// saveClickedItemXml.
		return AppPreferences.getLogonSettings(this).personId;
	}
}
