/*
 * Client-side front for the suggestion (kaizen) endpoints. Each method attaches a ServerCallback
 * to the caller's OnReceiveListener, then forwards its arguments unchanged to the matching static
 * SuggestServerAPI call, passing the listener last. The shared reaction lives in onError: when the
 * error message equals the tokened string resource, AccountController.userExit runs with the same
 * Context. createKaizen and getSuggestDetail also copy a returned modifyTime into
 * AccountController, so that timestamp is state shared with the account code.
 */
package com.evdevex.easyimproveclient.suggest.controller;

import android.content.Context;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.suggest.entity.CommentBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.suggest.serverapi.SuggestServerAPI;

import java.io.File;
import java.util.List;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.ServerCallback;
import org.quatetix.library.web.HttpResponse;

/**
 * Wraps the suggestion server calls; every request logs the user out
 * when the server answers with the expired-token message.
 */
public class SuggestController {

    /**
     * Created eagerly when the class loads and holds no fields, so every caller of getInstance
     * shares one stateless object.
     */
    private static SuggestController sInstance = new SuggestController();

    /**
     * Needed only for the instance methods; getSuggestDetail, editKaizen and deleteComments are
     * static and are called on the class directly.
     */
    public static SuggestController getInstance() {
        return sInstance;
    }

