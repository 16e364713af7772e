/*
 * Tab bar that sits above or below a content view built by subclasses. onFinishInflate takes the
 * group's XML children as tab buttons and detaches them. setup then puts them into a TabWidgetBar
 * with equal widths and places the subclass's content next to it. A tap calls setCurrentTab, which
 * subclasses must answer with onTabSelected. onTabSelected marks the buttons, moves the bar's
 * cursor and tells the listener. setup must run before onTabSelected, which uses the bar it
 * creates.
 */
package com.evdevex.easyimproveclient.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar over a content view. The tab buttons are the group's own children in the layout XML
 * (e.g. TextViews with the tab titles), in tab order; setup moves them into the TabWidgetBar and
 * adds the content view that subclasses create. The current tab's button is setSelected(true).
 */
public abstract class BaseTabGroup extends LinearLayout {

	/**
	 * Holds the buttons in XML order; a button's index is its tab position.
	 */
	private List<View> mTabViews = new ArrayList<View>();
	private TabWidgetBar mTabWidgetBar;
	private TabChangedListener mTabChangedListener;
	/**
	 * -1 means no tab has been selected yet, so the first onTabSelected always counts as a change.
	 */
	protected int mCurrentTab = -1;

	public BaseTabGroup(Context context) {
		super(context);
	}

	public BaseTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are collected before removeAllViews, so each button is free of a parent when
		// setup adds it to the bar.
		for (int i = 0; i < getChildCount(); i++) {
			mTabViews.add(getChildAt(i));
		}
		removeAllViews();
	}

	/**
	 * Builds the bar and the content. position 1 puts the bar above the content, 0 below it.
	 */
	public void setup(int position) {
		setOrientation(VERTICAL);
		// Clears anything left in the layout before the bar and content are added.
		removeAllViews();
		mTabWidgetBar = new TabWidgetBar(getContext());
		for (int i = 0; i < mTabViews.size(); i++) {
			// A copy made for the listener, so each button reports its own position.
			final int index = i;
			View tabView = mTabViews.get(i);
			LayoutParams old = (LayoutParams) tabView.getLayoutParams();
			// The button keeps its XML height unless that was MATCH_PARENT, which becomes
			// WRAP_CONTENT. The cast holds because the buttons were children of this LinearLayout
			// when they were inflated.
			int height = old != null && old.height != LayoutParams.MATCH_PARENT ? old.height : LayoutParams.WRAP_CONTENT;
			// Width 0 with weight 1 shares the bar equally, for example three buttons in a 1080px
			// bar get 360px each.
			mTabWidgetBar.addView(tabView, new LayoutParams(0, height, 1f));
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// onTabClick fires before switching, even when the tapped tab is already
					// current.
					if (mTabChangedListener != null) {
						mTabChangedListener.onTabClick(index);
					}
					setCurrentTab(index);
				}
			});
		}
		View content = onCreateContentView();
		// Height 0 with weight 1 gives the content all vertical space the bar does not take.
		LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
		// 0 puts the bar below the content; any other value puts it above.
		if (position == 0) {
			addView(content, contentLp);
			addView(mTabWidgetBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		} else {
			addView(mTabWidgetBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(content, contentLp);
		}
	}

	protected abstract View onCreateContentView();

	/**
	 * Shows the content of the given tab; the subclass reports the change with onTabSelected.
	 */
	public abstract void setCurrentTab(int position);

	/**
	 * Called by subclasses when the current tab has changed: marks the tab and tells the listener.
	 */
	protected void onTabSelected(int position) {
		// The change is measured against the old tab before mCurrentTab is overwritten, so
		// re-selecting the current tab does not call onTabChanged.
		boolean changed = mCurrentTab != position;
		mCurrentTab = position;
		for (int i = 0; i < mTabViews.size(); i++) {
			mTabViews.get(i).setSelected(i == position);
		}
		// Offset 0 snaps the cursor exactly under the tab, ending any partway position left by a
		// swipe.
		mTabWidgetBar.setCursor(position, 0f);
		if (changed && mTabChangedListener != null) {
			// A position beyond the buttons still notifies the listener, with null as the button.
			mTabChangedListener.onTabChanged(position, position < mTabViews.size() ? mTabViews.get(position) : null);
		}
	}

	public TabWidgetBar getTabWidgetBar() {
		return mTabWidgetBar;
	}

	public void setOnTabChangeListener(TabChangedListener listener) {
		mTabChangedListener = listener;
	}

	public interface TabChangedListener {
		/** A tab button was tapped (before switching). */
		void onTabClick(int position);

		/** The current tab changed, by tap or swipe; parent is that tab's button. */
		void onTabChanged(int position, View parent);
	}

	/**
	 * The row of tab buttons, with a cursor drawable drawn along its bottom under the current tab.
	 */
	public static class TabWidgetBar extends LinearLayout {

		private Drawable mCursor;
		private boolean mFitTabWidth;
		private int mPosition;
		private float mOffset;

		public TabWidgetBar(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setWillNotDraw(false);
		}

		/**
		 * fitTabWidth true: the cursor is as wide as a tab; false: its own width, centred.
		 */
		public void setAnimDrawable(Drawable drawable, boolean fitTabWidth) {
			mCursor = drawable;
			mFitTabWidth = fitTabWidth;
			invalidate();
		}

		void setCursor(int position, float offset) {
			mPosition = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// The children are drawn first, so the cursor appears on top of the buttons.
			super.dispatchDraw(canvas);
			int count = getChildCount();
			if (mCursor == null || count == 0) {
				return;
			}
			// Tab width comes from the bar's width and child count, assuming equal shares as setup
			// lays them out.
			float tabWidth = getWidth() / (float) count;
			// A drawable with no intrinsic height, such as a plain colour, gets 3dp, for example
			// 9px at density 3.
			int cursorHeight = mCursor.getIntrinsicHeight() > 0 ? mCursor.getIntrinsicHeight()
					: (int) (3 * getResources().getDisplayMetrics().density);
			int cursorWidth = mFitTabWidth || mCursor.getIntrinsicWidth() <= 0 ? (int) tabWidth : mCursor.getIntrinsicWidth();
			// The cursor is centred within its tab and shifted by the swipe offset. With a 1080px
			// bar, three tabs, position 1, offset 0.5 and a 120px cursor: 1.5 × 360 + (360 − 120)
			// / 2 = 660.
			int left = (int) ((mPosition + mOffset) * tabWidth + (tabWidth - cursorWidth) / 2f);
			mCursor.setBounds(left, getHeight() - cursorHeight, left + cursorWidth, getHeight());
			mCursor.draw(canvas);
		}
	}
}
