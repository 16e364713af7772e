/*
 * Drives startup and then swaps the screen's fragments. It shows a welcome layout, starts
 * ApplicationStarter and, once that reports back, checks stored preferences to decide whether to
 * restore a saved session. A valid host record and an unexpired token lead to auto-login and a
 * metadata request. Otherwise the welcome layout fades out after it has been up for about 1.6 s,
 * and either the launch pager or the login fragment follows. An account-status listener then
 * switches between the main and login fragments, and back presses go to the fragments before a
 * two-press exit rule applies.
 */
package com.evdevex.easyimproveclient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.evdevex.easyimproveclient.ApplicationStarter.OnInitFinishListener;
import com.evdevex.easyimproveclient.LaunchPager.OnLaunchEndListener;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.account.controller.AccountStatus;
import com.evdevex.easyimproveclient.account.controller.AccountStatusChangedListener;
import com.evdevex.easyimproveclient.account.entity.AccountBean;
import com.evdevex.easyimproveclient.account.ui.LoginFragment;
import com.evdevex.easyimproveclient.common.enyity.MeteDataBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskListFragment;
import com.evdevex.easyimproveclient.task.ui.tasksort.TaskSortFragment;
import com.evdevex.easyimproveclient.usercenter.entity.UserDepartmentBean;
import com.evdevex.easyimproveclient.usercenter.entity.UserInfo;
import com.evdevex.easyimproveclient.usercenter.ui.MySuggestFragment;
import com.evdevex.easyimproveclient.usercenter.ui.MyTaskFragment;
import com.evdevex.easyimproveclient.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.util.AppUtil;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

public class MainActivity extends FragmentActivity {
	/**
	 * Time in ms after a first back press during which a second press exits; once it passes,
	 * mHandler clears isPressedBack.
	 */
	private static final long MAX_EXIT_INTEVAL = 2500;
	/**
	 * Minimum time in ms the welcome layout stays up, counted from the start of init.
	 */
	private static final long MAX_LOADING_INTEVAL = 1600;
	
	private ViewGroup mWelcomeLayout;
	private Dialog mDialog;
	
	/**
	 * Static, so this flag and the handler below outlive any single activity instance; the handler
	 * resets the flag whatever message it gets.
	 */
	private static boolean isPressedBack = false;
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isPressedBack = false;
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	public void init(){
		mWelcomeLayout = (ViewGroup) findViewById(R.id.welcome_layout);
		final long beginTimemillis = System.currentTimeMillis();
		final Context context = this.getApplicationContext();
		//init the application configs
		ApplicationStarter.getInstance().init(this.getApplicationContext(), new OnInitFinishListener() {
			
			@Override
			public void onFinish() {
				if(MainActivity.this.isFinishing()) {
					return;
				}
				AccountBean bean = new SharePreferencePersistance().restoreBean(context, 
						Constants.REGISTER_FILE_PATH, AccountBean.class);
				// The host record counts as expired when it or its validTime is missing, or when
				// dateCompare of its valid time against now returns zero or less. In that case no
				// session is restored and the normal welcome-close path runs.
				if(bean == null || bean.validTime == null || TimeUtil.dateCompare(
						TimeUtil.timeStampToStr(bean.validTime),
						TimeUtil.timeStampToStr(TimeUtil.getCurrentTimestamp())) <= 0) {
					//server address invalid
					long inteval = System.currentTimeMillis() - beginTimemillis;
					// For example, if startup took 300 ms the delay is 1600 - 300 = 1300 ms. If it
					// took longer than 1600 ms the delay is negative, and the close runs as soon
					// as the handler reaches it.
					long delay = MAX_LOADING_INTEVAL - inteval;
					initFinished(delay);
					return;
				}
				// The stored host address replaces the server address that ApplicationStarter set
				// from resources.
				ServerAPI.setServerUrl(bean.hostAddress);
				
				UserInfo userInfo = new SharePreferencePersistance().restoreBean(context, 
						Constants.ACCOUNT_FILE_PATH, UserInfo.class);
				List<String> roleStrList = new SharePreferencePersistance()
						.restoreStringArray(context, Constants.ACCOUNT_FILE_PATH_ROLELIST);
				List<UserDepartmentBean> userDepartmentList = new SharePreferencePersistance()
						.restoreList(context, Constants.ACCOUNT_FILE_PATH_USERWORKCENTERLIST, UserDepartmentBean.class);
				// Roles are stored as strings and parsed back to integers, so a non-numeric entry
				// makes parseInt throw NumberFormatException. A null stored list leaves roleList
				// empty.
				List<Integer> roleList = new ArrayList<Integer>();
				if(roleStrList != null) {
					for(int i = 0; i < roleStrList.size(); i++) {
						roleList.add(Integer.parseInt(roleStrList.get(i)));
					}
				}
				
				// Applies the same expiry test to the login token, and a missing token also leads
				// to the login path. Because the auto-login branch never calls initFinished, it
				// skips both the welcome fade and the launch pager.
				if(userInfo == null || userInfo.token == null
					|| TimeUtil.dateCompare(
						TimeUtil.timeStampToStr(userInfo.tokenValidTo),
						TimeUtil.timeStampToStr(TimeUtil.getCurrentTimestamp())) <= 0) {
					//account not login,or token is invalid
					long inteval = System.currentTimeMillis() - beginTimemillis;
					long delay = MAX_LOADING_INTEVAL - inteval;
					initFinished(delay);
					return;
				}
				else {
					//auto login
					userInfo.roleList = roleList;
					userInfo.userDepartmentList = userDepartmentList;
					AccountController.getInstance().setUserInfo(context, userInfo);
					getMetaData(context);
				}
			}
		});
		
		// Registered as soon as init starts, before the startup callback fires, so account status
		// changes from that point on switch fragments.
		AccountController.getInstance().addAccountStatusChangeListener(mAccountStatusChangeListener);
	}
	
