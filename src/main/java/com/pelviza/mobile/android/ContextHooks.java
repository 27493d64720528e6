/*
 * Offers static hooks for app start and app stop whose bodies are empty, so calling them has no
 * effect.
 */
package com.pelviza.mobile.android;

import android.content.Context;

public class ContextHooks
{
	public static void onAppStart(Context context) {}
	public static void onAppStop(Context context) {}
}
