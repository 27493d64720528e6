package com.pelviza.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.mobile.android.adapter.ModuleListAdapter;
import com.pelviza.mobile.android.alerts.widget.AlertsWidget;
import com.pelviza.mobile.android.bean.ModuleList;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.http.rest.RESTResponse;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.preferences.ModuleContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen: the user's modules from the server, each opening its module, under the alerts
 * header, and the module context (time frame, hyperfind, location) the manager modules open in,
 * chosen from the context menu where the server supports it. Opened by the reply to the modules
 * request (content type home).
 */
public class HomeActivity extends KMActivity implements AdapterView.OnItemClickListener
{
	public static final String EXTRA_MODULES = "modules";

	private ListView moduleListView;
	private ModuleListAdapter adapter;
	private AlertsWidget alertsWidget;
	private ContextPopupBar moduleContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, EXTRA_MODULES);
		setContentView(R.layout.home);
		moduleListView = (ListView) findViewById(R.id.home_module_list);
		moduleListView.addHeaderView(getLayoutInflater().inflate(R.layout.home_header, moduleListView, false), null, false);
		moduleListView.setOnItemClickListener(this);
		alertsWidget = new AlertsWidget(this, savedInstanceState);
		moduleContext = new ContextPopupBar(this, true, true);
		handleIntent();
	}

	@Override
	public boolean isRootActivity()
	{
		return true;
	}

	@Override
	protected void handleIntent(Timestamped beanForScreen)
	{
		ModuleList modules = (ModuleList) beanForScreen;
		if (modules == null)
		{
			return;
		}
		saveModuleMaps(modules);
		if (adapter == null)
		{
			adapter = new ModuleListAdapter(this, modules);
			moduleListView.setAdapter(adapter);
		}
		else
		{
			adapter.setModel(modules);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Screens opened from a module read its widget id, alert id and title from MapStore.
	 */
	private void saveModuleMaps(ModuleList modules)
	{
		Map<String, String> componentMap = new HashMap<String, String>();
		Map<String, String> alertMap = new HashMap<String, String>();
		Map<String, String> titleMap = new HashMap<String, String>();
		for (List<? extends ModuleList.BaseModule> section : new List[] { modules.alertModules, modules.widgetModules, modules.customModules })
		{
			for (ModuleList.BaseModule module : section)
			{
				putIfSet(componentMap, module.moduleId, module.widgetInstanceId);
				putIfSet(titleMap, module.moduleId, module.name);
				if (module instanceof ModuleList.AlertModule)
				{
					putIfSet(alertMap, module.moduleId, ((ModuleList.AlertModule) module).alertInstanceId);
				}
			}
		}
		MapStore.getInstance().saveMaps(componentMap, alertMap, titleMap);
	}

	private static void putIfSet(Map<String, String> map, String key, String value)
	{
		if (key != null && value != null && value.length() > 0)
		{
			map.put(key, value);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		ModuleList.BaseModule module = adapter.getItemAt(position);
		// A module the adapter greys as unavailable offline does not open.
		if (module != null && ModuleListAdapter.isAvailable(this, module))
		{
			// open() returns the request it sent, or null when it started its screen directly.
			RestRequest2 request = module.open(this, ModuleList.HOME_REQUEST_CODE, null);
			if (request != null)
			{
				registerForAutoCancellation(request);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		alertsWidget.startPolling();
		alertsWidget.enableTouch();
		alertsWidget.loadAlerts();
		// Loads the server's context, which the manager modules open in.
		moduleContext.refreshBean();
	}

	@Override
	protected void onPause()
	{
		alertsWidget.stopPolling();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		alertsWidget.saveState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.home_menu, menu);
		moduleContext.onMenuItemSelected(menu.findItem(R.id.app_menu_app_context));
		menu.findItem(R.id.app_menu_app_context).setVisible(ModuleContext.readContextFlag(this));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The context loaded since the screen showed enables its item (its loader tells only the
		// first handler, the module context itself).
		moduleContext.refreshBean();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.app_menu_logoff)
		{
			logOffUser();
			return true;
		}
		if (item.getItemId() == R.id.app_menu_app_context)
		{
			moduleContext.refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRefresh()
	{
		goHome();
	}

	public static class BeanInfo extends KMActivity.BeanInfo
	{
		/** The modules are kept for an offline logon (OfflineMgr checks for them). */
		@Override
		public boolean shouldPersistResponses()
		{
			return true;
		}

		@Override
		public boolean onAssignResponseToIntent(Intent intent, RESTResponse response)
		{
			ModuleList modules = ModuleList.load(context, response.getRepresentation());
			intent.putExtra(EXTRA_MODULES, modules);
			return true;
		}
	}
}
