/*
 * Static helpers for the policy question dialog: showing it under one fragment tag, capping its
 * height, and checking stored preferences for whether a logon question applies. showQuestion
 * reuses a dialog that is already showing an equal question and only hands it the new convention,
 * so the same question is not added twice.
 */
package com.pelviza.mobile.android.policyquestion;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.pelviza.mobile.android.bean.Logon;
import com.pelviza.mobile.android.preferences.KronosMobilePreferences;

public class PolicyQuestionsUtils {
	
	public static final String POLICY_QUESTION_DIALOG_TAG = "PolicyQuestion";
	
	public static void showQuestion(Activity activity, PolicyQuestionBean question, PolicyQuestionFragment.PolicyQuestionDialogConvention convention) {
		android.app.FragmentManager fragmentManager = activity
				.getFragmentManager();
		PolicyQuestionFragment dialog = (PolicyQuestionFragment) fragmentManager
				.findFragmentByTag(POLICY_QUESTION_DIALOG_TAG);

		// If a different question is under the tag, a new fragment is shown with the same tag, and
		// the old one is not dismissed here.
		if (dialog != null
				&& question.equals(dialog.getArguments().getParcelable(
						PolicyQuestionFragment.QUESTION_PARAMETER))) {
			dialog.setConvention(convention);
		} else {
			dialog = PolicyQuestionFragment.newInstance(question, convention);
			dialog.show(fragmentManager, POLICY_QUESTION_DIALOG_TAG);
		}
	}
	
	public static void adjustDialogWindowHeight(Activity activity, Window dialogWindow, final int percents) {
		DisplayMetrics mainWindowMetrics = getMetricsForWindow(activity.getWindowManager());
		DisplayMetrics dialogWindowMetrics = getMetricsForWindow(dialogWindow.getWindowManager());
		
		double doublePercent = percentsToDouble(percents);
		
		// Worked example: a display height of 2000 px with percents 50 gives a limit of 1000 px,
		// so a 1200 px dialog is set to 1000 px and an 800 px one is left alone. Only the height
		// changes, because the other attributes are copied from the current ones.
		if(dialogWindow.getDecorView().getHeight() > mainWindowMetrics.heightPixels * doublePercent) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialogWindow.getAttributes());
			params.height = (int) (mainWindowMetrics.heightPixels * doublePercent);
			dialogWindow.setAttributes(params);
		}
	}
	
	/**
	 * True only when the app is not in offline mode, not in demo mode, is logged in, and has logon
	 * settings with showLogonQuestion set.
	 */
	public static boolean isMessageNotShown(Context context) {
		boolean isLoggedIn = KronosMobilePreferences.isLoggedIn(context);
		boolean isOfflineMode = KronosMobilePreferences.isOfflineMode(context);
		boolean isInDemoMode = KronosMobilePreferences.isInDemoMode(context);
		Logon logonSettings = KronosMobilePreferences.getLogonSettings(context);
		return !isOfflineMode &&
				!isInDemoMode &&
				isLoggedIn &&
				logonSettings != null &&
				logonSettings.showLogonQuestion;
	}
	
	private static DisplayMetrics getMetricsForWindow(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	private static double percentsToDouble(int percent) {
		// Out-of-range values fall back to 1.0, the full display height. For example, 150 gives
		// 1.0 and 50 gives 0.5.
		if(percent <= 0 || percent > 100) {
			return 1.;
		}
		return percent / 100.;
	}
}
