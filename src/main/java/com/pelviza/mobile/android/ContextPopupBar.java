/*
 * Manages a balloon popup that lists the module's context parameters and lets the user change
 * them. initPopup inflates the list and the default button and binds a SpinnerItemAdapter built
 * from the current ModuleContext. A row click opens CodeListSearchActivity for a result under
 * ACTIVITY_REQUEST_CODE. The default button clears the automatic context and asks the
 * ModuleContext to request or apply the default. loadBean and refreshBean keep the MobileContext
 * bean and the menu item state in step with the ModuleContext's timeframe. The profile key is
 * static, so every instance and the static getters share whichever profile was set last.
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

import com.pelviza.mobile.android.adapter.SpinnerItemAdapter;
import com.pelviza.mobile.android.bean.xml.PayPeriodSelection;
import com.pelviza.mobile.android.common.widget.MenuItemState;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestListenerAdapter;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.preferences.LocationContextParameters;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.utils.ActionBarUtils;
import com.pelviza.mobile.android.widget.BalloonController;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Status;

public class ContextPopupBar implements Parcelable
{
    /**
     * Current MobileContext for the popup; null until loadBean obtains one. Parcelling carries it,
     * and the timeframe and hyperfind row clicks read it.
     */
    private com.pelviza.mobile.android.bean.MobileContext bean;
    private KMActivity activity;
    private View popupView;
    private com.pelviza.mobile.android.widget.BalloonController balloon;
    private ListView listView;
    private BaseAdapter adapter;
    private Button defaultButton;
    private View divider;
    protected ModuleContext moduleContext;
    /**
     * Static, so it is shared by every instance. Each constructor, including the Parcel one,
     * overwrites it, and the static getters read whatever value was stored last.
     */
    private static String profileKey;
    private boolean forUserListing;
    private boolean timeFrameSupport;
    private boolean loadHyperFinds;
    
    /**
     * Request code for every picker launched from the list, so the hosting activity's
     * onActivityResult can recognise the reply.
     */
    public static final int ACTIVITY_REQUEST_CODE = 2100;
    /**
     * Static bean that only setSharedBean assigns; the activity-taking constructors reset it to
     * null, but the Parcel constructor leaves it as it is.
     */
    private static com.pelviza.mobile.android.bean.MobileContext sharedBean;
    public static final Parcelable.Creator<ContextPopupBar> CREATOR = new Parcelable.Creator<ContextPopupBar>()
    {
        @Override
        public ContextPopupBar createFromParcel (Parcel source)
        {
            return new ContextPopupBar(source);
        }

        @Override
        public ContextPopupBar[] newArray (int size)
        {
            return new ContextPopupBar[size];
        }
    };

    /**
     * Tracks the context menu item; it is made active only while a bean is loaded, via
     * refreshBean, loadBean's success handler or setMenuEnabled.
     */
    private final MenuItemState menuState = new MenuItemState();
    /**
     * Sent to the picker as the "WarnUserAboutUnsavedData" extra; false unless setWarnUnsaved
     * changes it.
     */
    private boolean warnUnsavedData = false;

    /**
     * Defaults: not for user listing, timeframe support on, hyperfinds loaded, no profile name.
     */
    public ContextPopupBar (KMActivity activity)
    {
        this (activity, false, true, true, null);
    }

    public ContextPopupBar (KMActivity activity, boolean loadHyperFinds)
    {
        this (activity, false, true, loadHyperFinds, null);
    }
    
    public ContextPopupBar (KMActivity activity, String profileName)
    {
        this (activity, true, profileName);
    }

    public ContextPopupBar (KMActivity activity, boolean forUserListing, boolean timeFrameSupport)
    {
        this (activity, forUserListing, timeFrameSupport, true, null);
    }
    
    public ContextPopupBar (KMActivity activity, boolean loadHyperFinds, String profileName)
    {
        this (activity, false, true, loadHyperFinds, profileName);
        sharedBean = null;
    }
    
    /**
     * Every other activity-taking constructor ends here: it stores the flags, replaces the static
     * profile key, clears the shared bean, builds the popup and hides the default button with its
     * divider.
     */
    public ContextPopupBar (KMActivity activity, boolean forUserListing, boolean timeFrameSupport, boolean loadHyperFinds, String profileName)
    {
        this.activity = activity;

        this.forUserListing = forUserListing;
        this.timeFrameSupport = timeFrameSupport;
        this.loadHyperFinds = loadHyperFinds;

        profileKey = profileName;
        sharedBean = null;
        
        initPopup ();
        
        setButtonsVisibility (View.GONE);
    }

    /**
     * Builds a fresh ModuleContext for the static profile key on each call, so the result follows
     * the profile of the most recently constructed or unparcelled instance.
     */
    public static String getProfileName(KMActivity activity) {
        return ModuleContext.create (activity, profileKey).getPayPeriodValue ();
    }
    
    public static PayPeriodSelection.PayPeriod getTimeframeType(KMActivity activity) {
        return ModuleContext.create (activity, profileKey).getTimeFrameType ();
    }
    
    public static com.pelviza.mobile.android.bean.MobileContext getSharedBean() {
        return sharedBean;
    }
    
    public static boolean isOfflineMode(KMActivity activity)
    {
        return new ModuleContext (activity).isInContext ();
    }

    public static void setSharedBean(com.pelviza.mobile.android.bean.MobileContext bean) {
        sharedBean = bean;
    }
    
    private void initPopup ()
    {
        boolean split;
        
        // The ModuleContext must exist before the adapter below, which is built from it, and
        // before the default button handler uses it.
        moduleContext = ModuleContext.create (activity, profileKey);
        popupView = activity.getKMLayoutInflater ().inflate (R.layout.module_context_popup, null);
        listView = (ListView) popupView.findViewById (R.id.context_parameters);
        defaultButton =(Button) popupView.findViewById (R.id.context_default_button);
        divider = (View) popupView.findViewById (R.id.context_parameter_button_divider);
        balloon = new com.pelviza.mobile.android.widget.BalloonController ();
        
        // With a split action bar visible the balloon arrow points down, otherwise up.
        if (ActionBarUtils.isSplitActionBarVisible (activity))
        {
            split = true;
        }
        else
        {
            split = false;
        }
            
        balloon.setContent (activity, popupView, new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), split ? BalloonController.ARROW_DOWN : BalloonController.ARROW_UP);
        
        listView.setOnItemClickListener (new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                // The balloon is hidden before any launch; for an unknown row id it stays hidden
                // and nothing starts.
                balloon.hide ();
                Intent i = new Intent (activity, CodeListSearchActivity.class);
                // The id is the adapter's item id, used as the row type; the timeframe and
                // hyperfind cases dereference bean, so it must be loaded first.
                switch ((int) id)
                {
                    // timeframe
                    case SpinnerItemAdapter.TYPE_DEFAULT:
                        i.putExtra (CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_PAY_PERIOD);
                        i.putExtra (CodeListSearchActivity.EXTRA_TITLE, activity.getString (R.string.code_list_search_activity_timeframes_title));
                        i.putExtra (CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, bean.getTimeFrame ().getEffectiveValue ());
                        break;

                    // hyperfind
                    case SpinnerItemAdapter.TYPE_HYPERFIND:
                        i.putExtra (CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_HYPERFIND);
                        i.putExtra (CodeListSearchActivity.EXTRA_TITLE, activity.getString (R.string.code_list_search_activity_hyperfinds_title));
                        // When the device has location capabilities, timeframe support is off and
                        // a location is saved, no hyperfind is preselected (null id). Otherwise
                        // the bean's current hyperfind is passed.
                        boolean forLocation = LocationContextParameters.hasLocationCapabilities (activity) && !timeFrameSupport;
                        String hyperFindId = forLocation && (AppPreferences.getSavedLocationId (activity) != null) ? null : bean.getHyperFind ().getEffectiveValue ();
                        i.putExtra (CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, hyperFindId);
                        break;

                    // location
                    case SpinnerItemAdapter.TYPE_LOCATION:
                        i.putExtra (CodeListSearchActivity.EXTRA_CL_NAME, CodeListSearchActivity.PICKER_LOCATION);
                        i.putExtra (CodeListSearchActivity.EXTRA_TITLE, activity.getString (R.string.code_list_search_activity_locations_title));
                        i.putExtra (CodeListSearchActivity.EXTRA_SELECTED_ITEM_ID, AppPreferences.getSavedLocationId (activity));
                        break;
                    default:
                        return;
                }

                i.putExtra ("WarnUserAboutUnsavedData", warnUnsavedData);
                activity.startActivityForResult (i, ACTIVITY_REQUEST_CODE);
                ViewUtils.slideForward (activity);
            }
        });
        
        balloon.setActivity (activity);
        
        adapter = new SpinnerItemAdapter (activity, moduleContext, forUserListing, timeFrameSupport, loadHyperFinds);
        listView.setAdapter (adapter);

        defaultButton.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    balloon.hide ();

                    // Clears the automatic context so the default request below is not overridden
                    // by it.
                    LocationContextParameters.clearAutoContext (activity);

                    // A null argument asks for the default context; a non-null return marks the
                    // activity busy until the request completes.
                    if (moduleContext.requestOrApply (null, false, true) != null)
                    {
                        activity.setBusyState (true);
                    }
                }
            });
    }
    
    /**
     * Safe to call before initPopup has run, because of the null check on the balloon.
     */
    public void dismissPopup ()
    {
        if (balloon != null)
            balloon.hide ();
    }
    
    /**
     * Same lookup as the static getProfileName, resolved through the shared static key.
     */
    public String getSelectedProfile ()
    {
        return ModuleContext.create (activity, profileKey).getPayPeriodValue ();
    }
    
    /**
     * Returns null until a bean is loaded.
     */
    public String getSelectedCode ()
    {
        return (bean != null) ? bean.getHyperFind ().getEffectiveValue () : null;
    }

    /**
     * Instances made from a Parcel have no activity, views or ModuleContext. This must be called
     * before refresh, setButtonsVisibility or loadBean on them.
     */
    public void attachActivity(KMActivity activity)
    {
        this.activity = activity;
        initPopup();
        setButtonsVisibility(View.GONE);
    }

    public void onMenuItemSelected(MenuItem item)
    {
        menuState.attachMenuItem(item);
    }

    public void setMenuEnabled(boolean b)
    {
        menuState.setActive(b);
    }

    /**
     * The default button and its divider always change visibility together.
     */
    public void setButtonsVisibility (int visibility)
    {
        defaultButton.setVisibility (visibility);
        divider.setVisibility (visibility);
    }

    public void setWarnUnsaved(boolean warnUnsaved)
    {
        warnUnsavedData = warnUnsaved;
    }

    /**
     * Reads the array in the order writeToParcel wrote it; any change to one needs the same change
     * to the other. It also overwrites the static profile key.
     */
    public ContextPopupBar (Parcel in)
    {
        Object[] data = in.readArray (getClass().getClassLoader ());
        forUserListing = (Boolean)data[0];
        timeFrameSupport = (Boolean)data[1];
        loadHyperFinds = (Boolean)data[2];
        bean = (com.pelviza.mobile.android.bean.MobileContext)data[3];
        profileKey = (String) data[4];
    }

    @Override
    public int describeContents ()
    {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flag)
    {
        dest.writeArray (new Object[] { forUserListing, timeFrameSupport, loadHyperFinds, bean, profileKey });
    }
    
    /**
     * Shows the balloon anchored to the app context menu view, or else to the action bar
     * container. If neither view exists, only the adapter is refreshed.
     */
    public void refresh()
    {
        adapter.notifyDataSetChanged ();
        
        View anchor = activity.findViewById (R.id.app_menu_app_context);
        if (anchor != null) {
            balloon.show (anchor);
        } else {
            View view = ActionBarUtils.getActionBarContainer(activity);
            if (view != null) {
                balloon.show (view);
            }
        }
    }

    /**
     * Returns true only when a bean was already loaded and the reload produced a different,
     * non-null bean. For example, an unchanged timeframe gives false. When no bean was loaded,
     * loadBean may start an asynchronous load and the result is false. The menu state ends up
     * active exactly when a bean is present.
     */
    public boolean refreshBean ()
    {
        com.pelviza.mobile.android.bean.MobileContext old = bean;
        boolean refresh = false;
        if (old == null)
        {
            loadBean (null);
        }
        else
        {
            loadBean (null);
            refresh = bean != null ? !old.equals (bean) : false;
        }

        menuState.setActive(bean!=null);

        return refresh;
    }

    /**
     * With no bean, a load starts through getOrLoadTimeFrame and the listener is called only from
     * the success handler. With a bean already present, the timeframe is re-read synchronously and
     * the listener is never called.
     */
    public void loadBean (final BeanLoadListener listener)
    {
        if (bean == null)
        {
            List<RestResultHandler> handlers = new ArrayList<RestResultHandler>();

            // The success handler reaches the menu state through a weak reference and skips the
            // update if it has been collected.
            final WeakReference<MenuItemState> menuStateRef = new WeakReference<MenuItemState>(menuState);
            RestListenerAdapter adapter = new RestListenerAdapter ()
            {
                @Override
                public boolean accepts (Status s)
                {
                    // Only a 200 OK response is handled by this adapter.
                    return Status.SUCCESS_OK.equals (s);
                }

                @Override
                public void onSuccess (Context context,
                        Class<? extends Context> resourceContext,
                        RESTResponse value)
                {
                    // Re-reads the timeframe, because the value assigned when the load started may
                    // be stale.
                    bean = moduleContext.getTimeFrame ();
                    MenuItemState ms = menuStateRef.get();
                    if (ms!=null)
                        ms.setActive(bean!=null);
                    if (listener!=null)
                        listener.onBeanLoaded();
                }
            };
            handlers.add(adapter);

            // bean takes whatever getOrLoadTimeFrame returns right away; the success handler
            // assigns it again later.
            bean = moduleContext.getOrLoadTimeFrame (handlers);
        }
        else
        {
            bean = moduleContext.getTimeFrame ();
        }
    }

    /**
     * Called once an asynchronous bean load succeeds; not called when the bean was already loaded.
     */
    public interface BeanLoadListener
    {
        public void onBeanLoaded();
    }

}
