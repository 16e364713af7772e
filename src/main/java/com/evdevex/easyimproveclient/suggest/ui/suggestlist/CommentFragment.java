/*
 * Screen for writing a comment on one kaizen item. It reads its title, origin code and kaizenId
 * from the fragment arguments and adds a submit button to the action bar. Pressing the button
 * rejects empty text with a toast; otherwise it sends the comment through SuggestController with
 * the current user as creator. On success it sets result code 1 and closes itself, and on error it
 * shows the error text. The progress view opened before the request is closed in onFinish.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.CommentBean;

import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

/**
 * 评论
 */
public class CommentFragment extends SlidingExitFragment {

	Long kaizenId;
	String title;
	int comefromcode = -1;
	Button button;
	EditText et_write;

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_comment, null);
		init(contentView);
		return contentView;
	}

	public void init(final View view) {
		// Without arguments the title is empty and both ids fall back to -1. With arguments, a
		// missing COMEFROMCODE or kaizenId key yields 0 from the Bundle instead.
		title = getArguments() != null ? getArguments().getString("COMEFROM") : "";
		comefromcode = getArguments() != null ? getArguments().getInt("COMEFROMCODE") : -1;
		kaizenId = getArguments() != null ? getArguments().getLong("kaizenId") : -1;
		et_write = (EditText) view.findViewById(R.id.et_write);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initActionBar();
	}

	private void initActionBar() {
		mActionBar.setTitle(title);
		// The null check limits addButton to one call per fragment instance if onViewCreated runs
		// again.
		if (button == null) {
			button = mActionBar.addButton("提交");
			button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			button.setTextSize(16);
			button.setTextColor(getResources().getColor(android.R.color.white));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String content = et_write.getText().toString();
					if (TextUtils.isEmpty(content)) {
						Toaster.toast("评论内容不能为空");
					} else {
						// Sends object type Comment and comment type 2 with the text as typed.
						addKaizenComment(v.getContext(), "Comment", 2, kaizenId, content, AccountController
								.getInstance().getCurrentUser(v.getContext()).id);
					}
				}
			});
		}
	}

	public void addKaizenComment(Context context, final String objType, final Integer commentType, final Long kaizenId,
			final String content, final Long creatorId) {
		showProgressView();
		SuggestController.getInstance().addKaizenComment(context, objType,
				commentType, kaizenId, content, creatorId, new OnReceiveListener<CommentBean>() {

					@Override
					public void onSucceed(CommentBean entity, HttpResponse response) {
						setResultCode(1);
						finishFragment();
					}

					@Override
					public void onError(CommentBean entity, String error) {
						Toaster.toast(error);
					}

					@Override
					public void onFinish(CommentBean entity, String error) {
						closeProgressView();
					}
				});
	}

}
