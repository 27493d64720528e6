/*
 * Base for the mobile card views, holding the title, subtitle and view type they share. Subclasses
 * parcel this part first by calling super.writeToParcel and read it back through super(in), then
 * append their own array.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;

import com.pelviza.mobile.android.bean.BaseBean;

public abstract class MobileViewItem extends BaseBean {

    /**
     * The type of mobile card view
     */
    public enum ViewType {
        Form,
        Response,
        ReportAccordian,
        ReportCalendar,
        Linklist,
        Confirm,
        ReportForm
    }
    private String title;
    private String subtitle;
    private ViewType type;

    protected MobileViewItem() {
        super();
    }

    /**
     * Returns an empty string unless a subclass overrides it, as the form and summary views do.
     */
    public String getKind(){
        return "";
    }
    public String getTitle() {
        return title;
    }

    public ViewType getType() {
        return type;
    }

    public  String getSubtitle(){
		return subtitle;
	}

    /*
     * Setters
     */

    public void setType(ViewType type) {
        this.type = type;
    }

    public void setSubtitle(String subtitle){
		this.subtitle = subtitle;
	}

    public void setTitle(String title){
		this.title = title;
	}
	/*
	 * Parcelable
	 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The type is written with fromEnum and read with toEnum, so the two calls must stay
        // paired. The Parcel constructor reads this array in the same order.
        dest.writeArray(
                new Object[] {
                        title, subtitle,
                        fromEnum(type),
                }
        );
    }

    // for Parcelable
    public MobileViewItem(Parcel in)
    {
        Object[] value = in.readArray(getClass().getClassLoader());
        int index = 0;

        title = (String) value[index++];
        subtitle = (String) value[index++];
        type = toEnum(ViewType.class, value[index++]);
    }

}
