/*
 * Tab group whose content is a ViewPager of fragments. setup calls onCreateContentView, which
 * builds the pager and a TabsAdapter on the hosting FragmentActivity's fragment manager, and
 * defers attaching the adapter by one post. addTab appends TabInfo records that the adapter turns
 * into fragments. instantiateItem stores each fragment back into its TabInfo for later lookup.
 * Swipes drive the cursor and onTabSelected; taps go through setCurrentTab. addTab and
 * setPagerOffscreenPageLimit need setup to have run first, because they use the adapter and pager
 * it creates.
 */
package com.evdevex.easyimproveclient.tabs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager of fragments. The fragments live in the activity's fragment manager (the
 * activity dispatches BACK to them from there). Swiping or tapping a tab changes the current tab.
 */
public class FragmentPagerTabGroup extends BaseTabGroup {

	private ViewPager mViewPager;
	private List<TabInfo> mTabs = new ArrayList<TabInfo>();
	private TabsAdapter mAdapter;

	public FragmentPagerTabGroup(Context context) {
		super(context);
	}

	public FragmentPagerTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateContentView() {
		mViewPager = new ViewPager(getContext());
		// FragmentPagerAdapter tags its fragments with the pager's id, so the pager needs a real
		// id before the adapter is attached.
		mViewPager.setId(View.generateViewId());
		mAdapter = new TabsAdapter(findActivity(getContext()).getSupportFragmentManager());
		// The adapter runs its own transactions on the activity's fragment manager, which must not be
		// entered again while it is adding the fragment that holds this view: fill the pager later.
		mViewPager.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setAdapter(mAdapter);
				// Applies a tab chosen before the adapter was attached, since setCurrentItem does
				// nothing while the pager has no adapter.
				mViewPager.setCurrentItem(Math.max(mCurrentTab, 0), false);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Passes the swipe progress, for example position 0 with offset 0.5 halfway to tab
				// 1, so the cursor follows the finger.
				getTabWidgetBar().setCursor(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				// Fires both for swipes and for setCurrentItem calls made by setCurrentTab.
				onTabSelected(position);
			}
		});
		return mViewPager;
	}

	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		mTabs.add(new TabInfo(clss, args));
		// The adapter is created in onCreateContentView, so addTab must come after setup.
		mAdapter.notifyDataSetChanged();
		// The first tab added marks button 0 as selected and moves the cursor to it.
		if (mCurrentTab < 0) {
			onTabSelected(0);
		}
	}

	public void setPagerOffscreenPageLimit(int limit) {
		mViewPager.setOffscreenPageLimit(limit);
	}

	@Override
	public void setCurrentTab(int position) {
		if (position < 0 || position >= mTabs.size()) {
			return;
		}
		// This reaches onTabSelected through onPageSelected when the pager already has its
		// adapter. The direct call below then finds no change, so the listener fires only once.
		mViewPager.setCurrentItem(position);
		onTabSelected(position);
	}

	/**
	 * The fragment of the tab at position, or null before the pager has created it.
	 */
	public Fragment getFragmentByPosition(int position) {
		if (position < 0 || position >= mTabs.size()) {
			return null;
		}
		// The fragment is set only in instantiateItem, so it stays null until the pager has
		// created that page.
		return mTabs.get(position).fragment;
	}

	public Fragment getCurrentFragment() {
		return getFragmentByPosition(mViewPager.getCurrentItem());
	}

	private static FragmentActivity findActivity(Context context) {
		// Unwraps wrappers such as themed contexts until the FragmentActivity is reached; if the
		// chain holds none, the cast below throws ClassCastException.
		while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (FragmentActivity) context;
	}

	private static class TabInfo {
		final Class<? extends Fragment> clss;
		final Bundle args;
		/**
		 * Filled by the adapter on instantiation, not by the constructor.
		 */
		Fragment fragment;

		TabInfo(Class<? extends Fragment> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	private class TabsAdapter extends FragmentPagerAdapter {

		TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// The adapter calls this only when the fragment manager has no fragment under this
			// page's tag. A new instance is built from the class name and the tab's arguments.
			return Fragment.instantiate(getContext(), info.clss.getName(), info.args);
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			// The pager may hand back a fragment it already holds, so the tab keeps whichever it returns.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Stores whichever fragment was returned, either new or restored, so
			// getFragmentByPosition matches what the pager shows.
			mTabs.get(position).fragment = fragment;
			return fragment;
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}
	}
}
