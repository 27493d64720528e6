package com.pelviza.mobile.android.policyquestion;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.pelviza.mobile.android.bean.LogonResponse;
import com.pelviza.mobile.android.preferences.AppPreferences;

/**
 * PolicyQuestionHelper contains static util methods that perform some actions for the PolicyQuestion
 * stuff.
 */
public class PolicyQuestionHelper {
    
    public static final String FRAGMENT_TAG = "PolicyQuestion";
    
    /**
     * Limits a window's height to the given percentage of the activity's screen height.
     * @param activity - The activity that the fragment belongs to.
     * @param window - The window that will be resized.
     * @param percent - The percent of the screen height to use when resizing.
     */
    public static void resizeDialogWindow(final Activity activity, final Window window, final int percent){
        DisplayMetrics activityMetrics = getDisplayMetrics(activity.getWindowManager());
        int windowHeight = window.getDecorView().getHeight();
        if (windowHeight == 0) {
            // Not laid out yet (its first resume): check once, when it has its height.
            window.getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (window.getDecorView().getHeight() > 0) {
                        resizeDialogWindow(activity, window, percent);
                    }
                }
            });
            return;
        }

        double percentFraction = toFraction(percent);
        
        // Only shrinks the window; one already within the limit is left alone. For example, a 2000
        // px activity at 50 gives a 1000 px cap.
        if(windowHeight > activityMetrics.heightPixels * percentFraction){
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copies the current attributes so that only the height changes.
            params.copyFrom(window.getAttributes());
            params.height = (int) (activityMetrics.heightPixels * percentFraction);
            window.setAttributes(params);
        }
    }
    
    private static DisplayMetrics getDisplayMetrics(WindowManager wm){
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
    
    public static boolean shouldShowPolicyQuestion(Context context){
        boolean authed = AppPreferences.isUserAuthenticated(context);
        boolean off = AppPreferences.isOfflineEnabled(context);
        boolean demo = AppPreferences.isDemoMode(context);
        LogonResponse response = AppPreferences.getLogonSettings(context);
        // True only when offline mode is off, demo mode is off, the user is authenticated, logon
        // settings exist and they ask for the logon question.
        return !off && !demo && authed && response != null && response.showLogonQuestion;
    }
    
    public static void showQuestionDialog(Activity activity, PolicyQuestion question, 
            QuestionDialog.QuestionDialogListener listener){
        FragmentManager fragManager = activity.getFragmentManager();
        //If the dialog for this question is already shown, just update the listener,
        //otherwise create the new dialog.
        QuestionDialog dialog = (QuestionDialog)fragManager.findFragmentByTag(PolicyQuestionHelper.FRAGMENT_TAG);
        // A match means equal on every field. The existing fragment then only gets the new
        // listener, so a recreated dialog reports to the current one.
        if(dialog != null && question.equals(dialog.getArguments().getParcelable(QuestionDialog.QUESTION_ARG))){
           dialog.setListener(listener);
        }
        else{
            QuestionDialog.newInstance(question, listener).show(fragManager, 
                    PolicyQuestionHelper.FRAGMENT_TAG);
        }
    }
    
    /**
     * Maps 1..100 to 0.01..1.0, so 50 gives 0.5. Zero, negatives and values over 100 give 1.
     */
    private static double toFraction (int value){
        return value > 0 && value <= 100 ? value/(double)100 : 1; //Returning 100% if it's out of range or invalid
    }
    
}
