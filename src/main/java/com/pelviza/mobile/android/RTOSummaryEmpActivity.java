/*
 * Lists the employee's time-off requests from the DateSpan that BeanInfo parses out of the server
 * reply, and lets the employee open one or start a new one. Tapping a row starts
 * RTODetailEmpActivity for a result. The new-request button loads the user's request sub-types
 * from ConfigurationCache, offers them in a dialog, and starts RTOEditEmpActivity with a prefilled
 * TimeOffRequest2. onActivityResult routes each returned request by its request code: a new one is
 * appended to requests, and a detail result is posted as a state change whose results replace the
 * matching rows. Each change to requests is followed by notifyDataSetChanged on the adapter.
 */
package com.pelviza.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.TorSummaryAdapter;
import com.pelviza.mobile.android.bean.DateSpan;
import com.pelviza.mobile.android.bean.TimeOffRequest2;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.TimeOffItem;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.ConfigurationCache;
import com.pelviza.mobile.android.preferences.configuration.ConfigurationCache.ConfigurationType;
import com.pelviza.mobile.android.test.ActivityContextWrapperFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * The employee's own time-off requests, the screen the employee's time-off module opens (its
 * requestsinitialize reply). A request opens in RTODetailEmpActivity, whose retract or cancel is
 * sent from here; a new request of a chosen sub-type is filled in RTOEditEmpActivity and joins the
 * list once submitted.
 */
