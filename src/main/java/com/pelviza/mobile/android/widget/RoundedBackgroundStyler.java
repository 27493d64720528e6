/*
 * Reads rounded-background attributes from a view's XML and replaces the view's background with a
 * wrapped, rounded version of a given drawable. apply resolves the level, the border width and a
 * base corner radius, falling back to the defaults given at construction. It then lets each corner
 * override the base radius, wraps the drawable with RoundedLayerDrawable and sets it as the view's
 * background while keeping the view's padding. The last applied values stay in instance fields, so
 * each apply call overwrites them on a shared styler.
 */
package com.pelviza.mobile.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelviza.mobile.android.R;

public class RoundedBackgroundStyler {

   private int level;
   private float strokeWidth;
   /**
    * Corner order is top-left, top-right, bottom-right, bottom-left, matching the readCorner calls
    * in apply.
    */
   private float[] cornerRadii;

   private float defaultRadius;
   private float defaultBorderWidth;
   private int defaultLevel;
   
   public RoundedBackgroundStyler(float defaultCornerRadius, float defaultBorderWidth, int defaultLevel)
   {
       this.defaultRadius = defaultCornerRadius;
       this.defaultBorderWidth = defaultBorderWidth;
       this.defaultLevel = defaultLevel;
       
   }
   
   private void readCorner(float [] radii, int index, TypedArray array, int resId)
   {
       // A corner keeps the base radius unless its own attribute is present. Radius 8 with only
       // cornerRadiusTopLeft set to 0 gives {0, 8, 8, 8}.
       if(array.hasValue(resId)) {
           radii[index] = array.getDimension(resId, 0);
       }
   }
   
   public void apply(View target, Context context, AttributeSet attrs, Drawable d)
   {
       // A null drawable leaves the view untouched.
       if(d == null) {
           return;
       }
       TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Button);
       // Styling is on unless enableStyling is explicitly false. The array is recycled on this
       // early return too.
       if(!array.getBoolean(R.styleable.Button_enableStyling, true)) {
           array.recycle();
           return;
       }
       level = array.getInteger(R.styleable.Button_level, defaultLevel);
       strokeWidth = array.getDimension(R.styleable.Button_borderWidth, defaultBorderWidth);

       float baseRadius = array.getDimension(R.styleable.Button_cornerRadius, defaultRadius);
       cornerRadii = new float[4];

       cornerRadii[0] = baseRadius;
       cornerRadii[1] = baseRadius;
       cornerRadii[2] = baseRadius;
       cornerRadii[3] = baseRadius;
       readCorner(cornerRadii, 0, array, R.styleable.Button_cornerRadiusTopLeft);
       readCorner(cornerRadii, 1, array, R.styleable.Button_cornerRadiusTopRight);
       readCorner(cornerRadii, 2, array, R.styleable.Button_cornerRadiusBottomRight);
       readCorner(cornerRadii, 3, array, R.styleable.Button_cornerRadiusBottomLeft);
       array.recycle();
       
       d = RoundedLayerDrawable.wrap(d, baseRadius, cornerRadii, strokeWidth);
       // Set on the returned wrapper, not on the original drawable.
       d.setLevel(level);

       // Padding is saved before setBackground because setting a background can replace the view's
       // padding with the drawable's. It is restored right after.
       int paddingLeft = target.getPaddingLeft();
       int paddingTop = target.getPaddingTop();
       int paddingRight = target.getPaddingRight();
       int paddingBottom = target.getPaddingBottom();

       target.setBackground(d);
       
       target.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
   }
   
}
