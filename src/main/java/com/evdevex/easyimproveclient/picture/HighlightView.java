/*
 * Holds the crop box in bitmap coordinates plus a copy of the host's image matrix, from which
 * computeLayout derives the view rectangle used for drawing and hit tests. setup must run before
 * any other method, since it creates mMatrix, mCropRect and mImageRect. CropImageView calls getHit
 * on touch down and handleMotion on each move. handleMotion converts view deltas to bitmap deltas
 * and then shifts the box or moves its edges, keeping it within the bitmap and above a minimum
 * size before redrawing the host. getCropRect reads the final box.
 */
package com.evdevex.easyimproveclient.picture;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop box shown over a CropImageView. The box is kept in bitmap coordinates (mCropRect) and
 * drawn in view coordinates through mMatrix, the host's image matrix. The user moves it by dragging
 * inside and, when resizable, resizes it by dragging an edge or corner.
 */
public class HighlightView {
	/**
	 * Bit flags: edge flags combine (a corner sets two), while GROW_NONE and MOVE stand alone.
	 */
	public static final int GROW_NONE = 1 << 0;
	public static final int GROW_LEFT_EDGE = 1 << 1;
	public static final int GROW_RIGHT_EDGE = 1 << 2;
	public static final int GROW_TOP_EDGE = 1 << 3;
	public static final int GROW_BOTTOM_EDGE = 1 << 4;
	public static final int MOVE = 1 << 5;

	/** Touch slop around an edge, and the smallest box side, in dp. */
	private static final float HYSTERESIS_DP = 20F;
	private static final float MIN_SIZE_DP = 25F;
	/**
	 * Radius of the edge handles drawn while focused, in dp.
	 */
	private static final float HANDLE_DP = 5F;

	private final View mHost;
	/**
	 * Pixels per dp, used to turn the dp constants into view pixels.
	 */
	private final float mDensity;

	/** The box in view coordinates, recomputed from mCropRect and mMatrix. */
	Rect mDrawRect;
	/** The box in bitmap coordinates. */
	RectF mCropRect;
	/** The bitmap bounds; the box never leaves them. */
	private RectF mImageRect;
	/**
	 * Bitmap-to-view matrix; CropImageView overwrites it on every change and then calls
	 * invalidate.
	 */
	Matrix mMatrix;

	private boolean mFocused;
	private boolean mCircle;
	private boolean mMaintainAspectRatio;
	private boolean mResizable;
	private float mInitialAspectRatio;

	private final Paint mFocusPaint = new Paint();
	private final Paint mNoFocusPaint = new Paint();
	private final Paint mOutlinePaint = new Paint();
	private final Paint mHandlePaint = new Paint();

	public HighlightView(View host) {
		mHost = host;
		mDensity = host.getResources().getDisplayMetrics().density;
	}

	/**
	 * @param m the host's image matrix (copied)
	 * @param imageRect the bitmap bounds
	 * @param cropRect the initial box, in bitmap coordinates
	 * @param circle draw the box as a circle
	 * @param maintainAspectRatio keep the box's initial width/height ratio while resizing
	 * @param resizable whether edges can be dragged; otherwise the box can only be moved
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio,
			boolean resizable) {
		// Copies are taken, so later changes to the caller's objects do not move the box.
		mMatrix = new Matrix(m);
		mCropRect = new RectF(cropRect);
		mImageRect = new RectF(imageRect);
		mCircle = circle;
		// A circle always keeps its ratio.
		mMaintainAspectRatio = circle || maintainAspectRatio;
		mResizable = resizable;
		// A zero height would divide by zero, so a ratio of 1 is used instead.
		mInitialAspectRatio = mCropRect.height() > 0 ? mCropRect.width() / mCropRect.height() : 1F;
		mDrawRect = computeLayout();

		mFocusPaint.setARGB(125, 50, 50, 50);
		mNoFocusPaint.setARGB(125, 50, 50, 50);
		mOutlinePaint.setStrokeWidth(2F * mDensity);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setAntiAlias(true);
		mHandlePaint.setColor(0xFFFF8A00);
		mHandlePaint.setStyle(Paint.Style.FILL);
		mHandlePaint.setAntiAlias(true);
		mFocused = false;
	}

	public boolean hasFocus() {
		return mFocused;
	}

	public void setFocus(boolean f) {
		mFocused = f;
	}

	/** Recomputes the view-coordinate box after mMatrix or mCropRect changed. */
	public void invalidate() {
		mDrawRect = computeLayout();
	}

	/** The box in bitmap pixels, clamped to the bitmap. */
	public Rect getCropRect() {
		RectF r = new RectF(mCropRect);
		if (!r.intersect(mImageRect)) {
			// A box wholly off the bitmap gives an empty rectangle at its top-left corner.
			return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.left, (int) mCropRect.top);
		}
		// Rounded to whole pixels; e.g. 10.4 to 20.6 becomes 10 to 21.
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	void draw(Canvas canvas) {
		canvas.save();
		Path path = new Path();
		RectF drawRectF = new RectF(mDrawRect);
		if (mCircle) {
			path.addCircle(drawRectF.centerX(), drawRectF.centerY(), drawRectF.width() / 2F, Path.Direction.CW);
		} else {
			path.addRect(drawRectF, Path.Direction.CW);
		}
		// Darkens everything outside the box.
		Rect viewDrawingRect = new Rect();
		mHost.getDrawingRect(viewDrawingRect);
		// The DIFFERENCE clip leaves out the box, so the fill darkens only around it; save and
		// restore drop the clip before the outline is drawn.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawRect(viewDrawingRect, hasFocus() ? mFocusPaint : mNoFocusPaint);
		canvas.restore();

		mOutlinePaint.setColor(hasFocus() ? 0xFFFF8A00 : 0xFFFFFFFF);
		canvas.drawPath(path, mOutlinePaint);

		if (hasFocus() && mResizable) {
			float radius = HANDLE_DP * mDensity;
			float cx = drawRectF.centerX();
			float cy = drawRectF.centerY();
			canvas.drawCircle(drawRectF.left, cy, radius, mHandlePaint);
			canvas.drawCircle(drawRectF.right, cy, radius, mHandlePaint);
			canvas.drawCircle(cx, drawRectF.top, radius, mHandlePaint);
			canvas.drawCircle(cx, drawRectF.bottom, radius, mHandlePaint);
		}
	}

