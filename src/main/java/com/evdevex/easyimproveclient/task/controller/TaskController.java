/*
 * Wraps each task server call with a callback that logs the user out when the server's error
 * message matches the R.string.tokened text, and, for the create and detail calls, stores the
 * returned modifyTime on AccountController. Each method first registers its callback on the
 * caller's listener and then passes every argument unchanged to the matching TaskServerAPI method,
 * so the callback is in place before the request is sent. createTask, getTaskList and
 * getUserTaskSummary are reached through the single instance from getInstance, while getTaskDetail
 * and editTask are static.
 */
package com.evdevex.easyimproveclient.task.controller;

import android.content.Context;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.task.entity.TaskBean;
import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;
import com.evdevex.easyimproveclient.task.serverapi.TaskServerAPI;

import java.util.List;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerCallback;
import org.quatetix.library.web.HttpResponse;

public class TaskController {
    /**
     * Created eagerly; the class has no other fields, so every caller shares the same stateless
     * object.
     */
    private static TaskController sInstance = new TaskController();

    public static TaskController getInstance() {
        return sInstance;
    }

    /**
     * Only a success whose TaskBean has a non-null modifyTime updates the account's current modify
     * time; a null modifyTime leaves the stored value unchanged.
     */
    public void createTask(final Context context, String objType, Long id, Integer departmentId, Integer workCenterId, String description, Long creatorId, OnReceiveListener<TaskBean> listener) {
        listener.setServerCallbak(new ServerCallback<TaskBean>() {
            @Override
            public void onSucceed(TaskBean object, HttpResponse response) {
                if (object.modifyTime != null)
                    AccountController.getInstance().setMCurrentModifyTime(object.modifyTime);
            }
            @Override
            public void onError(TaskBean object, HttpResponse response, String errorMsg) {
                // The whole error message text is compared with the resource string, so only an
                // exact match calls userExit.
                if (errorMsg.equals(context.getResources().getString(R.string.tokened)))
                    AccountController.getInstance().userExit(context);
            }
        });

        TaskServerAPI.createTask(context, objType, id, departmentId, workCenterId, description, creatorId, listener);
    }

    public void getTaskList(final Context context, String objType, Integer status, Long ssigneeId, Long assignedById, Long creatorId, String month, Integer siteId, Integer departmentId, Integer workCenterId,
                            Integer pageIndex, Integer pageSize, String orderBy, OnReceiveListener<List<TaskDetailBean>> listener){
        // Only onError is overridden here, so a successful list load never changes the account's
        // modify time.
        listener.setServerCallbak(new ServerCallback<List<TaskDetailBean>>() {
            @Override
            public void onError(List<TaskDetailBean> object, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened)))
                    AccountController.getInstance().userExit(context);
            }
        });

        TaskServerAPI.getTaskList(context, objType, status, ssigneeId, assignedById, creatorId, month, siteId, departmentId, workCenterId, pageIndex, pageSize, orderBy, listener);
    }

    public void getUserTaskSummary(final Context context, String objType, Integer siteId, Integer pageIndex, Integer pageSize, String month, Integer departmentId, OnReceiveListener<List<TaskBean>> listener){
        listener.setServerCallbak(new ServerCallback<List<TaskBean>>() {
            @Override
            public void onError(List<TaskBean> object, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened)))
                    AccountController.getInstance().userExit(context);
            }
        });

        TaskServerAPI.getUserTaskSummary(context, objType, siteId, pageIndex, pageSize, month, departmentId, listener);
    }

    /**
     * Static, unlike createTask, so no getInstance call is needed; its success path records
     * modifyTime the same way createTask does.
     */
    public static void getTaskDetail(final Context context, String objType, Long id, OnReceiveListener<TaskDetailBean> listener){
        listener.setServerCallbak(new ServerCallback<TaskDetailBean>() {
            @Override
            public void onSucceed(TaskDetailBean object, HttpResponse response) {
                if (object.modifyTime != null)
                    AccountController.getInstance().setMCurrentModifyTime(object.modifyTime);
            }
            @Override
            public void onError(TaskDetailBean object, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened)))
                    AccountController.getInstance().userExit(context);
            }
        });

        TaskServerAPI.getTaskDetail(context, objType, id, listener);
    }

    /**
     * The modifyTime argument goes into the request as given; the callback here overrides only
     * onError, so the server's returned modifyTime is not stored on AccountController.
     */
    public static void editTask(final Context context, String objType, Long id, Long modifyTime, String description, Long assigneeId, Long assignedById, String assignedComment, Integer departmentId,
                                Integer workCenterId, Long planTime, Integer priority, String finishedDescription, Long taskPoint, Integer status, OnReceiveListener<TaskDetailBean> listener){

        listener.setServerCallbak(new ServerCallback<TaskDetailBean>() {
            @Override
            public void onError(TaskDetailBean object, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened)))
                    AccountController.getInstance().userExit(context);
            }
        });

        // Arguments are matched by position, and assigneeId and assignedById are both Long, so
        // swapping them still compiles.
        TaskServerAPI.editTask(context, objType, id, modifyTime, description, assigneeId, assignedById, assignedComment, departmentId, workCenterId, planTime, priority, finishedDescription, taskPoint, status, listener);
    }


}
