/*
 * Fetches the labor level entries of one definition for one role and turns each laborlevelentry
 * element into a LaborLevelItem holding id, name and description. The cached instance is shared
 * for each role, and getInstance writes the definition id into it on every call. So buildRequest
 * uses whichever definition id was set last.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.LaborLevelItem;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.Method;

public class LaborLevelEntryConfiguration extends AbstractListCache<LaborLevelItem> {
	private UserRole role;
	/**
	 * Not set by the constructor. It must be set through getInstance before a request is built,
	 * because String.replace throws NullPointerException on a null replacement.
	 */
	private String definitionId;

	public LaborLevelEntryConfiguration(Context context, UserRole role) {
		super(context);
		this.role=role;
	}

	/**
	 * The cast relies on ConfigurationCache building a LaborLevelEntryConfiguration for
	 * PUNCH_LABOR_LEVEL_ENTRY, which its switch does.
	 */
	public static LaborLevelEntryConfiguration getInstance(Context context, UserRole role,String definitionId) {
		LaborLevelEntryConfiguration entries=(LaborLevelEntryConfiguration) ConfigurationCache.getConfigurationForUser(context, ConfigurationCache.ConfigurationType.PUNCH_LABOR_LEVEL_ENTRY,role);
		entries.definitionId=definitionId;
		return entries;
	}

	@Override
	protected RootElement buildRootElement(final List<LaborLevelItem> items) {
		RootElement root = new RootElement( "laborlevelentries" );

		LaborLevel.parse(root.getChild("laborlevelentry"), new XmlBean.ElementCallback<LaborLevel>() {
			@Override
			public void onParsed(LaborLevel laborLevel) {
				// The item takes the wrapped value of the entry's id rather than the id object.
				items.add(new LaborLevelItem(laborLevel.id.value,laborLevel.name,laborLevel.description));
			}
		});


		return root;
	}

	@Override
	protected List<LaborLevelItem> createList() {
		return new ArrayList<LaborLevelItem>();
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		// Example: role mgr and definition "7" give
		// "/bridge/labor/rest/{apiversion}/mgr/definitions/7/entries".
		String template = "/bridge/labor/rest/{apiversion}/{role}/definitions/{definition-id}/entries";
		String url = template.replace("{role}",role.name());
		url = url.replace("{definition-id}",definitionId);
		return RestRequestFactory2.executeXml( context,
				Method.GET,
				url,
				null, null, null, handlers, null );
	}

}
