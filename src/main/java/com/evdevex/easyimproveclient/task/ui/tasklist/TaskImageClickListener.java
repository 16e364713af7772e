/*
 * Callback for a tapped image, receiving image URLs and the tapped index.
 */
package com.evdevex.easyimproveclient.task.ui.tasklist;

import java.util.ArrayList;

/**
 * 图片点击事件回调
 */
public interface TaskImageClickListener {
    void onItemClick(ArrayList<String> url, int position);
}
