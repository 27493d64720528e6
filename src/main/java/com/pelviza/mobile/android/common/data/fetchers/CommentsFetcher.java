/*
 * Turns a comments XML reply into a list of CommentItem objects; subclasses only supply the
 * request path. A handler is attached to each comment element under a Comments root, then
 * BaseBean.parseXmlRepresentation reads the reply so the handler can fill the list.
 */
package com.pelviza.mobile.android.common.data.fetchers;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.adapter.CommentItem;
import com.pelviza.mobile.android.bean.xml.CommentNote;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.common.data.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.restlet.representation.Representation;

public abstract class CommentsFetcher extends
		AbstractFetcher<List<CommentItem>> {

	public CommentsFetcher(DataCache.DataCallback<List<CommentItem>> callback) {
		super(callback);
	}


	@Override
	protected List<CommentItem> parse(Context context,
			Representation representation) {
		// An empty list, not null, is returned when no comment is parsed, so AbstractFetcher's
		// onSuccess still reports it through onLoaded.
		final List<CommentItem> comments = new ArrayList<CommentItem>();
		RootElement root = new RootElement("Comments");
		Element c = root.getChild("comment");
		CommentNote.parseComment(c, new XmlBean.ElementCallback<CommentNote>() {
			@Override
			public void onParsed(CommentNote e) {
			
				String cti = e.commentTypeId;
				int typeId = 0;
				// A null or non-numeric type id, such as "abc", throws and leaves typeId at 0,
				// which then matches only a category whose code is 0.
				try {
					typeId = Integer.parseInt(cti);
				} catch (Exception x) {
				}
				// The category whose code is the type id; an id no category has keeps the first.
				CommentNote.CommentCategory type = CommentNote.CommentCategory.values()[0];
				// The loop does not stop at a match, so if two categories share a code the later
				// one wins.
				for (CommentNote.CommentCategory category : CommentNote.CommentCategory.values()) {
					if (category.code == typeId) {
						type = category;
					}
				}

				CommentItem comment = new CommentItem(e.commentId,
						e.commentText, e.commentTypeId, type);
				comments.add(comment);
			}
		});
		BaseBean.parseXmlRepresentation(context, root, representation, null);
		return comments;
	}

}
