/*
 * An ActionBar set up from XML attributes and the shared ActionBarHelper config. Its click
 * handling either finishes the hosting activity or closes the attached fragment. The constructor
 * casts the context to Activity, so the bar must be inflated from an Activity context. initViews
 * reads the title and mode, applies the background, title colour and icon, then installs one
 * listener. setup supplies the fragment later; until it is called, any click finishes the
 * activity.
 */
package org.quatetix.derive.views.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.library.R;

public class NormalActionBar extends ActionBar {

	public enum Mode {
		MAIN(1), // 首页模式
		SECONDARY(2),// 二级页面模式
		NONE(3); // 只有标题模式

		Mode(int modeInt) {
			this.mIntValue = modeInt;
		}

		private int mIntValue;

		/**
		 * Values match on the stored int; any unknown value falls back to NONE. For example, 2
		 * gives SECONDARY and 7 gives NONE.
		 */
		public static Mode getEnum(int value) {
			for (Mode v : values())
				if (v.mIntValue == value)
					return v;
			return NONE;
		}
	}

	private WeakReference<Activity> activity;
	private BaseFragment mBaseFragment;
	private Mode mMode = Mode.NONE;

	public NormalActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The activity is held weakly, so the bar does not keep it from being garbage-collected.
		this.activity = new WeakReference<Activity>((Activity) context);
		initViews(context, attrs);
	}

	public void setup(BaseFragment baseFragment) {
		this.mBaseFragment = baseFragment;
	}

	public void onTabChanged(int newTabPosition) {

	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}

	private void initViews(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ActionBar);
		// Falls back to the app name when the layout gives no title attribute.
		String title = context.getString(R.string.app_name);
		if (typedArray.hasValue(R.styleable.ActionBar_actionBarTitle)) {
			title = typedArray.getString(R.styleable.ActionBar_actionBarTitle);
		}
		setTitle(title);
		if (typedArray.hasValue(R.styleable.ActionBar_actionBarMode)) {
			this.mMode = Mode.getEnum(typedArray.getInteger(
					R.styleable.ActionBar_actionBarMode, Mode.NONE.mIntValue));
		}

		// Recycled only after the last read; any new attribute must be read above this line.
		typedArray.recycle();

		final ActionBarHelper.ActionBarConfig actionBarConfig = ActionBarHelper
				.getInstance().getActionBarConfig();
		// The config is read once here, so a later setActionBarConfig does not change bars that
		// already exist.
		if (actionBarConfig != null) {
			if (actionBarConfig.backgroundRes != 0) {
				findViewById(R.id.common_bar_layout).setBackgroundResource(
						actionBarConfig.backgroundRes);
			}
			if (actionBarConfig.titleColorRes != 0) {
				Resources resources = this.getResources();
				final ColorStateList csl = resources
						.getColorStateList(actionBarConfig.titleColorRes);
				if (csl != null) {
					mTitle.setTextColor(csl);
				}
			}
		}
		switch (mMode) {
		case MAIN:
			if (actionBarConfig != null
					&& actionBarConfig.iconMainRes != 0) {
				mIcon.setBackgroundResource(actionBarConfig.iconMainRes);
			}
			break;
		// SECONDARY has no break and continues into NONE, so both modes end up with
		// iconSecondaryRes on the icon.
		case SECONDARY:
			if (actionBarConfig != null
					&& actionBarConfig.iconSecondaryRes != 0) {
				mIcon.setBackgroundResource(actionBarConfig.iconSecondaryRes);
			}
		case NONE:
			if (actionBarConfig != null
					&& actionBarConfig.iconSecondaryRes != 0) {
				mIcon.setBackgroundResource(actionBarConfig.iconSecondaryRes);
			}
			break;
		default:
			break;
		}
		// The listener reaches only the views present now; actions added later need setListener
		// again.
		setListener(createOnclickListener());
	}

	private OnClickListener createOnclickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no fragment set, or in MAIN mode, a click on any view (icon, title or
				// action) finishes the activity.
				if (mBaseFragment == null
						|| mMode.mIntValue == Mode.MAIN.mIntValue) {
					activity.get().finish();
				} else {
					// Otherwise only the icon reacts, and both branches close the fragment. Clicks
					// on the title or on actions do nothing.
					if (v.getId() == R.id.common_action_icon) {
						if ((mBaseFragment != null && mBaseFragment instanceof SlidingExitFragment)) {
							mBaseFragment.finishFragment();
						} else if (mBaseFragment != null
								&& v.getId() == R.id.common_action_icon) {
							mBaseFragment.finishFragment();
						}
					}
				}
			}
		};
	}

	/**
	 * Looks the id up anywhere in the bar's view tree; if the id is absent, the call is ignored.
	 */
	public void setActionEnabled(boolean enable, int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			setActionEnabled(enable, view);
		}
	}

	public void setActionEnabled(boolean enable, View view) {
		view.setEnabled(enable);
	}

}
