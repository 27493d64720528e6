/*
 * Extends the id and name pair with a symbolicId, parsed from a symbolicId child alongside the
 * children that bindIdNamePair hooks on the same list.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

public class SymbolicEntity extends IdNamePair implements Parcelable {
    public String symbolicId;

    public SymbolicEntity() {
    }

    public static BeanList<SymbolicEntity> bindSymbolicEntity(Element parent, final ElementCallback<SymbolicEntity> onEntityParsed) {
        final BeanList<SymbolicEntity> target = bindBean(SymbolicEntity.class, parent, onEntityParsed);
        // Reuses the pair bindings on this list, so id and name land on the same head bean as
        // symbolicId.
        bindIdNamePair(target, parent);
        
        Element symbolic = parent.getChild("symbolicId");
        symbolic.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().symbolicId = body;
            }

        });

        return target;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes a three-element array instead of the parent's two strings, which is why this
        // class declares its own CREATOR. The Parcel constructor reads the same indexes.
        out.writeArray(new Object [] { id, name, symbolicId });
    }

    public static final Parcelable.Creator<SymbolicEntity> CREATOR
            = new Parcelable.Creator<SymbolicEntity>() {
        @Override
        public SymbolicEntity createFromParcel(Parcel in) {
            return new SymbolicEntity(in);
        }

        @Override
        public SymbolicEntity[] newArray(int size) {
            return new SymbolicEntity[size];
        }
    };

    /**
     * symbolicId stays null for entities built this way.
     */
    public SymbolicEntity(String id, String name) {
        super(id, name);
    }

    public SymbolicEntity(Parcel in) {
        Object[] vals = in.readArray(getClass().getClassLoader());
        id = (IdValue) vals[0];
        name = (String) vals[1];
        symbolicId = (String) vals[2];
    }
}
