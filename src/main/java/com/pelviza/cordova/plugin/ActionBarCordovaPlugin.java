package com.pelviza.cordova.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.pelviza.mobile.android.AccrualBalancesActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.cordova.CordovaHost;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.http.rest.RestResultHandlerFactory;
import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.preferences.AppPreferences;
import com.pelviza.mobile.android.utils.ActionBarUtils;
import com.pelviza.mobile.android.common.webview.CordovaActionHandler;
import com.pelviza.mobile.android.widget.ViewUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * Cordova plugin that lets the JavaScript layer add, update and remove action bar items. Menu
 * changes are posted to the main thread. Clicks are reported back through the callback context,
 * which setKeepCallback keeps open for repeated results.
 */
public class ActionBarCordovaPlugin extends CordovaPlugin
{
    private static final String PLUS_SIGN_ACTION = "plusSign";
    private static final String ACCRUALS_BUTTON_ACTION = "accrualsButton";
    private static final String UPPER_LEFT_NAV_ACTION = "upperLeftNav";
    private static final String MY_SCHEDULE_BUTTON_ACTION = "myScheduleButton";
    private static final String OVERFLOW_ACTION = "overflowAction";
    private static final String MANAGER_SCHEDULE_BUTTON_ACTION = "managerScheduleButton";

    private static final int PLUS_SIGN_ID = 101;
    private static final int ACCRUALS_ID = 102;
    private static final int MY_SCHEDULE_ID = 103;
    /**
     * Overflow ids start at 200, so they can never collide with the fixed ids 101 to 104.
     */
    private static final int DYNAMIC_ID_BASE = 200;
    private static final int MANAGER_SCHEDULE_ID = 104;

    private static final String LOCALIZED_LABEL_KEY = "localizedLabel";
    private static final String ENABLED_KEY = "enabled";
    private static final String AS_OF_DATE_KEY = "asOfDate";
    public static final String CALLBACK_KEY = "callback";
    private static final String ACTION_ID_KEY = "actionId";

    private static final String TODAY_VALUE = "today";

    public static final String SET_ACTION = "set";
    public static final String REMOVE_ACTION = "remove";

    private LocalDate accrualsDate;
    /**
     * Only ever grows, and entries in menuIdsByAction are never removed. An id therefore stays
     * bound to one action id for the life of the plugin.
     */
    private int idCounter = 0;
    private Map<String, Integer> menuIdsByAction = new HashMap<String, Integer>();

    /**
     *  Maps between an action and its menu item id.
     *
     * @param action    The action
     * @param jsonArgs  The arguments passed to the action method.
     * @return  Menu id or -1 if non-existant.
     * @throws JSONException
     */
    private int getMenuIdFor(String action, JSONObject jsonArgs) throws JSONException {
        if( action.equals(PLUS_SIGN_ACTION)) {
            return PLUS_SIGN_ID;
        }
        else if( action.equals(ACCRUALS_BUTTON_ACTION)) {
            return ACCRUALS_ID;
        }
        else if( action.equals(MY_SCHEDULE_BUTTON_ACTION)) {
            return MY_SCHEDULE_ID;
        }
        else if( action.equals(MANAGER_SCHEDULE_BUTTON_ACTION)) {
            return MANAGER_SCHEDULE_ID;
        }
        else if( action.equals(OVERFLOW_ACTION)) {
            // Requires the actionId key; JSONObject.get throws JSONException when it is absent.
            return getStoredMenuId((String)jsonArgs.get(ACTION_ID_KEY));
        }
        // We return -1 in the default case.
        return -1;
    }

    /**
     * Gets the menu object.
     */
    private Menu getMenu() {
        return ((CordovaHost)cordova).getMenu();
    }

