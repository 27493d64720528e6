package com.pelviza.mobile.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.mobile.android.R;
import com.pelviza.mobile.android.logging.AppLog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
    public static final float DISABLED_ALPHA = 0.6f;
    public static final float ENABLED_ALPHA = 1f;

    /**
     * Set this to true if you want your next Activity transition to slide backwards
     */
    public static boolean reverseTransition = false;

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This toggles, so a keyboard that is already showing may be hidden instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Checks if an EditText is present and focusable in touch mode.
     * @param input the field to check
     * @return true if the field is not null and focusable in touch mode
     */
    public static boolean isFocusableInput(EditText input){
        return input != null && input.isFocusableInTouchMode();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void underline(TextView textView) {
        SpannableString content = new SpannableString(textView.getText());
        // The span covers the whole text; an empty text gets a zero-length span.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);
    }

    public static void showMessage(Context context, int messageId) {
        showMessageWithCallback(context, messageId, null);
    }

    public static void showMessageWithCallback(Context context, int messageId, final ConfirmCallback callback) {
        showConfirmDialog(context, messageId, 0, callback);
    }

    public static AlertDialog showConfirmDialog(Context context, int messageId, final int titleId, final ConfirmCallback callback) {
        // 0 is never a valid resource id, so it means no title.
        String title = titleId != 0 ? context.getResources().getString(titleId) : null;
        String message = context.getResources().getString(messageId);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setIcon(null);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the callback runs, and the callback may be null.
                dialog.dismiss();
                if(callback != null)
                    callback.onConfirm();
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Callback for an action to be performed after the user clicks "OK" on a dialog.
     */
    public interface ConfirmCallback {
        public abstract void onConfirm();
    }

    public static void enableEditText(EditText editText) {
        editText.getBackground().setAlpha(255);
        // setFocusableInTouchMode(true) also makes the view focusable, and setFocusable(false)
        // clears both flags, so each pair leaves the flags consistent.
        editText.setFocusableInTouchMode(true);
    }

    public static void disableEditText(EditText editText) {
        editText.getBackground().setAlpha(128);
        editText.setFocusable(false);
    }

    public static void enableTextView(TextView textView) {
        textView.setAlpha(ENABLED_ALPHA);
        textView.setFocusableInTouchMode(true);
    }

    public static void disableTextView(TextView textView) {
        textView.setAlpha(DISABLED_ALPHA);
        textView.setFocusable(false);
    }

    /**
     * Disable image button and set alpha
     */
    public static void disableImage(ImageView imageButton) {
        imageButton.setEnabled(false);
        imageButton.setImageAlpha(alphaFor(false));
    }

    /**
     * Enable image button and set alpha
     */
    public static void enableImage(ImageView imageButton) {
        imageButton.setEnabled(true);
        imageButton.setImageAlpha(alphaFor(true));
    }

    //alpha for enabled/disabled item
    public static int alphaFor(boolean enabled) {
        // 0x4D is 77 of 255, about 30% opacity.
        return enabled ? 0xFF : 0x4D;
    }

    /**
     * Utility method to set the height of a ListView to the height of its contents.
     *
     * @param list the list to resize
     */
    public static void setListViewHeightToContent(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if(adapter == null) {
            return;
        }
        int totalHeight = 0;
        View item = null;
        // Items are measured against the list's current width, so this must be called after the
        // list has been laid out. A width of 0 measures items at zero width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.AT_MOST);
        for(int a = 0; a < adapter.getCount(); a++) {
            // Passing the last item back as the convert view lets the adapter reuse one view for
            // every measurement.
            item = adapter.getView(a, item, list);
            if(a == 0) {
                // Layout params are given once, to the first view; reused views keep them.
                item.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // n items have n-1 dividers: three items of 50 with a 1-pixel divider give 152.
        params.height = totalHeight + (list.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        list.setLayoutParams(params);
        list.requestLayout();
    }

    private static final AtomicInteger idCounter = new AtomicInteger(1);
    /**
     * Generate a dynamic id in the range 1 to 0x00ffffff, wrapping back to 1.
     *
     * @return generated id
     */
    public static int nextId() {
        // Ids stay below 0x01000000, so they never match aapt-generated resource ids, whose top
        // byte is non-zero.
        final int MAX_ID_VALUE = 0x00ffffff;

        for (;;) {
            int result = idCounter.get();

            int newValue = result + 1;
            if (newValue > MAX_ID_VALUE)
                newValue = 1;

            // Compare-and-set retries if another thread changed the counter first, so concurrent
            // callers never get the same id until the range wraps. The old value is returned, so
            // the first call returns 1.
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Gets the display metrics for the current device.
     * @param context the context of the activity or fragment
     * @return the display metrics for the device
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static int getIdByName(String idName) {
        return lookupResourceId(idName, R.id.class);
    }

    public static int getStringIdByName(String stringName) {
        return lookupResourceId(stringName, R.string.class);
    }

    private static int lookupResourceId(String name, Class<?> resourceClass) {
        // -1 is returned for an unknown name or any reflection failure. The name must match the
        // field exactly.
        int resourceId = -1;
        try {
            Field field = resourceClass.getDeclaredField(name);
            resourceId = field.getInt(field);
        } catch(Exception ex) {
        }
        return resourceId;
    }

    public static void transitionActivity(Activity activity) {
        // The flag is used once: it is reset after one backward slide, so later transitions slide
        // forward again.
        if(reverseTransition){
            ViewUtils.slideBackward(activity);
            ViewUtils.reverseTransition = false;
        } else {
            ViewUtils.slideForward(activity);
        }
    }

    public static void slideForward(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left);
    }

    public static void slideBackward(Activity activity) {
        activity.overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
    }

    public static boolean isTablet(Context context) {
        // True for large and xlarge screens, the size classes at or above SCREENLAYOUT_SIZE_LARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Clears the color filter from a mutated copy of the drawable.
     *
     * @param mutable drawable to clear, may be null
     * @return the mutated drawable with no color filter, or null
     */
    public static Drawable clearTint(Drawable mutable) {
        Drawable cleared = null;
        if(mutable != null) {
            // mutate() comes first so the filter change doesn't reach other drawables sharing the
            // same state.
            cleared = mutable.mutate();
            cleared.setColorFilter(null);
        }
        return cleared;
    }

    /**
     * Tints a mutated copy of the drawable gray.
     *
     * @param mutable drawable to tint, may be null
     * @return the mutated drawable tinted gray, or null
     */
    public static Drawable tintGray(Drawable mutable) {
        Drawable tinted = null;
        if(mutable != null) {
            tinted = mutable.mutate();
            // SRC_IN keeps the drawable's alpha and replaces its color, so the shape stays and
            // only the color changes.
            tinted.setColorFilter(0xFF888888, PorterDuff.Mode.SRC_IN);
        }
        return tinted;
    }

    public static Drawable tint(Drawable mutable, int color) {
        Drawable tinted = null;
        if(mutable != null) {
            tinted = mutable.mutate();
            tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return tinted;
    }

    private static final String superKeySuffix = "_SUPER";

    /**
     * The state is stored under parentKey + "_SUPER". A null state leaves the bundle empty, and
     * restoreParcelable then skips its callback.
     */
    public static Bundle packParcelable(String parentKey, Parcelable superState) {
        Bundle bundle = new Bundle();
        if(superState != null) {
            bundle.putParcelable(parentKey + superKeySuffix, superState);
        }
        return bundle;
    }

    public static void restoreParcelable(String parentKey, ParcelableCallback callback, Bundle bundle) {
        final String superKey = parentKey + superKeySuffix;
        // The bundle must not be null.
        if(bundle.containsKey(superKey)) {
            callback.onParcelable(bundle.getParcelable(superKey));
        }
    }

    public interface ParcelableCallback {
        public void onParcelable(Parcelable parcelable);
    }

    /**
     * Looks for an error message marked with "kronos403" in a server response and, if found,
     * logs it and shows it to the user in an alert dialog.
     * @param activity A valid activity context.
     * @param tag Prefix for the logged message
     * @param serverResponse The server error response to evaluate.
     * @param onClickListener Listener for the dialog's positive button
     * @return TRUE if an alert dialog has been queued. FALSE otherwise
     */
    public static boolean showServerError(Activity activity, String tag, String serverResponse, DialogInterface.OnClickListener onClickListener) {
        return showServerErrorWithListener(activity, tag, serverResponse, onClickListener, null);
    }

    /**
     * Same as the above but notifies the given listener before the error dialog is queued.
     * @param activity a valid activity context
     * @param tag Prefix for the logged message
     * @param serverResponse The server error response to evaluate.
     * @param onClickListener Listener for the dialog's positive button
     * @param errorShowListener Listener notified when an error has been found, may be null
     * @return TRUE if an alert dialog has been queued. FALSE otherwise
     */
    public static boolean showServerErrorWithListener(Activity activity,
        String tag, String serverResponse,
        DialogInterface.OnClickListener onClickListener,
        final ErrorListener errorShowListener) {
        boolean foundError = false;
        final AlertDialog.Builder builder;

        // A null or empty response returns false with nothing logged or shown.
        if (serverResponse != null && serverResponse.length() != 0) {

            // For example, "x<!-- kronos403 Access denied --><head>" yields " Access denied ", the
            // text between the marker and the last "--><head>".
            int serverErrorStart = serverResponse.indexOf("<!-- kronos403");
            if (serverErrorStart == -1) {
                // no 403, continue normal error handling
                return foundError;
            }

            // lastIndexOf is used, so the message runs to the final "--><head>" in the response.
            int serverErrorEnd = serverResponse.lastIndexOf("--><head>");
            if (serverErrorEnd == -1) {
                // no 403, continue normal error handling
                return foundError;
            }

            foundError = true;

            int start = "<!-- kronos403".length();
            final String scrubbedError = serverResponse.substring(start + serverErrorStart, serverErrorEnd);
            AppLog.debug("MobileApp", tag + scrubbedError);

            // The listener runs on the calling thread, before the dialog is queued.
            if (errorShowListener != null)
                errorShowListener.onError();

            // The dialog is built on the calling thread and only show() is posted to the UI
            // thread, so true is returned before the dialog appears.
            builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.error))
                    .setMessage(scrubbedError)
                    .setPositiveButton(activity.getResources().getString(R.string.dialog_positive), onClickListener);

            // Show the dialog on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }

        return foundError;
    }

    public interface ErrorListener {
        void onError();
    }
}
