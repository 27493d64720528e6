package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdNamePair;
import com.pelviza.mobile.android.bean.xml.IdValue;

/**
 * The spinner ID comes from id_local, not the inherited id. Ordering and label use the inherited
 * name.
 */
public class DefinitionEntryItem extends IdNamePair implements SelectableListAdapter.SelectableItem, Comparable< DefinitionEntryItem >
{

    /**
     * The description associated with this {@link DefinitionEntryItem}
     */
    public String definitionEntryDescription;

    /**
     * The name associated with this {@link DefinitionEntryItem}
     */
    public String definitionEntryName;

    /**
     * getId returns this field. createItem sets it from the given ID.
     */
    public String id_local;

    /**
     * @see Comparable#compareTo(java.lang.Object)
     *      {@inheritDoc}
     */
    @Override
    public int compareTo( final DefinitionEntryItem another )
    {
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
        // Sets both the inherited id and id_local.
        final DefinitionEntryItem item = new DefinitionEntryItem();
        item.id = new IdValue( id );
        item.id_local = id;
        item.name = name;
        return item;
    }

    /**
     * @return The definitionEntryDescription associated with this {@link DefinitionEntryItem}
     */
    public String getDefinitionEntryDescription()
    {
        return definitionEntryDescription;
    }

    /**
     * @return The definitionEntryName associated with this {@link DefinitionEntryItem}
     */
    public String getDefinitionEntryName()
    {
        return definitionEntryName;
    }

    /**
     * @param definitionEntryDescription The definitionEntryDescription associated with this {@link DefinitionEntryItem}
     */
    public void setDefinitionEntryDescription( final String definitionEntryDescription )
    {
        this.definitionEntryDescription = definitionEntryDescription;
    }

    /**
     * @param definitionEntryName The definitionEntryName associated with this {@link DefinitionEntryItem}
     */
    public void setDefinitionEntryName( final String definitionEntryName )
    {
        this.definitionEntryName = definitionEntryName;
    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem#getLabel()
     *      {@inheritDoc}
     */
    @Override
    public String getLabel()
    {
        // The label is the inherited name, not definitionEntryName.
        return this.name;
    }

    @Override
    public String getId()
    {
        return id_local;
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

    /**
     * @see com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem#setIconEnabled(boolean)
     *      {@inheritDoc}
     */
    @Override
    public void setIconEnabled( final boolean isEnabled )
    {

    }

    /**
     * @see com.pelviza.mobile.android.bean.adapter.SelectableListAdapter.SelectableItem#isIconEnabled()
     *      {@inheritDoc}
     */
    @Override
    public boolean isIconEnabled()
    {
        return false;
    }
}
