/*
 * Pairs each task request with a server path and an encryption mode, and maps a path back to its
 * constant.
 */
package com.evdevex.easyimproveclient.task.serverapi;

import org.quatetix.derive.web.Protocol;

public enum TaskAction {
    CreateTask("/ygs/inf/saveObject", Protocol.ENCRY_MODE_0),
    GetTaskList("/ygs/inf/listObjects", Protocol.ENCRY_MODE_0),
    GetUserTaskSummary("/ygs/inf/listObjects", Protocol.ENCRY_MODE_0),
    GetTaskDetail("/ygs/inf/getObject", Protocol.ENCRY_MODE_0),
    EditTask("/ygs/inf/saveObject", Protocol.ENCRY_MODE_0),

    UNKOWN("未知异常", Protocol.ENCRY_MODE_0);

    TaskAction(String actionId, byte encryptMode)
    {
        this.actionId = actionId;
        this.encryptMode = encryptMode;
    }

    public String actionId;
    public byte encryptMode;

    public static TaskAction getEnum(String taskCode) {
        // The search runs in declaration order, so a shared path such as "/ygs/inf/saveObject"
        // resolves to CreateTask, never to EditTask; a null or unmatched code returns UNKOWN.
        for (TaskAction task : TaskAction.values()) {
            if (task.actionId.equals(taskCode))
                return task;
        }
        return UNKOWN;
    }
}
