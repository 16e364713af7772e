/*
 * Builds a TaskRequestModel for each task operation, copies the caller's arguments onto its fields
 * one to one, and sends it through ServerAPI.postAsync with the caller's listener. The TaskAction
 * given to the constructor picks the path. Create and edit share one save path, and list and
 * summary share one list path, so within each pair the requests differ only in which fields are
 * filled. The methods keep no state and return nothing; results arrive on the listener.
 */
package com.evdevex.easyimproveclient.task.serverapi;

import android.content.Context;

import com.evdevex.easyimproveclient.task.entity.TaskBean;
import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;

import java.util.List;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.RequestModel;
import org.quatetix.derive.web.ServerAPI;

public class TaskServerAPI {
    public static void createTask(Context context, String objType, Long id, Integer departmentId, Integer workCenterId, String description, Long creatorId,
                                  OnReceiveListener<TaskBean> listener){
        TaskRequestModel model = new TaskRequestModel(context, TaskAction.CreateTask);
        model.objType = objType;
        model.id = id;
        model.departmentId = departmentId;
        model.workCenterId = workCenterId;
        model.description = description;
        model.creatorId = creatorId;
        // createTask and editTask set requestType to POST explicitly; the three read calls leave
        // it at whatever BaseRequestModel sets, yet all five are sent through postAsync.
        model.requestType = RequestModel.RequestType.POST;

        ServerAPI.postAsync(context, model, listener);
    }

    public static void getTaskList(Context context, String objType, Integer status, Long ssigneeId, Long assignedById, Long creatorId, String month, Integer siteId, Integer departmentId, Integer workCenterId,
                                   Integer pageIndex, Integer pageSize, String orderBy, OnReceiveListener<List<TaskDetailBean>> listener){
        TaskRequestModel model = new TaskRequestModel(context, TaskAction.GetTaskList);
        model.objType = objType;
        model.status = status;
        // The ssigneeId parameter fills model.assigneeId; any argument passed as null stays null
        // on the model.
        model.assigneeId = ssigneeId;
        model.assignedById = assignedById;
        model.creatorId = creatorId;
        model.month = month;
        model.siteId = siteId;
        model.departmentId = departmentId;
        model.workCenterId = workCenterId;
        model.pageIndex = pageIndex;
        model.pageSize = pageSize;
        model.orderBy = orderBy;

        ServerAPI.postAsync(context, model, listener);
    }

    public static void getUserTaskSummary(Context context, String objType, Integer siteId, Integer pageIndex, Integer pageSize, String month, Integer departmentId, OnReceiveListener<List<TaskBean>> listener){
        // Uses the same list path as getTaskList, but the listener expects TaskBean summaries, and
        // only the site, page, month and department fields are set.
        TaskRequestModel model = new TaskRequestModel(context, TaskAction.GetUserTaskSummary);
        model.objType = objType;
        model.siteId = siteId;
        model.pageIndex = pageIndex;
        model.pageSize = pageSize;
        model.month = month;
        model.departmentId = departmentId;

        ServerAPI.postAsync(context, model, listener);
    }

    public static void getTaskDetail(Context context, String objType, Long id, OnReceiveListener<TaskDetailBean> listener){
        TaskRequestModel model = new TaskRequestModel(context, TaskAction.GetTaskDetail);
        model.objType = objType;
        model.id = id;

        ServerAPI.postAsync(context, model, listener);
    }

    public static void editTask(Context context, String objType, Long id, Long modifyTime, String description, Long assigneeId, Long assignedById, String assignedComment, Integer departmentId,
                                Integer workCenterId, Long planTime, Integer priority, String finishedDescription, Long taskPoint,Integer status, OnReceiveListener<TaskDetailBean> listener){
        TaskRequestModel model = new TaskRequestModel(context, TaskAction.EditTask);
        model.objType = objType;
        model.id = id;
        // Each argument is copied as given, nulls included, so the request carries exactly the
        // caller's values, status and taskPoint among them.
        model.modifyTime = modifyTime;
        model.description = description;
        model.assigneeId = assigneeId;
        model.assignedById = assignedById;
        model.assignedComment = assignedComment;
        model.departmentId = departmentId;
        model.workCenterId = workCenterId;
        model.planTime = planTime;
        model.priority = priority;
        model.finishedDescription = finishedDescription;
        model.taskPoint = taskPoint;
        model.status = status;
        model.requestType = RequestModel.RequestType.POST;

        ServerAPI.postAsync(context, model, listener);
    }
}
