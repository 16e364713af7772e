/*
 * Static helpers that add fragments to a given FragmentManager's back stack and pop them, without
 * BaseFragment's last-fragment bookkeeping. Every startFragment overload ends in the
 * seven-argument version, which targets R.id.main by default. A null manager makes every call do
 * nothing.
 */
package org.quatetix.derive.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.quatetix.library.R;

// Fragment启动器，负责Fragment的启动和清除
public class FragmentStarter {
	/** 结束当前Fragment，弹出栈顶记录 */
	public static void finishFragment(FragmentManager fm) {
		if (fm != null) {
			// Pops only the top entry and returns once it is done.
			fm.popBackStackImmediate();
		}
	}
	

	/**
	 * The named entry is popped as well.
	 */
	public static void finishFragment(FragmentManager fm, String stackName) {
		if (fm != null) {
			fm.popBackStackImmediate(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

    /** 启动Fragment，使用addToBackStack对Fragment进行"栈"处理 */
	public static void startFragment(FragmentManager fm, Fragment fragmentToStart, Bundle args) {
		// No tag and no stack name, so a generated name is used; animation is on.
		startFragment(fm, fragmentToStart, R.id.main, args, null, null, true);
	}
	
	/** 启动Fragment，使用addToBackStack对Fragment进行"栈"处理 */
	public static void startFragment(FragmentManager fm, Fragment fragmentToStart, String stackName) {
		startFragment(fm, fragmentToStart, R.id.main, null, null, stackName, true);
	}

	/** 启动Fragment，stackName Fragment的栈标识 animEnable 是否启动动画 */
	public static void startFragment(FragmentManager fm, Fragment fragmentToStart, String stackName, boolean animEnable) {
		startFragment(fm, fragmentToStart, R.id.main, null, null, stackName, animEnable);
	}
	
	/** 启动Fragment, fragmentTag Fragment的标识 stackName Fragment的栈标识（如果没有特殊需要，可以指定为空）*/
	public static void startFragment(FragmentManager fm, Fragment fragmentToStart, String fragmentTag, String stackName, boolean animEnable) {
		startFragment(fm, fragmentToStart, R.id.main, null, fragmentTag, stackName, animEnable);
	}

	/** 启动Fragment 完全使用默认值 */
	public static void startFragment(FragmentManager fm, Fragment fragmentToStart) {
		startFragment(fm, fragmentToStart, R.id.main, null, null, null, true);
	}

	/**
	 * 启动Fragment，可选使用过渡动画，并且对Fragment进行"栈"处理
	 * 
	 * @param fm                FragmentManager
	 * @param fragmentToStart   准备启动的Fragment的实例
	 * @param viewId   			准备启动的Fragment所在的ViewGroup的ID
	 * @param args         		Fragment携带的参数
	 * @param fragmentTag  		Fragment的标识
	 * @param stackName    		Fragment的栈标识（如果没有特殊需要，可以指定为空）
	 * @param animEnable   		Fragment在"栈"中移动的时候是否启动动画
	 */
	public static void startFragment(FragmentManager fm, Fragment fragmentToStart, int viewId, Bundle args, String fragmentTag, String stackName, boolean animEnable) {
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();

			if (args == null) {
				args = new Bundle();
			}
			if (stackName == null) {
				// Made from the current milliseconds and the fragment's hash code. Two starts of
				// the same class normally get different names, unlike BaseFragment's class-name
				// default.
				stackName = System.currentTimeMillis()+""+fragmentToStart.hashCode();
			}
			// Stored under the same key BaseFragment uses, so the started fragment can read its
			// own stack name.
			args.putString(BaseFragment.FRAGMENT_STACKNAME, stackName);
			fragmentToStart.setArguments(args);

			if (animEnable) {
				// Uses the platform open transition instead of custom animation resources.
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			}
			ft.add(viewId, fragmentToStart, fragmentTag);
			ft.addToBackStack(stackName);
			ft.commitAllowingStateLoss();
			// Runs the commit at once, so the fragment is attached when this returns.
			fm.executePendingTransactions();
		}

	}

}
