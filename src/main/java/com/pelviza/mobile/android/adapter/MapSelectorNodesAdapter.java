/*
 * Shows one level of a map selector hierarchy and returns new adapters to move down or up it. A
 * path list holds the nodes chosen so far, and index marks the current parent whose children are
 * loaded; -1 means the top level. Each navigation method passes the same path list object to the
 * next adapter, so adapters made from one another share one path and see each other's changes.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.CodeListAdapter;
import com.pelviza.mobile.android.bean.adapter.MapSelectorNodeItem;
import com.pelviza.mobile.android.bean.adapter.SimpleCodeListAdapter;
import com.pelviza.mobile.android.bean.xml.Role;
import com.pelviza.mobile.android.bean.xml.mapselector.MapType;
import com.pelviza.mobile.android.preferences.configuration.LazyConfigDataLoader;
import com.pelviza.mobile.android.preferences.configuration.LazyMapSelectorNodesLoader;

import java.util.ArrayList;
import java.util.List;

/** An adapter used to walk a map selector hierarchy. */
public class MapSelectorNodesAdapter extends SimpleCodeListAdapter {
	
	private MapType mapType;
	// Represents our state within the hierarchy.
	// The path contains the nodes we've navigated down so far.  The index
	// says which one of those nodes is our current parent, whose children we're listing.
	private List<MapSelectorNodeItem> path;
	/**
	 * Ranges from -1 (top level) to path.size() - 1.
	 */
	private int index;
	private boolean includeJobs = true;
	private List<MapSelectorNodeItem> staticItems;
	protected Role role;
	
	public MapSelectorNodesAdapter(AdapterView<? extends Adapter> adapterView, MapType mapType, List<MapSelectorNodeItem> path, int index, 
			boolean includeJobs, List<MapSelectorNodeItem> staticItems, Role role) {
		super(adapterView, new MapSelectorNodeItem(), false);
		this.mapType = mapType;
		this.path = path;
		this.index = index;
		this.includeJobs = includeJobs;
		this.staticItems = staticItems;
		this.role = role;
		initialize();
	}
	
	public MapSelectorNodesAdapter(AdapterView<? extends Adapter> adapterView, MapType mapType, boolean includeJobs, 
			List<MapSelectorNodeItem> staticItems, Role role) {
		this(adapterView, mapType, new ArrayList<MapSelectorNodeItem>(), -1, includeJobs, staticItems, role);
	}

	@Override
	protected LazyConfigDataLoader<? extends CodeListAdapter.Item> getLoader() {
		// The top level is loaded with an empty parent id.
		String parentId = index>=0 ? path.get(index).nodeId : "";
		return LazyMapSelectorNodesLoader.get(context, mapType, parentId, this.role);
	}
	
	@Override
	public MapSelectorNodeItem getItem(int position) {
		return (MapSelectorNodeItem) super.getItem(position);
	}
	
	@Override
	protected boolean include(CodeListAdapter.Item item) {
		// When includeJobs is false, leaf items are dropped; otherwise every item is kept.
		return !includeJobs ? !((MapSelectorNodeItem) item).isLeaf() : true;
	}

	public MapSelectorNodesAdapter openChildAt(AdapterView<? extends Adapter> adapterView, int position) {
		MapSelectorNodeItem item = getItem(position);
		// Nodes that are not parents leave the adapter unchanged.
		if (item==null || !item.isParent())
			return this;
		int childIndex = index + 1;
		// Appends at the end of the path, or overwrites the entry at this level and leaves deeper
		// entries in place. For example, path [A,B,C] at index 0, opening D gives [A,D,C] at index
		// 1, and getPath returns [A,D].
		if (childIndex==path.size())
			path.add(item);
		else
			path.set(childIndex, item);
		return create(adapterView, mapType, path, childIndex, includeJobs, staticItems, this.role);
	}
	
	public MapSelectorNodesAdapter openParent(AdapterView<? extends Adapter> adapterView) {
		// To go back one level, we can just subtract 1 from the index.
		return index>=0 ? create(adapterView, mapType, path, index-1, includeJobs, staticItems, this.role) : this;
	}

	/** 
	 * Moves to the given level of the current path, or stays here if the level is out of range.
	 */
	public MapSelectorNodesAdapter openParent(AdapterView<? extends Adapter> adapterView, int currentPathIndex) {
		// Accepts -1 (top level) through the current index; anything else returns this adapter.
		if (currentPathIndex < -1 || currentPathIndex > index)
			return this;
		return create(adapterView, mapType, path, currentPathIndex, includeJobs, staticItems, this.role);
	}
	
	public List<MapSelectorNodeItem> getPath() {
		// Cuts off stale deeper entries; the result is a view backed by the shared path.
		return path.subList(0, index+1);
	}
	
	public String getParentNodeTitle() {
		return (index>-1 && index<path.size()) ? path.get(index).name : null;
	}
	
	public int getCurrentPathIndex() {
		return this.index;
	}
	
	@Override
	protected void addStaticItems(List<CodeListAdapter.Item> selectorItems) {
		// Static items are added only when the loaded list is exactly one system root item.
		if (staticItems==null || selectorItems.size()!=1 || !((MapSelectorNodeItem)selectorItems.get(0)).isSystemRoot())
			return;
		// Inserting each item at 0 reverses their order: [X,Y] yields Y, X, root.
		for (CodeListAdapter.Item item : staticItems)
			selectorItems.add(0, item);
	}
	
	/**
	 * Every navigation method builds its adapter here, so a subclass can override this to return
	 * its own type.
	 */
	protected MapSelectorNodesAdapter create(AdapterView<? extends Adapter> adapterView, MapType mapType, List<MapSelectorNodeItem> path, int index,
			boolean includeJobs, List<MapSelectorNodeItem> staticItems, Role role) {
		return new MapSelectorNodesAdapter(adapterView, mapType, path, index, includeJobs, staticItems, role);
	}
	
	public int getPathLevel() {
		// Counts the whole path list, including entries deeper than the current index.
		return this.path.size();
	}
}
