package com.pelviza.mobile.android;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.adapter.CheckboxSelectAdapter;
import com.pelviza.mobile.android.adapter.HierarchyAdapter;
import com.pelviza.mobile.android.bean.SelectionItem;
import com.pelviza.mobile.android.bean.Timestamped;
import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.adapter.TransferRecord;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.mapselector.MapSelector;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;

import java.util.Arrays;
import java.util.List;

public class StaffingLocationSelectorActivity 
extends OrgNodeSelectorActivity
implements CheckboxSelectAdapter.ItemClickCallback {

    protected TransferRecord orgMapData;
    
    /**
     * Forwards the item click to the parent's node click handling.
     */
    public void onItemClick2(AdapterView<?> l, 
            View v, int position, long id) {
        (new NodeItemClickListener()).onItemClick(l,v,position,id);
    }

    @Override
    protected int getTitleResId() {
        return R.string.staffing_context_location_select_title;
    }

    @Override
    protected boolean isMultiSelect() {
        return false;
    }

    @Override
    protected void onOrgNodeSelected(int position) {
        IconSelectableItem item = (IconSelectableItem) this.getNodeAdapter().getNodeItem(position);
        String id = item.getId();
        // "-5001" is the id of the synthetic entry built in buildHomeLocationItems. Tapping that
        // entry skips the parent's selection handling. A null id would throw here.
        if (id.equals("-5001")) { // All Home Locations
            // do nothing
        } else {
            super.onOrgNodeSelected(position);
        }
    }

    @Override
    protected boolean isOrgMapEmpty() {
        // The map counts as empty when no secondary map exists or it has no path. getOrgJobPath
        // then falls back to the primary map.
        return orgMapData == null || 
        orgMapData.orgJobPath == null;
    }

    @Override
    protected List<IconSelectableItem> buildHomeLocationItems() {
        IconSelectableItem allHome = new IconSelectableItem();
        allHome.name = getResources().getString(R.string.staffing_context_location_all_home_locations);
        // This id must match the one checked in onOrgNodeSelected.
        allHome.nodeId = "-5001";
        allHome.parentId = "-1";
        return Arrays.asList(allHome);
    }

    @Override
    protected TransferRecord getCurrentOrgMap() {
        return orgMapData;
    }

    @Override
    protected List<MapSelector> getOrgJobPath() {
        // The secondary map's path is preferred, then the primary's. The result is null when
        // neither exists.
        List<MapSelector> ret = null;
        if (orgMapData != null && orgMapData.orgJobPath != null) {
            ret = orgMapData.orgJobPath;
        } else if (primaryOrgMap != null) {
            ret = primaryOrgMap.orgJobPath;
        }
        return ret;
    }

    @Override
    protected void promoteSelectedOrgMap() {
        // move a newly selected org map into the primary data
        if (orgMapData != null) {
            // Clearing orgMapData makes isOrgMapEmpty true, so later path lookups use the promoted
            // map.
            primaryOrgMap = orgMapData;
            orgMapData = null;
        }
    }
    @Override
    protected void reloadOrgMap() {
        super.reloadOrgMap();
    }
    @Override
    protected void handleIntent(Timestamped data) {

        // Throws ClassCastException if the incoming data is not a SelectionItem.
        SelectionItem si = (SelectionItem) data;

        // if incoming data not yet allocated, create it now (for any subsequent use).
        primaryOrgMap = si.primaryAdapter;
        if (primaryOrgMap == null) {
            // The new record is also stored on the SelectionItem, so both refer to the same
            // instance.
            primaryOrgMap = si.primaryAdapter = new TransferRecord();
        } 

        //try to find secondary.data on the incoming intent
        orgMapData = si.secondaryAdapter;

        // set up selector condition
        this.setSelectorKind(NodeSelectorKind.orgmap);

        // After this step orgMapData is never null when handleIntent returns.
        if (orgMapData == null) {
            // none provided - create new we can work on
            orgMapData = si.secondaryAdapter = new TransferRecord();
        }
        checkBusy();
    }

    @Override
    protected HierarchyAdapter createOrgNodeAdapter(AdapterView<? extends Adapter> lv,
            NodeSelectorKind selectorKind,
            List<IconSelectableItem> items,
            int selectedPosition,
            boolean reloadedMapAdded,
            List<IconSelectableItem> homeSites,
            UserRole userRoleType) {
        CheckboxSelectAdapter a = new CheckboxSelectAdapter(lv,selectorKind,items,
                selectedPosition, reloadedMapAdded, homeSites, this.getSelectorType());
        // Registering this activity routes adapter clicks to onItemClick2.
        a.addListener(this);
        return a;
    }

    @Override
    protected UserRole getSelectorType() {
        return UserRole.mgr;
    }

}
