/*
 * A selectable entry with a title, two TransferRecord values and selected and enabled flags,
 * passed between Android components as a Parcelable.
 */
package com.pelviza.mobile.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelviza.mobile.android.bean.adapter.TransferRecord;

public class SelectionItem extends BaseBean {

    public String title;
    public TransferRecord primaryAdapter;
    public TransferRecord secondaryAdapter;
    public Boolean selected = false;
    public boolean enabled = false; 

    /**
     * Writes all five fields as one object array. The Parcel constructor reads them back by
     * position, so both orders must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] { title, primaryAdapter, secondaryAdapter, selected, enabled});
    }

    public SelectionItem() {
    }

    public SelectionItem(Parcel in) {
        Object[] objects = in.readArray(getClass().getClassLoader());
        title = (String) objects[0];
        primaryAdapter = (TransferRecord) objects[1];
        secondaryAdapter = (TransferRecord) objects[2];
        // selected is a Boolean and may come back null; enabled was boxed on write and is unboxed
        // here.
        selected = (Boolean) objects[3];
        enabled = (Boolean) objects[4];
    }

    public static final Parcelable.Creator<SelectionItem> CREATOR = new Parcelable.Creator<SelectionItem>() {
        public SelectionItem createFromParcel(Parcel in) {
            return new SelectionItem(in);
        }

        public SelectionItem[] newArray(int size) {
            return new SelectionItem[size];
        }
    };

}