    /**
     * Runs the accruals screen.
     *
     */
    private void showAccruals(LocalDate date) {
        String asOfDate = DateTimeFormatHelper.formatDateIso(date);

        Map<String, Object> pathVars = new HashMap<String, Object>();
        pathVars.put("asOfDate", asOfDate);

        pathVars.put("employeeId", AppPreferences.getLogonSettings(cordova.getActivity()).personId);
        pathVars.put("widgetInstanceId", MapStore.getInstance().getComponent("com.pelviza.wfc.employeeaccruals"));

        RestResultHandler detailResultHandler = RestResultHandlerFactory.createHandler(Status.SUCCESS_OK, R.string.content_type_accruals, 0, 0);

        List<RestResultHandler> handlers = Arrays.asList(new ActivityRestCallback((KMActivity)cordova.getActivity(), true), detailResultHandler);
        Bundle extras = new Bundle();
        extras.putString(AccrualBalancesActivity.EXTRA_AS_OF_DATE, asOfDate);
        RestRequestFactory2.executeXml(cordova.getActivity(), Method.GET, "/bridge/accruals/rest/{apiversion}/accruals?{_queryParams_}", null, null, pathVars, handlers, extras);
    }

    /**
     * Runs the schedule screen.
     *
     * @param menuId Menu id corresponding to the employee or manager mode.
     */
    private void openSchedule(int menuId) {
        ModuleList.BaseModule scheduleModule;
        String widgetId;

        // Any id other than MANAGER_SCHEDULE_ID opens the employee schedule.
        if (MANAGER_SCHEDULE_ID == menuId) {
            scheduleModule = new ModuleList.ScheduleManagerModule();
            widgetId = "com.pelviza.wfc.mobile.schedulemanager";
        } else {
            scheduleModule = new ModuleList.ScheduleEmployeeModule();
            widgetId = "com.pelviza.wfc.mobile.scheduleemployee";
        }

        String widgetInstanceId = MapStore.getInstance().getComponent(widgetId);
        scheduleModule.widgetInstanceId = widgetInstanceId;
        // The schedule opens on the top activity, while the busy state is set on this plugin's
        // activity.
        scheduleModule.open(KMActivity.getTopActivity(), 0, null);
        ((KMActivity)cordova.getActivity()).setBusyState(true);
    }

    /**
     *  Looks up the menu item ID stored for an action with an ID.
     */
    private synchronized int getStoredMenuId(String action) {
        // Shares the lock with getOrCreateMenuId, because ids are created on the main thread and
        // read on the thread that calls execute.
        Integer menuId = menuIdsByAction.get(action);
        return menuId != null ? menuId : -1;
    }

    /**
     * Parses the date value into a LocalDate.
     *
     * @param dateObj
     */
    private LocalDate parseDate(Object dateObj) {
        LocalDate retDate = null;

        // A Long is passed to the Joda LocalDate millisecond constructor; "today" yields the
        // current date. Any other type or string returns null.
        if( dateObj instanceof Long ) {
            long dateLong = (Long)dateObj;
            retDate = new LocalDate(dateLong);
        }
        else if( dateObj instanceof String) {
            String dateStr = (String)dateObj;
            if( dateStr.equals(TODAY_VALUE)) {
                retDate = new LocalDate();
            }
        }
        return retDate;
    }

    /**
     * Removes the menu item.
     *
     * @param id    See the menu *_ID constants.
     */
    private void removeMenuItem(final int id){
        // The menu is fetched on the calling thread and only changed inside the posted runnable.
        final Menu menu = getMenu();
        runOnMainThread(new Runnable(){
            @Override
            public void run(){
                removeItemFromMenu(menu, id);
            }
        });
    }

    /**
     * Removes the menu item from the menu. This method needs to run on the main
     * thread.
     *
     * @param menu      The menu that will get the menu item removed.
     * @param itemId    The menu id of the item to remove.
     */
    private void removeItemFromMenu(Menu menu, int itemId){
        menu.removeItem(itemId);
    }

