/*
 * Parses a labor level entries document into DefinitionEntryItem objects for one role, numbering
 * each with its position in the list. The same laborlevelentry element is bound three ways: as a
 * DefinitionEntryItem bean, through LaborLevel.parse, and for its id/name pair. Only the bean
 * binding adds items.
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
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class PunchLaborLevelConfiguration extends AbstractListCache<DefinitionEntryItem> {
	/**
	 * Set by the constructor and substituted into the request path.
	 */
	private UserRole role;

	PunchLaborLevelConfiguration( Context context, UserRole role) {
		super(context);
		this.role=role;
	}

	public static PunchLaborLevelConfiguration getInstance( Context context, UserRole role) {
		return (PunchLaborLevelConfiguration) ConfigurationCache.getConfigurationForUser(context, ConfigurationCache.ConfigurationType.PUNCH_LABOR_LEVEL,role);
	}

	@Override
	protected RootElement buildRootElement(final List<DefinitionEntryItem> items) {
		RootElement root = new RootElement( "laborlevelentries" );
		Element laborLevelEntry = root.getChild( "laborlevelentry" );
		BeanList laborLevelEntries = XmlBean.bindBean(DefinitionEntryItem.class, laborLevelEntry, new XmlBean.ElementCallback<DefinitionEntryItem>() {

			@Override
			public void onParsed(DefinitionEntryItem item) {
				// The index before the add becomes the local id, so entries read "0", "1", "2" in
				// parse order.
				item.id_local=""+items.size();
				items.add( item );
			}
		});

		// Registered on the same element as the bean binding above, so both callbacks run for each
		// entry.
		LaborLevel.parse( laborLevelEntry,  new XmlBean.ElementCallback<LaborLevel>() {

			@Override
			public void onParsed(LaborLevel item) {
				// labor levels are only parsed here; the items come from the bean binding above
			}
		});

		// Binds the id/name pair fields of each bean from the laborlevelentry element.
		IdNamePair.bindIdNamePair( laborLevelEntries, laborLevelEntry);
		return root;
	}

	@Override
	protected List<DefinitionEntryItem> createList() {
		return new ArrayList<DefinitionEntryItem>();
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		String template = "/bridge/labor/rest/{apiversion}/{role}/definitions/{definition-id}/entries";
		// {role} is replaced with the role's enum name, such as mgr.
		String url = template.replace("{role}",role.name());
		url = url.replace("{nodeId}", false+"");
		return RestRequestFactory2.executeXml( context,
				Method.GET, 
				url, 
				null, null, null, handlers, null );
	}

}
