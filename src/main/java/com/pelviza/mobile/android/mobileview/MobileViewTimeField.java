package com.pelviza.mobile.android.mobileview;

import com.pelviza.mobile.android.http.rest.activity.KMActivity;
import com.pelviza.mobile.android.widget.EditTime;

/**
 * Duration input, always in 24-hour mode. The text between hours and minutes comes from the
 * field's placeholder, or from its default value.
 */
public class MobileViewTimeField extends TimeField {

    MobileViewTimeField(com.pelviza.mobile.android.bean.mobileview.MobileViewField field, KMActivity activity) {
        super(field, activity, buildPattern(resolveTimePattern(field)));
        EditTime edit = getFieldView();
        // Guards against a layout that yields no field view.
        if (edit != null) {
            edit.setHourFormat(EditTime.HourFormat._24_HOUR);
        }
    }

    /**
     * Determines which separator string to use for a particular field.
     * 
     * @param field
     * @return The placeholder from the <tt>MobileViewField</tt>, unless it is <b>null</b> or an empty string.
     *         Otherwise, return the field's default value, or an empty string if that is <b>null</b>.
     */
    private static String resolveTimePattern(com.pelviza.mobile.android.bean.mobileview.MobileViewField field) {
        String result = field.getPlaceholder();
        if (result == null || result.equals("")) {
            result = field.getDefaultValue();
        }
        return result == null ? "" : result;
    }

    /**
     * Creates an hours/minutes pattern to use, so as to display appropriate prompts in the text fields.
     * 
     * @param separatorPattern
     *            The text placed between the hours and the minutes.
     * @return The pattern <tt>"HH"</tt> + separator + <tt>"mm"</tt>.
     */
    private static String buildPattern(String separatorPattern) {
        // For example, separator ":" gives "HH:mm" and separator "h" gives "HHhmm".
        return "HH" + separatorPattern + "mm";
    }

    @Override
    protected void setInitialDialogTime(EditTime time) {
        // Duration dialogs always start from 0L.
        time.setInitialDialogTime(0L);
    }

}
