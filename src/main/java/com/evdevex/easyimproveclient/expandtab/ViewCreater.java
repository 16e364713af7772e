/*
 * Passes ViewTextList three fixed labels and their values, which pair by index.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;

/**
 * Dropdown panel for the task person filter: "-1" = everyone, "1" = created by me, "2" = assigned to me.
 */
public class ViewCreater extends ViewTextList {

	public ViewCreater(Context context) {
		super(context, new String[] { "所有人", "我创建的", "指派给我的" }, new String[] { "-1", "1", "2" });
	}
}