    /**
     * Run the provided runnable on the main thread.
     *
     * @param runnable The runnable to run on the main thread.
     */
    private void runOnMainThread(Runnable runnable){
        // post() queues the runnable and returns at once. Menu and title changes therefore happen
        // after execute returns, in the order they were posted.
        Looper mainLooper = Looper.getMainLooper();
        Handler mainHandler = new Handler(mainLooper);
        mainHandler.post(runnable);
    }

    /**
     * Sets the action bar title.
     *
     * @param title The title to set.
     */
    private void setActionBarTitle(final String title){
        runOnMainThread(new Runnable(){
            public void run() {
                applyTitle(title);
            }
        });
    }

    /**
     * Sets the action bar title. This method needs to run on the main thread.
     *
     * @param title The title to set.
     */
    private void applyTitle(String title){
        Activity activity = cordova.getActivity();
        ActionBar actionBar = activity.getActionBar();
        actionBar.setTitle(title);
    }

    /**
     * Updates the date that is used to show the accruals balances.
     *
     * @param jsonArgs  Json object that contains a long value or "today".
     * @throws JSONException
     */
    private void updateAccrualsDate(JSONObject jsonArgs) throws JSONException {
        // Defaults to today first, so a missing asOfDate means today. A present but unrecognised
        // value leaves accrualsDate null.
        accrualsDate = new LocalDate();
        if( jsonArgs.has(AS_OF_DATE_KEY)){
            accrualsDate = parseDate(jsonArgs.get(AS_OF_DATE_KEY));
        }
    }

    /**
     * Sets the enabled property of the menu item.
     *
     * @param item      The menu item.
     * @param enabled   The enabled property value to set.
     */
    private void setItemEnabled(final MenuItem item, final boolean enabled){
        runOnMainThread(new Runnable(){
            public void run() {
                applyItemEnabled(item, enabled);
            }
        });
    }

    /**
     * Sets the enabled property of the menu item.
     *
     * @param item      The menu item.
     * @param enabled   The enabled property value to set.
     */
    private void applyItemEnabled(MenuItem item, boolean enabled){
        ActionBarUtils.setMenuItemEnabled(item, enabled);
    }

    /**
     * Forwards the action to the activity. The action is only forwarded when
     * the activity implements the CordovaActionHandler interface.
     *
     * @param jsonArgs      The json args of the action.
     * @param cordovaCtx    The cordova context.
     */
    private void forwardToActivity(JSONObject jsonArgs, CallbackContext cordovaCtx) throws JSONException {
        // Action bar actions such as the upper left navigation are handled
        // by the activity instead of this plug in.
        Activity activity = cordova.getActivity();
        if( activity instanceof CordovaActionHandler ){
            ((CordovaActionHandler)activity).handleAction(jsonArgs, cordovaCtx);
        }
    }

    /**
     * Adds the accruals item to the action bar.
     *
     * @param cordovaCtx The callback to return to the javascript layer.
     */
    private void addAccrualsItem(final CallbackContext cordovaCtx) {
        final Menu menu = getMenu();
        runOnMainThread(new Runnable(){
            public void run(){
                addAccrualsMenuItem(menu, cordovaCtx);
            }
        });
    }

