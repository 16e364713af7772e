/*
 * Builds the three-tab main screen (suggestions, tasks, user center) in a tab group hosted inside
 * this fragment, and opens it on the tab given as the fragment's param. It forwards photo results
 * and request-code 999 results to whichever tab is current.
 */
package com.evdevex.easyimproveclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.suggest.ui.SuggestFragment;
import com.evdevex.easyimproveclient.task.ui.TaskFragment;
import com.evdevex.easyimproveclient.usercenter.ui.UserCenterFragment;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.library.views.tabs.FragmentHostTabGroup;

public class MainFragment extends BaseFragment {
	
	private FragmentHostTabGroup mTabFragmets;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);

		initView(view);
		
		return view;
	}

	private void initView(View view)
	{
		// The param is cast to Integer and unboxed, so it must be set as an Integer before the
		// view is built; MainActivity passes 0.
		int selection = (Integer) getParams();
		
		mTabFragmets = (FragmentHostTabGroup) view.findViewById(R.id.main_tabgroup);
		mTabFragmets.setupInFragment(this, 0);
		
		mTabFragmets.addTab(SuggestFragment.class, null);
		mTabFragmets.addTab(TaskFragment.class, null);
		mTabFragmets.addTab(UserCenterFragment.class, null);
		
		// With three tabs added, indexes 0 to 2 map to suggestions, tasks and user center.
		mTabFragmets.setCurrentTab(selection);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These results reach the tab through the activity and this fragment. If the user switches
		// tabs before a result arrives, the newly current tab receives it.
		switch(requestCode) {
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_PICTURE_SINGLE:
			mTabFragmets.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
			break;
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
			mTabFragmets.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
			break;
		case 999:
			mTabFragmets.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}
}
