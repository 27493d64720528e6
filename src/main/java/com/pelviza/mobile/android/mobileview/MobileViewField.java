/*
 * Abstract base of the form fields. It pairs a field bean with an inflated layout that holds a
 * prompt TextView and an input widget of type T, and exposes the value as display text, raw string
 * and typed E. createField picks the subclass from the bean's field type. The constructor inflates
 * the layout named by getLayoutId; a layout id of zero gives a viewless field with null prompt and
 * widget. State saving round-trips the raw value through the bean's sourceId. Submission works
 * through a stored Handler: setHandler keeps it, markLaunched flags pending external input, and
 * forceCommit clears that flag and sends message 0.
 */
package com.pelviza.mobile.android.mobileview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField.AccessLevel;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;

public abstract class MobileViewField<T extends View,E> {
    protected Context context;
    private TextView promptView;
    protected final View view;
    private View fieldView;
    protected boolean required;
    protected Drawable errorIndicator;
    protected boolean readOnly;  
    private boolean canEdit;
    private com.pelviza.mobile.android.bean.mobileview.MobileViewField fieldBean;
    protected MobileViewField(com.pelviza.mobile.android.bean.mobileview.MobileViewField field, KMActivity activity) {
        // The application context, used here only to look up resources.
        context = activity.getApplicationContext();
        // Copies the bean's isReadOnly, the same flag isAutoSubmittable reads directly.
        canEdit = field.isReadOnly();
        LayoutInflater inflater = activity.getKMLayoutInflater();
        View view;
        // getLayoutId is called while the superclass constructor runs, before any subclass field
        // initializers, so overrides must return a constant.
        if (getLayoutId() != 0) {
            // Inflated without a parent, so addTo supplies the layout params when attaching it.
            view = inflater.inflate(getLayoutId(), null);
            this.view = view;
            promptView = (TextView) view.findViewById(R.id.mobile_view_field_prompt_ref);
            fieldView = view.findViewById(R.id.mobile_view_field_field);
            // The tag lets code that holds only the view get back to this field object.
            view.setTag(this);
            promptView.setText(field.getTooltip());
            required = field.isRequired();
            // Holds isHidden(), where the parser keeps the field's "readonly" flag. isEditable() returns
            // the inverse, and subclasses test this flag
            // to switch to read-only.
            readOnly = field.isHidden();
        } else {
            // With no layout, promptView and fieldView stay null and required and readOnly stay
            // false.
            this.view = null;
        }
        fieldBean = field;
    }

