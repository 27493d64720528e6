/*
 * Registers android.sax listeners that fill a HomeLocations bean from its XML element. Two text
 * children set the id and the name. Each savedLocation under savedLocationList is parsed by
 * SavedLocation into a LocationItem and appended to the bean's list. Every listener writes into
 * whatever beanList.head() returns when its element ends.
 */
package com.pelviza.mobile.android.bean.xml;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;

import com.pelviza.mobile.android.bean.adapter.LocationItem;

public class HomeLocations extends XmlBean
{
	public String allHomeLocationsId;
	public String allHomeLocationsName;
	public ArrayList<LocationItem> savedLocationList;

	/**
	 * Default Constructor
	 */
	public HomeLocations()
	{
		super();
		// Created here so the savedLocation callback can append without a null check.
		savedLocationList = new ArrayList<LocationItem>();
	}

	public static BeanList<HomeLocations> bindHomeLocations( Element parentNode, ElementCallback<HomeLocations> callback )
	{
		// The returned list is the one the listeners below write into through head().
		final BeanList<HomeLocations> beanList = bindBean( HomeLocations.class, parentNode, callback );

		//allHomeLocationsId
		parentNode.getChild("allHomeLocationsId").setEndTextElementListener( new EndTextElementListener() //$NON-NLS-1$
		{
			@Override
			public void end( String body )
			{
				beanList.head().allHomeLocationsId = body;
			}
		});

		//allHomeLocationsName
		parentNode.getChild("allHomeLocationsName").setEndTextElementListener( new EndTextElementListener() //$NON-NLS-1$
		{
			@Override
			public void end( String body )
			{
				beanList.head().allHomeLocationsName = body;
			}
		});

		//savedLocation
		Element savedLocation = parentNode.getChild("savedLocationList").getChild("savedLocation"); //$NON-NLS-1$ //$NON-NLS-2$
		SavedLocation.parseSavedLocation( savedLocation, new ElementCallback<LocationItem>()
		{
			@Override
			public void onParsed( LocationItem item )
			{
				beanList.head().savedLocationList.add(item);
			}
		});

		return beanList;
	}
}
