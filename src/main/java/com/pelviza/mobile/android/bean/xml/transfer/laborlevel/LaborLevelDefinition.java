/*
 * Holds a labor level definition that carries only the inherited id and name, and hands parsing,
 * equality, XML output and Parcel reading to IdNamePair.
 */
package com.pelviza.mobile.android.bean.xml.transfer.laborlevel;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;

import com.pelviza.mobile.android.bean.xml.BeanList;
import com.pelviza.mobile.android.bean.xml.IdNamePair;
import com.pelviza.mobile.android.bean.xml.XmlBean;
import com.pelviza.mobile.android.bean.xml.XmlBean.ElementCallback;

import org.xmlpull.v1.XmlSerializer;

public class LaborLevelDefinition extends IdNamePair implements Parcelable {
    public static final Parcelable.Creator<LaborLevelDefinition> CREATOR = new Parcelable.Creator<LaborLevelDefinition>() {

        @Override
        public LaborLevelDefinition createFromParcel(Parcel in) {

            return new LaborLevelDefinition(in);
        }

        @Override
        public LaborLevelDefinition[] newArray(int size) {

            return new LaborLevelDefinition[size];
        }
    };

    public LaborLevelDefinition() {
    }

    /**
     * Only the id and name listeners are bound, so other child elements under root are not read.
     */
    public static BeanList<LaborLevelDefinition> parse(Element root, ElementCallback<LaborLevelDefinition> callback) {
        BeanList<LaborLevelDefinition> beanList = XmlBean.bindBean(LaborLevelDefinition.class, root, callback);
        IdNamePair.bindIdNamePair(beanList, root);
        return beanList;
    }

    /**
     * Equality is decided by the parent alone, since this type adds no fields.
     */
    @Override
    public boolean equals(Object o) {

        return super.equals(o);
    }

    @Override
    public void serialize(XmlSerializer serializer) throws Exception {
        super.serialize(serializer);

    }

    /**
     * writeToParcel is not overridden here, so this must read exactly what the inherited writer
     * puts in the Parcel.
     */
    public LaborLevelDefinition(Parcel in) {
        super(in);
    }

}
