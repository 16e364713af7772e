/*
 * Builds a horizontal row of toggle buttons in setValue and keeps three lists indexed by tab: the
 * buttons, the caller's views, and height-capped wrapper panels. A tab click goes through
 * onTabClick, which dismisses any popup that is showing. Unless the same tab was already open, it
 * then calls showPopup, which builds a fresh PopupWindow holding that tab's panel over a dimmed
 * backdrop below the row. Every dismissal ends in onDismiss, which unchecks the tab, calls hide on
 * ViewBaseAction views and detaches the panel. mSelectPosition and mPopupWindow are the state
 * these steps share.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.evdevex.easyimproveclient.R;

import java.util.ArrayList;

/**
 * A row of toggle tabs (R.layout.toggle_button). Each tab opens its own dropdown view in a popup
 * under the row, over a dimmed area that closes it when tapped. Tapping the open tab again,
 * another tab, or onPressBack closes the dropdown.
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {

	/**
	 * Index i in each of these lists belongs to tab i; setValue clears and fills all three
	 * together.
	 */
	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViews = new ArrayList<View>();
	private ArrayList<FrameLayout> mPanels = new ArrayList<FrameLayout>();
	private PopupWindow mPopupWindow;
	/**
	 * Tab whose popup is showing, or -1 when none; onDismiss resets it.
	 */
	private int mSelectPosition = -1;
	/**
	 * Upper bound in pixels for a panel's height, read once at construction.
	 */
	private int mMaxPanelHeight;

	public ExpandTabView(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		mMaxPanelHeight = getResources().getDimensionPixelSize(R.dimen.expand_tab_eara_height);
	}

	/**
	 * One tab per text, each opening the view at the same index.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Dismissing first runs onDismiss while the old lists still hold the shown tab, so its
		// button and panel are released before the lists are cleared.
		closePopup();
		removeAllViews();
		mToggleButtons.clear();
		mViews.clear();
		mPanels.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The tab count follows viewArray, and extra texts are ignored; e.g. 3 views and 2 texts
		// give a third tab with an empty label.
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
			String text = i < textArray.size() ? textArray.get(i) : "";
			// Setting the on, off and current text alike keeps the label unchanged when the toggle
			// switches state.
			tButton.setTextOn(text);
			tButton.setTextOff(text);
			tButton.setText(text);
			addView(tButton);
			mToggleButtons.add(tButton);

			View view = viewArray.get(i);
			mViews.add(view);
			FrameLayout panel = new FrameLayout(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// AT_MOST lets the panel be shorter than mMaxPanelHeight but never taller,
					// whatever height the popup offers.
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mMaxPanelHeight, MeasureSpec.AT_MOST));
				}
			};
			// A view can have only one parent, and addView throws otherwise, so it is detached
			// from any earlier container first.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			panel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mPanels.add(panel);

			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
		}
	}

	public void setTitle(String title, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			ToggleButton tButton = mToggleButtons.get(position);
			tButton.setTextOn(title);
			tButton.setTextOff(title);
			tButton.setText(title);
		}
	}

	public String getTitle(int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			CharSequence text = mToggleButtons.get(position).getText();
			return text == null ? "" : text.toString();
		}
		return "";
	}

	/**
	 * Closes the open dropdown. Returns true if one was open.
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			closePopup();
			return true;
		}
		return false;
	}

	private void onTabClick(int position) {
		// Read before closePopup, because the dismissal sets mSelectPosition to -1 and
		// mPopupWindow to null.
		boolean wasOpen = mPopupWindow != null && mPopupWindow.isShowing() && mSelectPosition == position;
		closePopup();
		if (!wasOpen) {
			showPopup(position);
		}
	}

	private void showPopup(int position) {
		mSelectPosition = position;
		int[] location = new int[2];
		getLocationOnScreen(location);
		// The popup reaches from the bottom of this row to the bottom of the root view, so the
		// backdrop covers the rest of the screen; e.g. root 1920, row top 300 and row height 100
		// give 1520.
		int height = getRootView().getHeight() - location[1] - getHeight();
		if (height <= 0) {
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		FrameLayout content = new FrameLayout(getContext());
		// Half-transparent black backdrop; a tap on it outside the panel closes the popup through
		// onPressBack.
		content.setBackgroundColor(0x80000000);
		content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPressBack();
			}
		});
		FrameLayout panel = mPanels.get(position);
		// A clickable panel consumes its own taps, so they never reach the backdrop's close
		// listener.
		panel.setClickable(true);
		content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mPopupWindow = new PopupWindow(content, getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT, height);
		// Transparent, so only the content's dim colour shows behind the panel.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setOnDismissListener(this);
		View view = mViews.get(position);
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
		mToggleButtons.get(position).setChecked(true);
		mPopupWindow.showAsDropDown(this, 0, 0);
	}

	private void closePopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// The bounds check covers a dismissal with no tab selected.
		if (mSelectPosition >= 0 && mSelectPosition < mToggleButtons.size()) {
			mToggleButtons.get(mSelectPosition).setChecked(false);
			View view = mViews.get(mSelectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
			FrameLayout panel = mPanels.get(mSelectPosition);
			// Detaching lets the same panel be added to a new content frame the next time this tab
			// opens.
			if (panel.getParent() instanceof ViewGroup) {
				((ViewGroup) panel.getParent()).removeView(panel);
			}
		}
		mSelectPosition = -1;
		mPopupWindow = null;
	}
}
