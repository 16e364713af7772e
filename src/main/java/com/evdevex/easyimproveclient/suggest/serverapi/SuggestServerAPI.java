/*
 * Offers one static method per kaizen operation. Each method builds a new SuggestRequestModel for
 * its SuggestAction, copies its arguments into matching fields, and hands it to
 * ServerAPI.postAsync. The result or failure reaches the caller's listener, typed to the bean the
 * server returns. No state is kept between calls.
 */
package com.evdevex.easyimproveclient.suggest.serverapi;

import android.content.Context;
import android.text.TextUtils;

import com.evdevex.easyimproveclient.suggest.entity.CommentBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;

import java.io.File;
import java.util.List;

import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.derive.web.RequestModel;
import org.quatetix.derive.web.ServerAPI;

public class SuggestServerAPI {
	/**
	 * 获取部门改善排名
	 */
	public static void getDepartmentKaizenRank(Context context, String objType, Integer siteId,
											   OnReceiveListener<List<SuggestBean>> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.GetDepartmentKaizenRank);
		requestModel.objType = objType;
		requestModel.siteId = siteId;

		// Only objType and siteId are set; every other field stays null.
		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}


	/**
	 * 获取员工改善排名
	 */
	public static void getUserKaizenRank(Context context, String objType, Integer siteId, String orderBy,
										 Integer pageIndex, Integer pageSize, OnReceiveListener<List<SuggestBean>> onReceiveListener) {
		// Uses the same server path as the department rank and the kaizen list; this request
		// differs only in setting orderBy and paging fields.
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.GetUserKaizenRank);
		requestModel.objType = objType;
		requestModel.siteId = siteId;
		requestModel.orderBy = orderBy;
		requestModel.pageIndex = pageIndex;
		requestModel.pageSize = pageSize;

		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}

	/**
	 * Sends a new kaizen, with any files and their matching names attached. The caller supplies id
	 * and status instead of leaving them unset.
	 */
	public static void createKaizen(
			Context context, String objType, Long id, Integer departmentId,
			Integer workCenterId, Integer kaizenType, String description,
			String comment, Integer status, Long creatorId, List<File> uploadFiles,
			List<String> uploadFileNames, String imageBeforeOp,
			OnReceiveListener<SuggestBean> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.CreateKaizen);
		requestModel.objType = objType;
		requestModel.id = id;
		requestModel.status = status;
		requestModel.departmentId = departmentId;
		requestModel.workCenterId = workCenterId;
		requestModel.kaizenType = kaizenType;
		requestModel.creatorId = creatorId;
		requestModel.description = description;
		requestModel.comment = comment;
		requestModel.uploadFiles = uploadFiles;
		requestModel.uploadFileNames = uploadFileNames;
		requestModel.imageBeforeOp = imageBeforeOp;
		// Only the three writing calls set requestType explicitly; the read calls keep whatever
		// the base model sets.
		requestModel.requestType = RequestModel.RequestType.POST;
		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}


	/**
	 * Every filter is copied as given, so a null argument leaves that filter unset; the result is
	 * one page of detail beans.
	 */
	public static void getKaizenList(Context context, String objType, Integer siteId, Integer departmentId,
									 Integer workCenterId, String month, Integer status, Long creatorId, Integer pageIndex,
									 Integer pageSize, String orderBy, OnReceiveListener<List<SuggestDetailBean>> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.GetKaizenList);
		requestModel.objType = objType;
		requestModel.siteId = siteId;
		requestModel.departmentId = departmentId;
		requestModel.workCenterId = workCenterId;
		requestModel.month = month;
		requestModel.creatorId = creatorId;
		requestModel.status = status;
		requestModel.pageIndex = pageIndex;
		requestModel.pageSize = pageSize;
		requestModel.orderBy = orderBy;

		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}

	public static void addKaizenComment(Context context, String objType, Integer commentType, Long kaizenId,
										String content, Long creatorId, OnReceiveListener<CommentBean> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.AddKaizenComment);
		requestModel.objType = objType;
		// A new comment always carries id -1 rather than a null id.
		requestModel.id = (long) -1;
		requestModel.commentType = commentType;
		requestModel.kaizenId = kaizenId;
		requestModel.content = content;
		requestModel.creatorId = creatorId;
		requestModel.requestType = RequestModel.RequestType.POST;
		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}

	/**
	 * Fetches one kaizen by id and returns its full detail bean.
	 */
	public static void GetSuggestDetail(Context context, String objType, Long id,
										OnReceiveListener<SuggestDetailBean> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.GetSuggestDetail);
		requestModel.objType = objType;
		requestModel.id = id;
		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}

	/**
	 * Sends every editable field at once, so a null argument leaves that field unset in the
	 * request.
	 */
	public static void editKaizen(Context context, String objType, Long id, Long modifyTime, Integer status,
								  Integer kaizenType, Integer departmentId, Integer workCenterId, String imageBeforeOp,
								  String imageAfterOp, String description, String comment, Long auditorId, String auditComment,
								  Long point, Integer outstanding, Long assigneeId, Long assignedById, String assignComment,
								  Long planTime, Integer priority, String finishedDescription, Long taskPoint, List<File> uploadFiles,
								  List<String> uploadFileNames, OnReceiveListener<SuggestDetailBean> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.EditKaizen);
		requestModel.objType = objType;
		requestModel.id = id;
		requestModel.modifyTime = modifyTime;
		requestModel.status = status;
		requestModel.kaizenType = kaizenType;
		requestModel.departmentId = departmentId;
		requestModel.workCenterId = workCenterId;

		// Images are copied only when non-empty: for imageBeforeOp "" or null the field stays
		// null, whereas description and the other strings are copied even when empty.
		if (!TextUtils.isEmpty(imageBeforeOp)) {
			requestModel.imageBeforeOp = imageBeforeOp;
		}

		if (!TextUtils.isEmpty(imageAfterOp)) {
			requestModel.imageAfterOp = imageAfterOp;
		}

		requestModel.description = description;
		requestModel.comment = comment;
		requestModel.auditorId = auditorId;
		requestModel.auditComment = auditComment;
		requestModel.point = point;
		requestModel.outstanding = outstanding;
		requestModel.assigneeId = assigneeId;
		requestModel.assignedById = assignedById;
		// The assignComment argument goes to the assignedComment field and is sent under that
		// name.
		requestModel.assignedComment = assignComment;
		requestModel.planTime = planTime;
		requestModel.priority = priority;
		requestModel.finishedDescription = finishedDescription;
		requestModel.taskPoint = taskPoint;
		requestModel.uploadFiles = uploadFiles;
		requestModel.uploadFileNames = uploadFileNames;
		requestModel.requestType = RequestModel.RequestType.POST;
		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}

	public static void deleteComments(Context context, String objType, Integer id,
									  OnReceiveListener<Void> onReceiveListener) {
		SuggestRequestModel requestModel = new SuggestRequestModel(context, SuggestAction.DeleteComments);
		requestModel.objType = objType;
		// The Integer id is widened to the model's Long; id must not be null, since intValue() on
		// null throws NullPointerException.
		requestModel.id = Long.valueOf(id.intValue());
		ServerAPI.postAsync(context, requestModel, onReceiveListener);
	}
}
