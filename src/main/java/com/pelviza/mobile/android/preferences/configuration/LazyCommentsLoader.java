/*
 * Supplies lazily loaded, cached comment lists for one comment category, built on the shared
 * loader base. The factory creates one instance per category. Each fetch sends the category as a
 * query parameter and parses every "comment" element under "Comments" into a CommentItem tagged
 * with that category. The result is sorted before it becomes the loader's data.
 */
package com.pelviza.mobile.android.preferences.configuration;

import android.content.Context;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.http.rest.RestRequestFactory2;
import com.pelviza.mobile.android.http.rest.RESTResponseHandler;
import com.pelviza.mobile.android.http.rest.RestRequest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Method;

public class LazyCommentsLoader extends LazyConfigDataLoader<CommentItem> {
	/**
	 * Maps PUNCHES and REQUESTS to their factory types, so repeated calls return the same cached
	 * instance under the factory's default role; any other category leaves result null. The raw
	 * intermediate cast lets the compiler accept the conversion from the factory's wildcard return
	 * type.
	 */
	public static synchronized LazyCommentsLoader get(Context context, CommentNote.CommentCategory type) {
		LazyCommentsLoader result = null;
		switch (type) {
		case PUNCHES:
			result = (LazyCommentsLoader) (LazyConfigDataLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.PUNCH_COMMENTS);
			break;
		case REQUESTS:
			result = (LazyCommentsLoader) (LazyConfigDataLoader) LazyConfigDataLoaderFactory.get(context, LazyConfigDataLoaderFactory.Type.REQUEST_COMMENTS);
			break;
			
		default:
			break;
		}
		
		return result;
	}
	
	private final CommentNote.CommentCategory commentType;

	LazyCommentsLoader(Context context, CommentNote.CommentCategory commentType) {
		super(context);

		this.commentType = commentType;
	}
	
	public CommentNote.CommentCategory getCommentType() {
		return commentType;
	}
	
	@Override
	protected List<CommentItem> newListForData() {
		return new ArrayList<CommentItem>();
	}
	
	@Override
	protected void assignData(List<CommentItem> data) {
		// Lists of zero or one item need no ordering. Null arrives here from clearAll and must
		// pass through unsorted.
		if ((data != null) && (data.size() > 1)) {
			Collections.sort(data);
		}
		
		super.assignData(data);
	}

	@Override
	protected RootElement getXMLHandler(final List<CommentItem> dataList) {
		RootElement root = new RootElement("Comments");
		
		CommentNote.parseComment(root.getChild("comment"), new XmlBean.StartEndListener<CommentNote>() {
			@Override
			public void end(CommentNote comment) {
				dataList.add(new CommentItem(comment.commentId, comment.commentText, comment.commentTypeId, commentType));
			}
		});
		
		return root;
	}

	@Override
	protected RestRequest2 retrieveXMLFromServer(Context context, List<RESTResponseHandler> handlers) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("category", commentType);
		
		return RestRequestFactory2.executeXml(context, Method.GET, "/bridge/comments/rest/{apiversion}/comments?{_queryParams_}", null, null, parameters, handlers, null);
	}
}
