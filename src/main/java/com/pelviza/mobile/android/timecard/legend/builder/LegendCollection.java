/*
 * Groups lists of legend items under a title ID, in insertion order. Every setter does the same
 * put, so reusing a title ID replaces the earlier list but keeps its original position.
 */
package com.pelviza.mobile.android.timecard.legend.builder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LegendCollection{
	private Map<Integer, List<LegendItemObject>> items = new LinkedHashMap<Integer, List<LegendItemObject>> ();
	
	void setActionBar(int titleID, List<LegendItemObject> items){
		this.items.put(titleID, items);
	}
	
	void setSubHeader(int titleID, List<LegendItemObject> items){
		this.items.put(titleID, items);
	}
	
	void setTimeCard(int titleID, List<LegendItemObject> items){
		this.items.put(titleID, items);
	}
	
	void setFooter(int titleID, List<LegendItemObject> items){
		this.items.put(titleID, items);
	}
	
	Map<Integer, List<LegendItemObject>> getItems(){
		return items;
	}
}
