/*
 * Passes seven fixed status labels and values to ViewTextList, paired by index, with row 0 as the
 * all choice.
 */
package com.evdevex.easyimproveclient.expandtab;

import android.content.Context;

/**
 * Dropdown panel for the suggestion (Kaizen) status filter; values as Constants.KaizenStatus, "-1" = all.
 */
public class Viewstatus extends ViewTextList {

	public Viewstatus(Context context) {
		super(context, new String[] { "所有状态", "待审核", "待指派", "已指派", "已完成", "已取消", "无效" },
				new String[] { "-1", "1", "2", "3", "4", "8", "9" });
	}
}
