/*
 * Parses a locations payload with android.sax. pullXml only registers callbacks, so it must run
 * before the document is parsed. It adds end-of-text listeners for the two all-home fields and
 * hands the nested savedLocationList/savedLocation children to SavedLocation's parser. Every
 * callback writes into context.currentContext(), the Locations object the returned context is
 * building.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.adapter.LocationItem;
import com.pelviza.mobile.android.bean.adapter.SavedLocationItem;

import java.util.ArrayList;

public class Locations extends XmlBean {

	public String allHomeLocationsId;
	public String allHomeLocationsName;
	public ArrayList<SavedLocationItem> savedLocationList = new ArrayList<SavedLocationItem>();
	
	public static Context<Locations> pullXml(
			Element parentTag,
			final StartEndListener<Locations> listener) {
		final Context<Locations> context = createContext(Locations.class, parentTag, listener); 
		parentTag.getChild("allHomeLocationsId").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						context.currentContext().allHomeLocationsId = body;
					}
				});

		parentTag.getChild("allHomeLocationsName").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						context.currentContext().allHomeLocationsName = body;
					}
				});

		// Each parsed LocationItem is copied into a new SavedLocationItem (id, name and the
		// elements of orgNodeList) before being appended, so savedLocationList keeps document
		// order.
		SavedLocation.parseSavedLocation(parentTag.getChild("savedLocationList").getChild("savedLocation"),
				new ElementCallback<LocationItem>() {

					@Override
					public void onParsed(LocationItem parsed) {
						SavedLocationItem child = new SavedLocationItem();
						child.id = parsed.id;
						child.name = parsed.name;
						child.orgNodeList.addAll(parsed.orgNodeList);
						context.currentContext().savedLocationList.add(child);
					}
				});
	
		return context;
	}
}
