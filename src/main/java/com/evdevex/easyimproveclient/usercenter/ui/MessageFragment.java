/*
 * Despite its name, the screen only inflates fragment_message and fills one text view with the
 * app's version name. The version is read through AppUtil using the inflated view's context, so it
 * needs no other state.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;

import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.library.util.AppUtil;

/**
 * @Description 消息
 *
 */
public class MessageFragment extends SlidingExitFragment {

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_message, null);
		init(contentView);
		return contentView;
	}

	public void init(View contentView){
		TextView tv_version = (TextView) contentView.findViewById(R.id.tv_version);
		tv_version.setText(AppUtil.getAppVersionName(contentView.getContext()));
		
	}
}
