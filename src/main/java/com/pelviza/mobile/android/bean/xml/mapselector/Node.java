/*
 * Holds one node of a map tree. It is read from XML through SAX listeners, written back with an
 * XmlSerializer, and passed between Android components as a Parcelable. pullXml hands the nodeType
 * child to NodeType.bind and wires the four text children to the bean held by the shared context.
 * generateXML writes the same five children in the same order and skips null fields. Leaf, parent
 * and system-root questions are answered by NodeType, which is created empty on demand when
 * absent.
 */
package com.pelviza.mobile.android.bean.xml.mapselector;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import com.pelviza.mobile.android.bean.xml.Context;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.xmlpull.v1.XmlSerializer;

public class Node extends XmlBean implements Parcelable
{
    private static final String NODETYPE_TAG_NAME = 	"nodeType";
    private static final String NODEID_TAG_NAME = 		"nodeId";
    private static final String NAME_TAG_NAME = 		"name";
    private static final String PATH_TAG_NAME = 		"path";
    private static final String PARENTID_TAG_NAME = 	"parentId";
    
    public NodeType nodeType;
    public String nodeId;
    public String name;
    public String path;
    public String parentId;

    public static void pullXml(Element parent, StartEndListener<Node> listener)
    {
        final Context<Node> context = createContext(Node.class, parent, listener);

        // NodeType parses its own child element; its end callback hands the finished NodeType to
        // the node currently being built.
        NodeType.bind(parent.getChild(NODETYPE_TAG_NAME), new StartEndListener<NodeType>()
        {
            @Override
            public void end(NodeType nodeType)
            {
                context.currentContext().nodeType = nodeType;
            }
        });

        parent.getChild(NODEID_TAG_NAME).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body) { context.currentContext().nodeId = body; }
        });

        parent.getChild(NAME_TAG_NAME).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body) { context.currentContext().name = body; }
        });

        parent.getChild(PATH_TAG_NAME).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body) { context.currentContext().path = body; }
        });

        parent.getChild(PARENTID_TAG_NAME).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body) { context.currentContext().parentId = body; }
        });
    }

    @Override
    public void generateXML(XmlSerializer serializer) throws Exception
    {
        //nodeType
        if (nodeType != null)
        {
            // The nested NodeType writes its own content between the nodeType start and end tags.
            serializer.startTag(null, NODETYPE_TAG_NAME);
            nodeType.generateXML(serializer);
            serializer.endTag(null, NODETYPE_TAG_NAME);
        }
        
        //nodeId
        if (nodeId != null) { serializer.startTag(null, NODEID_TAG_NAME); serializer.text(nodeId); serializer.endTag(null, NODEID_TAG_NAME); }
        
        //name
        if (name != null) { serializer.startTag(null, NAME_TAG_NAME); serializer.text(name); serializer.endTag(null, NAME_TAG_NAME); }
        
        //path
        if (path != null) { serializer.startTag(null, PATH_TAG_NAME); serializer.text(path); serializer.endTag(null, PATH_TAG_NAME); }
        
        //parentId
        if (parentId != null) { serializer.startTag(null, PARENTID_TAG_NAME); serializer.text(parentId); serializer.endTag(null, PARENTID_TAG_NAME); }
    }

    @Override
    public boolean equals(Object o)
    {
        // instanceof also rejects null; after that, all five fields must match for the nodes to be
        // equal.
        if (!(o instanceof Node)) return false;
        Node other = (Node) o;
        if (!equalObjects(nodeType, other.nodeType)) return false;
        if (!equalObjects(nodeId, other.nodeId)) return false;
        if (!equalObjects(name, other.name)) return false;
        if (!equalObjects(path, other.path)) return false;
        if (!equalObjects(parentId, other.parentId)) return false;
        return true;
    }

    public boolean isLeaf()
    {
        return getNodeType().isLeaf();
    }

    public boolean isSystemRoot()
    {
        return getNodeType().isSystemRoot();
    }

    public boolean isParent()
    {
        return getNodeType().isParent();
    }

    /**
     * Lazily creates a default NodeType so isLeaf, isSystemRoot and isParent work on a node parsed
     * without one. The new instance stays in the field, so generateXML and writeToParcel will then
     * include it.
     */
    private NodeType getNodeType()
    {
        if (nodeType == null)
        {
            nodeType = new NodeType();
        }
        return nodeType;
    }

    //*****************
    // Parcel Stuffs
    //*****************

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // All five fields go into one Object array, and Node(Parcel) reads them back by index, so
        // the order here must match. writeArray writes each element with writeValue, so NodeType
        // must be a type Parcel supports.
        dest.writeArray(new Object[]
        {
            nodeType,
            nodeId,
            name,
            path,
            parentId
        });
    }

    public static final Parcelable.Creator<Node> CREATOR = new Parcelable.Creator<Node>()
    {
        public Node createFromParcel(Parcel in)
        {
            return new Node(in);
        }

        public Node[] newArray(int size)
        {
            return new Node[size];
        }
    };

    /**
     * Leaves every field null; the tree-role methods still work through getNodeType.
     */
    public Node(){}

    public Node(Parcel in)
    {
        // Node's class loader is used so the nested NodeType can be unmarshalled; indices 0 to 4
        // follow the order used in writeToParcel.
        Object array[] = in.readArray(getClass().getClassLoader());
        this.nodeType = (NodeType) array[0];
        this.nodeId = (String) array[1];
        this.name = (String) array[2];
        this.path = (String) array[3];
        this.parentId = (String) array[4];
    }
}
