/*
 * Callback through which list adapters report the tapped item's id and name.
 */
package com.evdevex.easyimproveclient.common.ui;

public interface ListItemClickListener {
    void onItemClick(Integer id, String name);
}
