/*
 * Exposes an IdNameEntity as a spinner item: id is the item ID, name is the label, and items sort
 * by name ignoring case.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.IdNameEntity;

public class IdNameItem extends IdNameEntity implements LazySpinnerAdapter.SpinnerItem, Comparable< IdNameItem >
{
    @Override
    public int compareTo( final IdNameItem another )
    {
        return this.name.compareToIgnoreCase( another.name );
    }

    @Override
    public String getLabel()
    {
        return this.name;
    }

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public LazySpinnerAdapter.SpinnerItem createItem( final String id, final String name )
    {
        // Builds a fresh instance, so the receiver acts only as a factory and is left unchanged.
        final IdNameItem item = new IdNameItem();
        item.id = id;
        item.name = name;
        return item;
    }

    @Override
    public void setName( final String name )
    {
        this.name = name;
    }
}