	/**
	 * Which part of the box the view point (x, y) touches: a combination of the GROW_*_EDGE flags,
	 * MOVE inside the box, or GROW_NONE.
	 */
	public int getHit(float x, float y) {
		Rect r = computeLayout();
		final float hysteresis = HYSTERESIS_DP * mDensity;
		int retval = GROW_NONE;

		if (mResizable) {
			// An edge counts as hit only within the slop of the box's span on the other axis, so
			// points far along that edge's line do not match.
			boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
			boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);

			if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
				retval |= GROW_LEFT_EDGE;
			}
			if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
				retval |= GROW_RIGHT_EDGE;
			}
			if ((Math.abs(r.top - y) < hysteresis) && horizCheck) {
				retval |= GROW_TOP_EDGE;
			}
			if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck) {
				retval |= GROW_BOTTOM_EDGE;
			}
			if (retval != GROW_NONE) {
				// GROW_NONE (bit 0) was the start value and is cleared once any edge matched; e.g.
				// a touch near the top-left corner gives GROW_LEFT_EDGE | GROW_TOP_EDGE = 2 + 8 =
				// 10.
				retval &= ~GROW_NONE;
			}
		}

		// A touch inside the box gives MOVE only when no edge matched, which is always the case
		// when the box is not resizable.
		if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
			retval = MOVE;
		}
		return retval;
	}

	/**
	 * Applies a finger movement of (dx, dy) view pixels to the part given by edge (from getHit).
	 */
	void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
			return;
		}
		// View pixels to bitmap pixels.
		float xDelta = dx * (mCropRect.width() / r.width());
		float yDelta = dy * (mCropRect.height() / r.height());
		if (edge == MOVE) {
			moveBy(xDelta, yDelta);
		} else {
			growBy(edge, xDelta, yDelta);
		}
	}

	private void moveBy(float dx, float dy) {
		mCropRect.offset(dx, dy);
		// Pushes the box back inside the bitmap.
		mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
		mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
				Math.min(0, mImageRect.bottom - mCropRect.bottom));
		mDrawRect = computeLayout();
		mHost.invalidate();
	}

	/** Moves the dragged edges by (dx, dy) bitmap pixels; the opposite edges stay put. */
	private void growBy(int edge, float dx, float dy) {
		boolean left = (edge & GROW_LEFT_EDGE) != 0;
		boolean right = (edge & GROW_RIGHT_EDGE) != 0;
		boolean top = (edge & GROW_TOP_EDGE) != 0;
		boolean bottom = (edge & GROW_BOTTOM_EDGE) != 0;
		RectF r = new RectF(mCropRect);
		// If both opposite flags were set, left and top take precedence.
		if (left) {
			r.left += dx;
		} else if (right) {
			r.right += dx;
		}
		if (top) {
			r.top += dy;
		} else if (bottom) {
			r.bottom += dy;
		}

		// Smallest side, in bitmap pixels.
		float scale = mDrawRect.width() > 0 && mCropRect.width() > 0 ? mDrawRect.width() / mCropRect.width() : 1F;
		float minSize = MIN_SIZE_DP * mDensity / scale;
		// The box is widened on the dragged side, so the opposite edge stays fixed.
		if (r.width() < minSize) {
			if (left) {
				r.left = r.right - minSize;
			} else {
				r.right = r.left + minSize;
			}
		}
		if (r.height() < minSize) {
			if (top) {
				r.top = r.bottom - minSize;
			} else {
				r.bottom = r.top + minSize;
			}
		}

		if (mMaintainAspectRatio) {
			// A drag that moves a horizontal edge derives the height from the width; a
			// vertical-only drag derives the width from the height and extends to the right.
			if (left || right) {
				float h = r.width() / mInitialAspectRatio;
				if (top) {
					r.top = r.bottom - h;
				} else {
					r.bottom = r.top + h;
				}
			} else {
				float w = r.height() * mInitialAspectRatio;
				r.right = r.left + w;
			}
			// A box with a fixed ratio that no longer fits is not applied.
			if (!mImageRect.contains(r)) {
				return;
			}
		} else {
			// Without a fixed ratio, the box is cut to the bitmap bounds instead of being
			// rejected.
			r.left = Math.max(r.left, mImageRect.left);
			r.top = Math.max(r.top, mImageRect.top);
			r.right = Math.min(r.right, mImageRect.right);
			r.bottom = Math.min(r.bottom, mImageRect.bottom);
		}

		mCropRect.set(r);
		mDrawRect = computeLayout();
		mHost.invalidate();
	}

	/** The box mapped to view coordinates. */
	private Rect computeLayout() {
		// Mapped from bitmap to view through mMatrix, then rounded to whole view pixels.
		RectF r = new RectF(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom);
		mMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}
}
