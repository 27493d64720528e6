/*
 * Code-list adapter of work rules whose items come from a loader chosen by role. The constructor
 * passes a new WorkRuleItem and a true flag to the parent, then runs setup once the role is
 * stored.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.WorkRuleItem;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyWorkRulesLoader;

public class WorkRulesAdapter extends SimpleCodeListAdapter {

    /**
     * Read by getLoader, so it has to be set before initialize runs.
     */
    private Role role;

    public WorkRulesAdapter(AdapterView<? extends Adapter> view, Role role) {
        super(view, new WorkRuleItem(), true);
        this.role = role;
        // Comes after storing the role, because getLoader needs the role to build the loader.
        initialize();
    }

    @Override
    protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {
        return LazyWorkRulesLoader.get(context, role);
    }

    @Override
    public WorkRuleItem getItem(int i) {
        // The cast holds only while the parent returns WorkRuleItem instances; any other item type
        // throws ClassCastException.
        return (WorkRuleItem) super.getItem(i);
    }
}
