/*
 * Draws a horizontal row of dots. The constructor reads sizes and colours from the
 * GalleryIndicator styleable with density-scaled defaults; setCount changes the dot count and
 * triggers a new measure, while setSeletion only repaints. onMeasure asks for the row plus
 * padding, and onDraw centres the row in whatever size the parent gave.
 */
package org.quatetix.library.views.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.quatetix.library.R;

/**
 * A row of page dots, centred in the view; the selected dot takes point_seleted_color. Styleable
 * GalleryIndicator: count, space (between dots), point_size (dot diameter), point_seleted_color,
 * point_normal_color, point_radius (corner radius of square dots), point_style (0 round, 1 square).
 */
public class GalleryIndicator extends View {

	private int mCount;
	private int mSelection;
	private float mSpace;
	private float mPointSize;
	private float mPointRadius;
	private int mPointStyle;
	private int mSelectedColor;
	private int mNormalColor;
	/**
	 * Shared by all dots; its colour is set again before each one is drawn.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GalleryIndicator(Context context) {
		this(context, null);
	}

	public GalleryIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GalleryIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GalleryIndicator, defStyle, 0);
		mCount = a.getInt(R.styleable.GalleryIndicator_count, 0);
		// The defaults are 8 dip in pixels, e.g. 16 px at density 2.
		mSpace = a.getDimension(R.styleable.GalleryIndicator_space, 8 * density);
		mPointSize = a.getDimension(R.styleable.GalleryIndicator_point_size, 8 * density);
		mSelectedColor = a.getColor(R.styleable.GalleryIndicator_point_seleted_color, 0xFF2E7D32);
		mNormalColor = a.getColor(R.styleable.GalleryIndicator_point_normal_color, 0xFFBDBDBD);
		mPointRadius = a.getDimension(R.styleable.GalleryIndicator_point_radius, 0);
		// Any value other than 1 draws circles.
		mPointStyle = a.getInt(R.styleable.GalleryIndicator_point_style, 0);
		a.recycle();
	}

	public void setCount(int count) {
		mCount = count;
		// A selection past the new end resets to the first dot: shrinking from 5 dots to 3 with
		// selection 4 gives 0.
		if (mSelection >= count) {
			mSelection = 0;
		}
		// requestLayout is needed because the measured width depends on the count; invalidate
		// alone only repaints.
		requestLayout();
		invalidate();
	}

	/**
	 * No range check is made; a position outside 0..count-1 leaves every dot unselected.
	 */
	public void setSeletion(int position) {
		mSelection = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 5 dots of 8 px with 8 px spacing and no padding want 5*8 + 4*8 = 72 px;
		// resolveSize then applies the parent's limits.
		int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * mPointSize + Math.max(0, mCount - 1) * mSpace);
		int height = (int) (getPaddingTop() + getPaddingBottom() + mPointSize);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount <= 0) {
			return;
		}
		float total = mCount * mPointSize + (mCount - 1) * mSpace;
		// The row is centred on the whole width, so a row wider than the view overflows equally on
		// both sides.
		float left = (getWidth() - total) / 2f;
		float top = (getHeight() - mPointSize) / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelection ? mSelectedColor : mNormalColor);
			// Each dot starts one size plus one space after the previous: with 8 px dots and
			// spacing, at left, left+16, left+32.
			float x = left + i * (mPointSize + mSpace);
			if (mPointStyle == 1) {
				// mPointRadius rounds the square corners; 0 gives sharp corners.
				canvas.drawRoundRect(new RectF(x, top, x + mPointSize, top + mPointSize), mPointRadius, mPointRadius, mPaint);
			} else {
				canvas.drawCircle(x + mPointSize / 2f, top + mPointSize / 2f, mPointSize / 2f, mPaint);
			}
		}
	}
}