public class RTOSummaryEmpActivity extends KMActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * BeanInfo puts the parsed DateSpan under this key, and onCreate names it to the base class as
	 * the extra that holds the screen's bean.
	 */
	public static final String EXTRA_REQUESTS = RTOSummaryEmpActivity.class.getName() + ".requests";
	/**
	 * Tells onActivityResult that the result came from a request's detail screen.
	 */
	private static final int REQUEST_DETAIL = 1;
	/**
	 * Tells onActivityResult that the result came from the new-request editor.
	 */
	private static final int REQUEST_NEW = 2;

	TorSummaryAdapter adapter;
	/**
	 * The DateSpan last given to handleIntent; onActivityResult and sendStateChange change its
	 * requests list in place.
	 */
	private DateSpan requests;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, EXTRA_REQUESTS);
		setContentView(R.layout.rto_summary_emp);
		// The title comes from the module titles that the home screen saved into MapStore, keyed
		// by the module id.
		setTitle(MapStore.getInstance().getModuleTitle("com.pelviza.wfc.mobile.timeoffrequestemployee"));
		((ListView) findViewById(R.id.rto_summary_list)).setOnItemClickListener(this);
		findViewById(R.id.rto_summary_button_new).setOnClickListener(this);
		handleIntent();
	}

	@Override
	protected void handleIntent(Timestamped bean)
	{
		requests = (DateSpan) bean;
		// Each call builds a fresh adapter over the new bean and replaces the previous one on the
		// list.
		adapter = new TorSummaryAdapter(this, requests, null);
		((ListView) findViewById(R.id.rto_summary_list)).setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The tapped request is passed under TimeOffRequest2.EXTRA; the result comes back with
		// REQUEST_DETAIL.
		Intent detail = new Intent(this, RTODetailEmpActivity.class).putExtra(TimeOffRequest2.EXTRA, adapter.getItem(position));
		ActivityContextWrapperFactory.create(this).startActivityForResult(detail, REQUEST_DETAIL);
	}

	/** New request: the employee picks one of the sub-types the server offers. */
	@Override
	public void onClick(View v)
	{
		@SuppressWarnings("unchecked")
		final AbstractListCache<TimeOffItem> subTypes = (AbstractListCache<TimeOffItem>) ConfigurationCache.getConfigurationForUser(this,
				ConfigurationType.REQUEST_SUBTYPES, UserRole.emp);
		// A non-null return means the sub-types are already at hand and are used below; otherwise
		// the dialog waits for onLoaded.
		List<TimeOffItem> items = subTypes.getItems(new AbstractListCache.Listener<AbstractListCache<TimeOffItem>>()
		{
			/** The request types failed to load: said as the app says a failed call with no server message. */
			@Override
			public void onError(RestRequest2 request)
			{
				handleServerError(getString(R.string.client_error));
			}

			@Override
			public void onLoaded(AbstractListCache<TimeOffItem> cache)
			{
				chooseSubType(cache.getItems(null));
			}

			/**
			 * The cache ends a failed load here, and then shows a server's own error itself; any other
			 * failure (no answer, a refusal, an unreadable list) goes to onError once that has passed.
			 */
			@Override
			public void onLoadFailure(final AbstractListCache<TimeOffItem> cache)
			{
				findViewById(R.id.rto_summary_button_new).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!cache.hasError())
						{
							// No request is at hand here, and onError does not read its argument.
							onError(null);
						}
					}
				});
			}

			@Override
			public Context getContext()
			{
				// The cache works in this activity's context.
				return RTOSummaryEmpActivity.this;
			}
		});
		if (items != null)
		{
			chooseSubType(items);
		}
	}

	private void chooseSubType(final List<TimeOffItem> items)
	{
		// names is built in the same order as items, so the dialog's `which` indexes items
		// directly (tapping the second name gives items.get(1)).
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = items.get(i).name;
		}
		new AlertDialog.Builder(this).setTitle(R.string.my_new_request_activity_title).setItems(names, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				TimeOffItem item = items.get(which);
				TimeOffRequest2 request = new TimeOffRequest2();
				// The request is made for the logged-on person from the logon settings.
				request.employeeId = AppPreferences.getLogonSettings(RTOSummaryEmpActivity.this).personId;
				// The sub-type's id, name, request type, pay code and comment are copied from the
				// chosen item.
				request.subTypeId = item.id.value;
				request.subTypeName = item.name;
				request.requestType = item.requestType.symbolicId;
				request.payCodeId = item.getName();
				request.commentId = item.getCommentId();
				// A new request starts today, in the device's default time zone.
				request.startDate = new LocalDate();
				request.visible = true;
				Intent edit = new Intent(RTOSummaryEmpActivity.this, RTOEditEmpActivity.class).putExtra(TimeOffRequest2.EXTRA, request);
				// The filled-in request comes back with REQUEST_NEW.
				ActivityContextWrapperFactory.create(RTOSummaryEmpActivity.this).startActivityForResult(edit, REQUEST_NEW);
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// A request is taken only from a RESULT_OK reply that carries one; a cancel or a reply
		// without the extra goes to the base class.
		TimeOffRequest2 request = (resultCode == RESULT_OK && intent != null) ? (TimeOffRequest2) intent.getParcelableExtra(TimeOffRequest2.EXTRA) : null;
		if (request == null)
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
		else if (requestCode == REQUEST_NEW)
		{
			// The new request is appended at the end of the list as returned, without a new fetch
			// from the server.
			requests.requests.add(request);
			adapter.notifyDataSetChanged();
		}
		else if (requestCode == REQUEST_DETAIL)
		{
			// The detail screen returns the request with the transition the employee chose, which
			// is sent from here.
			sendStateChange(request);
		}
	}

	/** Sends the retract or cancel RTODetailEmpActivity returned; the server's answer replaces the row. */
	private void sendStateChange(final TimeOffRequest2 request)
	{
		ByteArrayOutputStream xml = new ByteArrayOutputStream(1024);
		// When the transition cannot be written, nothing is sent and the screen stays as it is.
		if (!TimeOffRequest2.writeTransitions(this, xml, false, Arrays.asList(request)))
		{
			return;
		}
		RestListenerAdapter callback = new RestListenerAdapter()
		{
			// Set in onResponseInBackground and read later in onSuccess; it stays null unless a
			// 200 OK reply is parsed.
			private List<TimeOffRequest2> results;

			@Override
			public boolean accepts(Status status)
			{
				// Every status is accepted; a reply other than 200 OK leaves results null, and
				// onSuccess reports that as a server error.
				return true;
			}

			@Override
			public void onResponseInBackground(Context context, Class<? extends Context> requestClass, RESTResponse response)
			{
				if (Status.SUCCESS_OK.equals(response.status))
				{
					results = TimeOffRequest2.parseTransitionResults(context, response.getRepresentation());
				}
			}

			@Override
			public void onSuccess(Context context, Class<? extends Context> requestClass, RESTResponse response)
			{
				// Ends the busy state that was set once the request was sent.
				setIdle();
				if (results == null)
				{
					handleServerError(getString(R.string.server_error));
					return;
				}
				for (TimeOffRequest2 result : results)
				{
					// Rows are matched by requestId, and each match is replaced by the server's
					// copy. For example, with results [id 7] and rows with ids 3 and 7, only the
					// row at index 1 changes; a result with no matching row is dropped.
					for (int i = 0; i < requests.requests.size(); i++)
					{
						if (requests.requests.get(i).requestId.equals(result.requestId))
						{
							requests.requests.set(i, result);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		};
		RestRequest2 rq = RestRequestFactory2.executeXml(this, Method.POST, AppConstants.TIME_OFF_EMPLOYEE_CHANGE_STATES_URL,
				XmlBean.outputRepresentation(xml), null, null, Arrays.<RestResultHandler>asList(callback), null);
		// A null request was not sent, so the screen does not go busy.
		if (rq != null)
		{
			registerForAutoCancellation(rq);
			setBusy();
		}
	}

	/** Parses the module's requestsinitialize reply (a timeOffRequests list) into EXTRA_REQUESTS. */
	public static class BeanInfo extends KMActivity.BeanInfo
	{
		@Override
		public boolean onAssignResponseToIntent(Intent intent, RESTResponse response)
		{
			DateSpan requests = new DateSpan();
			// The reply's representation fills a fresh DateSpan's request list.
			requests.loadRequests(context, response.getRepresentation());
			intent.putExtra(EXTRA_REQUESTS, requests);
			return true;
		}
	}
}
