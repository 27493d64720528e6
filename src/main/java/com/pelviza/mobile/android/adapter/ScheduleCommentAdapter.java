/*
 * Lists the comments and notes of a schedule segment, where each CommentListItem is either a
 * comment title or a note. Every row comes from one layout that holds a title view and a note view
 * with an icon. showDataInViews shows one part and hides the other according to isCommentTitle. No
 * row can be selected or clicked, because isEnabled returns false for every position.
 */
package com.pelviza.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.CommentListItem;

import java.util.List;

public class ScheduleCommentAdapter extends BaseAdapter
{
    private final Context context;
    private final List<CommentListItem> commentNoteList;

    public ScheduleCommentAdapter(Context context, List<CommentListItem> notesList)
    {
        this.context = context;
        this.commentNoteList = notesList;
    }

    @Override
    public int getCount()
    {
        return commentNoteList.size();
    }

    @Override
    public CommentListItem getItem(int i)
    {
        return commentNoteList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return commentNoteList.get(i).hashCode();
    }

    @Override
    public int getViewTypeCount()
    {
        // getItemViewType is not overridden, so every row reports the base type. This works
        // because all rows use the same layout and the holder switches what is visible.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        View view = convertView;
        FieldsHolder holder;
        CommentListItem item = commentNoteList.get(position);
        if (view == null)
        {
            holder = new FieldsHolder();
            view = inflateAndAssignViews(holder);
            view.setTag(holder);
        }
        else
        {
            holder = (FieldsHolder)view.getTag();
        }

        showDataInViews(item.isCommentTitle, item.label, holder);
        return view;
    }

    private View inflateAndAssignViews(FieldsHolder holder)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.schedule_segment_comment_note_item, null);
        holder.commentName = (TextView)v.findViewById(R.id.comment_name);
        holder.commentNote = (TextView)v.findViewById(R.id.note_text);
        holder.noteIcon = (ImageView)v.findViewById(R.id.note_icon);
        return v;
    }

    private void showDataInViews(boolean isCommentTitle, String label, FieldsHolder holder)
    {
        // All three views have their visibility set in both branches, because a recycled row may
        // last have shown the other kind of item.
        if (isCommentTitle)
        {
            holder.commentName.setVisibility(View.VISIBLE);
            holder.commentName.setText(label);
            holder.noteIcon.setVisibility(View.GONE);
            holder.commentNote.setVisibility(View.GONE);
        }
        else
        {
            holder.commentName.setVisibility(View.GONE);
            holder.commentNote.setVisibility(View.VISIBLE);
            holder.noteIcon.setVisibility(View.VISIBLE);
            holder.commentNote.setText(label);
        }

    }

    /**
     * Caches the three views of one row as its tag.
     */
    private static class FieldsHolder
    {
        TextView commentName;
        TextView commentNote;
        ImageView noteIcon;
    }
}
