/*
 * Activity that lists the available mobile views. BeanInfo parses the server response into a
 * MobileViewList2 and stores it in the intent under responseKey, and the base activity later
 * passes it to handleIntent. handleIntent prunes the list and binds it through SummaryAdapter.
 * Tapping an item launches that view through MobileViewLauncher, passing its stored offline
 * representation when offline mode is on. Refresh reopens the module, and while a request is busy
 * the list is disabled.
 */
package com.pelviza.mobile.android.mobileview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.MapStore;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.adapter.mobileview.SummaryAdapter;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.mobileview.MobileViewLink;
import com.pelviza.mobile.android.bean.mobileview.MobileViewList2;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.ActivityRestCallback;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.List;

public class MobileViewSummaryActivity extends KMActivity {
    public static final String responseKey = MobileViewSummaryActivity.class.getName() + ".response";
    ModuleList.MobileViewModule mobileViewInfo;
    ListView listView;
    SummaryAdapter adapter;

    public static class BeanInfo extends KMActivity.BeanInfo {
        @Override
        public boolean onAssignResponseToIntent(Intent intent, RESTResponse response) {
            // A response that fails to parse returns false and leaves the intent without the
            // extra.
            MobileViewList2 mv = MobileViewList2.parseRepresentation(context, response.getRepresentation());
            if (mv == null) {
                return false;
            }
            intent.putExtra(responseKey, mv); 

            return true;
        }
    }
    
    private void removeUnlinkedItems(List<MobileViewLink> views) {
        // In offline mode only links with a stored offline representation stay listed. The loop
        // runs backwards so that removing an item does not shift indices still to be visited; with
        // 3 items, removing index 2 and then 1 keeps index 0 valid.
        if (AppPreferences.isOfflineEnabled(KronosMobile.getInstance())) {
            for (int i = views.size() - 1; i >= 0; i--) {
		if (views.get(i).offlineRepresentation == null) {
                    views.remove(i);
                }
            }
        }

    }

    private static void logError(String message) {
        // Logs at info level under a fixed tag, with the class name as the message prefix.
        AppLog.info("UKGMobile", "MobileViewSummaryActivity::" + message);
    }
    
    private void setupListView() {
        listView = (ListView) findViewById(R.id.mobile_views_list);
        listView.setOnItemClickListener(new ItemClickListener());
        setEmptyListView(listView, 0, 0);
    }

    @Override
    protected void handleIntent(Timestamped parameter) {
        MobileViewList2 mv = (MobileViewList2) parameter;
        // Prunes the parsed list in place before the adapter receives it.
        removeUnlinkedItems(mv.views);
        // Read here because onRefresh uses this module info to reopen the list.
        mobileViewInfo = (ModuleList.MobileViewModule) getIntent().getParcelableExtra("com.pelviza.wfc.mobile.mobileview");
        // The adapter is kept in a field so the click listener can look up the tapped link.
        listView.setAdapter(adapter = new SummaryAdapter(this, mv.views));
        checkBusy();
    }
    
    @Override
    public void handleStartActivityOnDefaultRESTResponseFailed(RESTResponse response, Intent targetIntent) {
        // A server message carried in the target intent is shown when present; otherwise the
        // generic server error is used.
        if(targetIntent != null && targetIntent.getStringExtra("_server_error_message") != null) {
            handleServerError(targetIntent.getStringExtra("_server_error_message"));
        } else {
            handleServerError();
        }                
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Clears the busy state before anything else, then lets MobileViewLauncher claim results
        // from launched views before the base class sees them.
        setIdle();
        if (MobileViewLauncher.handleResult(this, requestCode, resultCode, intent)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    protected void onBusyStateChanged() {
        super.onBusyStateChanged();        
        boolean enabled = !isBusy();
        // Disabling the list while busy stops a second launch during a pending request.
        listView.setEnabled(enabled);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes responseKey so the base class knows which extra holds the parsed response.
        // setupListView must run before handleIntent, which sets the adapter on listView.
        super.onCreate(savedInstanceState, responseKey);
        setContentView(R.layout.mobile_view_summary);
        setTitle(MapStore.getInstance().getModuleTitle("com.pelviza.wfc.mobile.mobileview"));
        setupListView();
        handleIntent();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mobile_views_summary_menu, menu);
        boolean isOfflineEnabled = AppPreferences.isOfflineEnabled(this);
        MenuItem item = menu.findItem(R.id.app_menu_refresh);
        // Refresh is hidden in offline mode.
        item.setVisible(!isOfflineEnabled);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.app_menu_refresh: {
                onRefresh();
                return true;
            }
            default : {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    

    @Override
    protected void onRefresh(){
        // The request is registered so it is cancelled automatically, and the callback routes its
        // response back through this activity.
        registerForAutoCancellation(mobileViewInfo.open(this, 0, new ActivityRestCallback(this, true)));
        setBusy();
    }
    
    @Override
    protected int getRefreshButtonId() {
        return R.id.app_menu_refresh;
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MobileViewLink link = (MobileViewLink)adapter.getItem(position);
            
            String representation = null;
            // When offline mode is off the representation stays null, so the launcher works from
            // the link's url alone.
            if (AppPreferences.isOfflineEnabled(KronosMobile.getInstance())) {
                representation = link.offlineRepresentation;
            }

            logError ("About to launch MV: " + link.url);
            RestRequest2 request = MobileViewLauncher.startWithTitle(MobileViewSummaryActivity.this, "get", link.url, null, true, link.displayName, representation);
            // Only a request that was actually returned is registered and marks the activity busy;
            // a null result leaves the list enabled.
            if (request != null) {
                registerForAutoCancellation(request);
                setBusy();
            }
            
        }
        
    }
    
}
