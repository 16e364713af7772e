/*
 * ViewPager subclass that only guards touch interception. When the base class throws
 * IllegalArgumentException, the event is reported as not intercepted, so it continues to the page
 * below and the gesture does not crash the screen.
 */
package com.evdevex.easyimproveclient.previewpicture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the IllegalArgumentException ("pointerIndex out of range") that
 * ViewPager.onInterceptTouchEvent can throw during multi-touch gestures on its pages.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// false leaves the event to the child page rather than letting the pager take it.
			return false;
		}
	}
}
