/*
 * Overlay view that shows either a loading state or a failed state with a reload hint. loading and
 * failed switch the spinner and text and set mFailed. The click listener uses mFailed to decide
 * whether a tap should reload, calling loading and then the subclass's reload. removeLoadingIcon
 * also enters the failed state, so a tap there reloads too.
 */
package org.quatetix.derive.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.quatetix.library.R;

/**
 * Full-page overlay (R.layout.common_loading_layout) shown while a page loads. loading() shows
 * the spinner and the loading text; failed(message) hides the spinner and shows the message with
 * a "tap to reload" hint. Tapping a failed page switches back to loading and calls reload.
 */
public abstract class LoadingPage extends FrameLayout {
	private ProgressBar mProgress;
	private TextView mText;
	/**
	 * True while the page shows a reload hint; only then does a tap call reload.
	 */
	private boolean mFailed;

	public LoadingPage(Context context) {
		super(context);
		// Inflated into this view itself, so the ids below are looked up among its own children.
		LayoutInflater.from(context).inflate(R.layout.common_loading_layout, this, true);
		mProgress = (ProgressBar) findViewById(R.id.loading_progress);
		mText = (TextView) findViewById(R.id.loading_text);
		// Being clickable, the overlay takes all touches, so views underneath it never receive
		// them.
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFailed) {
					// The state switches to loading before reload, so more taps while reloading
					// are ignored until failed is called again.
					loading();
					reload(getContext());
				}
			}
		});
	}

	/** 点击失败页时重新加载 */
	protected abstract void reload(Context context);

	/** 显示加载中 */
	public void loading() {
		mFailed = false;
		mProgress.setVisibility(View.VISIBLE);
		mText.setText(R.string.common_progress_loading);
	}

	/** 显示失败信息和点击重新加载的提示 */
	public void failed(String message) {
		mFailed = true;
		mProgress.setVisibility(View.GONE);
		String reload = getContext().getString(R.string.common_click_reload);
		// A null or empty message shows only the hint; otherwise the message comes first and the
		// hint goes on the next line.
		mText.setText(message == null || message.length() == 0 ? reload : message + "\n" + reload);
	}

	public void failed(int messageId) {
		failed(getContext().getString(messageId));
	}

	/** 去掉加载图标和文字，只留点击重新加载 */
	public void removeLoadingIcon() {
		mFailed = true;
		mProgress.setVisibility(View.GONE);
		mText.setText(R.string.common_click_reload);
	}
}
