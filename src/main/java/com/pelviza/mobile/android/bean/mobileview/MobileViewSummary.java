/*
 * Holds a summary card view. It keeps a kind, label, caption, hint, note, header and footer text,
 * a trailer, an enabled flag, an extra string and a list of fields. It adds these to the shared
 * title, subtitle and type of MobileViewItem and overrides getKind with its own kind. It is
 * parcelled as the superclass part followed by its own array.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MobileViewSummary extends MobileViewItem {

	public static final Parcelable.Creator<MobileViewSummary> CREATOR = new Creator<MobileViewSummary>() {

        @Override
		public MobileViewSummary createFromParcel(Parcel source) {
			return new MobileViewSummary(source);
		}

		@Override
        public MobileViewSummary[] newArray(int size) {
			return new MobileViewSummary[size];
		}
	};

    // json payload
    private String kind;
    private String label;
    private String caption;
    private String hint;
    private String note;
    private String headerText;
    private String footerText;
    private String trailer;
    /**
     * Public and set directly; this class has no setter for it.
     */
    public List<MobileViewField> fields;
    private boolean enabled;
    private String extra;

    public MobileViewSummary() {
        super();
    }

    @Override
    public String getKind(){
        return kind;
    }

    public String getLabel() {
        return label;
    }

    public String getCaption(){
        return  caption;
    }

    public String getHint(){
        return hint;
    }

    public String getNote(){
        return note;
    }

    public String getHeaderText(){
        return headerText;
    }

    public String getFooterText(){
        return  footerText;
    }

    public String getTrailer(){
        return trailer;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public String getExtra(){
        return extra;
    }

    /*
     * Setters
     */

    public void setKind(String kind){
        this.kind = kind;
    }

    public void setLabel(String aLabel) {
        label = aLabel;
    }

    public void setCaption(String aCaption){
        caption = aCaption;
    }

    public void setHint(String aHint){
        hint = aHint;
    }

    public void setNote(String aNote){
        note = aNote;
    }

    public void setHeaderText(String aHeaderText){
        headerText = aHeaderText;
    }

    public void setFooterText(String aFooterText){
        footerText = aFooterText;
    }

    public void setTrailer(String aTrailer){
        trailer = aTrailer;
    }
    public void setEnabled(boolean anEnabled){
        enabled = anEnabled;
    }

    public void setExtra(String anExtra){
        extra = anExtra;
    }


    /*
     * Parcelable
     */

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // trailer is written last, after extra, and the Parcel constructor reads it in that same
        // spot. This array and the reads must keep one order.
        dest.writeArray(
            new Object[] {
                kind, label, caption, hint,
                note, headerText, footerText, fields,
                enabled, extra, trailer
            }
        );
	}

    // for Parcelable
    public MobileViewSummary(Parcel in) {
        super(in);

        // super(in) has already read the title, subtitle and type, so this array starts at kind.
        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;

        kind = (String) value[index++];
        label = (String) value[index++];
        caption = (String) value[index++];
        hint = (String) value[index++];
        note = (String) value[index++];
        headerText = (String) value[index++];
        footerText = (String) value[index++];
        fields = (List<MobileViewField>) value[index++];
        // Unboxes the Boolean that was written for enabled.
        enabled = (boolean) value[index++];
        extra = (String) value[index++];
        trailer = (String) value[index];
    }
}
