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

/**
 * ShadedButtonDrawable wraps a LayerDrawable that may contain these layers:<br/>
 * <ul> 
 *  <li>the border layer</li>
 *  <li>the fill layer</li>
 *  <li>the shading layer</li>
 * </ul>
 *  
 * Layers
 * <br/>
 * The border layer defines the button outline and is clipped to the outer rounded rectangle.<br/>
 * The fill layer defines the button's solid color and is clipped to the inner rounded rectangle.<br/>
 * If a shading layer is present, a semitransparent gradient is drawn on top of the fill.<br/>
 * 
 * Corner radius
 * <br/>
 * Clients may specify either a single corner radius for all four corners or one radius per corner.<br/>
 * 
 * Border width
 * <br/>
 * The border width separates the outer clip path of the border from the inner clip path of the fill.
 *
 */
public class ShadedButtonDrawable extends Drawable implements Drawable.Callback {

	/**
	 * The wrapped drawable. Most Drawable calls delegate to it, and its bounds drive the clip
	 * paths.
	 */
	private LayerDrawable oldDrawable;
	private boolean rectIsDirty;
	private boolean colorIsDirty;
	private Paint shadingPaint;
	private int[] colors;
	private float[] colorPos;

	private float[] cornerRadius;
	private float borderWidth;
	
	private Path clipPathInside;
	private Path clipPathOutside;
	private RectF mRectInside;
	private RectF mRectOutside;

	private Drawable fillLayer;
	private Drawable borderLayer;
	private boolean hasShading;

