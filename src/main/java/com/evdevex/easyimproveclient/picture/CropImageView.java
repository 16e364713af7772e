/*
 * ImageView in MATRIX scale mode whose matrix is always mBaseMatrix followed by mSuppMatrix,
 * combined by getImageViewMatrix. setImageBitmapResetBase computes the base fit, or waits for
 * onLayout to repeat the call when the view has no width yet. applyImageMatrix sets the combined
 * matrix and copies it into each HighlightView, so their view rectangles stay aligned with the
 * bitmap. On ACTION_DOWN, a touch picks the highlight it hits; each move then drives that
 * highlight's handleMotion until the finger lifts.
 */
package com.evdevex.easyimproveclient.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the bitmap to crop, fitted and centred in the view, and hosts the HighlightViews the user
 * drags and resizes. The image matrix is the base matrix (fit and centre) followed by the
 * supplementary matrix (centring adjustments); every change is passed on to the highlights.
 */
public class CropImageView extends ImageView {

	/**
	 * Drawn in list order after the image and hit-tested in the same order, so the first highlight
	 * that matches takes the touch.
	 */
	final ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused buffer for the combined matrix, so no Matrix is allocated per update.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues in getScale.
	 */
	private final float[] mMatrixValues = new float[9];

	private Bitmap mBitmapDisplayed;
	/** Set when a bitmap arrives before the view has a size; run from onLayout. */
	private Runnable mOnLayoutRunnable;

	/**
	 * Highlight being dragged, null between gestures; mMotionEdge holds the getHit result it was
	 * grabbed with.
	 */
	private HighlightView mMotionHighlightView;
	private int mMotionEdge;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context) {
		super(context);
		init();
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		mBitmapDisplayed = bm;
	}

	/**
	 * Shows bitmap fitted and centred. resetSupp drops any centring adjustment. Before the view has
	 * a size, the call is repeated from onLayout.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		// A width of 0 means the view has not been laid out, so no fit can be computed; only the
		// latest pending call is kept.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}
		// setImageBitmap also stores mBitmapDisplayed, which center and onLayout read.
		setImageBitmap(bitmap);
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		applyImageMatrix();
	}

	/** The supplementary zoom; 1 when the image is shown at its fitted size. */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Centres the image in the view along the given axes; an image larger than the view along an
	 * axis is moved so that no empty space shows on that axis.
	 */
	public void center(boolean horizontal, boolean vertical) {
		// Nothing to centre before layout or without a bitmap.
		if (mBitmapDisplayed == null || getWidth() <= 0) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmapDisplayed.getWidth(), mBitmapDisplayed.getHeight());
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				// An image shorter than the view is centred; e.g. view 800 and image 600 with top
				// 50 give deltaY = 100 − 50 = 50, moving its top to 100.
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		// The adjustment goes into the supplementary matrix, so the base fit is left intact.
		mSuppMatrix.postTranslate(deltaX, deltaY);
		applyImageMatrix();
	}

	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A pending call is cleared before it runs, so the call inside, which now sees a width,
		// does not schedule itself again. Otherwise a change of size refits the current bitmap and
		// keeps mSuppMatrix.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (mBitmapDisplayed != null && changed) {
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			applyImageMatrix();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mHighlightViews.size(); i++) {
			mHighlightViews.get(i).draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < mHighlightViews.size(); i++) {
				HighlightView hv = mHighlightViews.get(i);
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					mMotionEdge = edge;
					mMotionHighlightView = hv;
					mLastX = event.getX();
					mLastY = event.getY();
					hv.setFocus(true);
					invalidate();
					// Leaves only the for loop, so the first highlight hit keeps the gesture.
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				// Deltas since the previous event, in view pixels; HighlightView converts them to
				// bitmap pixels.
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends the drag; the focus set on the highlight stays.
			mMotionHighlightView = null;
			invalidate();
			break;
		default:
			break;
		}
		// Always consumed, so MOVE and UP events keep arriving after DOWN.
		return true;
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** Sets the image matrix and passes it to every highlight. */
	private void applyImageMatrix() {
		Matrix m = getImageViewMatrix();
		setImageMatrix(m);
		for (int i = 0; i < mHighlightViews.size(); i++) {
			HighlightView hv = mHighlightViews.get(i);
			hv.mMatrix.set(m);
			hv.invalidate();
		}
		invalidate();
	}

	/** Scales the bitmap to fit the view and centres it. */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		if (w <= 0 || h <= 0) {
			return;
		}
		// One uniform scale fits the whole bitmap, then the result is centred; e.g. view 1000×800
		// and bitmap 2000×1000 give min(0.5, 0.8) = 0.5, a 1000×500 image and offset (0, 150).
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}
}
