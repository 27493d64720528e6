/*
 * Both static entry points take a Context and have empty bodies.
 */
package com.pelviza.mobile.android;

import android.content.Context;

public class AppInitializer
{
   public static void init(Context context)
   {
   }

   public static void reInitSDK(Context context)
   {
   }
}
