/*
 * Drives a popup balloon that lists the location, time-frame and HyperFind context parameters, and
 * caches the current ModuleContext. A constructor, or initializeUI after parcel restore, builds
 * the popup and its adapter. toggleVisibility shows or hides it. Picking a row starts
 * CodeListSearchActivity for a result under REQUEST_CODE_LIST_SEARCH, and the default button
 * clears the saved location and saves defaults. updateModuleContext reloads the cached context,
 * fetching it through a REST handler while it is still null. targetModuleContextID and
 * timecardModuleContext are static, so every construction or restore overwrites the values the
 * static helpers see.
 */
package com.pelviza.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.ModuleContextControlAdapter;
import com.pelviza.mobile.android.bean.ModuleContext;
import com.pelviza.mobile.android.bean.xml.TimeFrame;
import com.pelviza.mobile.android.common.widget.ActionBarButtonProxy;
import com.pelviza.mobile.android.http.rest.AbstractRESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.ModuleContextParameters;
import com.pelviza.mobile.android.utils.ActionBarUtils;
import com.pelviza.mobile.android.widget.PopupBalloon;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Status;

/**
 * 
 * This class manages the common code for the following 3 params: Location,
 * Time Frame (Date Range), and Hyper Find
 * 
 * 
 */
public class ModuleContextControl implements Parcelable
{

	// ============================================================================
	// Constants

	public static final int REQUEST_CODE_LIST_SEARCH = 2100;

	/**
	 * Rebuilds an instance through the Parcel constructor, which reads back the array that
	 * writeToParcel wrote.
	 */
	public static final Parcelable.Creator<ModuleContextControl> CREATOR = new Parcelable.Creator<ModuleContextControl>()
	{
		public ModuleContextControl createFromParcel(Parcel in)
		{
			return new ModuleContextControl(in);
		}

		public ModuleContextControl[] newArray(int size)
		{
			return new ModuleContextControl[size];
		}
	};

	// ============================================================================
	// Members

	protected ModuleContextParameters contextParams;

	/**
	 * This stays null on a parcel-restored instance until initializeUI is called.
	 */
	private KMActivity activity;
	private ModuleContext moduleContext;
	private BaseAdapter popupListAdapter;
	private View moduleContextView;
	private ListView popupList;
	private Button defaultButton;
	private View defaultButtonDivider;
	/**
	 * Sent to the search activity as the WarnUserAboutUnsavedData extra.
	 */
	private boolean usdWarning = false;

	private PopupBalloon popupBalloon;
	/**
	 * These three flags select the rows the adapter shows and are written to the parcel. The
	 * show-time-frame flag also affects how the HyperFind row preselects its value.
	 */
	private boolean supportLocationParam;
	private boolean showTimeFrame;
	private boolean showHyperFind;
	/**
	 * Enabled only while moduleContext is non-null. updateModuleContext and the REST handler keep
	 * it in step with that rule.
	 */
	private final ActionBarButtonProxy buttonProxy = new ActionBarButtonProxy();

	/**
	 * The main constructor resets this to null, so any value stored through the setter lasts only
	 * until the next control is built.
	 */
	private static ModuleContext timecardModuleContext;

	/**
	 * Holds the last value set by any constructor or restore. setupModuleContextUI,
	 * getDateRangeName and the static getters read this shared value, not the instance's own ID.
	 */
	private static String targetModuleContextID;

	/**
	 * The target ID this control was built or restored with. It is written to the Parcel.
	 */
	private String ownTargetModuleContextID;

	// ============================================================================
	// Inner classes

	public interface OnModuleContextUpdatedListener
	{
		public void doOnModuleContextUpdated();
	}

	// ============================================================================
	// Constructors

	public ModuleContextControl(Parcel parcel)
	{
		// The array order must match writeToParcel: three booleans, the ModuleContext, then the
		// target ID. Nothing on the UI side is restored here, so initializeUI must run before any
		// popup or button method is used.
		Object[] objList = parcel.readArray(this.getClass().getClassLoader());
		this.supportLocationParam = (Boolean)objList[0];
		this.showTimeFrame = (Boolean)objList[1];
		this.showHyperFind = (Boolean)objList[2];
		this.moduleContext = (ModuleContext)objList[3];
		ModuleContextControl.targetModuleContextID = (String)objList[4];
		this.ownTargetModuleContextID = (String)objList[4];
	}

