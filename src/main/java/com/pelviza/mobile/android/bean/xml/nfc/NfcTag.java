package com.pelviza.mobile.android.bean.xml.nfc;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.text.TextUtils;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.XmlBean;

/**
 * Object representation of an NFC tag.
 * It holds the nfc id and the transfer information, which is kept as a string.
 * 
 * The tag is parsed by {@link NfcContainer}.
 */
public class NfcTag extends XmlBean implements Parcelable {
    public String nfcId;
    public String transferString;
    /**
     * parseXml never sets readTime; the value is only carried through the parcel.
     */
    public long readTime;
    
    public NfcTag() {
    }
    
    /**
     * The constant's name() is used as the XML element name, so renaming nfc_id changes which
     * element is read.
     */
    public static enum NfcTagElement {
        nfc_id
    }

    //@formatter:off            
    public static BeanList<NfcTag> parseXml(Element parent, final ElementCallback<NfcTag> callback) {
        //bind our class within the nfc elements
        final BeanList<NfcTag> beanList = bindBean(NfcTag.class, parent, callback);
        
        //bind nfcId to nfcTag
        Element idElement = parent.getChild(NfcTagElement.nfc_id.name());
        idElement.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String elemBody) {
                // nfcId keeps the element text untrimmed.
                beanList.head().nfcId = elemBody;
            }
        });
        //Bind transfer element to transfer string
        Element transferContainerParent = parent.getChild("transfer");
        //If a transfer element exists add a listener; an empty transfer gets a marker value
        if(transferContainerParent != null) {
            transferContainerParent.setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String transfer) {
                    // TextUtils.isEmpty is true for both null and "". The marker separates a
                    // present but empty transfer from a tag with no transfer text, where
                    // transferString stays null. Whitespace-only text is kept as received.
                    if(TextUtils.isEmpty(transfer)) {
                        beanList.head().transferString = "NFC_EMPTY_TRANSFER";
                    } else {
                        beanList.head().transferString = transfer;
                    }
                }

            });
        }


        return beanList;
    }
    //@formatter:on

    @Override
    public boolean equals(Object o) {
        // Equality looks only at nfcId; transferString and readTime are ignored.
        if (!(o instanceof NfcTag)) {
            return false;
        }
        NfcTag other = (NfcTag) o;
        if (!equalObjects(nfcId, other.nfcId)) {
            return false;
        }


        return true;
    }

    @Override
    public int hashCode() {
        return nfcId == null ? 0 : nfcId.hashCode();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    public static final Parcelable.Creator<NfcTag> CREATOR = new Parcelable.Creator<NfcTag>() {
        public NfcTag createFromParcel(Parcel in) {
            return new NfcTag(in);
        }

        public NfcTag[] newArray(int size) {
            return new NfcTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // readTime is boxed to a Long here, and the Parcel constructor casts it back from index 2.
        out.writeArray(new Object[] { nfcId, transferString, readTime });
    }

    public NfcTag(Parcel in) {
        Object[] fields = in.readArray(this.getClass().getClassLoader());
        nfcId = (String) fields[0];
        transferString = (String) fields[1];
        readTime = (Long) fields[2];

    }
}
