/*
 * A process-wide holder for one ActionBarConfig of resource ids, created lazily under a class
 * lock. NormalActionBar reads the config only while it is being constructed, so the config must be
 * set before those bars are inflated. An id of zero means "keep the layout default".
 */
package org.quatetix.derive.views.actionbar;

public class ActionBarHelper {

	private static ActionBarHelper mInstance;
	private ActionBarConfig actionBarConfig;

	public static class ActionBarConfig {
		public int backgroundRes;
		public int titleColorRes;
		public int iconMainRes;
		public int iconSecondaryRes;
	}

	public static ActionBarHelper getInstance() {
		if (mInstance == null) {
			synchronized (ActionBarHelper.class) {
				if (mInstance == null) {
					mInstance = new ActionBarHelper();
				}
			}
		}
		return mInstance;
	}

	private ActionBarHelper() {

	}

	public void setActionBarConfig(ActionBarConfig config) {
		this.actionBarConfig = config;
	}

	public ActionBarConfig getActionBarConfig() {
		return actionBarConfig;
	}
}
