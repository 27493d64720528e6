package com.pelviza.mobile.android.mobileview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.inject.Inject;
import com.google.zxing.client.android.CaptureActivity;
import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.bean.mobileview.MobileViewField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.ViewUtils;

import roboguice.RoboGuice;

/**
 * Base class for the text-oriented types.  Handles some of the basic field kinds of tasks common to these types.
 * 
 */
public abstract class TextFieldBase<E> extends com.pelviza.mobile.android.mobileview.MobileViewField<EditText, E> implements AppPermissionHelper.PermissionCallback{

    /**
     * Filled by the RoboGuice call in the constructor. It is null before that call.
     */
    @Inject
    private IAppPermissionsMgr appPermissionsMgr;

    /**
     * Resets the field and disables the barcode button.
     */
    @Override
    public void resetField()
    {
        super.resetField();
        resetInput();
        ViewUtils.disableImage(barcodeButton);
    }

    /** {@inheritDoc}  */
    @Override
    protected String getRawValue()
    {
        return getFieldView().getText().toString();
    }

    /** {@inheritDoc} */
    @Override
    public String getTextValue()
    {
        return getFieldView().getText().toString().trim();
    }

    /** {@inheritDoc}*/
    @Override
    public boolean allowsBlank()
    {
        return false;
    }

    @Override
    protected void setText(String value)
    {
        getFieldView().setText(value);
    }

    /** text entry control for the barcode scanner */
    private ImageButton barcodeButton;

