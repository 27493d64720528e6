/*
 * Loads one level of the map-selector node tree, either jobs or organization map nodes, for a
 * date, a parent node and a role, and turns each Node element into an IconSelectableItem.
 * getInstance maps the node kind to a ConfigurationCache source type, so each kind, node id and
 * role gets its own cached instance. buildUrl and buildQueryParams shape the request: the date is
 * today, or a fixed date in demo mode, and an isManager flag comes from the role. reset clears the
 * loaded data and also drops this instance from the shared map, so the next getInstance builds a
 * new one.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.DateTimeFormatHelper;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.restlet.data.Method;

public class MapSelectorConfiguration extends AbstractListCache<IconSelectableItem> {
	/**
	 * Fixed at construction; together with userRole they identify this instance's cacheByKey
	 * entry.
	 */
	private NodeSelectorKind mapType;
	private String nodeId;
	private UserRole userRole;
	/**
	 * Static, so all instances share it. It holds the first source-and-node key requested while it
	 * is null, and is cleared by reset on the instance it names.
	 */
	private static String currentKey;

	MapSelectorConfiguration( Context context, NodeSelectorKind type, String nodeId, UserRole role) {
		super(context);
		this.mapType = type;
		this.nodeId = nodeId;
		this.userRole=role;
	}

	/**
	 * Returns null for any node kind other than job and orgmap.
	 */
	public static MapSelectorConfiguration getInstance( Context context, NodeSelectorKind type, String nodeId, UserRole role) {
		switch (type) {
			case job:
				return getOrCreate(context, ConfigurationCache.MapSourceType.JOB_TRANSFERS, nodeId, role);
			case orgmap:
				return getOrCreate(context, ConfigurationCache.MapSourceType.STAFFING_LOCATION, nodeId, role);
		}
		return null;
	}

	private static MapSelectorConfiguration getOrCreate(Context context, ConfigurationCache.MapSourceType mapSourceType, String nodeId, UserRole role) {
		// Example: with currentKey null, a request for JOB_TRANSFERS and node "42" sets it to
		// "JOB_TRANSFERS.42"; later requests leave it unchanged until reset clears it.
		if (currentKey == null)
			currentKey = mapSourceType + "." + nodeId;
		return (MapSelectorConfiguration) ConfigurationCache.getMapConfiguration(context, mapSourceType, nodeId, role);
	}

	@Override
	protected RootElement buildRootElement(final List<IconSelectableItem> items) {
		RootElement root = new RootElement( "Nodes" );
		Element element = root.getChild("Node");

		XmlBean.ElementCallback<MapSelector> mapping = new XmlBean.ElementCallback<MapSelector>() {

			@Override
			public void onParsed(MapSelector m) {
				// Copies type, id, name, parent id and path from each parsed node into a new item,
				// appended in document order.
				IconSelectableItem node = new IconSelectableItem(); 
				node.nodeType = m.nodeType;
				node.nodeId = m.nodeId;
				node.name = m.name;
				node.parentId = m.parentId;
				node.path = m.path;
				items.add( node );
			}
		};

		MapSelector.bind(element, mapping);

		return root;
	}

	@Override
	protected List<IconSelectableItem> createList() {
		return new ArrayList<IconSelectableItem>();
	}

	@Override
	public void reset() {
		super.reset();
		try {
			// Removes only this instance's own entry, clearing currentKey if it names that entry.
			// Other map-selector entries stay cached, and exceptions here are ignored.
			String ownKey = (mapType == NodeSelectorKind.job ? ConfigurationCache.MapSourceType.JOB_TRANSFERS
					: ConfigurationCache.MapSourceType.STAFFING_LOCATION) + "." + nodeId;
			// The key is built as ConfigurationCache builds it: source type name, a dot, the node
			// id, a dot, then the role.
			if (ConfigurationCache.cacheByKey.containsKey(ownKey + "." + userRole)) {
				ConfigurationCache.cacheByKey.remove(ownKey + "." + userRole);
				if (ownKey.equals(currentKey))
					currentKey = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		// The URL still carries the {apiversion} and {_queryParams_} tokens; the query map is
		// passed alongside it to executeXml.
		return RestRequestFactory2.executeXml( context,
				Method.GET, 
				buildUrl(),
				null, null, buildQueryParams(), handlers, null );
	}

    String buildUrl() {
        // an empty node id leaves the node out of the path
		String dateParam;
		// Demo mode uses a fixed date; otherwise today's local date is formatted in ISO form.
		if (AppPreferences.isDemoMode(context)) {
            dateParam = "2016-07-26";
        } else {   
            LocalDate date = new LocalDate();
            dateParam = DateTimeFormatHelper.formatDateIso(date);
        }
		// Only a non-null empty id counts as blank; a null id takes the children path, where
		// replace with a null value throws NullPointerException.
		boolean blankNode = this.nodeId != null && this.nodeId.length() == 0;
        String fullNodeUrl = "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}?{_queryParams_}";
		// Example: mapType job and node "42" give
		// ".../nodes/job/<date>/42/children?{_queryParams_}", while an empty node id gives
		// ".../nodes/job/<date>?{_queryParams_}".
		return blankNode ? fullNodeUrl.replace("{mapType}", mapType.name()).replace("{date}", dateParam) : "/bridge/mobile/mapselector/rest/{apiversion}/nodes/{mapType}/{date}/{nodeId}/children?{_queryParams_}".replace("{mapType}", mapType.name()).replace("{date}", dateParam).replace("{nodeId}", nodeId);
    }

	Map<String, Object> buildQueryParams() {
		// Only the mgr role sends "true"; every other role sends "false", as a string value.
		String queryParamString= userRole==UserRole.mgr?"true":"false";
		
    	Map<String, Object>queryParams = new HashMap<String, Object>();
    	queryParams.put("isManager", queryParamString);
		
		return queryParams;
	}
}
