package com.evdevex.easyimproveclient;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.quatetix.library.views.banner.GalleryIndicator;

/**
 * Four welcome pages. The pager ends either by tapping the root of welcome4 or by dragging past
 * the last page until scrolling goes idle.
 */
public class LaunchPager extends ViewPager {
	
	private List<WeakReference<View>> mViews;
	private GalleryIndicator mIndicator;
	private OnLaunchEndListener mListener;
	private int mScrollState = 0;
	private int pageSize = 0;
	
	//the tag used to judge which view is scrolled to.
	private int mPostion;				
	private boolean isLastPageScrolled;

	public LaunchPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * this function used to init view list, 
	 * @param indicator call it to keep the indicator info and view pager, may be null
	 */
	public void setup(GalleryIndicator indicator) {
		mIndicator = indicator;
		mViews = new ArrayList<WeakReference<View>>();
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		mViews.add(new WeakReference<View>(inflater.inflate(R.layout.welcome1, null)));
		mViews.add(new WeakReference<View>(inflater.inflate(R.layout.welcome2, null)));
		mViews.add(new WeakReference<View>(inflater.inflate(R.layout.welcome3, null)));
		
		View view = inflater.inflate(R.layout.welcome4, null);
		mViews.add(new WeakReference<View>(view));
		// pageSize stays at 4 after setup, and the end-of-pager checks below compare against
		// pageSize - 1 = 3.
		pageSize = mViews.size();
		view.findViewById(R.id.rl_welcome4).setOnClickListener(mClickListener);
		
		
		if(mIndicator != null) {
			mIndicator.setCount(mViews.size());
		}
	
		// The adapter shares this same list, so clearing mViews on detach also makes getCount
		// return 0.
		setAdapter(new launchPagerAdapter(mViews));
		setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int postion) {
				//pos hold last value it scroll to, if state idle and pos value equals size-1, jump to main page
				if(mIndicator != null) {
					mIndicator.setSeletion(postion);
				}
				mPostion = postion;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// compare pre page count with current position to judge if the last page is dragged
				if(position == pageSize - 1 && mScrollState == SCROLL_STATE_DRAGGING) {
					isLastPageScrolled = true;
				}
				else {
					isLastPageScrolled = false;
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
				//judge if reach last page drag to left and scroll is done
				if(isLastPageScrolled && mScrollState == SCROLL_STATE_IDLE && mPostion == (pageSize - 1)) {
					if(mListener != null) {
						mListener.onFinish();
					}
				}
				
			}
		});
	}
	
	/**
	 * set the launch finish listner, call when animation is played
	 * @param launchEndListener will call if finish all welcome page finished
	 */
	public void setOnLaunchEndListener(OnLaunchEndListener launchEndListener){
		mListener = launchEndListener;
	}
	
	/**
	 * The indicator is kept in step with the pager, so hiding the pager also hides it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(mIndicator != null) {
			mIndicator.setVisibility(visibility);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mViews != null) {
			mViews.clear();
		}
		
		System.gc();
		super.onDetachedFromWindow();
	}
	
	class launchPagerAdapter extends PagerAdapter {
		
		List<WeakReference<View>> mViews;
		
		launchPagerAdapter(List<WeakReference<View>> views) {
			mViews = views;
		}

		@Override
		public int getCount() {
			return mViews != null ? mViews.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their WeakReference, so a match compares the view the reference
			// still holds.
			return view == ((WeakReference<View>) object).get();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every data change rebuild all pages.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			WeakReference<View> weakReference = mViews.get(position);
			// The view may have been collected. It is inflated again by position, and welcome4
			// gets its click listener back because only that page can close the pager.
			if(weakReference.get() == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				RelativeLayout rl_view;
				switch(position) {
				case 0:
					weakReference = new WeakReference<View>(inflater.inflate(R.layout.welcome1, null));
					break;
				case 1:
					weakReference = new WeakReference<View>(inflater.inflate(R.layout.welcome2, null));
					break;
				case 2:
					weakReference = new WeakReference<View>(inflater.inflate(R.layout.welcome3, null));
					break;
				case 3:
					View view = inflater.inflate(R.layout.welcome4, null);
					weakReference = new WeakReference<View>(view);
					rl_view = (RelativeLayout) view.findViewById(R.id.rl_welcome4);
					rl_view.setOnClickListener(mClickListener);
					break;
				}
			}
			container.addView(weakReference.get());
			return weakReference;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's own reference: a re-inflated page is not the one mViews still holds.
			container.removeView(((WeakReference<View>) object).get());
		}
	}
	
	/**
	 * This listener pass to LaunchPager, and call it's onFinish method when Launch were finished
	 */
	interface OnLaunchEndListener {
		public void onFinish();
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//close the launch page and invoke the mListener.
			//only rl_welcome4 can do that
			if(v.getId() == R.id.rl_welcome4) {
				// This goes through the overridden setVisibility, so the indicator is hidden too.
				// The pager is then removed from its parent before the listener runs.
				setVisibility(GONE);
				((ViewGroup)getParent()).removeView(LaunchPager.this);
				if(mListener != null) {
					mListener.onFinish();
				}
			}
		}
	};
	
}
