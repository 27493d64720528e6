/*
 * Presents a LaborLevel in selectable lists. Its label is the name plus an optional description,
 * and it carries a per-item icon flag that can be switched.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.transfer.laborlevel.LaborLevel;

public class LaborLevelItem extends LaborLevel implements SelectableListAdapter.SelectableItem, Comparable< LaborLevelItem >
{
    /**
     * Package-private and false until setIconEnabled changes it; isIconEnabled reads it back.
     */
    boolean isIconEnabled = false;

    /** Position of the definition in the loaded list, set as the loader reads it. */
    public String id_local;

    public LaborLevelItem()
    {
    }

    public LaborLevelItem( final String id, final String name )
    {
        // id and name are handed to LaborLevel's constructor; description stays unset, so getLabel
        // shows the name alone.
        super( id, name );
    }

    /**
     * @param id
     * @param name
     * @param description
     */
    public LaborLevelItem( final String id, final String name, final String description )
    {
        super( id, name );
        this.description = description;
    }

    /**
     * @see Comparable#compareTo(java.lang.Object)
     *      {@inheritDoc}
     */
    @Override
    public int compareTo( final LaborLevelItem another )
    {
        // Sorts by name ignoring case; the description plays no part.
        return this.name.compareToIgnoreCase( another.name );
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#createItem(java.lang.String,
     *      java.lang.String)
     *      {@inheritDoc}
     */
    @Override
    public SelectableListAdapter.SelectableItem createItem( final String id, final String name )
    {
        // The new item takes the factory's own description, so every item from one factory shares
        // that description in its label.
        return new LaborLevelItem( id, name, this.description );
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem#setIconEnabled(boolean)
     *      {@inheritDoc}
     */
    @Override
    public void setIconEnabled( final boolean isEnabled )
    {
        this.isIconEnabled = isEnabled;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#getLabel()
     *      {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        // Example: name "100" with description "Sales" gives "100 - Sales"; a null description
        // gives just "100".
        return (this.description == null) ? this.name : (this.name + " - " + description);
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem#isIconEnabled()
     *      {@inheritDoc}
     */
    @Override
    public boolean isIconEnabled()
    {
        return isIconEnabled;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#getId()
     *      {@inheritDoc}
     */
    @Override
    public String getId()
    {
        // The ID is the value held inside the id object, not the object itself.
        return this.id.value;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#setName(java.lang.String)
     *      {@inheritDoc}
     */
    @Override
    public void setName( final String name )
    {
        this.name = name;
    }

}