    /**
     * If a barcode scanner is available, clicking the barcode button
     * launches it. Otherwise the button will be hidden.
     * @param activity the activity hosting this field
     */
    private void setupBarcodeButton(final KMActivity activity) {

        // if we have a barcode button of any kind, then it must be initialized
        // one way or another.
        barcodeButton = (ImageButton)view.findViewById(R.id.mobile_view_field_barcode);

        // The layout must contain the barcode button, because the lookup result is used without a
        // null check.
        if(CaptureActivity.isScannerAvailable(activity)){
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked on each click, so a permission granted later takes
                    // effect without rebuilding the field.
                    if (appPermissionsMgr.hasCameraPermission()) {
                        launchBarcodeScanner(activity);
                    } else {
                        requestCameraPermission(activity);
                    }
                }
            
            });

        } else {
            // make it disappear.
            barcodeButton.setVisibility(View.GONE);
        }
    }

    private void requestCameraPermission(KMActivity activity) {
        // The request code 100 is not checked by the callbacks below; a grant always launches the
        // scanner.
        appPermissionsMgr.requestPermissions(activity, this,
                new String[] {Manifest.permission.CAMERA}, 100);
    }

    @Override
    public void onPermissionGranted(int permissionRequestCode) {
        // This uses the permission manager's activity, not the one captured by the click listener.
        launchBarcodeScanner(appPermissionsMgr.getActivity());
    }

    @Override
    public void onPermissionDenied(int permissionRequestCode) {
    }

    /**
     * The field name extra tells the result handler which field the scan belongs to. Code 1028
     * stays distinct from the mobile view's 1027.
     */
    private void launchBarcodeScanner(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra(FIELD_NAME_EXTRA, getName());
        activity.startActivityForResult(intent, BARCODE_REQUEST_CODE);
        markLaunched();
    }
    public  static final int  BARCODE_REQUEST_CODE = 1028;
    public static final String FIELD_NAME_EXTRA = "_field_name_";


    @Override
    public void hideBarcodeButton()
    {
        ViewUtils.disableImage(barcodeButton);
    }

    /**
     * construct a TFB instance for the specified context
     * @param field the field description
     * @param caller the activity hosting this field
     */
    TextFieldBase(MobileViewField field, KMActivity caller) {
        super(field, caller);
        // Injection must come before setupBarcodeButton, whose listener uses appPermissionsMgr.
        RoboGuice.getInjector(caller).injectMembersWithoutViews(this);
        EditText ctrl = getFieldView();

        // Android input controls will just cut off everything beyond this value.
        // While this seems a bit draconian - just cutting off data - it allows the UI field to take on the
        // same semantics as the viewer.
        int maxLength = Integer.MAX_VALUE;
        int minLength = 0;

        // displayOrder of 0 or more sets the minimum, and a positive sequence sets the maximum. A
        // positive maxLength overrides both: 5 means exactly 5 characters.
        if(field.getDisplayOrder() >= 0){
            // the field's minimum length
            minLength = field.getDisplayOrder();
        }

        if(field.getSequence() > 0){
            // the field's maximum length
            maxLength = field.getSequence();
        }

        if(field.getMaxLength() > 0){
            // a value greater than zero describes an exact length.
            maxLength = field.getMaxLength();
            minLength = maxLength;
        }
        // maxLength is always positive here, so a LengthFilter is always installed, replacing any
        // filters from the layout.
        if(maxLength > 0){
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            ctrl.setFilters(filterArray);
        }
        if(required){
            ctrl.setHint(R.string.required_field_hint);
        }
        this.maxLength = maxLength;
        this.minLength = minLength;

        // turning off suggestions
        ctrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        setupBarcodeButton(caller);
        

        // This runs this class's private applyInitialValue. A subclass's own version runs
        // afterwards and may overwrite the text.
        applyInitialValue(field, ctrl);
        applyLabel(field);
        applyStyle(field);

        // only after setting up the initial value do we let the watcher
        // know what it's dealing with.
        ctrl.addTextChangedListener(textWatcher);
    }

    private void applyInitialValue(MobileViewField field, EditText ctrl){
        // sourceId takes precedence over the label; a null label leaves the control empty.
        String value = field.sourceId;
        if (value == null) {
            String text = field.getLabel();
            ctrl.setText(text);
        } else {
            setText(value);
        }
    }

    @Override
    public void setValueAndSelectEnd(String value){
        super.setValueAndSelectEnd(value);

        EditText ed = getFieldView();
        // Places the cursor after the last character.
        ed.setSelection(ed.getText().length());
    }


    /** {@inheritDoc} */
    @Override
    public void showError(int resID, Object... args)
    {
        EditText ctrl = getFieldView();
        // A resource id of 0 leaves any existing error in place.
        if (resID != 0) {
            ctrl.setError(context.getResources().getString(resID, args));
        }
    }

    /** {@inheritDoc} */
    @Override
    public void clearError()
    {
        super.clearError();
        getFieldView().setError(null, errorIndicator);
    }

    /** the minimum allowed length of the value */
    private int minLength;

    /** the maximum allowed length of the value */
    private int maxLength;

    /**
     * Common type of validation that text-oriented fields will do.
     * This ensures that value's length fall within the bounds specified
     * in the field at launch.
     * 
     * @return true if the input value passes the base validation and its
     *  length is acceptable.
     */
    @Override
    public boolean validateLength()
    {
        // A failure in the base class returns early, so only one error is shown.
        boolean valid = super.validateLength();
        if (!valid) {
            // this means something else is bad here.  ergo, why bother.
            return valid;
        }
        // getTextValue is overridable; in NumberField the length is measured on the written-back form,
        // so "1.50" checks as "1.5", 3 characters.
        String text = getTextValue();
        int actualLength = text != null ? text.length() : 0;

        // checking length
        if (minLength == maxLength && actualLength != minLength) {
            showError(R.string.mobileview_activity_err_msg_notexact, minLength);
            return false;
        }

        if (actualLength < minLength) {
            showError(R.string.mobileview_activity_err_msg_tooshort, minLength);
            return false;
        }

        if (actualLength > maxLength) {
            showError(R.string.mobileview_activity_err_msg_toolong, maxLength);
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public CharSequence getError()
    {
        return getFieldView().getError();
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId()
    {
        return R.layout.mobile_view_field_string;
    }
    
    /** {@inheritDoc} */
    @Override
    public void clearErrorState()
    {
        getFieldView().setError(null);
    }
}
