package com.pelviza.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class ContextMenuTextView extends TextView {
	/**
	 * Mapped context menu info that we can easily create from various sources. Actually an {@link AdapterView.AdapterContextMenuInfo}...
	 */
	public static class MappedContextMenuInfo extends AdapterView.AdapterContextMenuInfo {
		public MappedContextMenuInfo(View view, int position, long id) {
			super(view, position, id);
		}
	}

	/**
	 * Interface we can implement to provide what's needed for a MappedContextMenuInfo.
	 */
	interface ContextMenuMapper {
		public int getPosition();
		public long getId();
		public View getView();
	}

	private ContextMenuMapper contextMenuMapper;

	public ContextMenuTextView(Context context) {
		super(context);
	}

	public ContextMenuTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContextMenuTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This constructor can only be called on API 21 or later.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ContextMenuTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Override to provide a our own custom context menu info object that contains all the info the provider would have from listview.
	 */
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		if (contextMenuMapper != null) {
			return new MappedContextMenuInfo(contextMenuMapper.getView(), contextMenuMapper.getPosition(), contextMenuMapper.getId());
		}
		// Without a mapper, the default info from TextView is used.
		return super.getContextMenuInfo();
	}

	public ContextMenuMapper getContextMenuMapper() {
		return contextMenuMapper;
	}

	public void setContextMenuMapper(ContextMenuMapper contextMenuMapper) {
		this.contextMenuMapper = contextMenuMapper;
	}
}
