/*
 * Paycode entry for spinners, labelled by name, that keeps its value type and copies it into every
 * item built by createItem.
 */
package com.pelviza.mobile.android.bean.adapter;

import com.pelviza.mobile.android.bean.adapter.LazySpinnerAdapter.SpinnerItem;
import com.pelviza.mobile.android.bean.xml.Paycode;

public final class TypedNamedItem extends Paycode implements SpinnerItem, Comparable<TypedNamedItem> 
{
  public TypedNamedItem()
  {
  }
  
  public int compareTo(TypedNamedItem mi) 
  {		
    // A null argument sorts before this item; otherwise names are compared ignoring case.
    if (mi == null) return 1;
    return name.compareToIgnoreCase(mi.name);
  }
  
  /**
   * Builds an item with only a type set, which createItem can use as a template.
   */
  public TypedNamedItem(PaycodeValueType type)
  {
    this.type = type;
  }
  
  public String getLabel() {
    return name;
  }
  
  public TypedNamedItem(String id, String name, PaycodeValueType type)
  {
    this.id = id;
    this.name = name;
    this.type = type;
  }
  
  public boolean equals(Object other)
  {
    // Items are equal when their names match ignoring case, so "Sick" equals "SICK" whatever their
    // ids or types.
    return (other != null && other instanceof TypedNamedItem && compareTo((TypedNamedItem)other) == 0);
  }
  
  public String getId()
  {
    return id;
  }
  
  public int hashCode()
  {
  	return super.hashCode();
  }
  
  public void setName(String newName)
  {
  	name = newName;
  }
  
  @Override
  public TypedNamedItem createItem(String id, String name)
  {
    return new TypedNamedItem(id, name, type);
  }

}
