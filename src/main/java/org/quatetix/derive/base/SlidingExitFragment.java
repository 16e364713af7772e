/*
 * Fragment base whose onCreateView only passes its arguments to the abstract onChildCreateView.
 * backFinishFragment sets the isback flag and returns false, meaning the back event is not
 * consumed; actionFinishFragment clears the flag.
 */
package org.quatetix.derive.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * <b>功能描述：</b>页面内容由子类通过onChildCreateView提供<br>
 */
public abstract class SlidingExitFragment extends BaseFragment {
	boolean isback=false;
	/**
	 * <b>功能描述：</b>由子类创建自己的页面内容<br>
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	protected abstract View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onChildCreateView(inflater,container,savedInstanceState);
	}
	public void actionFinishFragment() {
		isback=false;
	}
	/**
	 * <b>功能描述：</b>点击back事件<br>
	 * @return ：是否处理了自己的点击事件  true：处理了  false 没处理
	 */
	public boolean backFinishFragment() {
			isback=true;
			return false;
	}
	
}
