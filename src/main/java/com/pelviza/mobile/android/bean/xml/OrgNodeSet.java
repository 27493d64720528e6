/*
 * Models a set of org nodes with an optional id and name, converting between XML and Parcel form.
 * parseOrgNodeSet registers android.sax listeners that fill the bean returned by the bound list's
 * head, and writeXml emits the same layout: an id element written through IdValue, a name element,
 * then orgNodes with one orgNode per PathEntry. The Parcel constructor and writeToParcel share a
 * fixed three-slot array.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * <br>Wrapper for XML representing a set of Org Nodes (locations).
 */
public class OrgNodeSet extends XmlBean implements Parcelable {
	private static final String ORG_NODES_TAG = "orgNodes";
	private static final String ORG_NODE_TAG = "orgNode";
	static final String NAME_TAG = "name";
	static final String ID_TAG = "id";

	public String id;
	public String name;
	/**
	 * Starts empty from the no-argument constructor; parsed orgNode entries are appended in
	 * document order.
	 */
	public List<PathEntry> orgNodeList;

	public OrgNodeSet() {
		orgNodeList = new ArrayList<PathEntry>();
	}

	private void writeId( XmlSerializer serializer ) throws Exception {
		// A null id or name is skipped entirely, so no empty element appears; orgNodes, by
		// contrast, is always written, even for an empty list.
		if ( this.id != null ) {
			IdValue newId = new IdValue(this.id);
			serializer.startTag(null, ID_TAG);
			newId.writeIdValue(serializer);
			serializer.endTag(null, ID_TAG);
		}
	}

	private void writeName( XmlSerializer serializer ) throws Exception {
		if ( this.name != null ) {
			serializer.startTag(null, NAME_TAG);
			serializer.text(this.name);
			serializer.endTag(null, NAME_TAG);
		}
	}
	
	private void writeOrgNodes( XmlSerializer serializer ) throws Exception {
		serializer.startTag(null, ORG_NODES_TAG);
		for (PathEntry position : this.orgNodeList) {
			position.writeElement(serializer, ORG_NODE_TAG);
		}
		serializer.endTag(null, ORG_NODES_TAG);
	}
	
	public static BeanList<OrgNodeSet> parseOrgNodeSet(Element e, ElementCallback<OrgNodeSet> onFinish) {
		final BeanList<OrgNodeSet> root = bindBean(OrgNodeSet.class, e, onFinish);
		Element id = e.getChild(ID_TAG);
		
		// The id element is read through IdValue, and only its value string is kept on the bean.
		IdValue.bindIdValue(id,new ElementCallback<IdValue>() {

            @Override
            public void onParsed(IdValue bean) {
            	OrgNodeSet item = root.head();
        		item.id = bean.value;
            }});
		Element name = e.getChild(NAME_TAG);
		name.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				OrgNodeSet item = root.head();
				item.name = body;
			}
		});
		
		Element orgNodes = e.getChild(ORG_NODES_TAG);
		Element orgNode = orgNodes.getChild(ORG_NODE_TAG);
		
		PathEntry.bindElements(orgNode, new ElementCallback<PathEntry>() {
            @Override
            public void onParsed(PathEntry bean) {
            	OrgNodeSet item = root.head();
        		item.orgNodeList.add(bean);
            }
        });
		return root;
	}
	
	/**
	 * startTag names the wrapping element, so the same set can be written under different parent
	 * tags.
	 */
	public void writeXml(XmlSerializer xmls, String startTag) throws Exception {
		xmls.startTag( null, startTag );
		
		writeId(xmls);	
		writeName(xmls);
		writeOrgNodes(xmls);
		
		xmls.endTag( null, startTag );
	}

	@Override
	public int describeContents() {
		return 0;
	}

    public static final Parcelable.Creator<OrgNodeSet> CREATOR = new Parcelable.Creator<OrgNodeSet>() {
        public OrgNodeSet createFromParcel(Parcel in) {
            return new OrgNodeSet(in);
        }

        public OrgNodeSet[] newArray(int size) {
            return new OrgNodeSet[size];
        }
    };

    public OrgNodeSet(Parcel in) {
        // Slots are read by position and must match writeToParcel: 0 is id, 1 is name, 2 is the
        // node list.
        Object[] objs = in.readArray(getClass().getClassLoader());
        this.id = (String) objs[0];
        this.name = (String) objs[1];
        this.orgNodeList = (List<PathEntry>) objs[2];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] {this.id, this.name, this.orgNodeList});
    }
}