    /**
     * Shared watcher that subclasses attach to their widget. Any text change clears the shown
     * error.
     */
    TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                clearError();
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /* no-op*/
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            /* no-op*/
        }
    };
    
    /**
     * Creates the <tt>MobileViewField</tt> matching the type of the given field, or <b>null</b> for an unknown type.
     */
    public static MobileViewField<? extends View, ?> createField(KMActivity activity,
                                                                 com.pelviza.mobile.android.bean.mobileview.MobileViewField field) {
        // STRING and READONLY both get an anonymous text field whose typed value is its text.
        // INTEGER, BADGE and FLOAT share NumberField, while HIDDEN and BUTTON get the viewless
        // MobileViewTextField. A null field type makes the enum switch throw NullPointerException.
        switch (field.getFieldType()) {
        case STRING:
            return new TextFieldBase<String>(field, activity) {
                
                @Override
                public String getTypedValue() {
                    return getTextValue();
                }
            };
        case DATE:
            return new MobileViewDateField(field, activity);
        case INTEGER:
        case BADGE:
        case FLOAT:
            return new NumberField(field, activity);
       case DURATION:
            return new MobileViewTimeField(field, activity);
        case TIME:
            return new TimeField(field, activity);
        case READONLY:
            return new TextFieldBase<String>(field, activity) {

                @Override
                public String getTypedValue() {
                    return getTextValue();
                }
            };
        case LIST:
            return new MobileViewListField(field, activity);
        case HIDDEN:
        case BUTTON:
           return new MobileViewTextField(field, activity);
        default:
            return null;
        }
    }

    /**
     * Set this view to read-only by showing its prompt in the read-only text color.
     */
    public void setReadOnly() {
        applyReadOnlyColor();
    }
    
    public void applyReadOnlyColor() {
        // Only the prompt is recolored; the input widget stays enabled.
        promptView.setTextColor(context.getResources().getColor(R.color.text_color_readonly));
    }

    public void setValue(String value) {
        setText(value);
    }
    
    public void showErrorIndicator() {
        // TextView.setError with a drawable needs the drawable's bounds already set, so bounds are
        // set to its intrinsic size.
        errorIndicator = context.getResources().getDrawable(R.drawable.indicator_input_error, null);
        int intrinsicHeight = errorIndicator.getIntrinsicHeight();
        int intrinsicWidth = errorIndicator.getIntrinsicWidth();
        errorIndicator.setBounds(new Rect(0, 0, intrinsicWidth, intrinsicHeight));
    }
    
    public boolean validate() {
        // Checks the display text, not the raw text, so a subclass whose getTextValue returns null
        // for bad input fails here.
        if (required) {
            String text = getTextValue();
            if (text == null || text.length() == 0) {
                showError(R.string.required_field_error);
                return false;
            }
        }
        return true;
        
    }
    
    public void addTo(ViewGroup formLayout) {
        // Full width, with height fitted to the content.
        formLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * By default no dialog events are handled, so the caller keeps looking.
     */
    public boolean onDialogEvent(int id, Dialog dialog) {
        return false;
    }
    public void applyAccess(com.pelviza.mobile.android.bean.mobileview.MobileViewField field){
        
        // READERONLY recolors the prompt and disables the widget. KEYONLY calls a hook that does
        // nothing in this base class.
        if(field.getAccess() == AccessLevel.READERONLY){
            applyReadOnlyColor();
            makeReadOnly();
        }else if(field.getAccess() == AccessLevel.KEYONLY){
            applyKeyOnly();
            
        }
    }
    public void onActivated() {};
    
    public void applyReadOnlyIf(com.pelviza.mobile.android.bean.mobileview.MobileViewField field){
        // Tests the same bean flag that the constructor copied into readOnly, but goes through the
        // overridable setReadOnly.
        if (field.isHidden()){
            setReadOnly();
        }
    }
    public boolean requestFocus(){
        if(getFieldView() != null){ 
         return getFieldView().requestFocus();
        }
    return false;
    }
    
    public T getFieldView(){
        // Unchecked cast: if the layout's widget is not a T, the ClassCastException appears where
        // the caller uses the result.
        return (T) fieldView;
    }
    public TextView getPromptView(){
        return promptView;
    }
    public String getName(){
        return fieldBean.getCode(); 
    }
    public boolean hasFocus(){
        if(getFieldView() != null){
            return getFieldView().hasFocus();
        }
       return false; 
    }
    public boolean isEditable(){
        return !readOnly;
    }
    
    public boolean isAllowed(){
        return canEdit;
    }
    
    public boolean hasSavedValue() {
        // True once saveState has stored a non-null raw value in the bean.
        return fieldBean.sourceId != null;
    }
    
    public void restoreState(Bundle state, String key) {
        // The bundle and key are ignored here. The saved value lives in the bean, so setText must
        // accept null.
        setText(fieldBean.sourceId);
    }

    public void saveState(Bundle state, String key) {
        // Writes into the shared bean rather than the bundle, so the value lasts as long as the
        // bean object.
        fieldBean.sourceId = getRawValue();
    }
    
    public  Dialog createDialog(int dialogId) {
        // no dialog supplied
        return null;
    }
    
    public void openIfEmpty() {
        EditText editText = (EditText) fieldView;
         // The instanceof test is false for a null widget. performClick fires the widget's click
         // listener, so widgets that open input on click do so only when the text is empty.
         if (editText instanceof EditText && "".equalsIgnoreCase(editText.getText().toString())) {
            editText.performClick();
        }
    }
    
    public void makeReadOnly() {
        // Disabled and unfocusable so that neither touch nor the keyboard can edit the field. The
        // text is then recolored to the read-only color.
        setFieldEnabled(false);
        if (fieldView != null) {
            fieldView.setFocusable(false);
            ((EditText)fieldView).setTextColor(context.getResources().getColor(R.color.text_color_readonly));
        }
        
    }
    public  void setFieldEnabled (boolean shouldEnable){
        if(getFieldView() != null){
            getFieldView().setEnabled(shouldEnable);
        }
    }
    public void clearError() {
    }
    /**
     * getTextValue feeds the required check, getRawValue feeds saveState, and setText receives
     * saved values, including null.
     */
    public abstract String getTextValue();
    public abstract CharSequence getError();
    public abstract E  getTypedValue();
    protected abstract String getRawValue();
    protected abstract void setText(String text);
    public abstract void showError(int errorId, Object... formatArgs);
    protected abstract int getLayoutId();
    public void applyKeyOnly(){
    }
    /**
     * Keeps the handler that submits the form; forceCommit sends it a message.
     */
    public void setHandler(Handler handler){
        submitHandler = handler;
    }
    private Handler submitHandler;
    private boolean launched;
    /**
     * No method here resets submitted to false once forceCommit has set it.
     */
    private boolean submitted;

    /**
     * Marks that the field has started another screen for its input (the barcode scanner).
     */
    protected void markLaunched() {
        launched = true;
    }
    public boolean isWaitingForInput() {
        return launched;
    }
    public boolean isSubmitted() {
        return submitted;
    }
    public void forceCommit() {
        // The waiting flag is cleared even when no handler is set. submitted is set and message 0
        // is sent only when a handler exists.
        launched = false;
        if (submitHandler != null) {
            submitted = true;
            submitHandler.sendEmptyMessage(0);
        }
    }
    /**
     * The field's "autosubmit" flag, which the parser keeps in the bean's readOnly.
     */
    public boolean isAutoSubmittable() {
        return fieldBean.isReadOnly();
    }
    public boolean isNameless() {
        // True for a null or empty field code.
        return getName() == null || getName().length() == 0;
    }
    public View getViewContainer() {
        return view;
    }
    public void resetField() {
        // Clears only the error; resetInput is what empties the value.
        clearError();
    }
    protected void resetInput() {
        setText("");
    }
    public boolean allowsBlank() {
        return !required;
    }
    public void hideBarcodeButton() {
    }
    public void clearErrorState() {
    }
    public void refresh() {
    }
    public void setValueAndSelectEnd(String value) {
        setText(value);
    }
    /**
     * The base check of every field; text fields add their length bounds.
     */
    public boolean validateLength() {
        // Subclasses with length bounds override this to add their own checks.
        return validate();
    }
    protected void applyLabel(com.pelviza.mobile.android.bean.mobileview.MobileViewField field) {
        // A null tooltip keeps the current prompt text, unlike the constructor, which sets it
        // unconditionally.
        if (promptView != null && field.getTooltip() != null) {
            promptView.setText(field.getTooltip());
        }
    }
    protected void applyStyle(com.pelviza.mobile.android.bean.mobileview.MobileViewField field) {
        // The read-only flag is applied before the access level, so READERONLY styling runs last.
        applyReadOnlyIf(field);
        applyAccess(field);
    }
   
}
