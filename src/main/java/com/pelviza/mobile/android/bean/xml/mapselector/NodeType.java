/*
 * Models a node type with an id and a name, which MapSelector embeds; it is parsed by bind,
 * written back by serialize and passed through Parcels the same way. The predicates classify a
 * node by its numeric id: -2 is all, -1 none, 1 leaf and 2 system root. All of them go through
 * parseId, so an id that is null or not a plain integer behaves as 0.
 */
package com.pelviza.mobile.android.bean.xml.mapselector;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xmlpull.v1.XmlSerializer;

//<nodeType>
//  <id>503971202</id>
//  <name>ALL</name>
//</nodeType>


public class NodeType extends XmlBean implements Parcelable {
    
    private static final String ID_TAG_NAME   = "id";
    private static final String NAME_TAG_NAME = "name";

    public String id;
    public String name;

    public static void bind(Element element, final ElementCallback<NodeType> callback) {
        final BeanList<NodeType> beanList = bindBean(NodeType.class, element, callback);

        Element child = element.getChild(ID_TAG_NAME);
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String text) {
                NodeType value = beanList.head();
                value.id = text;
            }
        });

        child = element.getChild(NAME_TAG_NAME);
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String text) {
                NodeType value = beanList.head();
                value.name = text;
            }
        });

    }

    /**
     * Integer.parseInt rejects null, surrounding spaces and out-of-range values, and all of these
     * yield 0 here. For example, "503971202" parses as is, while " -2" gives 0.
     */
    private int parseId() {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isAll() {
        return (parseId() == -2);
    }

    /**
     * Only -2 is excluded, so a node with id -1 is both isNone and isSpecific.
     */
    public boolean isSpecific() {
        return !isAll();
    }

    public boolean isNone() {
        return (parseId() == -1 );
    }

    /** Org map node kinds: 1 is a leaf (a job), 2 the system root; any other id is a parent. */
    public boolean isLeaf() {
        return parseId() == 1;
    }

    public boolean isSystemRoot() {
        return parseId() == 2;
    }

    /**
     * Ids that fail to parse count as 0 and so are parents.
     */
    public boolean isParent() {
        return !isLeaf() && !isSystemRoot();
    }
    
    /**
     * Keeps a no-argument constructor beside the Parcel one; MapSelector.ensureNodeType relies on
     * it.
     */
    public NodeType() {
        
    }
    
    // PARCELABLE //////////////////////////////////////////////////////////////
    public static final Parcelable.Creator<NodeType> CREATOR = new Parcelable.Creator<NodeType>() {
        public NodeType createFromParcel(Parcel in) {
            return new NodeType(in);
        }
    
        public NodeType[] newArray(int size) {
            return new NodeType[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object aThat) {
        if (!(aThat instanceof NodeType)) return false;
        NodeType that = (NodeType) aThat;
        
        if (!equalObjects(this.id, that.id)) return false;
        if (!equalObjects(this.name, that.name)) return false;

        return true;
    }

    /**
     * The order must match the indexes read in NodeType(Parcel).
     */
    public void writeToParcel(Parcel out, int flags) {
        Object[] objects = new Object[]{
                id,
                name,
        };

        out.writeArray(objects);
    }

    /**
     * Writes only the id and name children, skipping nulls; MapSelector wraps them in the nodeType
     * tag.
     */
    public void serialize(XmlSerializer serializer) throws Exception {
        if (id != null) {
            serializer.startTag(null, ID_TAG_NAME);
            serializer.text(id);
            serializer.endTag(null, ID_TAG_NAME);
        }
        
        if (name != null) {
            serializer.startTag(null, NAME_TAG_NAME);
            serializer.text(name);
            serializer.endTag(null, NAME_TAG_NAME);
        }
    }

    public NodeType(Parcel in) {
        Object[] objects = in.readArray( getClass().getClassLoader() );

        id    = (String) objects[0];
        name  = (String) objects[1];
    }

}