	/**
	 * Success does nothing here. An error replaces the screen with the login fragment. onFinish
	 * hides the welcome layout, with no animation, if it is still visible.
	 */
	public void getMetaData(Context context) {
		AccountController.getInstance().getMetaData(context, new OnReceiveListener<MeteDataBean>(){

			@Override
			public void onSucceed(MeteDataBean entity, HttpResponse response) {
			}

			@Override
			public void onError(MeteDataBean entity, String errorMsg) {
				startLoginFragment();
			}

			@Override
			public void onFinish(MeteDataBean entity, String errorMsg) {
				if(mWelcomeLayout.getVisibility() == View.VISIBLE) {
					mWelcomeLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * The posted runnable fades out the welcome layout, and only when the fade ends does it show
	 * the launch pager or the login fragment.
	 */
	protected void initFinished(long delay) {
		//delay for welcome layout displaying; posted with this activity as its token, so that
		//onDestroy can remove it
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				closeWelcomePage(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						startPager(getApplicationContext());
					}
				});
			}
		}, this, SystemClock.uptimeMillis() + delay);
	}
	
	
	/**
	 * The launch pager shows once per app version. Login follows directly when the stored version
	 * name matches the current one; otherwise the pager shows and, when it finishes, stores the
	 * current version so later starts skip it.
	 */
	private void startPager(Context context){
		SharePreferencePersistance p = new SharePreferencePersistance();
		String launchPageVersion = p.readString(context, Constants.LAUNCHPAGE_SHOWSETTING, "");
			if(launchPageVersion.equals(AppUtil.getAppVersionName(context))) {
				startLoginFragment();
			}
			else {
				//show launch pager.
				final LaunchPager launcherPager = ((LaunchPager) findViewById(R.id.launcher_pager));
				// null means no page indicator is tied to the pager.
				launcherPager.setup(null);
				launcherPager.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				launcherPager.setVisibility(View.VISIBLE);
				launcherPager.setOnLaunchEndListener(new OnLaunchEndListener() {

					@Override
					public void onFinish() {
						SharePreferencePersistance p = new SharePreferencePersistance();
						p.write(context, Constants.LAUNCHPAGE_SHOWSETTING, AppUtil.getAppVersionName(context));
		
						startLoginFragment();
						launcherPager.setVisibility(View.GONE);
					}
				});
				
			}
	}

	
	/**
	 * The next screen is started from the listener's onAnimationEnd, so it waits for this fade to
	 * end.
	 */
	private void closeWelcomePage(AnimationListener listener) {
		Animation closeWelcomeAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		closeWelcomeAnimation.setAnimationListener(listener);
		mWelcomeLayout.setVisibility(View.GONE);
		mWelcomeLayout.startAnimation(closeWelcomeAnimation);
	}
	
