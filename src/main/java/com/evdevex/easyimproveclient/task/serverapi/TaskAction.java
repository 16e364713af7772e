package com.evdevex.easyimproveclient.task.serverapi;

/**
 * Create and edit share one path, and so do list and summary. getEnum returns the first declared
 * match, so it never yields EditTask or GetUserTaskSummary.
 */
public enum TaskAction {
    CreateTask("/ygs/inf/saveObject", (byte)0),
    GetTaskList("/ygs/inf/listObjects", (byte)0),
    GetUserTaskSummary("/ygs/inf/listObjects", (byte)0),
    GetTaskDetail("/ygs/inf/getObject", (byte)0),
    EditTask("/ygs/inf/saveObject", (byte)0),

    /**
     * Fallback for unknown codes. Its actionId is a message, not a path.
     */
    UNKOWN("未知异常", (byte)0);

    TaskAction(String actionId, byte encryptMode)
    {
        this.actionId = actionId;
        this.encryptMode = encryptMode;
    }

    public String actionId;
    public byte encryptMode;

    public static TaskAction getEnum(String taskCode) {
        for (TaskAction task : TaskAction.values()) {
            if (task.actionId.equals(taskCode))
                return task;
        }
        return UNKOWN;
    }
}
