/*
 * Static helpers for the alert screens. They animate views collapsing, expanding and pulsing, and
 * resolve localized alert type labels. They also match search text against an alert, pick a
 * severity icon, and build REST requests for a single alert by uuid. The rest turn a uuid-keyed
 * alert map into a Notifications list and give a short vibration.
 */
package com.pelviza.mobile.android.alerts;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.pelviza.mobile.android.KronosMobile;
import com.pelviza.mobile.android.R;
import app.notification.Priority;
import com.pelviza.mobile.android.bean.xml.Notification2;
import com.pelviza.mobile.android.bean.xml.Notifications;
import com.pelviza.mobile.android.http.rest.RestRequest3;
import com.pelviza.mobile.android.http.rest.ResponseHandler;
import com.pelviza.mobile.android.logging.AppLog;
import com.pelviza.mobile.android.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.restlet.data.Method;

public class AlertUtils
{
    /**
     * Collapses the view specified with the given animation duration
     * 
     * @param view
     * @param duration
     */
    public static void collapseView(final View view, int duration)
    {
        // The starting height is captured once, before the animation runs. A view with a measured
        // height of 0 is left untouched and no animation starts.
        final int height = view.getMeasuredHeight();

        if (height > 0)
        {
            Animation a = new Animation()
            {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t)
                {
                    // On the last frame the view is hidden rather than set to height 0. Its layout
                    // height stays at the last shrunk value, which expandView resets before
                    // showing it again.
                    if (interpolatedTime == 1)
                    {
                        view.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Height shrinks linearly. For example, with height 200 at
                        // interpolatedTime 0.25, the view is 200 - 50 = 150 pixels tall.
                        view.getLayoutParams().height = height - (int) (height * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds()
                {
                    return true;
                }
            };

            a.setDuration(duration);
            view.startAnimation(a);
        }
    }

    /**
     * Retrieves alert type title from i18n resources
     * 
     * @param code
     * @return
     */
    public static String alertTypeLabel(String code)
    {
        String title = null;

        Context context = KronosMobile.getInstance();

        try
        {
            // Looks up the R.string field named "alert_type_" plus the code by reflection. For
            // example, code "ABC" reads field alert_type_ABC and loads that string.
            title = context.getString(R.string.class.getDeclaredField("alert_type_" + code).getInt(null));
        }
        catch (Exception e)
        {
            // Any failure, such as no field for the code or a null code, gives the generic unknown
            // type label.
            title = context.getString(R.string.alert_type_UNKNOWN);
        }

        return title;
    }

    /**
     * Pulses the view
     * 
     * @param view
     */
    public static void pulseView(View view)
    {
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3);

        CycleInterpolator rotateInterpolator = new CycleInterpolator(2);

        // Scales to 103% around the view's centre. CycleInterpolator(3) makes it swell and return
        // three times within the 300 ms.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.03f, 1.0f, 1.03f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(300);
        anim.setInterpolator(cycleInterpolator);

        // Adds a half-degree rotation about the centre that oscillates twice in the same 300 ms,
        // giving a slight wobble.
        RotateAnimation raContact = new RotateAnimation(0, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        raContact.setDuration(300);
        raContact.setInterpolator(rotateInterpolator);

        // Passing false keeps each child's own interpolator instead of one shared by the set.
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(anim);
        as.addAnimation(raContact);

        view.startAnimation(as);
    }

    /**
     * Expands the view specified with the given animation duration and expansion (height) amount.
     * 
     * @param view
     * @param expansion
     *            - height of the view once expanded
     * @param duration
     */
    public static void expandView(final View view, final float expansion, int duration)
    {
        // Height is set to 0 before the view becomes visible, so it does not show at full size for
        // a frame before the animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // Grows linearly to the given height. For example, expansion 300 at
                // interpolatedTime 0.5 gives 150 pixels, and the final frame gives 300.
                view.getLayoutParams().height = (int) (expansion * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        a.setDuration(duration);
        view.startAnimation(a);
    }

    /**
     * True when the lowercased term contains both the employee name and the alert type, and at
     * most one character is left after removing them. Any exception, such as a null argument,
     * gives false.
     */
    public static boolean matchesSearch(String employeeName, String alertType, String term)
    {
        boolean result = false;

        try
        {
            Locale locale = Locale.getDefault();

            employeeName = employeeName.toLowerCase(locale);
            alertType = alertType.toLowerCase(locale);
            term = term.toLowerCase(locale);

            if (term.contains(employeeName) && term.contains(alertType))
            {
                String remains = "";

                // Remove the longer text first; both are matched literally.
                if (employeeName.length() > alertType.length())
                {
                    remains = term.replaceFirst(Pattern.quote(employeeName), "");
                    remains = remains.replaceFirst(Pattern.quote(alertType), "");
                }
                else
                {
                    remains = term.replaceFirst(Pattern.quote(alertType), "");
                    remains = remains.replaceFirst(Pattern.quote(employeeName), "");
                }

                remains = remains.trim();

                // Example: name "ann lee", type "late", term "ann lee late". Removing the name
                // leaves " late", removing the type leaves " ", and trimming leaves "", so the
                // result is true.
                result = remains.length() <= 1;
            }
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    public static int severityIcon(Notification2 alert)
    {
        // The high-severity icon is the default, so HIGH and any priority other than MEDIUM or LOW
        // both show it.
        int result = R.drawable.severity_high;
        Priority p = Priority.fromValue(alert.priority);

        if (p.equals(Priority.HIGH))
        {

        }
        else if (p.equals(Priority.MEDIUM))
        {
            result = R.drawable.severity_medium;
        }
        else if (p.equals(Priority.LOW))
        {
            result = R.drawable.severity_low;
        }

        return result;
    }

    public static RestRequest3 deleteRequest(String uuid, ResponseHandler callback)
    {
        return buildRequest(uuid, Method.DELETE, callback);
    }

    public static RestRequest3 getRequest(String uuid, ResponseHandler callback)
    {
        return buildRequest(uuid, Method.GET, callback);
    }

    public static RestRequest3 buildRequest(String uuid, Method method, ResponseHandler callback)
    {
        KronosMobile main = KronosMobile.getInstance();

        // The uuid is placed in the path first. The URI is logged while it still holds the
        // {apiversion} placeholder, and the placeholder is filled from preferences only
        // afterwards.
        String uri = "/bridge/mobile/alertnotification/rest/{apiversion}/alertnotifications/{uuid}".replaceAll("\\{uuid\\}", uuid);

        AppLog.info("", "Requesting URI: " + uri);

        uri = uri.replaceFirst("\\{apiversion\\}", AppPreferences.getApiVersion(main));

        // The request is only built here. Callers must execute it, and results go to the given
        // callback.
        return new RestRequest3(method, uri, null, null, callback, 0, main);
    }

    public static Notifications buildAlertList(Map<String, Notification2> alerts)
    {
        Notifications result = new Notifications();

        List<Notification2> array = new ArrayList<>();
        // The list follows the map's key iteration order, which is unsorted for a HashMap.
        for (String uuid : alerts.keySet())
        {
            array.add(alerts.get(uuid));
        }
        result.notifications = array;
        return result;
    }

    public static void vibrate(Context context)
    {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 200 ms.
        vibrator.vibrate(200L);
    }
}
