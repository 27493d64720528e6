/*
 * Carries a saved location as an id, a name and an ordered list of PathEntry nodes, and moves it
 * to and from XML and Android Parcels. writeXml emits the outer tag with id, name and orgNodes
 * children in that order. pullXML registers android.sax listeners under a root element, so that
 * parsing the same shape fills the object held by the returned Context. writeToParcel and the
 * Parcel constructor share one three-slot array layout, and CREATOR unparcels through that
 * constructor.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SavedLocationBean extends XmlBean  implements Parcelable{
    
    public String id;
    public String name;
    /**
     * Starts as an empty ArrayList in the no-arg constructor; addOrgNodes iterates it and the
     * parse listener appends to it, so both need it non-null.
     */
    public List<PathEntry> orgNodeList;
    private static final String ORG_NODES_TAG = "orgNodes";
    private static final String ORG_NODE_TAG = "orgNode";

    static final String ID_TAG = "id";
    static final String NAME_TAG = "name";

    public SavedLocationBean() {
        this.orgNodeList = new ArrayList<PathEntry>();
    }

    public void writeXml(XmlSerializer xml, String outerTag) throws Exception {
        xml.startTag(null, outerTag);
        addID(xml);
        addName(xml);
        addOrgNodes(xml);
        xml.endTag(null, outerTag);
    }

    /**
     * Add a &lt;name&gt; node
     */
    private void addName(XmlSerializer xml) throws Exception {
        // A null name writes no name element at all, not an empty one.
        if (name != null) {
            xml.startTag(null, NAME_TAG);
            xml.text(name);
            xml.endTag(null, NAME_TAG);
        }
    }

    /**
     * Add an &lt;orgNodes&gt; node
     */
    private void addOrgNodes(XmlSerializer xml) throws Exception {
        // The orgNodes wrapper is written even for an empty list, giving an empty element; each
        // entry becomes one orgNode child in list order.
        xml.startTag(null, ORG_NODES_TAG);
        for (PathEntry n : orgNodeList) {
            n.writeElement(xml, ORG_NODE_TAG);
        }
        xml.endTag(null, ORG_NODES_TAG);
    }

    /**
     * Add an &lt;id&gt; node
     */
    private void addID(XmlSerializer xml) throws Exception {
        if (this.id != null) {
            // IdValue writes the markup that goes inside the id element wrapped here; a null id
            // leaves out the whole element.
            IdValue idObj = new IdValue(this.id);
            xml.startTag(null, ID_TAG);
            idObj.generateXML(xml);
            xml.endTag(null, ID_TAG);
        }
    }

    public static Context<SavedLocationBean> pullXML(Element root,
            StartEndListener<SavedLocationBean> listener) {

        // Only listeners are registered here, and nothing is read until the caller parses with
        // root. Each callback writes into whatever context.currentContext() returns when its
        // element ends.
        final Context<SavedLocationBean> context = createContext(SavedLocationBean.class, root, listener);


        // ID
        Element id = root.getChild(ID_TAG);
        IdValue.bindIdValue(id, new StartEndListener<IdValue>() {
            @Override
            public void end(IdValue data) {
                context.currentContext().id = data.value;
            }
        });

        // Name
        Element name = root.getChild(NAME_TAG);
        name.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                context.currentContext().name = body;
            }
        });
        Element orgNodes = root.getChild(ORG_NODES_TAG);
        Element orgNode = orgNodes.getChild(ORG_NODE_TAG);
        PathEntry.bindElements(orgNode, new StartEndListener<PathEntry>() {
            @Override
            public void end(PathEntry data) {
                // Appends in document order, so orgNodeList must already be non-null on the
                // current object.
                context.currentContext().orgNodeList.add(data);
            }
        });

        return context;
    }

    public SavedLocationBean(Parcel in) {
        // Slots must match writeToParcel: 0 is id, 1 is name, 2 is the node list. Reordering one
        // side alone puts values in the wrong fields or fails the casts.
        Object[] arr = in.readArray(getClass().getClassLoader());
        this.id = (String) arr[0];
        this.name = (String) arr[1];
        this.orgNodeList = (List<PathEntry>) arr[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<Object> list = new ArrayList<Object>();
        list.add(this.id);
        list.add(this.name);
        list.add(this.orgNodeList);
        // The three values travel as one Object array, which readArray in the constructor reads
        // back.
        dest.writeArray(list.toArray(new Object[] {}));
    }

    public static final Parcelable.Creator<SavedLocationBean> CREATOR =
            new Parcelable.Creator<SavedLocationBean>() {
                @Override
                public SavedLocationBean createFromParcel(Parcel in) {
                    return new SavedLocationBean(in);
                }

                @Override
                public SavedLocationBean[] newArray(int size) {
                    return new SavedLocationBean[size];
                }

            };
}
