/*
 * Manager screen that lists time-off requests for one selectable date period at a time and lets
 * the user approve or deny them. handleIntent builds a bar of tappable period items, taken from
 * the periods extra or from the loaded bean. applyPeriodFromIntent then picks a period, and
 * loadRequests fetches that period's requests with a GET, parses them in the background and binds
 * them to a TorSummaryAdapter. Approve and deny from the button panel, the context menu or the
 * detail screen's result all go through submitRequestStates, which POSTs the state changes and
 * writes the server's results back into the adapter. Callbacks are static or built by static
 * methods and reach the activity through getTopActivity, so they act on whichever instance is on
 * top when they run; the static clickInProgress flag gates taps on the period bar.
 */
package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.mobile.android.adapter.TorSummaryAdapter;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.DateSpanSet;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.xml.ErrorResponse;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.Representation;

public class TORSummaryActivity extends KMActivity
{
	// Request code for the request detail activity
	static final int REQUEST_CODE = 12;

	// EXTRA Parcelable DateSpanSet of periods to display
	public static final String EXTRA_PERIODS = "tor_periods";
	// EXTRA int the index of the current period selected by the user
	public static final String EXTRA_PERIOD_INDEX = "tor_period_index";
	//EXTRA ID of a TimeOffRequest which should be highlighted initially
	public static final String EXTRA_TO_HILITE = "tor_to_hilite";

	/**
	 * Key under which BeanInfo puts the parsed DateSpanSet into the launch intent; onCreate hands
	 * this key to the superclass onCreate.
	 */
	public final static String EXTRA_RESPONSE = TORSummaryActivity.class.getName() + ".response";
	/**
	 * BeanInfo sets this to true when the period list is empty; initViews defaults it to true when
	 * absent, so only an explicit false shows the loading text in the empty view.
	 */
	public final static String EXTRA_EMPTY_CHECK = TORSummaryActivity.class.getName() + ".tor.list.empty.check";
	/**
	 * Key in the base class's configuration-change map; onStop stores the adapter under it, and
	 * onCreate reads it back when saved state was restored.
	 */
	private static final String PREVIOUS_ADAPTER_KEY = "previousAdapterKey";
	/**
	 * Bundle key for the selected period index, written in onSaveInstanceState and read into
	 * periodIndex by onCreate.
	 */
	private static final String CURRENT_SELECTION_KEY = TORSummaryActivity.class.getSimpleName() + "_CURRENT_SELECTION";

	/**
	 * Shared second handler for every load; loadRequests passes it after the per-period callback.
	 */
	private static RestResultHandler defaultCallback = new ActivityRestCallback(TORSummaryActivity.class, true);

	/**
	 * Latest load request; a new load cancels it, as does onDestroy. Submits from
	 * submitRequestStates are not tracked here.
	 */
	private RestRequest2 pendingRequest;
	
	/**
	 * Declared static, so it captures no activity; when it fires it runs against the current top
	 * activity.
	 */
	private static final Runnable reloadRunnable = new Runnable() {

		@Override
		public void run() {
			reloadFromTopActivity();
		}
	};
	
	SummaryClickHandler clickListener;
	/**
	 * Period to select at start: -1 on a fresh launch, which means take EXTRA_PERIOD_INDEX or else
	 * 0; otherwise the index restored from saved state.
	 */
	int periodIndex;
	
	ListView summaryList;
	ViewGroup buttonPanel;
	/**
	 * Tracks the panel's intended state so that updateButtonPanel starts an animation only when
	 * the state changes, not on every selection callback.
	 */
	boolean buttonPanelVisible;
	Button approveButton;
	Button denyButton;
	/**
	 * handleIntent reassigns this to each new period item, so after its loop it refers to the last
	 * item; every tap handler posts and removes the delayed reload on that one view.
	 */
	View periodItemView;

	DateSpanSet periods;
	/**
	 * True after a restore from saved state, so highlightPeriod waits for the first layout before
	 * scrolling the bar to the selection; the layout listener then clears it.
	 */
	boolean awaitingLayout;
	TorSummaryAdapter adapter;
	Animation slideInAnimation;
	Animation slideOutAnimation;
	private VisibilityAnimationListener showPanelListener;
	private VisibilityAnimationListener hidePanelListener;
	/**
	 * Static, so it is shared across instances. While true, further period taps are ignored; the
	 * load callback clears it in accepts, onResponseInBackground or onSuccess.
	 */
	static boolean clickInProgress;

