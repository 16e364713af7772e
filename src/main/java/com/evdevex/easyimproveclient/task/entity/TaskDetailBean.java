/*
 * JSON-mapped task record returned by getTaskDetail and editTask, and as a list by getTaskList;
 * each public field is filled from the JSON key named in its JsonColunm annotation.
 */
package com.evdevex.easyimproveclient.task.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

import org.quatetix.library.json.JsonColunm;

public class TaskDetailBean extends BaseBean {

    @JsonColunm(name = "id")
    public Long id;

    @JsonColunm(name = "siteId")
    public Integer siteId;

    @JsonColunm(name = "kaizenId")
    public Long kaizenId;

    @JsonColunm(name = "taskPoint")
    public Long taskPoint;

    @JsonColunm(name = "creatorId")
    public Long creatorId;

    @JsonColunm(name = "assignedTime")
    public Long assignedTime;

    @JsonColunm(name = "assignedById")
    public Long assignedById;

    /**
     * The field is named assignedComment but reads the JSON key "assignComment", while
     * TaskRequestModel sends the same value under "assignedComment".
     */
    @JsonColunm(name = "assignComment")
    public String assignedComment;

    @JsonColunm(name = "planTime")
    public Long planTime;

    @JsonColunm(name = "priority")
    public Integer priority;

    @JsonColunm(name = "finishedStatus")
    public Long finishedStatus;

    @JsonColunm(name = "finishedDescription")
    public String finishedDescription;

    @JsonColunm(name = "finishedTime")
    public Long finishedTime;

    @JsonColunm(name = "status")
    public Integer status;

    @JsonColunm(name = "description")
    public String description;

    @JsonColunm(name = "assigneeId")
    public Long assigneeId;

    @JsonColunm(name = "departmentId")
    public Integer departmentId;

    @JsonColunm(name = "workCenterId")
    public Integer workCenterId;

    @JsonColunm(name = "createTime")
    public Long createTime;

    /**
     * TaskController copies a non-null modifyTime from getTaskDetail and createTask results into
     * AccountController.
     */
    @JsonColunm(name = "modifyTime")
    public Long modifyTime;

}