	/**
	 * commitAllowingStateLoss lets this run from network and account callbacks even after the
	 * activity has saved its state. The cost is that the change can be lost if that state is
	 * restored.
	 */
	public void startLoginFragment(){
		FragmentManager fm = getSupportFragmentManager();
	
		LoginFragment loginFragment = new LoginFragment();
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.main_activity, loginFragment, LoginFragment.class.getName());
		transaction.commitAllowingStateLoss();
	}
	
	public void startMainFragment(){
		FragmentManager fm = getSupportFragmentManager();
		
		MainFragment mainFragment = new MainFragment();
		// Parameter 0 makes MainFragment open on its first tab.
		mainFragment.setParam(0);
		
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.replace(R.id.main_activity, mainFragment, MainFragment.class.getName());
		transaction.commitAllowingStateLoss();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If a fragment handles back, the method returns false without calling super. With
		// back-stack entries, super handles the press. With no entries, the first press shows a
		// toast and consumes the event, and a second press within the interval falls through to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dispatchBackPressed(keyCode,event))
				return false;
			
			FragmentManager fm = getSupportFragmentManager();
			
			int count = fm.getBackStackEntryCount();
			
			if (count == 0 && !dispatchBackPressed(keyCode,event)) {
				mHandler.removeMessages(1);
				// Each press restarts the 2500 ms timer. For example, presses at 0 s and 1 s reach
				// super, while a second press at 3 s only toasts again because the flag was
				// cleared at 2.5 s.
				mHandler.sendEmptyMessageDelayed(1, MAX_EXIT_INTEVAL);
				
				if(!isPressedBack) {
					isPressedBack = true;
					Toaster.toast(R.string.common_second_click_exit);
				
					return true;
				}
			} 
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when some fragment took the back press. The fragment at index 0 is asked first
	 * if it is a MainFragment. Next, from the last fragment down to index 1, the first list, sort,
	 * MyTask or MySuggest fragment that reports handling it wins. Otherwise the topmost
	 * SlidingExitFragment or BaseFragment decides, and its answer is returned even when it is
	 * false.
	 */
	private boolean dispatchBackPressed(int keyCode, KeyEvent event)
	{
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		
		if(fragments != null)
		{
			// dispatch to main fragment
			Fragment fragment = fragments.get(0);
			if(fragment != null && fragment instanceof MainFragment)
			{
				MainFragment mf = (MainFragment)fragment;
				if(mf.onBackPressed()) 
					return true;
			}
		}
		
		if (fragments != null) {
			boolean isback = false;
			// dispatch local support fragment if available
			for (int i = fragments.size() - 1; i >= 1; i--) {
				Fragment f = fragments.get(i);
				if (f != null && f instanceof SuggestListFragment) {
					SuggestListFragment suggestListFragment = (SuggestListFragment) f;
					// popup fragment first
					if (suggestListFragment.onBackPressed()) {
						isback = true;
						break;
					}
				} else if (f != null && f instanceof TaskListFragment) {
					TaskListFragment taskListFragment = (TaskListFragment) f;
					if (taskListFragment.onBackPressed()) {
						isback = true;
						break;
					}
				} else if (f != null && f instanceof TaskSortFragment) {
					TaskSortFragment taskSortFragment = (TaskSortFragment) f;
					if (taskSortFragment.onBackPressed()) {
						isback = true;
						break;
					}
				} else if (f != null && f instanceof MyTaskFragment) {
					MyTaskFragment myTaskFragment = (MyTaskFragment) f;
					if (myTaskFragment.onCheckExpandTabView()) {
						isback = true;
						break;
					}
				}
				else if (f != null && f instanceof MySuggestFragment) {
					MySuggestFragment mySuggestFragment = (MySuggestFragment) f;
					if (mySuggestFragment.onCheckExpandTabView()) {
						isback = true;
						break;
					}
				}
			}
			
			if(!isback) {
				for (int i = fragments.size() - 1; i >= 0; i--) {
					Fragment f = fragments.get(i);
					if (f != null && f instanceof SlidingExitFragment) {
						SlidingExitFragment sef = (SlidingExitFragment) f;
						return sef.backFinishFragment();
					} else if (f != null && f instanceof BaseFragment) {
						BaseFragment basef = (BaseFragment) f;
						return basef.onBackPressed();
					}
				}
			}
			else {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps account changes from swapping fragments on an activity that is
		// going away.
		AccountController.getInstance().removeAccountStatusChangeListener(mAccountStatusChangeListener);
		ApplicationStarter.getInstance().destroy(this);
		// Removes only what was posted with this activity as the token, which is the welcome close
		// from initFinished. The back-press reset message carries no token and stays queued.
		mHandler.removeCallbacksAndMessages(this);
		
		super.onDestroy();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for the two photo requests and request code 999 go to the first MainFragment
		// found, which passes them on to its current tab. All other codes stop here.
		switch(requestCode) {
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_PICTURE_SINGLE:
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (int i = 0; i < fragments.size(); i++) {
					Fragment f = fragments.get(i);
					if (f != null && f instanceof MainFragment) {
						f.onActivityResult(requestCode, resultCode, data);
						break;
					}
				}
			}
			break;
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
			List<Fragment> fragments1 = getSupportFragmentManager().getFragments();
			if (fragments1 != null) {
				for (int i = 0; i < fragments1.size(); i++) {
					Fragment f = fragments1.get(i);
					if (f != null && f instanceof MainFragment) {
						f.onActivityResult(requestCode, resultCode, data);
						break;
					}
				}
			}
			break;
		case 999:
			List<Fragment> fragments2 = getSupportFragmentManager().getFragments();
			if (fragments2 != null) {
				for (int i = 0; i < fragments2.size(); i++) {
					Fragment f = fragments2.get(i);
					if (f != null && f instanceof MainFragment) {
						f.onActivityResult(requestCode, resultCode, data);
						break;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * LOGINED shows the main tabs and LOGOUTED returns to login; any other status leaves the
	 * screen as it is.
	 */
	private AccountStatusChangedListener mAccountStatusChangeListener = new AccountStatusChangedListener() {
		@Override
		public void onStatusChanged(AccountStatus loginStatus, String account) {
			if(loginStatus == AccountStatus.LOGINED) {
				startMainFragment();
			}
			else if(loginStatus == AccountStatus.LOGOUTED) {
				startLoginFragment();
			}
		}
		
	};
	
}