	@Override
	public void clearColorFilter() {
		oldDrawable.clearColorFilter();
	}

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations()
				| oldDrawable.getChangingConfigurations();
	}

	@Override
	public Drawable.ConstantState getConstantState() {
		return oldDrawable.getConstantState();
	}

	@Override
	public Drawable getCurrent() {
		return oldDrawable.getCurrent();
	}

	@Override
	public int getIntrinsicHeight() {
		return oldDrawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return oldDrawable.getIntrinsicWidth();
	}

	@Override
	public int getMinimumHeight() {
		return oldDrawable.getMinimumHeight();
	}

	@Override
	public int getMinimumWidth() {
		return oldDrawable.getMinimumWidth();
	}

	@Override
	public int[] getState() {
		return oldDrawable.getState();
	}

	@Override
	public void inflate(Resources res, XmlPullParser parser, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		oldDrawable.inflate(res, parser, attrs);
	}

	@Override
	public boolean isStateful() {
		return oldDrawable.isStateful();
	}

	/**
	 * Returns the wrapper, not the mutated layer drawable, so callers keep the clipping.
	 */
	@Override
	public Drawable mutate() {
		oldDrawable.mutate();
		return this;
	}

	/**
	 * Both are needed. super triggers onBoundsChange, which marks the rect dirty, and checkRect
	 * reads the wrapped drawable's bounds.
	 */
	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		oldDrawable.setBounds(left, top, right, bottom);
	}

	@Override
	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		oldDrawable.setBounds(bounds);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		super.setChangingConfigurations(configs);
		oldDrawable.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		oldDrawable.setColorFilter(color, mode);
	}

	@Override
	public void setDither(boolean dither) {
		oldDrawable.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		oldDrawable.setFilterBitmap(filter);
	}
	/**
	 * Going through super fires onStateChange, which forwards the state to the wrapped drawable
	 * and invalidates.
	 */
	@Override
	public boolean setState(int[] stateSet) {
		return super.setState(stateSet);
	}

	@Override
	public boolean setVisible(boolean visible, boolean restart) {
		oldDrawable.setVisible(visible, restart);
		return super.setVisible(visible, restart);
	}

	@Override
	public void setAlpha(int alpha) {
		oldDrawable.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		oldDrawable.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return oldDrawable.getOpacity();
	}

	@Override
	public void invalidateSelf() {
		super.invalidateSelf();
	}

	@Override
	public void scheduleSelf(Runnable what, long when) {
		super.scheduleSelf(what, when);
	}

	@Override
	public void unscheduleSelf(Runnable what) {
		super.unscheduleSelf(what);
	}

	/**
	 * The wrapped drawable's callback is this object, so its redraw and scheduling requests are
	 * passed up to this drawable's own callback.
	 */
	public void invalidateDrawable(Drawable who) {
		invalidateSelf();
	}

	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		scheduleSelf(what, when);
	}

	public void unscheduleDrawable(Drawable who, Runnable what) {
		unscheduleSelf(what);
	}

	/*  Return the padding of the wrapped drawable.
	 */
	@Override
	public boolean getPadding(Rect padding) {
		return oldDrawable.getPadding(padding);
	}

	private ShadedButtonDrawable(LayerDrawable oldDrawable, float cornerRadiusOverride, float[] newCornerRadii, float borderWidth) {

		// Specifying rectIsDirty as true forces checkRect to reevaluate bounds.
		rectIsDirty = true;

		colorIsDirty = true;
		this.oldDrawable = oldDrawable;
		this.oldDrawable.setCallback(this);

		// Vertical shading gradient: light at the top fading out, a sharp step near the middle, then a faint dark band fading to clear.
		shadingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		// Each colour pairs with the position at the same index in colorPos. Both arrays must stay
		// the same length, with positions ascending.
		colors = new int[] {
			0xBBFFFFFF, // white
			0x77FFFFFF, // white
			0x22FFFFFF, // white
			0x22000000, // black
			0x00000000 }; // clear 
		colorPos = new float[] {
			0.0f,
			0.20f,
			0.49f,
			0.51f,
			1.0f
		};

		// newCornerRadii wins over the single override. It needs 4 entries, in the order top-left,
		// top-right, bottom-right, bottom-left.
		cornerRadius = newCornerRadii != null ? newCornerRadii : new float[] {cornerRadiusOverride, cornerRadiusOverride,
			cornerRadiusOverride, cornerRadiusOverride };
		this.borderWidth = borderWidth;
		mRectInside = new RectF();
		mRectOutside = new RectF();

		// Drawable.findDrawableByLayerId() will return null if the specified id does not exist in the LayerDrawable.
		fillLayer = oldDrawable.findDrawableByLayerId(R.id.fill_layer);
		borderLayer = oldDrawable.findDrawableByLayerId(R.id.border_layer);

		// The shading layer is still drawn as an ordinary layer. This flag only adds the gradient
		// over the fill.
		Drawable shadingLayer = oldDrawable.findDrawableByLayerId(R.id.shading_layer);
		hasShading = (shadingLayer != null);
	}
	
	/**
	 * Returns the input unchanged, null included, unless it is a LayerDrawable with a fill or
	 * border layer.
	 */
	public static Drawable get(Drawable drawable, float cornerRadiusOverride, float[] newCornerRadii, float cornerBorderWidthOverride) {
		if (drawable != null && drawable instanceof LayerDrawable) {
			// Only wrap layer drawables that have a fill or border layer.
			LayerDrawable layers = (LayerDrawable) drawable;
			Drawable fillLayer = layers.findDrawableByLayerId(R.id.fill_layer);
			Drawable borderLayer = layers.findDrawableByLayerId(R.id.border_layer);

			if (fillLayer != null || borderLayer != null) {
				return new ShadedButtonDrawable(layers, cornerRadiusOverride, newCornerRadii, cornerBorderWidthOverride);
			}
		}
		
		return drawable;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// The paths are rebuilt lazily on the next draw.
		rectIsDirty = true;
	}

	/**
	 * Always reports a change, so every level change redraws.
	 */
	@Override
	protected boolean onLevelChange(int level) {

		colorIsDirty = true;
		oldDrawable.setLevel(level);
		if (colorIsDirty) {
			invalidateSelf();
		}
		return colorIsDirty;
	}

	@Override
	protected boolean onStateChange(int[] state) {

		colorIsDirty = true;
		oldDrawable.setState(state);
		if (colorIsDirty) {
			invalidateSelf();
		}
		return colorIsDirty;
	}

	/**
	 * Updates the rectangles, clip paths, and shading shader if the bounds have changed.
	 * Returns whether the inner rectangle is non-empty.
	 */
	private boolean checkRect() {

		// Specifying rectIsDirty as true forces checkRect to reevaluate bounds.
		if (rectIsDirty) {

			rectIsDirty = false;
			Rect bounds = oldDrawable.getBounds();

			// Rounding keeps the inner rect on whole pixels. Example: border 1.5 rounds to 2, so
			// bounds 0,0,100,40 give inner 2,2,98,38.
			float roundBorderWidth = Math.round(borderWidth);
			mRectOutside.set(bounds);
			mRectInside.set(bounds.left + roundBorderWidth,
					bounds.top + roundBorderWidth,
					bounds.right - roundBorderWidth,
					bounds.bottom - roundBorderWidth);

			// The outer radii grow by the border width so both curves stay concentric. Example:
			// radius 6 with border 2 gives outer 8 and inner 6.
			clipPathOutside = getClipPath(mRectOutside, roundBorderWidth);
			clipPathInside = getClipPath(mRectInside, 0);

			// The x coordinates are equal, so the gradient runs vertically from the inner top to
			// the inner bottom and is clamped beyond it.
			shadingPaint.setShader(new LinearGradient(mRectInside.left, mRectInside.top, mRectInside.left, mRectInside.bottom, colors, colorPos, Shader.TileMode.CLAMP));
		}
		// An empty inner rect suppresses the whole draw, border included.
		return !mRectInside.isEmpty();
	}

	/**
	 * Builds a rounded rectangle path for the given rectangle, with the corner radii enlarged by offset.
	 */
	private Path getClipPath(RectF rect, float offset) {

		float[] radii = new float[8];
		radii[0] = cornerRadius[0] + offset;
		radii[1] = cornerRadius[0] + offset;
		radii[2] = cornerRadius[1] + offset;
		radii[3] = cornerRadius[1] + offset;
		radii[4] = cornerRadius[2] + offset;
		radii[5] = cornerRadius[2] + offset;
		radii[6] = cornerRadius[3] + offset;
		radii[7] = cornerRadius[3] + offset;

		// A radius cannot exceed half the shorter side. Example: a 100x40 rect allows 20.
		float maxRadius = Math.min(rect.width(), rect.height()) * 0.5f;
		for (int i = 0; i < 8; i++) {
			if (radii[i] > maxRadius) {
				radii[i] = maxRadius;
			}
		}

		Path newClip = new Path();
		// If the rounded path cannot be built, a square-cornered rectangle is used instead.
		try {
			newClip.addRoundRect(rect, radii, Path.Direction.CW);
		} catch (Exception e) {
			newClip.addRect(rect, Path.Direction.CW);
		}

		return newClip;
	}

	public void draw(Canvas canvas) {

		if (!checkRect()) {
			return;
		}

		// Layers draw in their own order. The border is clipped to the outer path and skipped when
		// borderWidth <= 0; the fill is clipped to the inner path; other layers are unclipped.
		int layerCount = oldDrawable.getNumberOfLayers();

		for (int i = 0; i < layerCount; i++) {

			Drawable drawable = oldDrawable.getDrawable(i);

			if (drawable == borderLayer) {
				if (borderWidth > 0) {
					// restoreToCount keeps this clip from reaching later layers.
					int restore = canvas.save();
					try {
						canvas.clipPath(clipPathOutside);
					} catch (Throwable e) {
						// Draw unclipped if clipping fails
					}

					drawable.draw(canvas);
					canvas.restoreToCount(restore);
				}
			} else if (drawable == fillLayer) {

				int restore = canvas.save();
				try{
					canvas.clipPath(clipPathInside);
				} catch (Throwable e) {
					// Draw unclipped if clipping fails
				}

				drawable.draw(canvas);
				canvas.restoreToCount(restore);

				if (hasShading) {
					canvas.drawPath(clipPathInside, shadingPaint);
				}
			} else {
				drawable.draw(canvas);
			}
		}
	} //end draw method

	public Region getTransparentRegion() {
		return null;
	}
}
