/*
 * Holds one shared instance that runs app startup. init hands the context to the framework
 * singleton, reads the server address and debug flag from string resources, switches logging by
 * that flag, and sets the shared action-bar style. It then calls the listener from a new
 * background thread after about 100 ms. destroy tears down the framework and account singletons in
 * turn.
 */
package com.evdevex.easyimproveclient;

import android.content.Context;

import com.evdevex.easyimproveclient.account.AccountApplication;

import org.quatetix.derive.MicorApplication;
import org.quatetix.derive.views.actionbar.ActionBarHelper;
import org.quatetix.derive.web.ServerAPI;
import org.quatetix.library.log.Log;
import org.quatetix.library.log.LongLog;

public final class ApplicationStarter {
	
	private static boolean DEBUG = true;
	private static ApplicationStarter sInstance = new ApplicationStarter();
	
	private static String SERVER_URL = "";
	
	private ApplicationStarter() {
	}
	
	public static ApplicationStarter getInstance() {
		return sInstance;
	}
	
	/**
	 * initConfig must run before the two log switches because it is what sets DEBUG. The
	 * listener's onFinish runs on the worker thread, not the caller's, so UI work inside it has to
	 * be posted back.
	 */
	public void init(final Context context, final OnInitFinishListener listener) {
		MicorApplication.getInstance().init(context);
	
		initConfig(context);
		
		LongLog.setLogAllowed(DEBUG);
		Log.setLogAllowed(DEBUG);
		
		initActionBar();
		
		//short delay on a background thread, then run the listener.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				listener.onFinish();
			}
		}).start();
	}
	
	public void destroy(final Context context) {
		MicorApplication.getInstance().destroy(context);
		AccountApplication.getInstance().destroy(context);
	}
	
	private void initConfig(Context context) {
		SERVER_URL = context.getString(R.string.SERVER_URL);
		ServerAPI.setServerUrl(SERVER_URL);
		
		String debug = context.getString(R.string.DEBUG);
		// Only the exact lowercase string "true" turns debug on; any other resource value, such as
		// "TRUE", turns it off.
		if(debug.equals("true")) {
			DEBUG = true;
		}
		else {
			DEBUG = false;
		}
	}
	
	private void initActionBar() {
		//common action bar setting
		ActionBarHelper.ActionBarConfig config = new ActionBarHelper.ActionBarConfig();
		config.iconSecondaryRes = R.drawable.action_btn_back_selector;
		config.backgroundRes = R.color.action_bar_bg;
		config.titleColorRes = R.color.action_title_color;

		ActionBarHelper.getInstance().setActionBarConfig(config);
	}
	
	public interface OnInitFinishListener {
		public void onFinish();
	}

}
