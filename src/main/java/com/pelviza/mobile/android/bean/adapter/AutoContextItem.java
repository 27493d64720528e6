/*
 * Wraps a KnownPlace as a spinner item, with id serving as the item's ID and name as its label.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.xml.autocontext.KnownPlace;

public class AutoContextItem extends KnownPlace implements LazySpinnerAdapter.SpinnerItem, Comparable< KnownPlace >
{
    public AutoContextItem()
    {
    }

    @Override
    public int compareTo( final KnownPlace another )
    {
        // Ordering ignores case, so "Office" and "office" compare as 0.
        return this.name.compareToIgnoreCase( another.name );
    }

    @Override
    public AutoContextItem createItem( final String id, final String name )
    {
        return new AutoContextItem( id, name );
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
    public void setName( final String name )
    {
        this.name = name;
    }

    public AutoContextItem( final String id, final String name )
    {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies only id and name from the given place; no other KnownPlace fields are carried over.
     */
    public AutoContextItem( final KnownPlace knownPlace )
    {
        this.id = knownPlace.id;
        this.name = knownPlace.name;
    }
}
