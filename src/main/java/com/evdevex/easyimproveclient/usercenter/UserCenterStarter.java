/*
 * Opens the user-center screens. Each static method builds a new message, my-suggestion or my-task
 * fragment with no arguments. It then pushes that fragment through the calling fragment's
 * startFragment, so the caller must already be a live BaseFragment.
 */
package com.evdevex.easyimproveclient.usercenter;

import com.evdevex.easyimproveclient.usercenter.ui.MessageFragment;
import com.evdevex.easyimproveclient.usercenter.ui.MySuggestFragment;
import com.evdevex.easyimproveclient.usercenter.ui.MyTaskFragment;

import org.quatetix.derive.base.BaseFragment;

/**
 * 自己用户中心相关fragment启动类
 *
 */
public class UserCenterStarter {

	public static void startMySuggestFragment(BaseFragment fragment) {
		MySuggestFragment bf = new MySuggestFragment();
		fragment.startFragment(bf);
	}

	public static void startMyTaskFragment(BaseFragment fragment) {
		MyTaskFragment bf = new MyTaskFragment();
		fragment.startFragment(bf);
	}

	public static void startMessageFragment(BaseFragment fragment) {
		MessageFragment bf = new MessageFragment();
		fragment.startFragment(bf);
	}
}
