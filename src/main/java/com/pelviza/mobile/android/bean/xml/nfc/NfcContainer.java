/*
 * Holds the single NfcTag parsed from an XML response whose root element is "nfc", and makes it
 * parcelable. load builds the sax root element and lets NfcTag.parseXml register its listeners on
 * it, with a callback that stores the parsed tag in a new container. It then runs the parse
 * through parseXmlRepresentation and returns the container.
 */
package com.pelviza.mobile.android.bean.xml.nfc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.sax.RootElement;

import com.pelviza.mobile.android.bean.BaseBean;
import com.pelviza.mobile.android.bean.xml.XmlBean;

import org.restlet.representation.Representation;

/**
 * Container for parsed nfc data
 *
 */
public class NfcContainer extends BaseBean {
    private static final String ROOT_TAG_NAME = "nfc";
    
    public NfcTag tag;
    
    public NfcContainer() {
        
    }
    
    /**
     * parse an nfc response
     * @param context
     * @param representation
     * @return the parsed NfcContainer
     */
    public static NfcContainer load(final Context context, Representation representation) {
        RootElement root = new RootElement(ROOT_TAG_NAME);
        final NfcContainer container = new NfcContainer();
        // NfcTag binds directly on the root element, so the tag fields are expected as children of
        // the nfc element.
        NfcTag.parseXml(root, new XmlBean.ElementCallback<NfcTag>() {

            @Override
            public void onParsed(NfcTag bean) {
                // Each parsed tag overwrites the previous one, so only the last is kept; if none
                // is parsed, tag stays null.
                container.tag = bean;
            }
            
        });
        // The parse must run after the listeners are registered, because they only fire while
        // parsing.
        parseXmlRepresentation(context, root, representation, null);
        
        return container;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Parcelable //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    
    public static final Parcelable.Creator<NfcContainer> CREATOR = new Parcelable.Creator<NfcContainer>() {
        public NfcContainer createFromParcel(Parcel in) {
            return new NfcContainer(in);
        }

        public NfcContainer[] newArray(int size) {
            return new NfcContainer[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A one-element array; the Parcel constructor reads index 0.
        out.writeArray(new Object[] { tag });
    }

    public NfcContainer(Parcel in) {
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        tag = (NfcTag) fields[0];
    }
}
