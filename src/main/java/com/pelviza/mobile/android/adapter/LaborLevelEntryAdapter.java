/*
 * Lists the entries of one labor level definition for a given role and definition id, fetched
 * through the labor level entry loader and returned typed as LaborLevelEntryItem.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.LaborLevelEntryItem;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyLaborLevelEntryLoader;

public class LaborLevelEntryAdapter extends SimpleCodeListAdapter {

	private Role role;
	private String definitionId;

	public LaborLevelEntryAdapter(
			AdapterView<? extends Adapter> adapterView, Role role, String definitionId) {
		super(adapterView, new LaborLevelEntryItem(),false);
		// role and definitionId are assigned before initialize(), since getLoader passes both of
		// them to the loader.
		this.role = role;
		this.definitionId = definitionId;
		initialize();
	}

	@Override
	protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {
		return LazyLaborLevelEntryLoader.get(context, role, definitionId);
	}

	@Override
	public LaborLevelEntryItem getItem(int position) {
		return (LaborLevelEntryItem) super.getItem(position);	// Override SimpleCodeListAdapter getItem() method		
	}
	
}
