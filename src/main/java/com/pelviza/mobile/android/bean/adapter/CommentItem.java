/*
 * Adapts a CommentNote for spinners and tags each item with a fixed comment category; the factory
 * instance's category is passed on to every item it creates.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.CommentNote;

public final class CommentItem extends CommentNote implements LazySpinnerAdapter.SpinnerItem, Comparable< CommentItem >
{
    public final CommentCategory commentType;

    /**
     * Only the category is set; the inherited note fields keep whatever CommentNote's no-argument
     * constructor gives them.
     */
    public CommentItem( final CommentNote.CommentCategory commentType )
    {
        this.commentType = commentType;
    }

    @Override
    public int compareTo( final CommentItem another )
    {
        // A null argument counts as smaller, so this item sorts after it; otherwise the texts
        // compare ignoring case.
        return (another == null) ? 1 : this.commentText.compareToIgnoreCase( another.commentText );
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#createItem(java.lang.String,
     *      java.lang.String)
     *      {@inheritDoc}
     */
    @Override
    public CommentItem createItem( final String id, final String label )
    {
        // extraData is left null, and the new item shares this item's commentType.
        return new CommentItem( id, label, null, this.commentType );
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#getLabel()
     *      {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        return this.commentText;
    }

    /**
     * @see java.lang.Object#hashCode()
     *      {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     *      {@inheritDoc}
     */
    @Override
    public boolean equals( final Object o )
    {
        // Equality follows compareTo, so items whose comment text differs only in case are equal,
        // whatever their IDs.
        return (o == null || !(o instanceof CommentItem)) ? false : (this.compareTo( (CommentItem) o ) == 0);
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#getId()
     *      {@inheritDoc}
     */
    @Override
    public String getId()
    {
        // The spinner ID is the inherited commentId, and setName writes the label into
        // commentText.
        return this.commentId;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#setName(java.lang.String)
     *      {@inheritDoc}
     */
    @Override
    public void setName( final String name )
    {
        this.commentText = name;
    }

    /**
     * @param id
     * @param name
     * @param extraData
     * @param commentType
     */
    public CommentItem( final String id, final String name, final String extraData,
            final CommentCategory commentType )
    {
        super( id, name, extraData );
        this.commentType = commentType;
    }
    
}
