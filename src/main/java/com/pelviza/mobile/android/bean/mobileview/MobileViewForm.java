/*
 * Holds a form-type mobile view. It keeps descriptive text (code, category, group, owner, origin,
 * kind, note, summary, detail and comment) plus an active flag that is set from text. It adds
 * these to the shared title, subtitle and type of MobileViewItem and overrides getKind with its
 * own kind. It is parcelled as the superclass part followed by its own array in a fixed order.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileViewForm extends MobileViewItem{

    public static final Parcelable.Creator<MobileViewForm> CREATOR = new Creator<MobileViewForm>() {

        @Override
        public MobileViewForm createFromParcel(Parcel source) {
            return new MobileViewForm(source);
        }

        @Override
        public MobileViewForm[] newArray(int size) {
            return new MobileViewForm[size];
        }
    };

    // json payload
    private String code;
    private String category;
    private String group;
    private String owner;
    private String origin;
    private String kind;
    private String note;
    private String summary;
    private String detail;
    private String comment;
    /**
     * Changed only through setActiveFromText, and false until that is called.
     */
    private boolean active;

    public MobileViewForm() {
        super();
    }

    @Override
    public String getKind(){
        return kind;
    }

    public String getCode(){
        return code;
    }

    public String getCategory(){
        return category;
    }

    public String getGroup(){
        return group;
    }

    public String getOwner(){
        return owner;
    }

    public String getOrigin(){
        return origin;
    }

    public String getNote(){
        return note;
    }

    public String getSummary(){
        return summary;
    }

    public String getDetail(){
        return detail;
    }

    public String getComment(){
        return comment;
    }

    public boolean isActive(){
        return active;
    }

    /*
     * Setters
     */
    public void setKind(String kind){
        this.kind = kind;
    }

    public void setCode(String code){
        this.code = code;
    }

    public void setCategory(String category){
        this.category = category;
    }

    public void setOwner(String owner){
        this.owner = owner;
    }

    public void setOrigin(String origin){
        this.origin = origin;
    }

    public void setNote(String note){
        this.note = note;
    }

    public void setComment(String comment){
        this.comment = comment;
    }

    public void setDetail(String detail){
        this.detail = detail;
    }

    public void setSummary(String summary){
        this.summary = summary;
    }

    public void setGroup(String group){
        this.group = group;
    }

    /**
     * Null, an empty string or any casing of "true" count as active; everything else is inactive.
     * So "TRUE" and "" give true, while "false" and "yes" give false.
     */
    public void setActiveFromText(String active){
        if(active == null || active.equals("") || active.equalsIgnoreCase("true")){
            this.active = true;
        }else{
            this.active = false;
        }
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part is written first, so super(in) in the Parcel constructor consumes it
        // before this class reads its own array.
        super.writeToParcel(dest, flags);

        dest.writeArray(
                new Object[] {
                        code, category, group, owner,
                        origin, kind, note, summary,
                        detail, comment, active
                }
        );
    }

    // for Parcelable
    public MobileViewForm(Parcel in) {
        super(in);

        // Values come back in write order, and active is unboxed from the Boolean that was
        // written.
        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;

        code = (String) value[index++];
        category = (String) value[index++];
        group = (String) value[index++];
        owner = (String) value[index++];
        origin = (String) value[index++];
        kind = (String) value[index++];
        note = (String) value[index++];
        summary = (String) value[index++];
        detail = (String) value[index++];
        comment = (String) value[index++];
        active = (boolean)value[index++];
    }
}