	/**
	 * The static ID is assigned before setupModuleContextUI because that method reads the static
	 * field to create contextParams.
	 */
	public ModuleContextControl(KMActivity activity, boolean supportLocationParam, boolean showTimeFrame, boolean showHyperFind, String targetModuleContextID)
	{
		this.activity = activity;
		this.supportLocationParam = supportLocationParam;
		this.showTimeFrame = showTimeFrame;
		this.showHyperFind = showHyperFind;
		ModuleContextControl.targetModuleContextID = targetModuleContextID;
		this.ownTargetModuleContextID = targetModuleContextID;
		ModuleContextControl.timecardModuleContext = null;
		this.setupModuleContextUI();
		this.setDefaultButtonVisibility(View.GONE);
	}
	
	public static boolean hasContextCapabilities(KMActivity activity)
	{
		ModuleContextParameters contextParams = new ModuleContextParameters(activity);
		return (contextParams.hasContextCapabilities());	
	}
	
	public static TimeFrame.RestID getTimeFrame(KMActivity activity)
	{
		// This uses the ID of the most recently constructed or restored control, whatever activity
		// is passed in.
		ModuleContextParameters contextParams = ModuleContextParameters.create(activity, targetModuleContextID);
		return contextParams.getTimeFrame();
		
	}
	
	public static String getDateRange( KMActivity activity )
	{
		ModuleContextParameters contextParams = ModuleContextParameters.create(activity, targetModuleContextID);
		return contextParams.getDateRangeName();
	}

	/**
	 * Constructs a control showing the time frame and HyperFind parameters.
	 * 
	 * @param activity
	 */
	public ModuleContextControl(KMActivity activity)
	{
		this(activity, false, true, true, null);
	}

	public ModuleContextControl(KMActivity activity, boolean showHyperFind)
	{
		this(activity, false, true, showHyperFind, null);
	}

	public ModuleContextControl(KMActivity activity, String targetModuleContextID)
	{
		// This calls the (activity, showHyperFind, targetModuleContextID) overload with true,
		// which gives no location row and shows both the time frame and HyperFind.
		this(activity, true, targetModuleContextID);
	}

	public ModuleContextControl(KMActivity activity, boolean showHyperFind, String targetModuleContextID)
	{
		this(activity, false, true, showHyperFind, targetModuleContextID);
		ModuleContextControl.timecardModuleContext = null;
	}

	public ModuleContextControl(KMActivity activity, boolean supportLocationParam, boolean showTimeFrame)
	{
		this(activity, supportLocationParam, showTimeFrame, true, null);

	}

	// ============================================================================
	// Overridden Methods

	@Override
	public int describeContents()
	{
		// Don't care.
		return 0;
	}

	// ============================================================================
	// Methods

	public void initializeUI(KMActivity activity)
	{
		// Rebinds a parcel-restored instance to a live activity and builds the popup views, which
		// the Parcel constructor does not create.
		this.activity = activity;
		this.setupModuleContextUI();
		this.setDefaultButtonVisibility(View.GONE);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Writes ownTargetModuleContextID instead of the static field, so each instance parcels
		// its own ID even after another control has changed the shared value.
		Object[] objList = new Object[]
		{
			this.supportLocationParam, this.showTimeFrame, this.showHyperFind, this.moduleContext, this.ownTargetModuleContextID
		};
		out.writeArray(objList);
	}

	public void setUsdWarning(boolean value)
	{
		this.usdWarning = value;
	}

	public void toggleVisibility()
	{
		// The adapter is refreshed first so the rows show current parameter values before the
		// balloon opens.
		this.popupListAdapter.notifyDataSetChanged();
		// anchor to the context menu item if present, otherwise to the action bar
		View vw = activity.findViewById(R.id.app_menu_app_context);
  		if (vw != null)
		{
			this.popupBalloon.toggleVisibility(vw);			
		}
		else
		{
   		// If neither the context menu item nor the action bar container is found, the popup is not
   		// toggled.
   		View actionBar = ActionBarUtils.getActionBarContainer(this.activity);
   		if (actionBar != null)
			this.popupBalloon.toggleVisibility(actionBar);
		}
	}

