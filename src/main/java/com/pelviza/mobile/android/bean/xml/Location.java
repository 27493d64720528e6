/*
 * Carries a location's id, name, path, and type id or type name. It writes them as a nested XML
 * block, reads them back through SAX listeners into a context, and passes them between components
 * as a Parcel. Every field is optional both ways: only non-null fields are written, and only
 * elements that are present set fields.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import org.xmlpull.v1.XmlSerializer;

public class Location extends XmlBean implements Parcelable {
    private static final String NAME_TAG = "name";
    private static final String PATH_TAG = "path";
    private static final String TYPE_TAG = "type";
    private static final String ID_TAG = "id";
    private static final String VALUE_TAG = "value";
    /**
     * Every field is a plain string, and any of them may be null.
     */
    public String locationID, name, path, locationTypeID, locationTypeName;
    
    public Location(){}
    
    /**
     * Writes the block inside an element whose name the caller chooses through locationTag.
     */
    public void writeXml(XmlSerializer serializer, String locationTag) throws Exception{
        //MUWS allows you to provide one or the other
        //LocationType:
        //<LocationType>
        //  <id>
        //      <value>541</value>
        //  </id>
        //</LocationType>
        //<LocationType><name>e-cid</name></LocationType>
        //Location:
        //<Location>
        //  <id>
        //       <value>22</value>
        //  </id>
        //</Location>
        //<Location><name>US0001 - 100 SAMPLE RD</name></Location>
        //<Location><path>US0001 - 100 SAMPLE RD</path></Location>
        
        serializer.startTag( null, locationTag );
        // The id is nested as id/value, the same path pullXml reads it from.
        if (this.locationID != null){
            serializer.startTag( null, ID_TAG );
            serializer.startTag( null, VALUE_TAG );
            serializer.text( locationID );
            serializer.endTag( null, VALUE_TAG );
            serializer.endTag( null,  ID_TAG);
        }
        if (this.name != null){
            serializer.startTag( null, NAME_TAG );
            serializer.text( name );
            serializer.endTag( null, NAME_TAG );
        }
        if (this.path != null){
            serializer.startTag( null, PATH_TAG );
            serializer.text( path );
            serializer.endTag( null, PATH_TAG );
        }
        
        // The type id and the type name each get their own type element, so setting both writes
        // two sibling type blocks.
        if (this.locationTypeID != null){
            serializer.startTag(null, TYPE_TAG);
            {
                serializer.startTag( null, ID_TAG );
                serializer.startTag( null, VALUE_TAG );
                serializer.text( locationTypeID );
                serializer.endTag( null, VALUE_TAG );
                serializer.endTag( null,  ID_TAG);
            }
            serializer.endTag( null,  TYPE_TAG);
        }
        
        if (this.locationTypeName != null){
            serializer.startTag(null, TYPE_TAG);
            {
                serializer.startTag( null, NAME_TAG );
                serializer.text( locationTypeName );
                serializer.endTag( null, NAME_TAG );
            }
            serializer.endTag( null,  TYPE_TAG);
        }
        
        serializer.endTag( null,  locationTag);

    }
    /**
     * Parses the supplied element and allows you to specify a StartEndListener that will provide you with the completed Location.
     */
    public static Context<Location> pullXml(Element element, StartEndListener<Location> listener){
        // Each listener below writes into the Location the context is currently filling, and the
        // context is returned to the caller.
        final Context<Location> context = createContext( Location.class, element, listener);
        
        // Only text inside id/value is taken, so an id element with no value child leaves
        // locationID null.
        element.getChild( ID_TAG ).getChild( VALUE_TAG ).setEndTextElementListener( new EndTextElementListener(){
            @Override
            public void end( String body ) {
                context.currentContext().locationID = body;
            }
        });
        
        element.getChild( NAME_TAG ).setEndTextElementListener( new EndTextElementListener(){
            @Override
            public void end( String body ) {
                context.currentContext().name = body;
            }});
        
        element.getChild( PATH_TAG ).setEndTextElementListener( new EndTextElementListener(){
            @Override
            public void end( String body ) {
                context.currentContext().path = body;
            }});
        
        
        // Both the type id and the type name are read from the type element, mirroring writeXml.
        element.getChild( TYPE_TAG ).getChild( ID_TAG ).getChild( VALUE_TAG ).setEndTextElementListener( new EndTextElementListener(){
            @Override
            public void end( String body ) {
                context.currentContext().locationTypeID = body;
            }});
        
        element.getChild( TYPE_TAG ).getChild( NAME_TAG ).setEndTextElementListener( new EndTextElementListener(){
            @Override
            public void end( String body ) {
                context.currentContext().locationTypeName = body;
            }});
        
        return context;
    }
    
    //Parcelable implementation.
    public Location( Parcel in ) {
        // Values are read back by index in the order writeToParcel stored them, so both sides must
        // keep the same order.
        Object[] objects = in.readArray( getClass().getClassLoader() );
        this.locationID = (String)objects[0];
        this.name = (String)objects[1];
        this.path = (String)objects[2];
        this.locationTypeID = (String)objects[3];
        this.locationTypeName = (String)objects[4];
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The five strings go in as a single array, in the order the Parcel constructor reads
        // them.
        Object[] objects = new Object[]{
                this.locationID, this.name, this.path, this.locationTypeID, this.locationTypeName};
        dest.writeArray( objects );
    }
    
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel( Parcel source ) {
            return new Location( source );
        }

        @Override
        public Location[] newArray( int size ) {
            return new Location[size];
        }
    };
}
