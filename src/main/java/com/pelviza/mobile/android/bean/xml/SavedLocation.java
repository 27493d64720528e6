/*
 * Parses a saved-location element into a LocationItem bean, not a SavedLocation: the id comes
 * through IdValue, the name from its text, and each orgNodes/orgNode child becomes a PathEntry
 * appended in order, all written into the bean returned by the bound list's head. The
 * SavedLocation fields themselves are not filled by this parser.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.adapter.LocationItem;

import java.util.ArrayList;

/**
 * <br>Wrapper for XML representing <b>SavedLocation</b>.
 */
public class SavedLocation extends XmlBean{
	
	public String name;
	public String id;
	public ArrayList<PathEntry> orgNodeList;
	
	public SavedLocation() {
		orgNodeList = new ArrayList<PathEntry>();
	}

	/**
	 * Top level tags of a saved location.
	 *
	 */
	public enum SavedLocationTag {
		SavedLocation
	}

	
	public static BeanList<LocationItem> parseSavedLocation(Element e,ElementCallback<LocationItem> onFinish) {
		final BeanList<LocationItem> root = bindBean(LocationItem.class, e, onFinish);
		Element id = e.getChild("id");
		
		IdValue.bindIdValue(id,new ElementCallback<IdValue>() {
			
            @Override
            public void onParsed(IdValue bean) {
            	LocationItem item = root.head();
        		item.id = bean.value;
   
            }});
		Element name = e.getChild("name");
		name.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				LocationItem item = root.head();
				item.name = body;

			}
		});
		
		Element orgNodes = e.getChild("orgNodes");
		Element orgNode = orgNodes.getChild("orgNode");
		
		PathEntry.bindElements(orgNode, new ElementCallback<PathEntry>() {
			
            @Override
            public void onParsed(PathEntry bean) {
            	LocationItem item = root.head();
        		// The LocationItem returned by head must already have a non-null orgNodeList, or
        		// this append throws.
        		item.orgNodeList.add(bean);
   
            }});
		
		return root;
		
	}

}