	/**
	 * Returns true only when an adapter exists and is empty, after switching the empty view to the
	 * no-data text; with no adapter it returns false and changes nothing.
	 */
	private boolean showEmptyViewIfNeeded()
	{
		if (adapter != null && adapter.getCount() == 0)
		{
			setEmptyListView(summaryList, 0, R.string.empty_list_view_text);
			return true;
		}
		return false;
	}

	/**
	 * Handles taps on the approve and deny buttons, which act on every selected row, and taps on a
	 * row, which open the detail screen.
	 */
	private class SummaryClickHandler implements AdapterView.OnItemClickListener, View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			boolean approve	= false;
			boolean deny	= false;
			int id = v.getId();
			// Any view other than the two buttons is ignored, so no flags change and nothing is
			// submitted.
			switch(id) {
				case R.id.tor_summary_button_approve:
					approve = true;
					break;
				case R.id.tor_summary_button_deny:
					deny = true;
					break;
				default:
					return;
			}
			// Flags every selected request as approved or refused; submitRequestStates reads these
			// flags and then resets them.
			List<TimeOffRequest2> selected = adapter.getSelectedItems();
			for (TimeOffRequest2 request : selected)
			{
				request.approved = approve;
				request.refused = deny;
			}
			submitRequestStates(TORSummaryActivity.this, selected);
			// Redraws the rows after submitRequestStates changed their flags and, when something
			// was sent, their busy state.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Click positions count header rows, so the header count is subtracted before indexing
			// the adapter; with one header, position 3 is item 2. Nothing happens when the adapter
			// returns null.
			TimeOffRequest2 dataItem = adapter.getItem(position - summaryList.getHeaderViewsCount());
			if (dataItem == null)
			{
				return;
			}
			Intent detail = RestRequestFactory2.createRestIntent(TORSummaryActivity.this, R.string.content_type_tor, R.string.action_view_manager);
			detail.putExtra(TimeOffRequest2.EXTRA, dataItem);
			// When the detail screen finishes with RESULT_OK, onActivityResult matches it by
			// REQUEST_CODE and submits the request it returns.
			ActivityContextWrapperFactory.create(TORSummaryActivity.this).startActivityForResult(detail, REQUEST_CODE);
			ViewUtils.slideForward(TORSummaryActivity.this);
		}
		
	}

	/**
	 * Serialises the requests' transitions to XML, resets their approve and refuse flags, and
	 * POSTs the XML when there is something to send. The callback keeps state between its two
	 * calls: onResponseInBackground fills parsedRequests and errorResponse, then onSuccess applies
	 * them to the top activity.
	 */
	private static void submitRequestStates(final TORSummaryActivity activity, List<TimeOffRequest2> requests)
	{
		// This is only the starting capacity; ByteArrayOutputStream grows past it as needed.
		ByteArrayOutputStream xml = new ByteArrayOutputStream(8192);
		boolean hasSubmissions = TimeOffRequest2.writeTransitions(activity, xml, true, requests);
		for (TimeOffRequest2 request : requests)
		{
			request.approved = false;
			request.refused = false;
		}
		// The flags are reset before this check, so a request with nothing to submit also leaves
		// unflagged, with no busy state and no POST.
		if (!hasSubmissions)
		{
			return;
		}
		Representation xmlRep = XmlBean.outputRepresentation(xml);
		RestListenerAdapter callback = new RestListenerAdapter()
		{
			// Starts with no message and is filled or replaced in the background; a non-empty
			// errorMessage marks the call as failed.
			private ErrorResponse errorResponse = new ErrorResponse();
			private List<TimeOffRequest2> parsedRequests = null;

			@Override
			public void onSuccess(Context context, Class<? extends Context> requestClass, RESTResponse rawResponse)
			{
				// Results go to whichever summary activity is on top now; if there is none, they
				// are dropped.
				TORSummaryActivity top = getTopActivity(TORSummaryActivity.class);
				if (top == null)
				{
					return;
				}

				// With an error, the same message is copied onto every returned request before
				// they reach the adapter.
				boolean hasError = (errorResponse.errorMessage != null &&
							errorResponse.errorMessage.length() > 0);

				if (hasError && parsedRequests != null)
				{
					for (TimeOffRequest2 request : parsedRequests)
					{
						request.errorMessage = errorResponse.errorMessage;
					}
				}

				// parsedRequests is non-null whenever onResponseInBackground ran, because that
				// method falls back to the submitted list.
				top.applyResultsToAdapter(parsedRequests);

				if (hasError)
				{
					top.handleServerError(errorResponse);
				}
			}

			@Override
			public void onResponseInBackground(Context context, Class<? extends Context> requestClass, RESTResponse rawResponse)
			{
				if (Status.SUCCESS_OK.equals(rawResponse.status))
				{
					try
					{
						// A parse failure leaves parsedRequests null and records a client error,
						// so the fallback below hands over the original list.
						parsedRequests = TimeOffRequest2.parseTransitionResults(context, rawResponse.getRepresentation());
					} catch (Exception e)
					{
						errorResponse.errorMessage = context.getString(R.string.client_error);
					}
				}
				else if (rawResponse.status.isServerError())
				{
					// The server's own error bean is preferred; when parsing yields null, a
					// generic server-error text is used instead.
					ErrorResponse err = rawResponse.parseBean(context);
					if (err != null)
					{
						errorResponse = err;
					}
					else
					{
						errorResponse.errorMessage = context.getString(R.string.server_error);
					}
				}
				else
				{
					errorResponse.errorMessage = context.getString(R.string.client_error);
				}
				// Pessimistic
				if (parsedRequests == null)
				{
					// When nothing was parsed, the submitted requests are passed on, so the
					// adapter still receives an entry for each of them.
					parsedRequests = requests;
				}
			}

			@Override
			public boolean accepts(Status status)
			{
				// Returning true for every status sends error responses through this callback's
				// own branches above.
				return true;
			}

		};
		// Marks the submitted rows busy before the request starts.
		activity.adapter.setBusyState(requests, true);
		// The request is not kept in pendingRequest, so a later load or onDestroy does not cancel
		// a submit.
		RestRequestFactory2.executeXml(activity, Method.POST, "/bridge/mobile/timeOffManager/rest/{apiversion}/changeStates", xmlRep, null, null, Arrays.<RestResultHandler>asList(callback), null);
	}

	/**
	 * Runs after the tap delay; with no summary activity on top, it clears clickInProgress itself
	 * because no load callback will run.
	 */
	private static void reloadFromTopActivity()
	{
		TORSummaryActivity top = getTopActivity(TORSummaryActivity.class);
		if (top == null)
		{
			clickInProgress = false;
			return;
		}
		top.loadRequests();
	}


	/**
	 * Fetches the requests for the selected period. Each early exit clears clickInProgress because
	 * no callback will run to do it. Any load still in flight is cancelled first, so only the
	 * latest period's response is bound.
	 */
	private void loadRequests()
	{
		int activePeriodIndex = periods.selectedIndex;
		if (activePeriodIndex < 0 || periods.dateSpans == null || periods.dateSpans.isEmpty())
		{
			clickInProgress = false;
			return;
		}
		DateSpan period = periods.dateSpans.get(activePeriodIndex);
		if (period == null)
		{
			clickInProgress = false;
			return;
		}
		
		if (pendingRequest != null)
		{
			pendingRequest.cancel(true);
		}
		TimeOffRequest2 request = new TimeOffRequest2(this);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("StartDate", DateTimeFormatHelper.formatDateIso(period.startDate));
		map.put("EndDate", DateTimeFormatHelper.formatDateIso(period.endDate));
		// The map becomes the query parameters behind {_queryParams_}: ISO start and end dates
		// plus the states from getSelectableStates(false).
		map.put("RequestState", request.getSelectableStates(false));

		RestResultHandler [] callbacks = {createRequestCallback(activePeriodIndex), defaultCallback};
		pendingRequest = RestRequestFactory2.executeXml(this, Method.GET, "/bridge/mobile/timeOffManager/rest/{apiversion}/requests?{_queryParams_}", null, null, map, Arrays.asList(callbacks), null);
		// A null request means nothing was started, so the screen does not go busy and the tap
		// gate is released.
		if (pendingRequest != null) 
		{
			registerForAutoCancellation(pendingRequest);
			setBusy();
		}
		else
		{
			clickInProgress = false;
		}
	}

	/**
	 * Captures the period index at request time. onResponseInBackground parses the response into dateSpan only
	 * if that period is still selected, and onSuccess binds whatever it holds, null included.
	 */
	private static RestResultHandler createRequestCallback(final int periodIndex)
	{
		return new RestListenerAdapter() {

			// Written on the background thread and read in onSuccess; it stays null when there was
			// no top activity or the selected period changed.
			DateSpan dateSpan;

			@Override
			public boolean accepts(Status status)
			{
				// Cleared as soon as the status is checked, so a new period tap is taken while
				// this response is still being processed.
				clickInProgress = false;
				// Error statuses are not accepted.
				return !status.isError();
			}

			@Override
			public void onSuccess(Context context, Class<? extends Context> requestClass, RESTResponse rawResponse)
			{
				// set the specific activity to request so we can call per-activity functionality through this callback
				TORSummaryActivity top = getTopActivity(TORSummaryActivity.class);
				clickInProgress = false;
				if (top == null)
				{
					return;
				}
				try
				{
					// A null dateSpan still builds an adapter; an exception while binding is
					// reported through handleServerError, and setIdle is skipped.
					top.bindAdapter(dateSpan);
					top.setIdle();
				} catch (Exception e)
				{
					top.handleServerError();
				}
			}

			@Override
			public void onResponseInBackground(Context context, Class<? extends Context> requestClass, RESTResponse rawResponse)
			{
				TORSummaryActivity top = getTopActivity(TORSummaryActivity.class);
				if (top != null)
				{
					// Passing null lets resolveDateSpan parse the body only when periodIndex still
					// matches the selected period.
					dateSpan = top.resolveDateSpan(null, rawResponse, periodIndex);
				}
				clickInProgress = false;
			}

		};
	}

	/**
	 * Merges each returned request into the adapter, then ends the busy state and refreshes the
	 * empty view and the button panel for the new row states.
	 */
	private void applyResultsToAdapter(List<TimeOffRequest2> requests)
	{
		for (TimeOffRequest2 request : requests)
		{
			adapter.updateRequest(request);
		}
		setIdle();
		showEmptyViewIfNeeded();
		updateButtonPanel();
	}

	/**
	 * Reuses the adapter kept across a configuration change; bindAdapter replaces it when the
	 * reload returns.
	 */
	private void restoreAdapter()
	{
		adapter = (TorSummaryAdapter) getStateForConfigChanges().get(PREVIOUS_ADAPTER_KEY);
	}

	private void saveAdapter()
	{
		getStateForConfigChanges().put(PREVIOUS_ADAPTER_KEY, adapter);
	}

	/**
	 * On a fresh start (periodIndex -1) it selects period 0, or the one given in
	 * EXTRA_PERIOD_INDEX, and removes that extra so a later pass does not apply it again. After a
	 * restore it reuses the saved index. It highlights and loads only when the index is inside the
	 * list; with 3 periods, index 3 does neither.
	 */
	private void applyPeriodFromIntent(Intent intent)
	{
		if (periodIndex == -1)
		{
			periods.selectedIndex = 0;
			periodIndex = 0;
			int selected = intent.getIntExtra(EXTRA_PERIOD_INDEX, -1);
			if (selected != -1)
			{
				periods.selectedIndex = selected;
				intent.removeExtra(EXTRA_PERIOD_INDEX);
			}
		}
		else
		{
			periods.selectedIndex = periodIndex;
		}

		if (periods.dateSpans.size() > periods.selectedIndex)
		{
			highlightPeriod(periods.selectedIndex);
			loadRequests();
		}
	}

	/**
	 * Dims every period item to 0.2 alpha and makes the one at index fully opaque. While
	 * awaitingLayout is set, it also registers a layout listener that scrolls the bar to the
	 * selection.
	 */
	private void highlightPeriod(int index)
	{
		LinearLayout periodBar = (LinearLayout) findViewById(R.id.tor_period_select_panel);
		if (awaitingLayout)
		{
			periodBar.getViewTreeObserver().addOnGlobalLayoutListener(createScrollListener());
		}
		for (int i = 0; i < periodBar.getChildCount(); i++)
		{
			if (i == index)
			{
				periodBar.getChildAt(index).setAlpha(1);
			}
			else
			{
				periodBar.getChildAt(i).setAlpha((float) 0.2);
			}
		}
	}

	/**
	 * Must run after setContentView because it looks up the layout's views; handleIntent relies on
	 * the list, buttons and listeners set up here.
	 */
	private void initViews()
	{
		LayoutInflater inflater = LayoutInflater.from(this);

		// create a period item view for width measurements
		periodItemView = inflater.inflate(R.layout.tor_summary_period_item, null);

		summaryList = (ListView) findViewById(R.id.tor_summary_list);
		boolean nonLoading = getIntent().getBooleanExtra(EXTRA_EMPTY_CHECK, true);
		setEmptyListView(summaryList, 0, nonLoading?R.string.empty_list_view_text:R.string.loading_spinner_selection);

		buttonPanel = (ViewGroup) findViewById(R.id.tor_summary_button_panel);
		// Starts from the layout's own visibility, so the first updateButtonPanel call animates
		// only on a real change.
		buttonPanelVisible = (buttonPanel.getVisibility() == View.VISIBLE);

		approveButton = (Button) findViewById(R.id.tor_summary_button_approve);
		denyButton = (Button) findViewById(R.id.tor_summary_button_deny);

		clickListener = new SummaryClickHandler();
		pendingRequest = null;
		summaryList.setOnItemClickListener(clickListener);
		approveButton.setOnClickListener(clickListener);
		denyButton.setOnClickListener(clickListener);
		
		// Animate showing the button panel
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		showPanelListener = new VisibilityAnimationListener(slideInAnimation, buttonPanel, View.VISIBLE)
		{

			@Override
			public void onAnimationEnd(Animation animation)
			{
				super.onAnimationEnd(animation);
				// Place the period selector above the button panel so it is not covered once the animation is complete
				HorizontalScrollView periodSelectorScrollView = (HorizontalScrollView) findViewById(R.id.tor_period_selector);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) periodSelectorScrollView.getLayoutParams();
				// A value of 0 removes ALIGN_PARENT_BOTTOM, leaving ABOVE as the only vertical
				// rule.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
				params.addRule(RelativeLayout.ABOVE, R.id.tor_summary_button_panel_holder);
				periodSelectorScrollView.setLayoutParams(params);
				periodSelectorScrollView.getParent().requestLayout();
			}

		};

		// Animate hiding the button panel
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		hidePanelListener = new VisibilityAnimationListener(slideOutAnimation, buttonPanel, View.GONE)
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				super.onAnimationStart(animation);
				// Remove the rule tying the period selector scroll view to the button panel
				HorizontalScrollView periodSelectorScrollView = (HorizontalScrollView) findViewById(R.id.tor_period_selector);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) periodSelectorScrollView.getLayoutParams();
				// This runs at the start of the slide-out, whereas the show side moves the
				// selector only after the slide-in ends.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ABOVE, 0);
				periodSelectorScrollView.setLayoutParams(params);
				periodSelectorScrollView.getParent().requestLayout();
			}

		};
	}

	/**
	 * Shows the panel when selection goes from zero rows to some and hides it when it returns to
	 * zero; going from 2 selected to 1 leaves the panel as it is.
	 */
	private void updateButtonPanel()
	{
		int selectedCount = adapter.countSelected();
		if (selectedCount > 0 && !buttonPanelVisible)
		{
			buttonPanelVisible = true;
			showPanelListener.startAnimation(!active);
		} else if (selectedCount == 0 && buttonPanelVisible)
		{
			buttonPanelVisible = false;
			hidePanelListener.startAnimation(!active);
		}
	}

	/**
	 * Builds a fresh adapter for the loaded period and installs it on the list. EXTRA_TO_HILITE is
	 * used once: it is removed from the intent, so later reloads do not highlight that request
	 * again. The change listener keeps the button panel in step with the selection.
	 */
	private void bindAdapter(DateSpan dateSpan)
	{
		Intent startIntent = getIntent();
		String possibleID = startIntent.getStringExtra(EXTRA_TO_HILITE);
		if (possibleID != null)
		{
			startIntent.removeExtra(EXTRA_TO_HILITE);
		}

		adapter = new TorSummaryAdapter(this, dateSpan, possibleID);
		adapter.setChangeListener(new Runnable() {
			@Override
			public void run() {
				updateButtonPanel();
			}
		});
		summaryList.setAdapter(adapter);

		if (!showEmptyViewIfNeeded())
		{
			setEmptyListView(summaryList, 0, 0);
		}
	}

	/**
	 * Parses the response only when no span was given, a response exists and the requested period
	 * is still selected; otherwise it returns dateSpan unchanged, null included. For example, a
	 * response for period 1 that arrives after the user tapped period 2 yields null.
	 */
	private DateSpan resolveDateSpan(DateSpan dateSpan, RESTResponse rawResponse, int periodIndex)
	{
		if (dateSpan == null && rawResponse != null && periodIndex == periods.selectedIndex)
		{
			return DateSpan.loadDateSpan(getApplicationContext(), periods, rawResponse.getRepresentation());
		}
		return dateSpan;
	}


	/**
	 * Adds one item to the period bar for each period, showing its start and end dates and tagged
	 * with its index. It then applies the selected period, which can start the first load, and
	 * sets up the context menu for rows.
	 */
	@Override
	protected void handleIntent(Timestamped object)
	{
		Intent intent = getIntent();

		// Prefer the periods passed as an extra, else use the loaded bean
		DateSpanSet loadedPeriods = intent.getParcelableExtra(EXTRA_PERIODS);
		periods = (loadedPeriods == null ? (DateSpanSet) object : loadedPeriods);

		// Load up period columns
		LinearLayout periodBar = (LinearLayout) findViewById(R.id.tor_period_select_panel);

		for (int i = 0; i < periods.dateSpans.size(); i++)
		{
			final int index = i;
			DateSpan period = periods.dateSpans.get(i);
			periodItemView = LayoutInflater.from(this).inflate(R.layout.tor_summary_period_item, null);
			TextView startView = (TextView) periodItemView.findViewById(R.id.tor_period_start_1);
			TextView endView = (TextView) periodItemView.findViewById(R.id.tor_period_end_1);
			String formattedStartDate = DateTimeFormatHelper.formatFullDateTime(this, period.startDate.toDateTimeAtStartOfDay().getMillis());
			String formattedEndDate = DateTimeFormatHelper.formatFullDateTime(this, period.endDate.toDateTimeAtStartOfDay().getMillis());
			startView.setText(formattedStartDate);
			endView.setText(formattedEndDate);
			periodItemView.setTag(Integer.valueOf(i));
			periodItemView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The static gate drops further taps until a load callback or an early exit in
					// the reload path clears it.
					if (!clickInProgress)
					{
						clickInProgress = true;
						// Only the selection changes now; the request is sent when reloadRunnable
						// fires.
						periods.selectedIndex = index;

						// remove any callbacks for the delay
						periodItemView.removeCallbacks(reloadRunnable);
						// delay firing the load by half a second after the last click.
						periodItemView.postDelayed(reloadRunnable, 500);

						// The tag holds the same value as the captured index.
						int tappedIndex = ((Integer) v.getTag()).intValue();
						highlightPeriod(tappedIndex);
					}
				}

			});
			periodBar.addView(periodItemView);
		}

		applyPeriodFromIntent(intent);

		summaryList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				TimeOffRequest2 request = adapter.getItem(info.position - summaryList.getHeaderViewsCount());
				MenuInflater inflater = new MenuInflater(TORSummaryActivity.this);
				inflater.inflate(R.menu.tor_summary_context_menu, menu);
				// Approve and deny are offered only for approvable requests whose global-pending
				// check is false; for other rows the menu still opens with those two items hidden.
				boolean canChoose = (request.isApprovable() == true && request.isGlobalPendingChecked() == false);
				MenuItem item = menu.findItem(R.id.tor_summary_menu_item_approve);
				item.setVisible(canChoose);
				item = menu.findItem(R.id.tor_summary_menu_item_deny);
				item.setVisible(canChoose);
			}
		});

		checkBusy();
	}

	@Override
	public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent intent)
	{
		// When the default REST start fails, this only ends the busy state.
		setIdle();
	}

	/**
	 * Makes a one-shot listener that clears awaitingLayout and scrolls the selected item's centre
	 * to the screen's horizontal centre. For example, an item with left 600 and width 200 on a
	 * screen 720 pixels wide gives a center of 700 and a scroll x of 340.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener createScrollListener()
	{
		return new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				awaitingLayout = false;
				LinearLayout periodBar = (LinearLayout) findViewById(R.id.tor_period_select_panel);
				// need a reference to the scrollview to post the position change
				HorizontalScrollView periodSelect = (HorizontalScrollView) findViewById(R.id.tor_period_selector);
				// Removed straight away so later layout passes do not scroll the bar again.
				periodBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Calculate the center
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				View periodItem = periodBar.getChildAt(periods.selectedIndex);
				int center = periodItem.getLeft() + periodItem.getMeasuredWidth() / 2;
				periodSelect.smoothScrollTo(center - size.x / 2, 0);
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Every result ends the busy state. An OK result for REQUEST_CODE returns the edited
		// request, which is submitted with the approve and refuse flags set on the detail screen;
		// other request codes go to the superclass.
		setIdle();
		if (requestCode == REQUEST_CODE)
		{
			if (resultCode == RESULT_OK && intent != null)
			{
				TimeOffRequest2 dataItem = intent.getParcelableExtra(TimeOffRequest2.EXTRA);
				if (dataItem != null)
				{
					submitRequestStates(this, Arrays.asList(dataItem));
					// The null check covers a result that arrives before any adapter has been
					// bound or restored.
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
		} else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onBusyStateChanged()
	{
		// Blocks row taps and both buttons while busy; the period bar stays enabled and is gated
		// by clickInProgress instead.
		summaryList.setEnabled(!isBusy());
		approveButton.setEnabled(!isBusy());
		denyButton.setEnabled(!isBusy());
		super.onBusyStateChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Approve or deny from a row's context menu submits just that row, with the header count
		// subtracted as in onItemClick; unknown items go to the superclass.
		AdapterView.AdapterContextMenuInfo info = null;
		boolean approve = false;
		boolean deny = false;
		boolean consumed = true;

		switch (item.getItemId())
		{
			case R.id.tor_summary_menu_item_approve:
				approve = true;
				break;
			case R.id.tor_summary_menu_item_deny:
				deny = true;
				break;
			default:
				consumed = false;
				break;
		}
		if (consumed)
		{
			if (approve || deny)
			{
				info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				TimeOffRequest2 request = adapter.getItem(info.position - summaryList.getHeaderViewsCount());
				if (request != null)
				{
					request.approved = approve;
					request.refused = deny;
					submitRequestStates(this, Arrays.asList(request));
					adapter.notifyDataSetChanged();
				}
			}
		} else
		{
			return super.onContextItemSelected(item);
		}
		return consumed;
	}

	/**
	 * Puts the parsed periods response into the launch intent: the DateSpanSet under
	 * EXTRA_RESPONSE, and whether it is empty under EXTRA_EMPTY_CHECK.
	 */
	public static class BeanInfo extends KMActivity.BeanInfo
	{

		@Override
		public boolean onAssignResponseToIntent(Intent intent, RESTResponse response)
		{
			DateSpanSet dateSpans = DateSpanSet.parseDateSpans(context, response.getRepresentation());
			intent.putExtra(EXTRA_RESPONSE, dateSpans);
			intent.putExtra(EXTRA_EMPTY_CHECK, (dateSpans.dateSpans.size() == 0));
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters here. The state fields are set before initViews and handleIntent read
		// them, and initViews runs before handleIntent. The adapter is also restored before
		// handleIntent can start a load that replaces it.
		super.onCreate(savedInstanceState, EXTRA_RESPONSE);
		if (savedInstanceState != null)
		{
			periodIndex = savedInstanceState.getInt(CURRENT_SELECTION_KEY);
			// A restored instance scrolls the period bar at its first layout.
			awaitingLayout = true;
		}
		else
		{
			awaitingLayout = false;
			periodIndex = -1;
		}
		// clickInProgress is static, so an earlier instance may have left it set; it is reset
		// here.
		clickInProgress = false;
		setContentView(R.layout.tor_summary);
		setTitle(MapStore.getInstance().getModuleTitle("com.pelviza.wfc.mobile.timeoffrequestmanager"));
		initViews();
		if (getRestoredSavedState())
		{
			restoreAdapter();
		}
		handleIntent();
	}

	@Override
	protected int getRefreshButtonId() {
		return R.id.app_menu_refresh;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.time_off_request_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Only the load is cancelled; a submit in flight continues, and its callback looks up
		// whichever summary activity is on top.
		if (pendingRequest != null) {
			pendingRequest.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		summaryList.startLayoutAnimation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.app_menu_refresh:
				onRefresh();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRefresh()
	{
		// Refresh reloads the selected period at once; unlike a tap, it does not set
		// clickInProgress.
		loadRequests();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves periods.selectedIndex, which taps may have moved away from periodIndex, so a
		// restore reopens the last selected period.
		outState.putInt(CURRENT_SELECTION_KEY, periods.selectedIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The adapter is stored on every stop, not only before configuration changes.
		saveAdapter();
	}

}