	/**
	 * Updates this module context from the context settings.
	 * 
	 * @param listener
	 *            part of asynchronous communication concluding with a call to
	 *            this listener.
	 */
	public void updateModuleContextMember(final OnModuleContextUpdatedListener listener)
	{
		// When nothing is cached, the context is requested with a handler. The handler runs on the
		// UI thread only for a 200 OK status, reads the parameters again, enables the button and
		// calls the listener. When a context is already cached, it is re-read without a handler,
		// and the listener is never called on that path.
		if (this.moduleContext == null)
		{
			List<RESTResponseHandler> handlers = new ArrayList<RESTResponseHandler>();

			// The handler holds the proxy only weakly, so if the proxy has been collected the
			// enable step is skipped.
			final WeakReference<ActionBarButtonProxy> buttonRef = new WeakReference<ActionBarButtonProxy>(this.buttonProxy);

			handlers.add(new AbstractRESTResponseHandler()
			{

				@Override
				public boolean matchesExpectedStatus(Status status)
				{
					return Status.SUCCESS_OK.equals(status);
				}

				@Override
				public void handleResponseInUI(Context context, Class<? extends Context> contextClass, RESTResponse response)
				{
					ModuleContextControl.this.moduleContext = ModuleContextControl.this.contextParams.get();
					ActionBarButtonProxy button = buttonRef.get();
					if (button != null)
						button.setEnabled(ModuleContextControl.this.moduleContext != null);
					if (listener != null)
					{
						listener.doOnModuleContextUpdated();
					}
				}
			});

			this.moduleContext = this.contextParams.get(handlers);
		}
		else
		{
			this.moduleContext = this.contextParams.get();
		}
	}

	/**
	 * If required, updates this module context from the context settings and
	 * indicate if the context has been updated.
	 * 
	 * @return <code>true</code> if this module context has been updated,
	 *         otherwise <code>false</code>.
	 */
	public boolean updateModuleContext()
	{
		// Returns true only when both the old and the new context are non-null and they differ.
		// For example, going from null to a loaded context returns false.
		boolean isUpdated = false;
		if (this.moduleContext == null)
		{
			this.updateModuleContextMember(null);
		}
		else
		{
			ModuleContext oldModuleContext = this.moduleContext;
			this.updateModuleContextMember(null);
			if ((this.moduleContext != null) && !oldModuleContext.equals(this.moduleContext))
			{
				isUpdated = true;
			}
		}
		this.buttonProxy.setEnabled(this.moduleContext != null);
		return isUpdated;
	}

	private void setupModuleContextUI()
	{
		// The static ID is used here, so contextParams follows whichever target was set last
		// before this call.
		this.contextParams = ModuleContextParameters.create(this.activity, targetModuleContextID);

		this.moduleContextView = this.activity.getKMLayoutInflater().inflate(R.layout.module_context_popup, null);
		this.popupList = (ListView)moduleContextView.findViewById(R.id.context_parameters);
		this.defaultButton = (Button)moduleContextView.findViewById(R.id.context_default_button);
		this.defaultButtonDivider = moduleContextView.findViewById(R.id.context_parameter_button_divider);
 
		this.popupBalloon = new PopupBalloon();
		// If the split action bar is visible, the balloon opens upward; otherwise it opens
		// downward.
		int balloonStyle = ActionBarUtils.isSplitActionBarVisible(this.activity) ? PopupBalloon.IS_UP_POPUP : PopupBalloon.IS_DOWN_POPUP;
		this.popupBalloon.create(this.activity, this.moduleContextView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), balloonStyle);

		this.popupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ModuleContextControl.this.popupBalloon.dismiss();

				Intent intent = new Intent(ModuleContextControl.this.activity, CodeListSearchActivity.class);

