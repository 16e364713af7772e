/*
 * Callback receiving the task whose list row was tapped.
 */
package com.evdevex.easyimproveclient.task.ui.tasklist;

import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;

public interface TaskItemClickListener {
    void onItemClick(TaskDetailBean taskBean);
}
