/*
 * Supplies time-off request subtypes to a spinner from the configuration cache, reading the
 * subtype list and choosing the placeholder item type according to gtorMode.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.adapter.TimeOffItem;
import com.pelviza.mobile.android.bean.adapter.TimeOffRequestItem;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.ConfigurationCache;
import com.pelviza.mobile.android.preferences.configuration.ConfigurationCache.ConfigurationType;

public class SubtypeAdapter extends LazySpinnerAdapter 
{
	private boolean gtorMode = false;

	public SubtypeAdapter( AdapterView<? extends Adapter> parentView, boolean gtorMode )
	{
		this( parentView, false, gtorMode );
	}

	public SubtypeAdapter( AdapterView<? extends Adapter> parentView, boolean disableable, boolean gtorMode ) {
		// The gtorMode flag selects the placeholder item type: a TimeOffRequestItem in GTOR mode,
		// otherwise a TimeOffItem.
		super( parentView, gtorMode? new TimeOffRequestItem( ): new TimeOffItem( ), disableable );
		this.gtorMode = gtorMode;
		// Runs after gtorMode is assigned, because createSource reads that flag to pick the cache.
		reattach( );
	}

	@Override
	protected int getPlaceholderCount( ) {
		return 0;
	}

	@Override
	protected int getSpinnerLayoutId( ) {
		return R.layout.selectable_code_list_item;
	}

	@Override
	public AbstractListCache<? extends SpinnerItem> createSource( ) {
		// The cache is chosen again on every call, so the current gtorMode value decides which one
		// is used.
		ConfigurationType configType = gtorMode ? ConfigurationCache.ConfigurationType.REQUEST_GTOR_SUBTYPES : ConfigurationCache.ConfigurationType.REQUEST_SUBTYPES;
		return ConfigurationCache.getConfiguration( context, configType );
	}
}
