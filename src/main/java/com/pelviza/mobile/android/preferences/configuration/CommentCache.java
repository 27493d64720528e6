/*
 * Caches the comment list for one comment category. Instances come from ConfigurationCache through
 * getInstance. Each response's "comment" elements under "Comments" become CommentItems tagged with
 * this cache's category, and the list is sorted whenever it is stored. Requests are GETs that pass
 * the category as a query parameter.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.CommentNote.CommentCategory;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequest2;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RestResultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;

public class CommentCache extends AbstractListCache<CommentItem> {
	private final CommentCategory category;
	
	CommentCache(Context context, CommentCategory category) {
		super(context);
		this.category = category;
	}
	
	/**
	 * PUNCHES maps to PUNCH_COMMENTS and REQUESTS to REQUEST_COMMENTS; any other category returns
	 * null. A null category throws when the switch runs.
	 */
	public synchronized static CommentCache getInstance( Context context, CommentCategory category) {
		CommentCache cache = null;
		switch (category) {
		case PUNCHES: {
			cache = (CommentCache) ConfigurationCache.getConfiguration(context, ConfigurationCache.ConfigurationType.PUNCH_COMMENTS);
			break;
		}
		case REQUESTS: {
			cache = (CommentCache) ConfigurationCache.getConfiguration(context, ConfigurationCache.ConfigurationType.REQUEST_COMMENTS);
			break;
		}
		}
		return cache;
	}

	@Override
	protected void setItems( List<CommentItem> items ) {
		// Sorts in place by CommentItem's natural order. Lists of zero or one item are left alone,
		// and null passes through unchanged.
		if ( items!=null && items.size() > 1 ) {
			Collections.sort( items );
		}
		super.setItems( items );
	}
	
	@Override
	protected RootElement buildRootElement(final List<CommentItem> items ) {
		// defines the XML parsing/deserializing to java objects
		RootElement root = new RootElement( "Comments" );
		Element entry = root.getChild( "comment" );
		CommentNote.parseComment( entry, new XmlBean.ElementCallback<CommentNote>() {
			@Override
			public void onParsed( CommentNote note ) {
				// Items are added in document order, and sorting happens later when setItems
				// stores the list.
				items.add( new CommentItem( note.commentId, note.commentText, note.commentTypeId, category ) );
			}
		} );
		return root;
	}

	@Override
	protected List<CommentItem> createList() {
		// creates a new list of objects into which data from the XML
		// results will be translated
		return new ArrayList<CommentItem>();
	}

	@Override
	protected RestRequest2 buildRequest(Context context, List<RestResultHandler> listeners) {
		// query to the server for comments
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The category goes into the parameters map that fills the {_queryParams_} placeholder of
		// the path.
		parameters.put("category", category); // $NON-NLS-1$
		return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/comments/rest/{apiversion}/comments?{_queryParams_}", //$NON-NLS-1$
				null, null, parameters, listeners, null);
	}
	
	public CommentCategory getCategory() {
		return category;
	}
}
