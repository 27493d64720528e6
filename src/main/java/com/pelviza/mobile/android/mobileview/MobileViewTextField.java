package com.pelviza.mobile.android.mobileview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;

/**
 * Viewless field, since getLayoutId returns 0, used for HIDDEN and BUTTON. Its value is fixed to
 * the bean's label: setText and state saving do nothing. If the field is required and its label
 * is empty, validate fails but showError displays nothing.
 */
public class MobileViewTextField extends MobileViewField<View, String> {
    
    private String value;

    protected MobileViewTextField(com.pelviza.mobile.android.bean.mobileview.MobileViewField field, KMActivity activity) {
        super(field, activity);
        value = field.getLabel();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
    
    /**
     * The view is null, so the base addView would be handed null.
     */
    @Override
    public void addTo(ViewGroup layout) {
        // no view to add
    }

    @Override
    public void clearError() {}

    @Override
    public CharSequence getError() {
        return null;
    }

    @Override
    public String getTextValue() {
        return value;
    }

    @Override
    protected String getRawValue() {
        return value;
    }

    @Override
    protected void setText(String text) {
    }

    @Override
    public String  getTypedValue() {
        return value;
    }

    @Override
    public void restoreState(Bundle state, String key) {
    }

    /**
     * Not calling the base keeps the bean's sourceId untouched.
     */
    @Override
    public void saveState(Bundle state, String key) {
    }

    @Override
    public void showError(int errorResourceId, Object... formatArgs) {
        
    }
}
