/*
 * A title bar view that inflates a shared layout into itself and exposes three parts: a left icon,
 * a title, and a horizontal container for right-side actions. Both constructors run initViews, and
 * every other method reaches the views through the fields it sets. All of addAction, addButton and
 * addActionImage put views into that one container, so the index-based methods count positions
 * among everything added so far. setListener reaches only the actions present when it is called.
 */
package org.quatetix.derive.views.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.quatetix.library.R;
import org.quatetix.library.util.ConversionUtil;

public class ActionBar extends RelativeLayout {

	/**
	 * Assigned once by initViews from the inflated layout. They stay null only if that layout
	 * lacks the matching ids.
	 */
	protected TextView mTitle;
	protected ImageButton mIcon;
	protected LinearLayout mActionLayout;

	public ActionBar(Context context) {
		super(context);
		initViews();
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public void onResume() {

	}

	public void onPause() {

	}

	/**
	 * Targets the root of the inflated layout by id, so the background of the whole bar changes,
	 * not only the action area.
	 */
	public void setBarBackgroundResourc(int backgroundResId) {
		findViewById(R.id.common_bar_layout).setBackgroundResource(
				backgroundResId);
	}

	/**
	 * 增加右侧的Action按钮
	 * 
	 * @param view
	 *            输入View组件
	 * @param index
	 *            index位置
	 */

	public void addAction(View view, int index) {
		// The index is a position among the container's current children. createParams fixes the
		// height at 44 dp, right-aligned and vertically centred.
		mActionLayout.addView(view, index, createParams());
	}

	/**
	 * 增加右侧的Action按钮
	 * 
	 * @param view
	 *            输入View组件
	 */
	public void addAction(View view) {
		mActionLayout.addView(view, createParams());
	}

	/**
	 * 增加右侧的Action按钮
	 * 
	 * @param view
	 *            输入View组件
	 * @param params
	 *            layout组件
	 */
	public void addAction(View view, LinearLayout.LayoutParams params) {
		mActionLayout.addView(view, params);
	}

	/**
	 * 增加右侧的Action按钮
	 * 
	 * @param text
	 *            输入按钮的text
	 */
	@SuppressWarnings("deprecation")
	public Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(14);
		// ConversionUtil turns the dp amounts into pixels for the current screen, so the padding
		// looks the same across densities.
		int verticalPadding = ConversionUtil.convertDipToPx(getContext(), 4);
		int horizonPadding = ConversionUtil.convertDipToPx(getContext(), 8);
		button.setPadding(horizonPadding, verticalPadding, horizonPadding,
				verticalPadding);
		mActionLayout.addView(button, createParams());
		return button;
	}

	@SuppressWarnings("deprecation")
	public Button addButton(String text, int width, int height) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(14);
		int verticalPadding = ConversionUtil.convertDipToPx(getContext(), 4);
		int horizonPadding = ConversionUtil.convertDipToPx(getContext(), 8);
		button.setPadding(horizonPadding, verticalPadding, horizonPadding,
				verticalPadding);
		mActionLayout.addView(button, createParams(width, height));
		return button;
	}

	public ImageView addActionImage(int id, int drawbleId) {
		ImageView image = createActionImage(id, drawbleId);
		// WRAP_CONTENT and MATCH_PARENT are negative, so the six-argument overload keeps them as
		// they are. The 10 dp right margin is converted here because that overload takes margins
		// in pixels. These params replace the ones createActionImage set.
		mActionLayout.addView(image, createParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 0, 0,
				ConversionUtil.convertDipToPx(getContext(), 10), 0));
		return image;
	}

	private ImageView createActionImage(int id, int drawbleId) {
		ImageView image = new ImageView(getContext());
		image.setId(id);
		image.setImageResource(drawbleId);
		image.setLayoutParams(createParams());
		// Padding of 10 on each side is in raw pixels, not dp.
		image.setPadding(10, 0, 10, 0);
		return image;
	}

	/**
	 * 设置按钮的可见性
	 * 
	 * @param index
	 * @param visibility
	 */
	public void setActionVisibility(int index, int visibility) {
		// For an index outside the children, getChildAt gives null and the exception is swallowed,
		// so the call does nothing.
		try {
			mActionLayout.getChildAt(index).setVisibility(visibility);
		} catch (Exception ex) {
		}
	}

	/**
	 * 移除右侧的Action按钮
	 * 
	 * @param index
	 *            输入index
	 */
	public void removeAction(int index) {
		try {
			// Any exception raised for a bad index is swallowed, leaving the container unchanged.
			mActionLayout.removeView(mActionLayout.getChildAt(index));
		} catch (Exception ex) {
		}
	}

	/**
	 * 移除右侧的Action按钮
	 * 
	 * @param view
	 *            输入View
	 */
	public void removeAction(View view) {
		mActionLayout.removeView(view);
	}

	/**
	 * 设置ACtionBar的标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 设置ACtionBar的标题
	 * 
	 * @param strId
	 */
	public void setTitle(int strId) {
		mTitle.setText(strId);
	}

	/**
	 * 设置左上角的图标
	 * 
	 * @param drawable
	 */
	public void setIconDrawable(Drawable drawable) {
		mIcon.setBackgroundDrawable(drawable);
	}

	public void setIconText(String text) {
		mIcon.setBackgroundDrawable(null);
	}

	public void setIconDrawableLeft(Drawable drawable, String text) {
	}

	/**
	 * 设置监听事件
	 * 
	 * @param onClickListener
	 */
	public void setListener(OnClickListener onClickListener) {
		// The icon, the title and each action present now all share one listener. Actions added
		// after this call get none, so call it again after adding them.
		mIcon.setOnClickListener(onClickListener);
		mTitle.setOnClickListener(onClickListener);
		int childCount = mActionLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = mActionLayout.getChildAt(i);
			childView.setOnClickListener(onClickListener);
		}
	}

	private void initViews() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflating with this view as the root makes the layout's views children of the bar, which
		// the findViewById calls below rely on.
		layoutInflater.inflate(R.layout.common_action_bar, this);
		mIcon = (ImageButton) findViewById(R.id.common_action_icon);
		mTitle = (TextView) findViewById(R.id.common_action_title);
		mActionLayout = (LinearLayout) findViewById(R.id.common_action_button_layout);
	}

	private LinearLayout.LayoutParams createParams() {
		// Default params for actions: wrap-content width and a fixed 44 dp height.
		int normalHeight = ConversionUtil.convertDipToPx(getContext(), 44);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, normalHeight);
		params.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		return params;
	}

	private LinearLayout.LayoutParams createParams(int width, int height) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ConversionUtil.convertDipToPx(getContext(), width),
				ConversionUtil.convertDipToPx(getContext(), height));
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		return params;
	}

	/**
	 * width and height are in dp, or the WRAP_CONTENT and MATCH_PARENT constants, which are kept;
	 * left, top, right and bottom are in px.
	 */
	private LinearLayout.LayoutParams createParams(int width, int height, int left,
			int top, int right, int bottom) {
		// For example, width WRAP_CONTENT stays WRAP_CONTENT, while a height of 30 becomes the
		// pixel size of 30 dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width < 0 ? width : ConversionUtil.convertDipToPx(getContext(), width),
				height < 0 ? height : ConversionUtil.convertDipToPx(getContext(), height));
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.setMargins(left, top, right, bottom);
		return params;
	}
}
