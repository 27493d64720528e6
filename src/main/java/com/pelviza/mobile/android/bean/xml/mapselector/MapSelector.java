/*
 * Models a node selector that is read from XML, written back to XML and passed between Android
 * components as a Parcelable. bind registers SAX end-text listeners on the direct children nodeId,
 * name, path and parentId, and hands the nodeType child to NodeType.bind; each writes into the
 * bean at the head of the list from bindBean. serialize writes the same five children in the same
 * order, skipping null fields. The Parcel constructor reads the fields back in the order
 * writeToParcel wrote them. isAll, isSpecific and isNone defer to the NodeType, creating an empty
 * one when none was parsed.
 */
package com.pelviza.mobile.android.bean.xml.mapselector;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xmlpull.v1.XmlSerializer;

//<nodeSelector>
//<nodeType>
//    <id>503971202</id>
//    <name>ALL</name>
//</nodeType>
//<nodeId>-2</nodeId>
//<name>All Employees</name>
//<path/>
//<parentId>-2</parentId>
//</nodeSelector>

public class MapSelector extends XmlBean implements Parcelable {
    /**
     * Shared by bind and serialize, so parsed and written tag names stay the same.
     */
    private static final String NODETYPE_TAG_NAME = "nodeType";
    private static final String NODEID_TAG_NAME   = "nodeId";
    private static final String NAME_TAG_NAME     = "name";
    private static final String PATH_TAG_NAME     = "path";
    private static final String PARENTID_TAG_NAME = "parentId";


    public NodeType nodeType;
    public String nodeId;
    public String name;
    public String path;
    public String parentId;

    /**
     * Side effect: querying a selector that has no nodeType assigns an empty NodeType. That object
     * then takes part in equals and makes serialize emit an empty nodeType element. Its null id
     * parses as 0, so isAll and isNone are false and isSpecific is true.
     */
    private NodeType ensureNodeType() {
        if (nodeType == null) {
            nodeType = new NodeType();
        }
        return nodeType;
    }

    /**
     * Returns nothing, so callers receive parsed selectors through the callback handed to
     * bindBean.
     */
    public static void bind(Element element, final ElementCallback<MapSelector> callback) {
        @SuppressWarnings("unchecked")
        final BeanList<MapSelector> beanList = bindBean(MapSelector.class, element, callback);

        Element child = element.getChild(NODETYPE_TAG_NAME);
        // The nested element gets its own bean from NodeType.bind; this callback attaches it to
        // the selector currently at the head of the list.
        NodeType.bind(child, new ElementCallback<NodeType>() {
            public void onParsed(NodeType bean) {
                MapSelector mapSelector = beanList.head();
                mapSelector.nodeType = bean;
            }
        });

        child = element.getChild(NODEID_TAG_NAME);
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String text) {
                MapSelector mapSelector = beanList.head();
                mapSelector.nodeId = text;
            }
        });

        // getChild matches direct children only, so the name inside nodeType goes to NodeType's
        // listener rather than this one.
        child = element.getChild(NAME_TAG_NAME);
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String name) {
                MapSelector mapSelector = beanList.head();
                mapSelector.name = name;
            }
        });
        
        child = element.getChild(PATH_TAG_NAME);
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String path) {
                MapSelector mapSelector = beanList.head();
                mapSelector.path = path;
            }
        });
        
        child = element.getChild(PARENTID_TAG_NAME);
        child.setEndTextElementListener(new EndTextElementListener() {
            public void end(String parentId) {
                MapSelector mapSelector = beanList.head();
                mapSelector.parentId = parentId;
            }
        });
    }

    public boolean isAll() {
        return ensureNodeType().isAll();
    }

    public boolean isSpecific() {
        return ensureNodeType().isSpecific();
    }

    public boolean isNone() {
        return ensureNodeType().isNone();
    }

    
    /**
     * Declaring the Parcel constructor removes Java's implicit no-argument constructor, so this
     * one keeps new MapSelector() available.
     */
    public MapSelector() {
        // DEFAULT CONSTRUCTOR
    }


    // PARCELABLE //////////////////////////////////////////////////////////////
    public static final Parcelable.Creator<MapSelector> CREATOR = new Parcelable.Creator<MapSelector>() {
        public MapSelector createFromParcel(Parcel in) {
            return new MapSelector(in);
        }
    
        public MapSelector[] newArray(int size) {
            return new MapSelector[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object aThat) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(aThat instanceof MapSelector)) return false;
        MapSelector that = (MapSelector) aThat;
        
        if (!equalObjects(this.nodeType, that.nodeType)) return false;
        if (!equalObjects(this.nodeId, that.nodeId)) return false;
        if (!equalObjects(this.name, that.name)) return false;
        if (!equalObjects(this.path, that.path)) return false;
        if (!equalObjects(this.parentId, that.parentId)) return false;

        return true;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the indexes read in MapSelector(Parcel); writeArray writes
        // nodeType as a Parcelable through its own writeToParcel.
        Object[] objects = new Object[]{
                nodeType,
                nodeId,
                name,
                path,
                parentId,
        };

        out.writeArray(objects);
    }

    /**
     * Writes only the child elements, so the caller opens and closes the enclosing tag. Null
     * fields are omitted and therefore read back as null.
     */
    public void serialize(XmlSerializer serializer) throws Exception {
        if (nodeType != null) {
            serializer.startTag(null, NODETYPE_TAG_NAME);
            nodeType.serialize(serializer);
            serializer.endTag(null, NODETYPE_TAG_NAME);
        }
        if (nodeId != null) {
            serializer.startTag(null, NODEID_TAG_NAME);
            serializer.text(nodeId);
            serializer.endTag(null, NODEID_TAG_NAME);
        }
        if (name != null) {
            serializer.startTag(null, NAME_TAG_NAME);
            serializer.text(name);
            serializer.endTag(null, NAME_TAG_NAME);
        }
        if (path != null) {
            serializer.startTag(null, PATH_TAG_NAME);
            serializer.text(path);
            serializer.endTag(null, PATH_TAG_NAME);
        }
        if (parentId != null) {
            serializer.startTag(null, PARENTID_TAG_NAME);
            serializer.text(parentId);
            serializer.endTag(null, PARENTID_TAG_NAME);
        }
    }

    public MapSelector(Parcel in) {
        // The class loader lets readArray find NodeType.CREATOR for the nested node type.
        Object[] objects = in.readArray( getClass().getClassLoader() );

        nodeType  = (NodeType) objects[0];
        nodeId    = (String) objects[1];
        name      = (String) objects[2];
        path      = (String) objects[3];
        parentId  = (String) objects[4];
    }

}
