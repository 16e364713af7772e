/*
 * Builds a vertical layout from a FrameLayout with a generated id plus an inflated bar, and swaps
 * fragments in that container through the host's child fragment manager. setupInFragment must run
 * first, because addTab reads the container id and the manager. Tabs are then registered in order,
 * and nothing shows until setCurrentTab is called. Any mode other than 0 takes nav_employeebar,
 * placed above the container. mTabs and mCurrentTab are the shared state: each TabInfo holds its
 * fragment once it is created or found by tag, and mCurrentTab indexes the one shown, or -1.
 */
package org.quatetix.library.views.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.quatetix.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar over a container that hosts one fragment per tab, in the host fragment's child
 * fragment manager. Tapping a tab hides the current fragment and shows (first time: adds) the
 * tapped one, so each tab keeps its state. The mode given to setupInFragment picks the bar:
 * 0 = R.layout.nav_controlbar under the container (main tabs), 1 = R.layout.nav_employeebar above
 * it. The bar's buttons are the tabs, in the order of addTab.
 */
public class FragmentHostTabGroup extends LinearLayout {

	private FragmentManager mFragmentManager;
	private FrameLayout mContainer;
	private ViewGroup mTabBar;
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private int mCurrentTab = -1;

	public FragmentHostTabGroup(Context context) {
		super(context);
	}

	public FragmentHostTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupInFragment(Fragment host, int mode) {
		mFragmentManager = host.getChildFragmentManager();
		setOrientation(VERTICAL);
		// Calling this again starts over: the old views and tab list are dropped, while fragments
		// already added stay in the child manager, since no transaction runs here.
		removeAllViews();
		mTabs.clear();
		mCurrentTab = -1;

		mContainer = new FrameLayout(getContext());
		// The generated id gives ft.add a target and makes the tags built in addTab distinct per
		// container.
		mContainer.setId(View.generateViewId());
		LayoutParams containerLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);

		View bar = LayoutInflater.from(getContext()).inflate(
				mode == 0 ? R.layout.nav_controlbar : R.layout.nav_employeebar, this, false);
		View group = bar.findViewById(R.id.tab_group);
		// The buttons are the children of R.id.tab_group when it is a ViewGroup, otherwise the
		// children of the bar's root.
		mTabBar = group instanceof ViewGroup ? (ViewGroup) group : (ViewGroup) bar;
		if (mode == 0) {
			addView(mContainer, containerLp);
			addView(bar);
		} else {
			addView(bar);
			addView(mContainer, containerLp);
		}
	}

	/**
	 * Adds the next tab; its button is the bar's child at the same index.
	 */
	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		final int index = mTabs.size();
		// For container id 7 and the third tab the tag is "tab:7:2"; a fragment already held under
		// that tag is reused instead of being added twice.
		TabInfo info = new TabInfo(clss, args, "tab:" + mContainer.getId() + ":" + index);
		info.fragment = mFragmentManager.findFragmentByTag(info.tag);
		mTabs.add(info);
		// Tabs past the bar's child count get no button and can only be reached through
		// setCurrentTab.
		if (index < mTabBar.getChildCount()) {
			View tabView = mTabBar.getChildAt(index);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
		}
	}

	public void setCurrentTab(int index) {
		if (index < 0 || index >= mTabs.size() || index == mCurrentTab) {
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mCurrentTab >= 0) {
			Fragment current = mTabs.get(mCurrentTab).fragment;
			if (current != null) {
				// Hiding instead of removing keeps the old tab's view and state.
				ft.hide(current);
			}
		}
		TabInfo info = mTabs.get(index);
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(getContext(), info.clss.getName(), info.args);
			ft.add(mContainer.getId(), info.fragment, info.tag);
		} else {
			ft.show(info.fragment);
		}
		// The commit is scheduled, not run at once, so the new fragment may not be attached yet
		// when this method returns.
		ft.commitAllowingStateLoss();
		mCurrentTab = index;
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			mTabBar.getChildAt(i).setSelected(i == index);
		}
	}

	public Fragment getCurrentFragment() {
		return mCurrentTab >= 0 ? mTabs.get(mCurrentTab).fragment : null;
	}

	private static class TabInfo {
		final Class<? extends Fragment> clss;
		final Bundle args;
		final String tag;
		Fragment fragment;

		TabInfo(Class<? extends Fragment> clss, Bundle args, String tag) {
			this.clss = clss;
			this.args = args;
			this.tag = tag;
		}
	}
}