    /**
     * Adds the accruals item to the action bar. Note that his method needs
     * to run on the main thread.
     *
     * @param cordovaCtx The callback to return to the javascript layer.
     */
    private void addAccrualsMenuItem(Menu menu, final CallbackContext cordovaCtx){
        MapStore ms = MapStore.getInstance();
        String myAccrualsText = ms.getModuleTitle("com.pelviza.wfc.employeeaccruals");
        // Uses the fixed ACCRUALS_ID, so remove and set can find the item without stored state.
        MenuItem accrualsMenuItem = menu.add(Menu.NONE, ACCRUALS_ID, Menu.NONE, myAccrualsText);
        accrualsMenuItem.setIcon(R.drawable.action_bar_icon_my_accruals);
        accrualsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        accrualsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Reads accrualsDate at click time, so a later "set" with asOfDate affects the
                // next click.
                showAccruals(accrualsDate);
                // Notify the javascript side about this action.
                if( cordovaCtx != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                    pluginResult.setKeepCallback(true);
                    cordovaCtx.sendPluginResult(pluginResult);
                }
                return true;
            }
        });
    }

    /**
     * Adds an overflow item to the action bar.
     *
     * @param localizedLabel    The name of the button or menu item to add.
     * @param savedAction       The action from the cordova layer. This should be used in the event the user selects the action later.
     * @param cordovaCtx        The cordova context.
     */
    private void addOverflowItem(String localizedLabel, final String savedAction, final CallbackContext cordovaCtx) {
        final Menu menu = getMenu();
        runOnMainThread(new Runnable(){
            public void run() {
                addOverflowMenuItem(menu, localizedLabel, savedAction, cordovaCtx);
            }
        });
    }

    /**
     * Adds the overflow item to the action bar. Note that his method needs to
     * run on the main thread.
     *
     * @param text              The label of the item.
     * @param savedAction       The action id from the cordova layer that will be passed out during the click event.
     * @param cordovaCtx        The cordova context.
     */
    private void addOverflowMenuItem(Menu menu, String text, String savedAction, final CallbackContext cordovaCtx) {
        // The same action id always maps to the same menu id. For example, the first action gets
        // 200 and a second gets 201; adding the first again reuses 200.
        MenuItem overflowMenuItem = menu.add(Menu.NONE, getOrCreateMenuId(savedAction), Menu.NONE, text);
        overflowMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        overflowMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Notify the javascript side about this action.
                if( cordovaCtx != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                    pluginResult.setKeepCallback(true);
                    cordovaCtx.sendPluginResult(pluginResult);
                }
                return true;
            }
        });
    }

    /**
     * Adds the plus button to the action bar.
     *
     * @param localizedLabel    The localized label.
     * @param cordovaCtx        The callback context.
     */
    private void addPlusItem(String localizedLabel, final CallbackContext cordovaCtx) {
        final Menu menu = getMenu();
        runOnMainThread(new Runnable(){
            public void run() {
                addPlusMenuItem(menu, localizedLabel, cordovaCtx);
            }
        });
    }

    /**
     * Adds the plus button the to action bar.
     *
     * @param localizedLabel The localized label.
     * @param cordovaCtx The callback context.
     */
    private void addPlusMenuItem(Menu menu, String localizedLabel, final CallbackContext cordovaCtx) {
        MenuItem plusMenuItem = menu.add(Menu.NONE, PLUS_SIGN_ID, Menu.NONE, localizedLabel);
        plusMenuItem.setIcon(R.drawable.action_bar_icon_add);
        plusMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        plusMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Notify the javascript side about this action.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                cordovaCtx.sendPluginResult(pluginResult);
                return true;
            }
        });
    }

    /**
     * Adds the my schedule item to the action bar. Note that his method needs
     * to run on the main thread. A menu id or mode indicator is passed which
     * allows this method to be used for either the employee or manager mode.
     *
     * @param cordovaCtx            The callback to return to the javascript layer.
     * @param menuIdOrModeIndicator Menu id of either MANAGER_SCHEDULE_ID or MY_SCHEDULE_ID which determines the schedule mode.
     */
    private void addScheduleItem(final CallbackContext cordovaCtx, final int menuIdOrModeIndicator) {
        final Menu menu = getMenu();
        runOnMainThread(new Runnable(){
            public void run(){
                addScheduleMenuItem(menu, cordovaCtx, menuIdOrModeIndicator);
            }
        });
    }

    /**
     * Adds the my schedule item to the action bar. Note that his method needs
     * to run on the main thread. A menu id or mode indicator is passed which
     * allows this method to be used for either the employee or manager mode.
     *
     * @param cordovaCtx            The callback to return to the javascript layer.
     * @param menuIdOrModeIndicator Menu id of either MANAGER_SCHEDULE_ID or MY_SCHEDULE_ID which determines the schedule mode.
     */
    private void addScheduleMenuItem(Menu menu, final CallbackContext cordovaCtx, final int menuIdOrModeIndicator) {
        String componentName;
        String myScheduleText;

        if (MANAGER_SCHEDULE_ID == menuIdOrModeIndicator) {
            componentName = "com.pelviza.wfc.mobile.schedulemanager";
        } else {
            componentName = "com.pelviza.wfc.mobile.scheduleemployee";
        }

        MapStore ms = MapStore.getInstance();
        myScheduleText = ms.getModuleTitle(componentName);

        // The mode indicator doubles as the menu id, so remove can target employee and manager
        // items separately.
        MenuItem scheduleMenuItem = menu.add(Menu.NONE, menuIdOrModeIndicator, Menu.NONE, myScheduleText);
        scheduleMenuItem.setIcon(R.drawable.action_bar_icon_my_schedule);
        scheduleMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        scheduleMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Notify the javascript side about this action following execution of the plugin method.
                openSchedule(menuIdOrModeIndicator);
                if (cordovaCtx != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                    pluginResult.setKeepCallback(true);
                    cordovaCtx.sendPluginResult(pluginResult);
                }
                return true;
            }
        });
    }

    /**
     *  Creates and saves the menu ID.
     */
    private synchronized int getOrCreateMenuId(String action) {
        Integer menuId = menuIdsByAction.get(action);
        if (menuId == null) {
            // Example: with idCounter at 3, the new id is 203 and idCounter becomes 4.
            menuId = idCounter + DYNAMIC_ID_BASE;
            menuIdsByAction.put(action, menuId);
            idCounter++;
        }
        return menuId;
    }

    /**
     * Finds the menu item.
     *
     * @param action    The menu action.
     * @param jsonArgs  The args of the menu item action.
     * @throws JSONException
     */
    private MenuItem findMenuItem(String action, JSONObject jsonArgs) throws JSONException {
        final Menu menu = this.getMenu();
        int menuId = getMenuIdFor(action, jsonArgs);
        // Runs on the calling thread, so it only sees items whose posted add has already run on
        // the main thread.
        return menu.findItem(menuId);
    }

    /**
     * Executes the action.
     *
     * @param action    The name of the action to execute.
     * @param args      The JSON array of arguments for the plug in.
     * @param ctx       The callback context used when calling back into JavaScript.
     * @return          Always true.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext ctx) throws JSONException {
        // Always returns true, so unrecognised actions and types are accepted silently with no
        // result sent. args[0] names the item type; args[1] holds a JSON object wherever one is
        // read.
        if (action.equals("add")) {
            String type = (String) args.get(0);
            JSONObject jsonArgs;
            if( type.equals(PLUS_SIGN_ACTION)){
                jsonArgs = (JSONObject) args.get(1);
                // An empty label is used when localizedLabel is absent.
                String localizedLabel = "";
                if( jsonArgs.has(LOCALIZED_LABEL_KEY)) {
                    localizedLabel = (String) jsonArgs.get(LOCALIZED_LABEL_KEY);
                }
                addPlusItem(localizedLabel, ctx);
            }
            else if( type.equals(ACCRUALS_BUTTON_ACTION) ) {
                // Only add the button if the accruals module is enabled for the given mode.
                jsonArgs = (JSONObject) args.get(1);
                // The date is stored even when the accruals module is absent, so a later add or
                // set keeps it.
                updateAccrualsDate(jsonArgs);
                if( MapStore.getInstance().hasComponent("com.pelviza.wfc.employeeaccruals")) {
                    addAccrualsItem(ctx);
                }
            }
            else if( type.equals(MY_SCHEDULE_BUTTON_ACTION) || type.equals(MANAGER_SCHEDULE_BUTTON_ACTION) ) {
                // The chosen id also selects the component that must exist before the item is
                // added.
                int menuIdOrModeIndicator = type.equals(MANAGER_SCHEDULE_BUTTON_ACTION) ? MANAGER_SCHEDULE_ID : MY_SCHEDULE_ID;
                String componentProperty =
                        menuIdOrModeIndicator == MANAGER_SCHEDULE_ID ? "com.pelviza.wfc.mobile.schedulemanager" : "com.pelviza.wfc.mobile.scheduleemployee";
                // Only add the button if the schedule module is enabled for the given mode.
                if( MapStore.getInstance().hasComponent(componentProperty)) {
                    addScheduleItem(ctx, menuIdOrModeIndicator);
                }
            }
            else if( type.equals(OVERFLOW_ACTION)) {
                String localizedLabel;
                jsonArgs = (JSONObject) args.get(1);
                if( jsonArgs.has(LOCALIZED_LABEL_KEY)) {
                    localizedLabel = (String) jsonArgs.get(LOCALIZED_LABEL_KEY);
                } else {
                    // Placeholder shown when no label is supplied; the item is still added if an
                    // actionId is given.
                    localizedLabel = "<Missing Label>";
                }

                // Only add the item when an action id is given.
                if( jsonArgs.has(ACTION_ID_KEY)) {
                    // The actionId is also the key passed back to remove and set for this item.
                    String actionId = (String)jsonArgs.get(ACTION_ID_KEY);
                    addOverflowItem(localizedLabel, actionId, ctx);
                }
            }
        }
        else if( action.equals(SET_ACTION) ) {
            String type = (String) args.get(0);
            JSONObject jsonArgs = (JSONObject) args.get(1);
            // The enabled flag is only applied when the item is found at this moment.
            if( jsonArgs.has(ENABLED_KEY)) {
                MenuItem item = findMenuItem(type, jsonArgs);
                if( item != null ) {
                    boolean enabledVal = jsonArgs.getBoolean(ENABLED_KEY);
                    setItemEnabled(item, enabledVal);
                }
            }
            // Check for updates to the date.
            if( type.equals(ACCRUALS_BUTTON_ACTION) && jsonArgs.has(AS_OF_DATE_KEY) ) {
                updateAccrualsDate(jsonArgs);
            }
            // Check if we need to forward this to the activity
            if( type.equals(UPPER_LEFT_NAV_ACTION) && jsonArgs.has(CALLBACK_KEY)){
                forwardToActivity(jsonArgs, ctx);
            }
        }
        else if( action.equals("setTitle") ) {
            setActionBarTitle((String)args.get(0));
        }
        else if( action.equals(REMOVE_ACTION) ) {
            String type = (String) args.get(0);
            if( type.equals(PLUS_SIGN_ACTION)){
                removeMenuItem(PLUS_SIGN_ID);
            }
            else if( type.equals(ACCRUALS_BUTTON_ACTION) ) {
                removeMenuItem(ACCRUALS_ID);
            }
            else if( type.equals(MY_SCHEDULE_BUTTON_ACTION) ) {
                removeMenuItem(MY_SCHEDULE_ID);
            }
            else if( type.equals(MANAGER_SCHEDULE_BUTTON_ACTION) ) {
                removeMenuItem(MANAGER_SCHEDULE_ID);
            }
            else if( type.equals(OVERFLOW_ACTION) ) {
                // For overflow items, args[1] is the action id string itself, not a JSON object.
                String savedActionKey = (String)args.get(1);
                removeMenuItem(getStoredMenuId(savedActionKey));
            }
        }
        else if( action.equals("exit")){
            // The slide transition is applied right after finish() on the same activity.
            cordova.getActivity().finish();
            ViewUtils.slideBackward(cordova.getActivity());
        }
        return true;
    }

}