    /**
     * Requests the department ranking for objType and siteId; the result list is delivered through
     * listener, and only the error path is hooked here.
     */
    public void getDepartmentKaizenRank(final Context context,
                                        String objType, Integer siteId, OnReceiveListener<List<SuggestBean>> listener) {
        // The hook is attached before the request is issued, so it is already on the listener when
        // the response is handled.
        listener.setServerCallbak(new ServerCallback<List<SuggestBean>>() {
            @Override
            public void onError(List<SuggestBean> entity, HttpResponse response, String errorMsg) {
                // The resource string is looked up at error time through the captured Context, so
                // the match follows the current locale; any other error message is left to the
                // listener alone.
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.getDepartmentKaizenRank(context, objType, siteId, listener);
    }

    /**
     * orderBy, pageIndex and pageSize are passed through untouched, so their meaning and valid
     * ranges are set by the server API, not checked here.
     */
    public void getUserKaizenRank(final Context context,
                                  String objType, Integer siteId, String orderBy,
                                  Integer pageIndex, Integer pageSize,
                                  OnReceiveListener<List<SuggestBean>> listener) {
        listener.setServerCallbak(new ServerCallback<List<SuggestBean>>() {
            @Override
            public void onError(List<SuggestBean> entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.getUserKaizenRank(context, objType, siteId, orderBy, pageIndex, pageSize, listener);
    }

    /**
     * Submits a new suggestion with attachments; files and uploadFileNames are handed over as two
     * separate lists, and imageBeforeOp travels alongside them unchanged.
     */
    public void createKaizen(final Context context,
                             String objType, Long id,
                             Integer departmentId, Integer workCenterId,
                             Integer kaizenType, String description,
                             String comment, Integer status, Long creatorId,
                             List<File> files, List<String> uploadFileNames,
                             String imageBeforeOp,
                             OnReceiveListener<SuggestBean> listener){
        listener.setServerCallbak(new ServerCallback<SuggestBean>() {
            @Override
            public void onSucceed(SuggestBean entity, HttpResponse response) {
                // A null modifyTime leaves the value already stored in AccountController as it
                // was; otherwise the server's value replaces it, so a response carrying 42 stores
                // 42.
                if (entity.modifyTime != null) {
                    AccountController.getInstance().setMCurrentModifyTime(entity.modifyTime);
                }
            }

            @Override
            public void onError(SuggestBean entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.createKaizen(context, objType, id, departmentId, workCenterId, kaizenType, description,
                comment, status, creatorId, files, uploadFileNames, imageBeforeOp, listener);
    }

    /**
     * Filtered, paged list of suggestion details; month and the other filters are sent exactly as
     * given, with no defaults filled in for nulls.
     */
    public void getKaizenList(final Context context,
                                              String objType, Integer siteId, Integer departmentId, Integer workCenterId,
                                              String month,
                                              Integer status, Long creatorId, Integer pageIndex, Integer pageSize,
                                              String orderBy, OnReceiveListener<List<SuggestDetailBean>> listener) {
        listener.setServerCallbak(new ServerCallback<List<SuggestDetailBean>>() {
            @Override
            public void onError(List<SuggestDetailBean> entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.getKaizenList(context, objType, siteId, departmentId, workCenterId, month, status,
                creatorId, pageIndex, pageSize, orderBy, listener);
    }

    /**
     * Posts a comment of commentType on the suggestion kaizenId; the listener receives the created
     * CommentBean.
     */
    public void addKaizenComment(final Context context,
                                 String objType, Integer commentType, Long kaizenId, String content,
                                 Long creatorId,
                                 OnReceiveListener<CommentBean> listener){
        listener.setServerCallbak(new ServerCallback<CommentBean>() {
            @Override
            public void onError(CommentBean entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.addKaizenComment(context, objType, commentType, kaizenId, content, creatorId, listener);
    }

    /**
     * Static, unlike the methods above, so it is reached without getInstance; it forwards to
     * SuggestServerAPI.GetSuggestDetail, spelled with a capital G.
     */
    public static void getSuggestDetail(final Context context,
                                        String objType, Long id,
                                        OnReceiveListener<SuggestDetailBean> listener) {
        listener.setServerCallbak(new ServerCallback<SuggestDetailBean>() {
            @Override
            public void onSucceed(SuggestDetailBean entity, HttpResponse response) {
                // Same modifyTime bookkeeping as createKaizen, so loading a detail refreshes the
                // timestamp kept in AccountController.
                if (entity.modifyTime != null) {
                    AccountController.getInstance().setMCurrentModifyTime(entity.modifyTime);
                }
            }

            @Override
            public void onError(SuggestDetailBean entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.GetSuggestDetail(context, objType, id, listener);
    }

    /**
     * Sends the whole edited record: modifyTime, audit, assignment and task fields plus new files.
     * Every value is forwarded by position, and several neighbours share a type (Long, Integer,
     * String), so the argument order must match SuggestServerAPI.editKaizen exactly, because the
     * compiler will not catch two swapped values. Unlike createKaizen, a successful edit does not
     * update the stored modifyTime.
     */
    public static void editKaizen(final Context context,
                                  String objType, Long id, Long modifyTime, Integer status, Integer kaizenType,
                                  Integer departmentId, Integer workCenterId, String imageBeforeOp, String imageAfterOp,
                                  String description, String comment, Long auditorId, String auditComment,
                                  Long point, Integer outstanding,
                                  Long assigneeId, Long assignedById, String assignComment, Long planTime,
                                  Integer priority, String finishedDescription, Long taskPoint,
                                  List<File> files, List<String> uploadFileNames,
                                  OnReceiveListener<SuggestDetailBean> listener) {
        listener.setServerCallbak(new ServerCallback<SuggestDetailBean>() {
            @Override
            public void onError(SuggestDetailBean entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.editKaizen(context, objType, id, modifyTime, status, kaizenType, departmentId, workCenterId,
                imageBeforeOp, imageAfterOp, description, comment, auditorId, auditComment, point, outstanding,
                assigneeId, assignedById, assignComment, planTime, priority, finishedDescription, taskPoint, files,
                uploadFileNames, listener);
    }

    /**
     * Deletes by an Integer id; the listener is typed Void, so only the outcome, success or the
     * error path, carries meaning.
     */
    public static void deleteComments(final Context context,
                                      String objType, Integer id,
                                      OnReceiveListener<Void> listener) {
        listener.setServerCallbak(new ServerCallback<Void>() {
            @Override
            public void onError(Void entity, HttpResponse response, String errorMsg) {
                if (errorMsg.equals(context.getResources().getString(R.string.tokened))) {
                    AccountController.getInstance().userExit(context);
                }
            }
        });
        SuggestServerAPI.deleteComments(context, objType, id, listener);
    }

}
