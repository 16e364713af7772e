/*
 * Fragment base class for tab pages. onCreateView inflates the subclass's layout without attaching
 * it, and onViewCreated then passes that view to onCreateContentView. Both steps repeat each time
 * the fragment's view is re-created, so onCreateContentView must rebuild any view state rather
 * than assume it ran only once.
 */
package org.quatetix.derive.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the pages shown as main tabs. The page view is inflated from getLayoutResId each time
 * the view is created, and onCreateContentView is then called with it from onViewCreated.
 */
public abstract class TabFragment extends BaseFragment {

	/** 页面布局 */
	protected abstract int getLayoutResId();

	/** 页面创建后初始化内容 */
	protected abstract void onCreateContentView(View contentView, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResId(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the base class's onViewCreated, so whatever the base class does there is
		// already done.
		onCreateContentView(view, savedInstanceState);
	}
}
