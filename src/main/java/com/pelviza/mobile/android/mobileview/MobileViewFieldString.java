/*
 * An abstract form field backed by an EditText that takes free text, checks its length against
 * bounds from the form field definition, and can offer a barcode scan button. The constructor
 * reads the length bounds, caps input with a length filter, sets the hint and a text input type,
 * wires the scan button, fills in the initial or restored text, and only then attaches the text
 * watcher. A click on the scan button starts the capture activity for a result, first asking for
 * camera permission through the injected permission manager when it is not held; the grant
 * callback then starts the capture. validate runs the parent check first and then compares the
 * trimmed text length with the bounds.
 */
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
import com.pelviza.mobile.android.bean.mobileview.MobileViewFormField;
import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.utils.AppPermissionHelper;
import com.pelviza.mobile.android.utils.IAppPermissionsMgr;
import com.pelviza.mobile.android.widget.ViewUtils;

import roboguice.RoboGuice;

/**
 * @exclude
 */
public abstract class MobileViewFieldString<E> extends MobileViewField<EditText, E>
        implements AppPermissionHelper.PermissionCallback {

    /**
     * Intent extra key under which launchCaptureActivity passes this field's name to the capture
     * activity.
     */
    public static final String BAR_CODE_FIELD_NAME_EXTRA = "_field_name_";
    /**
     * Request code given to startActivityForResult when the capture activity is launched.
     */
    public static final int BAR_CODE_REQUEST_CODE = 1028;

    /**
     * Set by the RoboGuice member injection in the constructor, not through a constructor
     * argument; the scan button's click handler and the permission callback both use it.
     */
    @Inject
    private IAppPermissionsMgr appPermissionsMgr;
    private ImageButton barCodeButton;

    /**
     * Bounds read by validate; with nothing in the definition they stay 0 and Integer.MAX_VALUE.
     */
    private int minLen;
    private int maxLen;

    MobileViewFieldString(MobileViewFormField formField, KMActivity activity) {
        super(formField, activity);
        RoboGuice.getInjector(activity).injectMembersWithoutViews(this);
        EditText field = getField();
        minLen = 0;
        maxLen = Integer.MAX_VALUE;
        // A negative minimum is ignored, while a non-positive maximum means no upper limit.
        if (formField.getMinlength() >= 0)
            minLen = formField.getMinlength();
        if (formField.getMaxlength() > 0)
            maxLen = formField.getMaxlength();
        // An exact length overrides both bounds, e.g. exactlen 5 gives minLen = maxLen = 5, so
        // validate rejects every other length with the not-exact message.
        if (formField.getExactlen() > 0)
            minLen = maxLen = formField.getExactlen();

        // maxLen is always positive at this point, so the filter is always installed; with no
        // maximum it is Integer.MAX_VALUE and caps nothing in practice.
        if (maxLen > 0)
            field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
        if (required)
            field.setHint(R.string.required_field_hint);
        // Subclasses can still change this; the number field sets its own numeric input type after
        // this constructor returns.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        handleBarCodeButton(activity);
        // The text is set before this constructor attaches textWatcher below.
        setInitialValue(formField, field);
        applyUIChangesForReadOnlyField(formField);
        applyUIChangesAsPerInputSource(formField);
        field.addTextChangedListener(textWatcher);
    }

    /**
     * The button is looked up in this field's layout and hidden when no scanner is available.
     */
    private void handleBarCodeButton(final KMActivity activity) {
        barCodeButton = (ImageButton) fieldViewLayout.findViewById(R.id.mobile_view_field_barcode);
        if (CaptureActivity.isScannerAvailable(activity)) {
            final KMActivity activity2 = activity;
            barCodeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (appPermissionsMgr.isCameraPermissionGranted()) {
                        launchCaptureActivity(activity2);
                    } else {
                        requestCameraPermission(activity2);
                    }
                }
            });
        } else {
            barCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Focus moves to this field after the scanner is started.
     */
    private void launchCaptureActivity(Activity activity) {
        Intent i = new Intent(activity, CaptureActivity.class);
        i.putExtra(BAR_CODE_FIELD_NAME_EXTRA, getName());
        activity.startActivityForResult(i, BAR_CODE_REQUEST_CODE);
        focus();
    }

    /**
     * This field is passed as the PermissionCallback; the requestCode value is not read by either
     * callback below.
     */
    private void requestCameraPermission(final KMActivity activity) {
        String[] permissions = {Manifest.permission.CAMERA};
        appPermissionsMgr.showKronosMessageAndRequestPermission(activity,
                this, permissions, 100);
    }

    // implement App Permissions listener overrides
    @Override
    public void onPermissionGranted(int requestCode) {
        // The callback only receives a request code, so the activity to launch from is taken from
        // the permission manager.
        Activity activity = appPermissionsMgr.getPermissionRequester();
        launchCaptureActivity(activity);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // nothing to do
    }

    /**
     * Saved instance text wins over the definition's value, so typed text survives activity
     * recreation.
     */
    private void setInitialValue(MobileViewFormField formField, EditText field) {
        if (formField.savedInstanceData == null) {
            field.setText(formField.getValue());
        } else {
            setRestoreValue(formField.savedInstanceData);
        }
    }


    /**
     * Over-ridden so it can place the cursor at the end of the string.
     *
     * @see com.pelviza.mobile.android.mobileview.MobileViewField#setValue(java.lang.String)
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Moves the cursor after the last character once the parent has set the text.
        getField().setSelection(getField().getText().length());
    }

    @Override
    public String getStringValue() {
        // Trimmed, so whitespace-only input counts as length 0 here and is blank for the number
        // subclass.
        return getField().getText().toString().trim();
    }

    @Override
    public void showError(int errorCode, Object... args) {
        EditText field = getField();
        if (errorCode != 0) {
            // An errorCode of 0 shows nothing; args fill the string resource's placeholders, such
            // as the length bound.
            field.setError(appContext.getResources().getString(errorCode, args));
        }
    }

    @Override
    public boolean validate() {
        if (!super.validate())
            return false;

        String str = getStringValue();
        int len = str != null ? str.length() : 0;

        // The exact check runs first, e.g. bounds 5/5 and text "abc" give the not-exact message
        // with 5 rather than the too-short one.
        if (minLen == maxLen && len != minLen) {
            showError(R.string.mobileview_activity_err_msg_notexact, minLen);
            return false;
        } else if (len < minLen) {
            showError(R.string.mobileview_activity_err_msg_tooshort, minLen);
            return false;
        } else if (len > maxLen) {
            showError(R.string.mobileview_activity_err_msg_toolong, maxLen);
            return false;
        }

        return true;
    }

    @Override
    protected String getRestoreValue() {
        // Unlike getStringValue, the saved text is not trimmed.
        return getField().getText().toString();
    }

    @Override
    protected void setRestoreValue(String restoreValue) {
        getField().setText(restoreValue);
    }

    @Override
    public void setFieldAsReadOnly() {
        super.setFieldAsReadOnly();
        setEditTextFieldUIAsReadOnly();
        ViewUtils.disableImage(barCodeButton);
    }

    @Override
    public void setFieldAsKeyOnly() {
        // Only the scan button is disabled here; no parent method is called.
        ViewUtils.disableImage(barCodeButton);
    }

    @Override
    public CharSequence getError() {
        return getField().getError();
    }

    @Override
    public void showErrorIcon() {
        super.showErrorIcon();
        // Shows the error indicator icon without any message text.
        getField().setError(null, errorIndicator);
    }

    @Override
    public void removeError() {
        getField().setError(null);
    }

    @Override
    protected int getLayoutId() {
        // The layout has to contain the mobile_view_field_barcode button that handleBarCodeButton
        // looks up.
        return R.layout.mobile_view_field_string;
    }

    // The barcode scanner is only triggered manually
    @Override
    public boolean isAutoLaunchEnabledField() {
        return false;
    }
}
