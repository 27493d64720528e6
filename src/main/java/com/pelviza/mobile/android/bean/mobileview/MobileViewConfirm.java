/*
 * Confirmation dialog view holding button labels, values, names and the action and method to
 * submit, plus which side the confirm button is on. All of these fields are parcelled after the
 * base view fields.
 */
package com.pelviza.mobile.android.bean.mobileview;

import android.os.Parcel;
import android.os.Parcelable;

public class MobileViewConfirm extends MobileView {

    private String cancelLabel;
    private String confirmLabel;
    private String confirmValue;
    private String cancelValue;
    private String confirmationPrompt;
    private String action;
    private String method;
    private String confirmTitle;
    private String confirmName;
    private String cancelName;
    /**
     * Stays false until setConfirmOnLeft is called, even though that setter defaults to true.
     */
    private boolean confirmOnLeft;

    public boolean getConfirmOnLeft() {
        return confirmOnLeft;
    }

    /**
     * Null, "" and "true" in any case give true; any other text, such as "no" or "1", gives false.
     */
    public void setConfirmOnLeft(String confirmOnLeft) {
        if (confirmOnLeft == null || confirmOnLeft.equals("") || confirmOnLeft.equalsIgnoreCase("true")) {
            this.confirmOnLeft = true;
        } else {
            this.confirmOnLeft = false;
        }
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public String getConfirmLabel() {
        return confirmLabel;
    }

    public void setConfirmLabel(String confirmLabel) {
        this.confirmLabel = confirmLabel;
    }

    public String getConfirmValue() {
        return confirmValue;
    }

    public void setConfirmValue(String confirmValue) {
        this.confirmValue = confirmValue;
    }

    public String getCancelValue() {
        return cancelValue;
    }

    public void setCancelValue(String cancelValue) {
        this.cancelValue = cancelValue;
    }

    public String getConfirmationPrompt() {
        return confirmationPrompt;
    }

    public void setConfirmationPrompt(String confirmationPrompt) {
        this.confirmationPrompt = confirmationPrompt;
    }

    /**
     * Overrides the base view's empty action with the configured one, which may be null.
     */
    @Override
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getConfirmTitle() {
        return confirmTitle;
    }

    public void setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
    }

    public String getConfirmName() {
        return confirmName;
    }

    public void setConfirmName(String confirmName) {
        this.confirmName = confirmName;
    }

    public String getCancelName() {
        return cancelName;
    }

    public void setCancelName(String cancelName) {
        this.cancelName = cancelName;
    }

    public MobileViewConfirm() {
    }

    public MobileViewConfirm(Parcel in) {
        super(in);
        // Indices 0 to 10 must stay in step with the array order in writeToParcel.
        Object[] arr = in.readArray(getClass().getClassLoader());
        cancelLabel = (String) arr[0];
        confirmLabel = (String) arr[1];
        confirmValue = (String) arr[2];
        cancelValue = (String) arr[3];
        confirmationPrompt = (String) arr[4];
        action = (String) arr[5];
        method = (String) arr[6];
        confirmTitle = (String) arr[7];
        confirmName = (String) arr[8];
        cancelName = (String) arr[9];
        // Unboxes the value written by writeToParcel.
        confirmOnLeft = (Boolean) arr[10];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeArray(new Object[] { cancelLabel, confirmLabel, confirmValue, cancelValue, confirmationPrompt,
                action, method, confirmTitle, confirmName, cancelName, confirmOnLeft });
    }

    /**
     * Used by Android to rebuild the view through the parcel constructor.
     */
    public static final Parcelable.Creator<MobileViewConfirm> CREATOR = new Parcelable.Creator<MobileViewConfirm>() {
        @Override
        public MobileViewConfirm createFromParcel(Parcel source) {
            return new MobileViewConfirm(source);
        }

        @Override
        public MobileViewConfirm[] newArray(int size) {
            return new MobileViewConfirm[size];
        }
    };
}
