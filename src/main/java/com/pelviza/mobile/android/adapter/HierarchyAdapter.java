/*
 * Lists the children of one node in a hierarchy and lets the user walk up and down through it. The
 * node path chosen so far is held in levels, and level indexes the current node, with -1 meaning
 * the root. createSource asks MapSelectorConfiguration for the children of the node at level,
 * using selector and config. Navigation does not change this adapter: selectItem, goUp and
 * goToLevel each return an adapter built by withLevels. That adapter shares the same levels list,
 * so path edits made through one adapter are seen by all of them.
 */
package com.pelviza.mobile.android.adapter;

import android.widget.Adapter;
import android.widget.AdapterView;

import com.pelviza.mobile.android.bean.adapter.IconSelectableItem;
import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter;
import com.pelviza.mobile.android.bean.adapter.SelectableListAdapter;
import com.pelviza.mobile.android.bean.xml.UserRole;
import com.pelviza.mobile.android.bean.xml.mapselector.NodeSelectorKind;
import com.pelviza.mobile.android.preferences.configuration.AbstractListCache;
import com.pelviza.mobile.android.preferences.configuration.MapSelectorConfiguration;

import java.util.ArrayList;
import java.util.List;

public class HierarchyAdapter extends SelectableListAdapter {
	/**
	 * Passed unchanged to the source lookup and to every adapter made by navigation.
	 */
	protected UserRole config;

	public HierarchyAdapter(AdapterView<? extends Adapter> view, NodeSelectorKind selector, boolean allowAll,
			List<IconSelectableItem> extraItems, UserRole config) {
		// Starts at the root with an empty path.
		this(view, selector, new ArrayList<IconSelectableItem>(), -1, allowAll, extraItems, config);
	}

	/**
	 * Every navigation method builds its result here, so a subclass that overrides this keeps its
	 * own type across navigation.
	 */
	protected HierarchyAdapter withLevels(AdapterView<? extends Adapter> view, NodeSelectorKind selector,
			List<IconSelectableItem> levels, int level, boolean allowAll, List<IconSelectableItem> extraItems,
			UserRole config) {
		return new HierarchyAdapter(view, selector, levels, level, allowAll, extraItems, config);
	}

	public HierarchyAdapter(AdapterView<? extends Adapter> view, NodeSelectorKind selector,
			List<IconSelectableItem> levels, int level, boolean allowAll, List<IconSelectableItem> extraItems,
			UserRole config) {
		super(view, new IconSelectableItem(), false);
		this.selector = selector;
		// Not copied, so this list is shared state between all adapters on the same path.
		this.levels = levels;
		this.level = level;
		this.allowAll = allowAll;
		this.extraItems = extraItems;
		this.config = config;
		reattach();
	}

	private NodeSelectorKind selector;
	private boolean allowAll = true;
	private List<IconSelectableItem> levels;
	private int level;
	private List<IconSelectableItem> extraItems;

	public int getLevel() {
		return level;
	}

	@Override
	public IconSelectableItem getItem(int index) {
		return (IconSelectableItem) super.getItem(index);
	}

	public String getSelectedName() {
		// Null at the root, or when level points past the recorded path.
		return level > -1 && level < levels.size() ? levels.get(level).name : null;
	}

	public List<IconSelectableItem> getPath() {
		// This is a view backed by the shared list, not a copy. At level -1 it is empty, and at
		// level 1 it holds the first two entries.
		return levels.subList(0, level + 1);
	}

	public int getDepth() {
		return levels.size();
	}

	/**
	 * Returns this, unchanged, when the index gives no item or a non-specific item. For example,
	 * with levels [A, B, C] at level 0, choosing B again keeps [A, B, C]. Choosing another node D
	 * gives [A, D]. Both return level 1.
	 */
	public HierarchyAdapter selectItem(AdapterView<? extends Adapter> view, int index) {
		IconSelectableItem item = getItem(index);
		// Descending overwrites or appends entry level + 1. Entries beyond it stay in the list only
		// when the same node is chosen again, so getDepth still counts them and goToLevel can reach them.
		if (item != null && item.isSpecific()) {
			int newLevel = level + 1;
			if (newLevel == levels.size()) {
				levels.add(item);
			} else {
				IconSelectableItem previous = levels.set(newLevel, item);
				if (!sameNode(previous, item)) {
					levels.subList(newLevel + 1, levels.size()).clear();
				}
			}
			return withLevels(view, selector, levels, newLevel, allowAll, extraItems, config);
		}
		return this;
	}

	private static boolean sameNode(IconSelectableItem a, IconSelectableItem b) {
		return a.nodeId == null ? b.nodeId == null : a.nodeId.equals(b.nodeId);
	}

	@Override
	protected void onItemsLoaded(List<LazySpinnerAdapter.SpinnerItem> items) {
		// Extras are added only when the load produced just a single "none" entry. Each extra is
		// inserted at index 0, so they end up in reverse order: extras [X, Y] with [None] become
		// [Y, X, None].
		if (extraItems != null
				&& (items.size() == 1 && ((IconSelectableItem) items.get(0)).isNone())) {
			for (LazySpinnerAdapter.SpinnerItem item : extraItems) {
				items.add(0, item);
			}
		}
	}

	public HierarchyAdapter goUp(AdapterView<? extends Adapter> view) {
		// From level 0 this reaches the root. The path is not trimmed, so goToLevel can later
		// return deeper.
		if (level >= 0) {
			return withLevels(view, selector, levels, level - 1, allowAll, extraItems, config);
		}
		return this;
	}

	public HierarchyAdapter goToLevel(AdapterView<? extends Adapter> view, int level) {
		// Accepts -1 (the root) through the last recorded level. Any other value leaves this
		// adapter in place.
		if (level >= -1 && level < levels.size()) {
			return withLevels(view, selector, levels, level, allowAll, extraItems, config);
		}
		return this;
	}

	@Override
	protected AbstractListCache<? extends LazySpinnerAdapter.SpinnerItem> createSource() {
		// At the root no entry is read from levels.
		String parent = level >= 0 ? levels.get(level).nodeId : "";
		return MapSelectorConfiguration.getInstance(context, selector, parent, config);
	}

	@Override
	protected boolean includeItem(LazySpinnerAdapter.SpinnerItem item) {
		// "All" entries are listed, so can be picked, only when allowAll is set.
		return allowAll ? true : !((IconSelectableItem) item).isAll();
	}
}
