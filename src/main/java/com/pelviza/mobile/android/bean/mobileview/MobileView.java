/*
 * Base bean for server-described mobile screens. It holds a title, a prompt and a view type, and
 * parcels them as a single array. Subclasses call this parcel constructor and writeToParcel first,
 * then read or write their own array afterwards, so both sides must keep the same order.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;

import com.pelviza.mobile.android.bean.ABean;

public abstract class MobileView extends ABean {
    public enum MobileViewTypes {
        Form, Response, ReportAccordian, ReportCalendar, Linklist, Confirm, ReportForm
    };

    private MobileViewTypes mobileViewType;
    private String title;
    private String prompt;

    /**
     * Used by subclasses built in code rather than restored from a parcel.
     */
    protected MobileView() {
    }

    public MobileViewTypes getMobileViewType() {
        return mobileViewType;
    }

    public void setMobileViewType(MobileViewTypes mobileViewType) {
        this.mobileViewType = mobileViewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public MobileView(Parcel in) {
        // Indices 0 to 2 must match the order written in writeToParcel.
        Object[] arr = in.readArray(getClass().getClassLoader());
        title = (String) arr[0];
        prompt = (String) arr[1];

        mobileViewType = ABean.toEnum(MobileViewTypes.class, arr[2]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(new Object[] { title, prompt, ABean.toParcelable(mobileViewType) });
    }

    /**
     * Empty by default; subclasses that carry a target action override this.
     */
    public String getAction() {
        return "";
    }
}
