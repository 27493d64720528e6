/*
 * Holds an entry with an id, a name, a description and a nested labor level definition. It can be
 * filled from XML through SAX listeners, written back through an XmlSerializer, compared by value,
 * and passed between Android components as a Parcelable. pullXML only registers callbacks; the
 * fields are set later, as the parser reaches the end of each child element. The order of fields
 * written to the parcel must match the order in which the Parcel constructor reads them.
 */
package com.pelviza.mobile.android.bean.xml.transfer.laborlevel;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.IdValue;
import com.pelviza.mobile.android.bean.xml.IdName;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xmlpull.v1.XmlSerializer;

public class LaborLevelEntry extends IdName implements Parcelable
{
    private static final String DESCRIPTION_TAG_NAME = "description";
    private static final String LABORLEVELDEFINITION_TAG_NAME = "laborLevelDefinition";

    public String               description;
    public LaborLevelDefinition laborLevelDefiniton;

    /**
     * Nothing is parsed here: the listeners fire during a later SAX parse, and each one stores its
     * value into the object that the returned context holds at that moment.
     */
    public static Context<LaborLevelEntry> pullXML( Element element, XmlBean.StartEndListener<LaborLevelEntry> beanListener )
    {
        final Context<LaborLevelEntry> context = createContext( LaborLevelEntry.class, element, beanListener );

        // Passes the same context to the inherited setup, so the inherited fields and the fields
        // below all go into one object.
        IdName.pullXML( context, element );

        element.getChild( DESCRIPTION_TAG_NAME ).setEndTextElementListener( new EndTextElementListener() {
            public void end( String body )
            {
                // currentContext() is resolved when the end tag fires, not when the listener is
                // registered.
                context.currentContext().description = body;
            }
        } );

        LaborLevelDefinition.parse( element.getChild( LABORLEVELDEFINITION_TAG_NAME ), new XmlBean.StartEndListener<LaborLevelDefinition>() {
            public void end( LaborLevelDefinition bean )
            {
                context.currentContext().laborLevelDefiniton = bean;
            }
        } );

        return context;
    }

    /**
     * The inherited content is written first, then description, then the definition. A null field
     * is left out entirely, so reading the XML back also leaves it null.
     */
    public void generateXML( XmlSerializer serializer ) throws Exception
    {
        super.generateXML( serializer );

        if( description != null )
        {
            serializer.startTag( null, DESCRIPTION_TAG_NAME );
            serializer.text( description );
            serializer.endTag( null, DESCRIPTION_TAG_NAME );
        }

        if( laborLevelDefiniton != null )
        {
            serializer.startTag( null, LABORLEVELDEFINITION_TAG_NAME );
            laborLevelDefiniton.generateXML( serializer );
            serializer.endTag( null, LABORLEVELDEFINITION_TAG_NAME );
        }
    }

    /**
     * Returns false for null or for any other type. The description and definition are compared
     * first, and the inherited fields are compared last through super.
     */
    public boolean equals( Object object )
    {
        if( !(object instanceof LaborLevelEntry) )
        {
            return false;
        }
        LaborLevelEntry comparison = (LaborLevelEntry)object;

        if( !equalObjects( description, comparison.description ) )
        {
            return false;
        }

        if( !equalObjects( laborLevelDefiniton, comparison.laborLevelDefiniton ) )
        {
            return false;
        }

        return super.equals( object );
    }

    public static final Parcelable.Creator<LaborLevelEntry> CREATOR = new Parcelable.Creator<LaborLevelEntry>() {
        public LaborLevelEntry createFromParcel( Parcel in ) {
            return new LaborLevelEntry(in);
        }

        public LaborLevelEntry[] newArray( int size ) {
            return new LaborLevelEntry[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel( Parcel dest, int flags )
    {
        // The array order id, name, description, definition is the contract with the Parcel
        // constructor, so both must change together.
        dest.writeArray( new Object[] { id, name, description, laborLevelDefiniton } );
    }

    public LaborLevelEntry()
    {

    }


    public LaborLevelEntry(String id, String name)
    {
        super(id, name);
    }

    public LaborLevelEntry( Parcel in )
    {
        // This class's loader is used to resolve the parcelled types such as IdValue and
        // LaborLevelDefinition. The casts follow the fixed write order.
        Object[] objects = in.readArray( getClass().getClassLoader() );
        id          = (IdValue)objects[0];
        name        = (String)objects[1];
        description = (String)objects[2];
        laborLevelDefiniton = (LaborLevelDefinition)objects[3];
    }

    /**
     * Only id and name decide emptiness, so an entry with just a description still counts as
     * empty.
     */
    public boolean isEmpty(){
        return id == null && name == null;
    }
}
