/*
 * Specialises the org node selector for staffing location choice, rooted at the manager role, with
 * an extra All Home Locations node whose path item ignores taps. It keeps two TransferRecords: the
 * inherited orgJobData as primary and orgMapData as secondary. handleIntent guarantees both exist
 * and writes new ones back onto the incoming SelectionItem, so later use of that item sees the
 * same objects. getOrgJobPath prefers the secondary path, and promoteSelectedOrgMap moves the
 * secondary into the primary slot. Adapter clicks come back through onItemClick to the parent's
 * node click listener.
 */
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

    /**
     * Secondary map data; once promoted it is null and isOrgMapEmpty returns true.
     */
    protected TransferRecord orgMapData;
    
    /**
     * Forwards the item click to the parent's node click handling.
     */
    public void onItemClick(AdapterView<?> l, 
            View v, int position, long id) {
        (new NodeItemClickListener()).onItemClick(l,v,position,id);
    }

    @Override
    protected int getTitleResId() {
        return R.string.staffing_context_location_select_title;
    }

    @Override
    protected boolean showsAllNodes() {
        return false;
    }

    @Override
    protected void onPathItemSelected(int position) {
        IconSelectableItem item = getAdapter().getItem(position);
        String id = item.getId();
        // Tapping the extra node's path item leaves the selection unchanged; every other id uses
        // the parent's handling.
        if (id.equals("-5001")) { // All Home Locations
            // do nothing
        } else {
            super.onPathItemSelected(position);
        }
    }

    protected boolean isOrgMapEmpty() {
        return orgMapData == null || 
        orgMapData.orgJobPath == null;
    }

    @Override
    protected List<IconSelectableItem> getExtraNodes() {
        IconSelectableItem allHome = new IconSelectableItem();
        allHome.name = getResources().getString(R.string.staffing_context_location_all_home_locations);
        // This id must match the one checked in onPathItemSelected.
        allHome.nodeId = "-5001";
        allHome.parentId = "-1";
        return Arrays.asList(allHome);
    }

    protected TransferRecord getCurrentOrgMap() {
        return orgMapData;
    }

    @Override
    protected List<MapSelector> getOrgJobPath() {
        List<MapSelector> ret = null;
        // The secondary path wins when present; otherwise the primary's path is used, and null
        // comes back when neither record exists.
        if (orgMapData != null && orgMapData.orgJobPath != null) {
            ret = orgMapData.orgJobPath;
        } else if (orgJobData != null) {
            ret = orgJobData.orgJobPath;
        }
        return ret;
    }

    protected void promoteSelectedOrgMap() {
        // move a newly selected org map into the primary data
        if (orgMapData != null) {
            // After promotion getOrgJobPath falls back to orgJobData, which now holds the former
            // secondary record.
            orgJobData = orgMapData;
            orgMapData = null;
        }
    }
    protected void reloadOrgMap() {
        loadNodesForType(NodeSelectorKind.orgmap);
    }
    @Override
    protected void handleIntent(Timestamped data) {

        // The intent data must be a SelectionItem, or this cast throws.
        SelectionItem si = (SelectionItem) data;

        // if incoming data not yet allocated, create it now (for any subsequent use).
        orgJobData = si.primaryAdapter;
        if (orgJobData == null) {
            // Assigning through si.primaryAdapter stores the new record on the incoming item as
            // well as in the field.
            orgJobData = si.primaryAdapter = new TransferRecord();
        } 

        //try to find secondary.data on the incoming intent
        orgMapData = si.secondaryAdapter;

        if (orgMapData == null) {
            // none provided - create new we can work on
            orgMapData = si.secondaryAdapter = new TransferRecord();
        }
        // set up selector condition
        loadNodesForType(NodeSelectorKind.orgmap);
        checkBusy();
    }

    @Override
    protected HierarchyAdapter createAdapterWithList(AdapterView<? extends Adapter> lv,
            NodeSelectorKind selectorKind,
            List<IconSelectableItem> items,
            int selectedPosition,
            boolean reloadedMapAdded,
            List<IconSelectableItem> homeSites,
            UserRole userRoleType) {
        // The userRoleType argument is not passed on; the adapter's root always comes from
        // getRootNode, here mgr.
        CheckboxSelectAdapter checkboxAdapter = new CheckboxSelectAdapter(lv,selectorKind,items,
                selectedPosition, reloadedMapAdded, homeSites, this.getRootNode());
        // Registering this activity routes adapter clicks to onItemClick.
        checkboxAdapter.addListener(this);
        return checkboxAdapter;
    }

    @Override
    protected UserRole getRootNode() {
        return UserRole.mgr;
    }

}
