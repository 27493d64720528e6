/*
 * Fetches the hyperfind list as XML over REST, parses each HyperFind element into an IdNameItem
 * and keeps the list sorted. A flag read once at construction gates fetching and reading. When it
 * is off, load does nothing and getItems returns a fresh empty list. getInstance returns the
 * instance ConfigurationCache holds for the user role.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.IdNameItem;
import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdNameEntity;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.preferences.ModuleContext;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.restlet.data.Method;

public class HyperFindConfiguration extends AbstractListCache<IdNameItem> {

	/**
	 * Read once in the constructor; this instance does not see later changes to the context flag.
	 */
	private final boolean hyperFindsEnabled;

	HyperFindConfiguration(Context context) {
		super(context);
		hyperFindsEnabled = ModuleContext.readContextFlag(context);
	}

	public static HyperFindConfiguration getInstance(Context context) {
		return (HyperFindConfiguration) ConfigurationCache.getConfiguration(context, ConfigurationCache.ConfigurationType.HYPERFINDS);
	}

	/**
	 * Scans the list in order and returns the first matching name, or null when the list is null
	 * or no id matches. getItems is called with a null listener. Each item's id must be non-null,
	 * since equals is called on it.
	 */
	public static String findNameById(Context context, String id) {
		List<IdNameItem> items = getInstance(context).getItems(null);
		if (items == null) {
			return null;
		}
		for (IdNameItem item : items) {
			if (item.id.equals(id)) {
				return item.name;
			}
		}
		return null;
	}


	@Override
	protected void setItems(List<IdNameItem> items) {
		// Lists of zero or one item skip sorting; longer lists are sorted by IdNameItem's natural
		// order before the base class stores them.
		if (items != null && items.size() > 1) {
			Collections.sort(items);
		}
		super.setItems(items);
	}

	@Override
	public List<IdNameItem> getItems(Listener<?> listener) {
		if (hyperFindsEnabled) {
			return super.getItems(listener);
		} else {
			// A new list on each call, so callers can add to it without touching the cache.
			return new ArrayList<IdNameItem>(0);
		}
	}

	@Override
	protected RootElement buildRootElement(final List<IdNameItem> items) {
		RootElement root = new RootElement("HyperFinds");

		// Appends each parsed HyperFind child to the list passed in, in document order; setItems
		// sorts it afterward.
		XmlBean.ElementCallback<IdNameItem> mapping = new XmlBean.ElementCallback<IdNameItem>() {

			@Override
			public void onParsed(IdNameItem entity) {
				items.add(entity);
			}
		};

		BeanList bean = XmlBean.bindBean(IdNameItem.class,
				root.getChild("HyperFind"),
				mapping);

		// Binds the id and name fields of each bean to their XML children.
		IdNameEntity.bindIdName(bean);
		return root;
	}

	@Override
	protected List<IdNameItem> createList() {
		return new ArrayList<IdNameItem>();
	}

	@Override
	public void load(Listener<AbstractListCache<IdNameItem>> listener, boolean forceFetch) {
		// When disabled, this returns without calling the listener.
		if (hyperFindsEnabled) {
			super.load(listener, forceFetch);
		}
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> handlers) {
		return RestRequestFactory2.executeXml(context,
				Method.GET,
				"/bridge/hyperfinds/rest/{apiversion}/hyperfinds",
				null, null, null, handlers, null);
	}

}
