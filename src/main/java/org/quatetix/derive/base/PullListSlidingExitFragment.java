/*
 * Paged XListView screen like PullListFragment, but its content comes through
 * SlidingExitFragment's onChildCreateView. The list starts with pull-to-refresh on and load-more
 * off, is wired to this listener, and is passed to onCreateListView. With the default
 * isRetainContent() of true, the built view is reused on later view creations, so onCreateListView
 * runs once per instance. Overriding isRetainContent() to false makes onDestroyView drop the view
 * so it is inflated again.
 */
package org.quatetix.derive.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quatetix.library.R;
import org.quatetix.library.views.list.xlistview.XListView;

/**
 * 
 * <b>功能描述：</b>主要用于 拉伸下一页 的 页面<br>
 */
public abstract class PullListSlidingExitFragment extends SlidingExitFragment implements XListView.IXListViewListener  {

	private ViewGroup mContentView,mLayoutEmptyView;
	protected XListView mListView;
	private TextView mTvEmptyView;
	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A retained view is returned unchanged, without calling onCreateListView again.
		if (mContentView == null || !isRetainContent()) {
			mContentView = (ViewGroup) inflater.inflate(getLayoutResId(), null);
			mListView = (XListView) mContentView.findViewById(getXListViewId());
			mListView.setXListViewListener(this);
			mListView.setPullRefreshEnable(true);
			mListView.setPullLoadEnable(false);
			
			// Optional empty-state container; the show and hide methods assume the layout provides
			// it.
			mLayoutEmptyView = (ViewGroup)mContentView.findViewById(R.id.layout_empty_view);
			if (mLayoutEmptyView != null) {
				mLayoutEmptyView.setOnClickListener(createEmptyClickLitener());
			}
			// The message text is only set through showEmptyView.
			mTvEmptyView = (TextView)mContentView.findViewById(R.id.tv_empty_message);
			
			
			onCreateListView(mContentView, mListView, savedInstanceState);
		}
		return mContentView;
	}

	
	protected abstract void onCreateListView(View containView, XListView listView, Bundle savedInstanceState);
	
	private View.OnClickListener createEmptyClickLitener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onEmptyViewClick(view);
			}
		};
	}
	protected void onEmptyViewClick(View view) {
	}
	/**
	 * <b>功能描述：</b>返回list的布局,方便子类去重写<br>
	 * @return
	 */
	protected int getLayoutResId() {
		return R.layout.common_list_layout;
	}
	/**
	 * <b>功能描述：</b>方便子类去重写<br>
	 * @return
	 */
	protected int getXListViewId() {
		return R.id.common_xlistview;
	}
	/**
	 * <b>功能描述：</b>显示内容为空时的页面<br>
	 * @param emptyMessage 内容为空的文字提示
	 */
	protected void showEmptyView(String emptyMessage) {
		mLayoutEmptyView.setVisibility(View.VISIBLE);
		mTvEmptyView.setText(emptyMessage);
	}
	/**
	 * <b>功能描述：</b>显示内容为空时的页面<br>
	 * @param emptyMessageId 内容为空的文字提示
	 */
	protected void showEmptyView(int emptyMessageId) {
		mLayoutEmptyView.setVisibility(View.VISIBLE);
		mTvEmptyView.setText(getString(emptyMessageId));
	}
	protected void hideEmptyView() {
		mLayoutEmptyView.setVisibility(View.GONE);
	}


	/**
	 * <b>功能描述：</b>是否保留已创建的布局和mListView <br>
	 * @return
	 */
	protected boolean isRetainContent() {
		return true;
	}

	protected void setLoadMoreEnable(boolean enable) {
		mListView.setPullLoadEnable(enable);
	}

	protected void stopPullLoad() {
		// Stops both animations, since either may be active.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Forces a fresh inflation on the next onChildCreateView.
		if (!isRetainContent()) {
			mContentView = null;
		}
	}
}
