/*
 * Maps a location element to and from XML and carries it across Android Parcels. bindLocation
 * registers one android.sax end-text listener per field, reading id/value, name, path,
 * type/id/value and type/name into beanList.head(). serializeTo writes the same nested tags back
 * and skips any null field. writeToParcel and the Parcel constructor pass the five strings as one
 * Object array, so their order must match.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

public class Location2 extends XmlBean implements Parcelable
{
	/**
	 * Tag names shared by bindLocation and serializeTo, so an element that is read and one that is
	 * written use the same nesting.
	 */
	private final static String ID_TAG    = "id";
	private final static String NAME_TAG = "name";
	private final static String PATH_TAG = "path";
	private final static String TYPE_TAG = "type";
	
	private final static String VALUE_TAG = "value";
	
	public String locationID;
	public String name;
	public String path;
	public String locationTypeID;
	public String locationTypeName;
	
	public Location2()
	{
		
	}
	
	public static BeanList<Location2> bindLocation( Element parentNode, ElementCallback<Location2> callback )
	{
		final BeanList<Location2> beanList = bindBean( Location2.class, parentNode, callback );

		// The id text sits in a nested value element, as in <id><value>text</value></id>.
		parentNode.getChild(ID_TAG).getChild(VALUE_TAG).setEndTextElementListener( new EndTextElementListener()
		{
			@Override
			public void end( String body )
			{
				beanList.head().locationID = body;
			}
			
		});

		parentNode.getChild(NAME_TAG).setEndTextElementListener( new EndTextElementListener()
		{
			@Override
			public void end( String body )
			{
				beanList.head().name = body;
			}
			
		});
		
		parentNode.getChild(PATH_TAG).setEndTextElementListener( new EndTextElementListener()
		{
			@Override
			public void end( String body )
			{
				beanList.head().path = body;
			}
			
		});

		// The type id is nested two levels deep as type/id/value, while the type name below is
		// read from type/name.
		parentNode.getChild(TYPE_TAG).getChild(ID_TAG).getChild(VALUE_TAG).setEndTextElementListener( new EndTextElementListener()
		{
			@Override
			public void end( String body )
			{
				beanList.head().locationTypeID = body;
			}
			
		});
		
		parentNode.getChild(TYPE_TAG).getChild(NAME_TAG).setEndTextElementListener( new EndTextElementListener()
		{
			@Override
			public void end( String body )
			{
				beanList.head().locationTypeName = body;
			}
			
		});
		
		return beanList;
	}
	
	/**
	 * Writes bindTag as the outer element around the fields that are present; for a Location2 with
	 * only name "A", the output is <bindTag><name>A</name></bindTag>.
	 */
	public void serializeTo( XmlSerializer serializer, String bindTag ) throws Exception
	{
		serializer.startTag( null, bindTag );
		if (locationID != null)
		{
			serializer.startTag(null, ID_TAG);
			serializer.startTag(null, VALUE_TAG);
			serializer.text(locationID);
			serializer.endTag(null, VALUE_TAG);
			serializer.endTag(null, ID_TAG);
		}
		
		if (name != null)
		{
			serializer.startTag(null, NAME_TAG);
			serializer.text(name);
			serializer.endTag(null, NAME_TAG);
		}
		
		if (path != null)
		{
			serializer.startTag(null, PATH_TAG);
			serializer.text(path);
			serializer.endTag(null, PATH_TAG);
		}
		
		// The type id and type name each open their own type element, so when both are set, two
		// sibling type elements are written: one holding id/value and one holding name.
		if (locationTypeID != null)
		{
			serializer.startTag(null, TYPE_TAG);
			serializer.startTag(null, ID_TAG);
			serializer.startTag(null, VALUE_TAG);
			serializer.text(locationTypeID);
			serializer.endTag(null, VALUE_TAG);
			serializer.endTag(null, ID_TAG);
			serializer.endTag(null, TYPE_TAG);
		}
		
		if (locationTypeName != null)
		{
			serializer.startTag(null, TYPE_TAG);
			serializer.startTag(null, NAME_TAG);
			serializer.text(locationTypeName);
			serializer.endTag(null, NAME_TAG);
			serializer.endTag(null, TYPE_TAG);
		}
		
		serializer.endTag( null, bindTag );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// The array order locationID, name, path, locationTypeID, locationTypeName is the index
		// order the Parcel constructor reads back.
		dest.writeArray(new Object[] { locationID, name, path, locationTypeID, locationTypeName});
	}

	public static final Parcelable.Creator<Location2> CREATOR = new Parcelable.Creator<Location2>()
	{
		@Override
		public Location2 createFromParcel( Parcel source )
		{
			return new Location2( source );
		}

		@Override
		public Location2[] newArray( int size )
		{
			return new Location2[size];
		}
	};

	public Location2( Parcel source )
	{
		Object[] fields = source.readArray(getClass().getClassLoader());
		locationID = (String) fields[0];
		name = (String) fields[1];
		path = (String) fields[2];
		locationTypeID = (String) fields[3];
		locationTypeName = (String) fields[4];
	}
}
