/*
 * Wraps a LayerDrawable so its border and fill layers are drawn clipped to rounded-rectangle
 * paths, with an optional gradient shading painted over the fill. Almost every Drawable call is
 * forwarded to the wrapped layers, and the layers report invalidation and scheduling back through
 * this object as their callback. Bounds changes only mark the paths stale; they are rebuilt on the
 * next draw from the layers' bounds, the corner radii and the stroke width. Layers are matched by
 * their resource ids, so only those ids get special drawing and every other layer is drawn as it
 * is.
 */
package com.pelviza.mobile.android.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.pelviza.mobile.android.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoundedLayerDrawable extends Drawable implements Drawable.Callback {
    private LayerDrawable layers;
    private Paint paint;
    private float[] radii;
    private float strokeWidth;
    private int[] gradientColors;
    private float[] gradientPositions;
    private RectF bounds;
    private RectF insetBounds;
    private Path fillPath;
    private Path borderPath;
    /**
     * Set on creation and by onBoundsChange; updatePaths clears it after rebuilding the paths and
     * shader.
     */
    private boolean boundsChanged;
    private boolean needsRedraw;
    private Drawable fillDrawable;
    private Drawable borderDrawable;
    /**
     * Records only that a shading layer exists; that layer is not drawn itself, the gradient paint
     * stands in for it.
     */
    private boolean hasShading;

    private RoundedLayerDrawable(LayerDrawable layers, float radius, float[] radii, float strokeWidth) {
        boundsChanged = true;
        needsRedraw = true;
        this.layers = layers;
        // Makes this wrapper the layers' callback, so invalidate and schedule requests from any
        // layer reach invalidateDrawable and scheduleDrawable below.
        this.layers.setCallback(this);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        // Five colors paired by index with the five gradientPositions below; the close stops at
        // 0.49 and 0.51 give a sharp change at mid-height.
        gradientColors = new int[]{
                0xBBFFFFFF,
                0x77FFFFFF,
                0x22FFFFFF,
                0x22000000,
                0x00000000
        };

        gradientPositions = new float[] {
                0.0f,
                0.2f,
                0.49f,
                0.51f,
                1.0f
        };

        // One radius per corner in the order top-left, top-right, bottom-right, bottom-left; a
        // single radius is copied to all four when no array is given.
        this.radii = radii == null ? new float[] {radius, radius, radius, radius} : radii;
        this.strokeWidth = strokeWidth;

        insetBounds = new RectF();
        bounds = new RectF();

        fillDrawable = layers.findDrawableByLayerId(R.id.fill_layer);
        borderDrawable = layers.findDrawableByLayerId(R.id.border_layer);
        hasShading = layers.findDrawableByLayerId(R.id.shading_layer) != null;
    }

    /**
     * Rebuilds paths and shader only after a bounds change, and returns false when the inset area
     * is empty so draw skips all painting.
     */
    private boolean updatePaths() {
        if (boundsChanged) {
            boundsChanged = false;

            android.graphics.Rect bounds = layers.getBounds();
            // The stroke is rounded to whole pixels; for example bounds 0,0,100,40 and stroke 1.6
            // give width 2 and inset bounds 2,2,98,38.
            float width = Math.round(strokeWidth);

            this.bounds.set(bounds);
            insetBounds.set(
                    bounds.left + width,
                    bounds.top + width,
                    bounds.right - width,
                    bounds.bottom - width
            );

            // The fill is inset by the rounded stroke width on every side
            borderPath = buildRoundRect(this.bounds, width);
            fillPath = buildRoundRect(insetBounds, 0);

            // A vertical gradient spanning only the inset area, clamped beyond its ends.
            paint.setShader(new LinearGradient(
                    insetBounds.left, insetBounds.top, insetBounds.left, insetBounds.bottom,
                    gradientColors, gradientPositions, Shader.TileMode.CLAMP
            ));
        }

        // An inset rectangle with zero or negative width or height counts as empty, such as when
        // the stroke is as wide as half the bounds.
        return !insetBounds.isEmpty();
    }

    /**
     * Wraps a LayerDrawable that has a fill or border layer in a RoundedLayerDrawable. Any other
     * drawable is returned as it is.
     *
     * @param drawable drawable to wrap
     * @param cornerRadius corner radius used for all corners when radii is null
     * @param radii drawable corner radii (top-left, top-right, bottom-right, bottom-left)
     * @param strokeWidth stroke width to inset the fill and shading by
     * @return the wrapping RoundedLayerDrawable, or the given drawable
     */
    public static Drawable wrap(Drawable drawable, float cornerRadius, float[] radii, float strokeWidth) {
        // The instanceof test alone already rejects null.
        if(drawable != null && drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;

            Drawable fill = layerDrawable.findDrawableByLayerId(R.id.fill_layer);
            Drawable border = layerDrawable.findDrawableByLayerId(R.id.border_layer);

            // Wrap layer drawable only if it includes a fill or border drawable.
            if(fill != null || border != null) {
                drawable = new RoundedLayerDrawable(layerDrawable, cornerRadius, radii, strokeWidth);
            }
        }

        return drawable;
    }

    /**
     * Builds eight radius values, an x and y pair per corner, each grown by inset and clamped to
     * half the shorter side; for example bounds 100x40, radius 30 and inset 2 give 32, clamped to
     * 20.
     */
    private Path buildRoundRect(RectF bounds, float inset) {
        float insetRadii[] = new float[] {
                radii[0] + inset, radii[0] + inset,
                radii[1] + inset, radii[1] + inset,
                radii[2] + inset, radii[2] + inset,
                radii[3] + inset, radii[3] + inset
        };

        float maxRadius = Math.min(bounds.width(), bounds.height()) * 0.5f;
        for(int a = 0; a < insetRadii.length; a++) {
            if(insetRadii[a] > maxRadius) {
                insetRadii[a] = maxRadius;
            }
        }

        // Fall back to a plain rectangle if the rounded one cannot be built
        Path path = new Path();
        // If addRoundRect throws, the path falls back to square corners.
        try {
            path.addRoundRect(bounds, insetRadii, Path.Direction.CW);
        } catch (Exception e) {
            path.addRect(bounds, Path.Direction.CW);
        }

        return path;
    }

    @Override
    public void clearColorFilter() {
        layers.clearColorFilter();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are read lazily here, so paths always match the bounds set since the last draw.
        if(!updatePaths()) {
            return;
        }

        // Walk the layers in paint order, clipping the border and fill layers to their paths
        int numLayers = layers.getNumberOfLayers();
        for(int i = 0; i < numLayers; i++) {
            Drawable drawable = layers.getDrawable(i);

            // Rather than rely on z-order, use known Drawable instances
            if(drawable == borderDrawable) {
                // Only draw a border when the strokeWidth is positive
                if(strokeWidth > 0) {
                    // Saving and restoring limits the clip to this layer so later layers draw
                    // unclipped.
                    int flags = canvas.save();

                    try {
                        canvas.clipPath(borderPath);
                    } catch (Throwable t) {
                        // On error, draw without clipping
                    }

                    drawable.draw(canvas);
                    canvas.restoreToCount(flags);
                }
            } else if(drawable == fillDrawable) {
                int flags = canvas.save();

                try {
                    canvas.clipPath(fillPath);
                } catch (Throwable t) {
                    // See above
                }

                drawable.draw(canvas);
                canvas.restoreToCount(flags);

                // Draw the shading over the fill if there is a shading layer
                if(hasShading) {
                    // Shading is drawn right after the fill, so layers later in the list paint
                    // over it.
                    canvas.drawPath(fillPath, paint);
                }
            } else {
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | layers.getChangingConfigurations();
    }

    @Override
    public ConstantState getConstantState() {
        // Returns the layers' own state, so drawables made from it carry the layers but not this
        // wrapper's rounding.
        return layers.getConstantState();
    }

    @Override
    public Drawable getCurrent() {
        return layers.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return layers.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return layers.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return layers.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return layers.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return layers.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return layers.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return layers.getState();
    }

    @Override
    public void inflate(Resources res, XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException, IOException {
        layers.inflate(res, parser, attrs);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Any change reported by a layer redraws this whole wrapper.
        invalidateSelf();
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return layers.isStateful();
    }

    @Override
    public Drawable mutate() {
        // Only the layers are mutated; this wrapper and its paths stay shared with the caller.
        layers.mutate();
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Paths are not rebuilt here; the next draw does it through updatePaths.
        boundsChanged = true;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // needsRedraw is set true just before the check, so this always invalidates and returns
        // true.
        needsRedraw = true;
        layers.setLevel(level);

        if(needsRedraw) {
            invalidateSelf();
        }

        return needsRedraw;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        needsRedraw = true;
        layers.setState(state);

        if(needsRedraw) {
            invalidateSelf();
        }

        return needsRedraw;
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Layer animation frames are scheduled on this drawable's own callback.
        scheduleSelf(what, when);
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        layers.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Super triggers onBoundsChange to mark paths stale, and the layers get the same bounds
        // that updatePaths later reads.
        super.setBounds(left, top, right, bottom);
        layers.setBounds(left, top, right, bottom);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        super.setChangingConfigurations(configs);
        layers.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        layers.setColorFilter(color, mode);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        layers.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        layers.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        layers.setFilterBitmap(filter);
    }

    @Override
    public boolean setState(int[] stateSet) {
        // Super calls onStateChange when the state differs, which passes the state to the layers.
        return super.setState(stateSet);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        layers.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public void unscheduleSelf(Runnable what) {
        super.unscheduleSelf(what);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        layers.setBounds(bounds);
    }

    @Override
    public Region getTransparentRegion() {
        // Reports no transparent region instead of asking the layers.
        return null;
    }
}
