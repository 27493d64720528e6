/*
 * Fetches the labor level definitions for one role, without their entries, and parses each
 * laborleveldefinition element into a DefinitionEntryItem. Each item gets a local id equal to its
 * position in the list. ConfigurationCache builds one instance per role for PUNCH_LABOR_LEVEL, and
 * getInstance returns it.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.DefinitionEntryItem;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdNamePair;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LaborLevelDefinitionConfiguration extends AbstractListCache<DefinitionEntryItem> {
	/**
	 * Set once by the constructor and used as a path segment by buildRequest.
	 */
	private UserRole role;

	LaborLevelDefinitionConfiguration(Context context, UserRole role) {
		super(context);
		this.role=role;
	}

	public static LaborLevelDefinitionConfiguration getInstance(Context context, UserRole role) {
		return (LaborLevelDefinitionConfiguration) ConfigurationCache.getConfigurationForUser(context, ConfigurationCache.ConfigurationType.PUNCH_LABOR_LEVEL,role);
	}

	@Override
	protected RootElement buildRootElement(final List<DefinitionEntryItem> items) {
		RootElement root = new RootElement( "laborleveldefinitions" );
		Element laborLevelDefinition = root.getChild( "laborleveldefinition" );
		BeanList laborLevelEntries = XmlBean.bindBean(DefinitionEntryItem.class, laborLevelDefinition, new XmlBean.ElementCallback<DefinitionEntryItem>() {

			@Override
			public void onParsed(DefinitionEntryItem item) {
				// The list size before the add is the new item's index, so parse order gives local
				// ids "0", "1", "2" and so on, unique within one list.
				item.id_local=""+items.size();
				items.add( item );
			}
		});

		// Binds the id/name pair fields of each entry from the same definition element.
		IdNamePair.bindIdNamePair( laborLevelEntries, laborLevelDefinition);
		return root;
	}

	@Override
	protected List<DefinitionEntryItem> createList() {
		return new ArrayList<DefinitionEntryItem>();
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		// Example: for role mgr the URL becomes
		// "/bridge/labor/rest/{apiversion}/mgr/definitions?includeEntries=false"; the entries flag
		// is always false here.
		String template = "/bridge/labor/rest/{apiversion}/{role}/definitions?includeEntries={entries_required}";
		String url = template.replace("{role}",role.name());
		url = url.replace("{entries_required}", false+"");
		return RestRequestFactory2.executeXml( context,
				Method.GET, 
				url,
				null, null, null, handlers, null );
	}

}
