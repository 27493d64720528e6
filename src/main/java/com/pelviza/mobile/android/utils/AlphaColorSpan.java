/*
 * Draws text in the span's foreground color with the alpha replaced by a settable fraction, and
 * carries that fraction through parceling.
 */
package com.pelviza.mobile.android.utils;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public class AlphaColorSpan extends ForegroundColorSpan {
    
    /**
     * Starts at 0, which draws fully transparent text until setAlpha is called.
     */
    private float alpha;

    public AlphaColorSpan(@ColorInt int color) {
        super(color);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(computeColor());
    }

    private int computeColor() {
        int color = getForegroundColor();
        // The fraction is scaled and truncated: 0.5 gives (int) 127.5 = 127.
        return Color.argb((int) (255 * alpha),
                          Color.red(color),
                          Color.green(color),
                          Color.blue(color));
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(alpha);
    }

    /**
     * Reads fields in the order writeToParcel wrote them: the superclass color first, then alpha.
     */
    public AlphaColorSpan(@NonNull Parcel src) {
        super(src);
        alpha = src.readFloat();
    }
}
