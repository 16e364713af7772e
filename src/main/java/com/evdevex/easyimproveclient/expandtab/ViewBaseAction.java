/*
 * Show and hide hooks for the filter panels; ViewArea, ViewDepartment and ViewMonth leave both
 * empty.
 */
package com.evdevex.easyimproveclient.expandtab;

public interface ViewBaseAction {
	
	void show();

	void hide();
}