				// The id comes from ModuleContextControlAdapter. Any other id returns without
				// launching the search activity.
				switch ((int)id)
				{
					case ModuleContextControlAdapter.TIMEFRAME_ID: // time frame
						intent.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_PAY_PERIOD);
						intent.putExtra(CodeListSearchActivity.EXTRA_TITLE, ModuleContextControl.this.activity
								.getString(R.string.code_list_search_activity_timeframes_title));
						// Pass ID of currently selected list item.
						intent.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, ModuleContextControl.this.moduleContext.getTimeFrame()
								.getEffectiveValue());
						break;
					case ModuleContextControlAdapter.HYPERFIND_ID: // hyperfinds
						intent.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_HYPERFIND);
						intent.putExtra(CodeListSearchActivity.EXTRA_TITLE,
								ModuleContextControl.this.activity.getString(R.string.code_list_search_activity_hyperfinds_title));
						String hyperFindId = null;
						// When location capability is on and the time frame is hidden, the
						// HyperFind is preselected only if no location is saved. In every other
						// case it is always preselected.
						if (LocationContextParameters.hasLocationCapabilities(ModuleContextControl.this.activity) && !ModuleContextControl.this.showTimeFrame)
						{
							if (KronosMobilePreferences.getSavedLocationId(ModuleContextControl.this.activity) == null)
							{
								hyperFindId = ModuleContextControl.this.moduleContext.getHyperFind().getEffectiveValue();
							}
						}
						else
						{
							hyperFindId = ModuleContextControl.this.moduleContext.getHyperFind().getEffectiveValue();
						}
						// Pass ID of currently selected list item.
						intent.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, hyperFindId);
						break;
					case ModuleContextControlAdapter.LOCATION_ID: // locations
						intent.putExtra(CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_LOCATION);
						intent.putExtra(CodeListSearchActivity.EXTRA_TITLE, ModuleContextControl.this.activity
								.getString(R.string.code_list_search_activity_locations_title));
						intent.putExtra(CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, KronosMobilePreferences.getSavedLocationId(ModuleContextControl.this.activity));
						break;
					default:
						return;
				}

				intent.putExtra("WarnUserAboutUnsavedData", ModuleContextControl.this.usdWarning);
				ModuleContextControl.this.activity.startActivityForResult(intent, REQUEST_CODE_LIST_SEARCH);
				// The slide transition is applied right after the search activity starts.
				ViewUtils.slideForward(ModuleContextControl.this.activity);
			}
		});
		// dim the background while the popup is shown
		this.popupBalloon.darkenBackgroundOf(this.activity);
		this.popupListAdapter = new ModuleContextControlAdapter(this.activity, this.contextParams, this.supportLocationParam, this.showTimeFrame, this.showHyperFind);
		this.popupList.setAdapter(this.popupListAdapter);
		this.defaultButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View button)
			{
				ModuleContextControl.this.popupBalloon.dismiss();
				LocationContextParameters.clearSavedLocation(ModuleContextControl.this.activity); //clear out any location preference that was set
				// The busy state is set only when save returns a non-null value.
				if (ModuleContextControl.this.contextParams.save(null, false, true) != null)
				{
					ModuleContextControl.this.activity.setBusyState(true);
				}
			}
		});
	}

	public void closeIfVisible()
	{
		// This is null on a parcel-restored instance that has not been passed through
		// initializeUI.
		if (this.popupBalloon != null)
		{
			this.popupBalloon.dismiss();
		}
	}

	public String getHyperFindId()
	{
		String hyperFindId = null;

		// Returns null when no context has been loaded yet.
		if (this.moduleContext != null)
		{
			hyperFindId = this.moduleContext.getHyperFind().getEffectiveValue();
		}

		return hyperFindId;
	}

	public String getDateRangeName()
	{
		// A new ModuleContextParameters is built on each call, using the static target ID.
		return ModuleContextParameters.create(this.activity, targetModuleContextID).getDateRangeName();
	}

	public void setDefaultButtonVisibility(int visibility)
	{
		// Both views exist only after setupModuleContextUI has run.
		this.defaultButton.setVisibility(visibility);
		this.defaultButtonDivider.setVisibility(visibility);
	}

	public void injectActionBarMenuItem(final MenuItem item)
	{
		// The proxy wraps the menu item so that later enable calls reach it.
		this.buttonProxy.injectActionBarItem(item);
	}

	public void setActionBarButtonEnabled(boolean enabled)
	{
		this.buttonProxy.setEnabled(enabled);
	}

	public static ModuleContext getTimecardModuleContext()
	{
		return timecardModuleContext;
	}

	/**
	 * The next run of the main constructor overwrites this with null.
	 */
	public static void setTimecardModuleContext(ModuleContext moduleContext)
	{
		timecardModuleContext = moduleContext;
	}
}
