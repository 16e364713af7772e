package com.evdevex.easyimproveclient.usercenter;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdevex.easyimproveclient.AppTestBase;
import com.evdevex.easyimproveclient.MainFragment;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.ui.EditFragment;
import com.evdevex.easyimproveclient.usercenter.ui.UserCenterFragment;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.EditText;

/** Logs in and opens the third main tab; small view helpers shared by the user-centre tests. */
public abstract class UserCenterTestBase extends AppTestBase {

	protected UserCenterFragment openUserCenter(String name, String pwd) {
		return userCenterTab(loginAs(name, pwd));
	}

	/** Logs out with 退出 (confirming the dialog) and logs in again, back on the user-centre tab. */
	protected UserCenterFragment logOutAndIn(UserCenterFragment uc, String name, String pwd) {
		uc.getView().findViewById(R.id.bt_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		typeLogin(name, pwd, AUTH_CODE);
		return userCenterTab(waitForTop(MainFragment.class));
	}

	private UserCenterFragment userCenterTab(final MainFragment main) {
		main.getView().findViewById(R.id.tab_usercenter).performClick();
		waitUntil("user centre tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : main.getChildFragmentManager().getFragments()) {
					if (f instanceof UserCenterFragment && f.getView() != null && f.isVisible()) {
						return true;
					}
				}
				return false;
			}
		});
		for (Fragment f : main.getChildFragmentManager().getFragments()) {
			if (f instanceof UserCenterFragment) {
				return (UserCenterFragment) f;
			}
		}
		return null;
	}

	protected void waitForScreenClosed(final Class<? extends Fragment> type) {
		waitUntil(type.getSimpleName() + " closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return top(type) == null;
			}
		});
	}

	/** Opens dropdown tab of the expand-tab bar and taps its row (the first dropdown list). */
	protected void pickFilter(View screen, int tab, int row) {
		ViewGroup bar = (ViewGroup) screen.findViewById(R.id.expandtab_view);
		bar.getChildAt(tab).performClick();
		idle();
		ListView list = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		list.getAdapter().getView(row, null, list).performClick();
		idle();
	}

	/** The rows of the screen's list, without the pull header and load-more footer. */
	protected int rows(View screen) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.mListview)).getAdapter();
		return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	/** The load-more footer, which loads the next page when tapped. */
	protected View loadMoreFooter(View screen) {
		ListView list = (ListView) screen.findViewById(R.id.mListview);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Taps the button with this text somewhere under root (the action-bar buttons have no id). */
	protected void tapButton(View root, String label) {
		Button b = findButton(root, label);
		if (b == null) {
			throw new AssertionError("no button " + label);
		}
		b.performClick();
		idle();
	}

	private Button findButton(View v, String label) {
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Waits for the EditFragment the tap opened, types the text and taps 完成. */
	protected void typeInEditFragment(String text) {
		EditFragment edit = waitForTop(EditFragment.class);
		((EditText) edit.getView().findViewById(R.id.et_write)).setText(text);
		tapButton(edit.getView(), "完成");
		waitForScreenClosed(EditFragment.class);
	}
}
