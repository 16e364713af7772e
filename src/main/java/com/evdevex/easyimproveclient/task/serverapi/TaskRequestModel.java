/*
 * A single request body shape used by every TaskAction call. The constructor passes the action's
 * path and encryption mode to BaseRequestModel, and each TaskServerAPI method fills only the
 * fields its call needs, leaving the rest null.
 */
package com.evdevex.easyimproveclient.task.serverapi;

import android.content.Context;

import com.evdevex.easyimproveclient.common.serverapi.BaseRequestModel;

import org.quatetix.library.json.JsonColunm;

public class TaskRequestModel extends BaseRequestModel {
    /**
     * taskAction must be non-null, because its actionId and encryptMode are read as arguments to
     * the base constructor.
     */
    public TaskRequestModel(Context context, TaskAction taskAction) {
        super(context, taskAction.actionId, taskAction.encryptMode);
    }

    @JsonColunm(name = "objType")
    public String objType;

    @JsonColunm(name = "id")
    public Long id;

    @JsonColunm(name = "status")
    public Integer status;

    /**
     * getTaskList fills this from its ssigneeId parameter, and editTask fills it from assigneeId.
     */
    @JsonColunm(name = "assigneeId")
    public Long assigneeId;

    @JsonColunm(name = "assignedById")
    public Long assignedById;

    @JsonColunm(name = "creatorId")
    public Long creatorId;

    @JsonColunm(name = "month")
    public String month;

    @JsonColunm(name = "siteId")
    public Integer siteId;

    @JsonColunm(name = "departmentId")
    public Integer departmentId;

    @JsonColunm(name = "workCenterId")
    public Integer workCenterId;

    @JsonColunm(name = "pageIndex")
    public Integer pageIndex;

    @JsonColunm(name = "pageSize")
    public Integer pageSize;

    @JsonColunm(name = "orderBy")
    public String orderBy;

    @JsonColunm(name = "description")
    public String description;

    @JsonColunm(name = "modifyTime")
    public Long modifyTime;

    /**
     * Sent under "assignedComment", while TaskDetailBean reads the reply field from
     * "assignComment".
     */
    @JsonColunm(name = "assignedComment")
    public String assignedComment;

    @JsonColunm(name = "planTime")
    public Long planTime;

    @JsonColunm(name = "priority")
    public Integer priority;

    @JsonColunm(name = "finishedDescription")
    public String finishedDescription;

    @JsonColunm(name = "taskPoint")
    public Long taskPoint;

    @JsonColunm(name = "kaizenId")
    public Long kaizenId;
}
