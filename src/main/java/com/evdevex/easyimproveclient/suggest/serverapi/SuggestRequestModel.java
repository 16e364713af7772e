/*
 * Holds one request body shared by every suggest operation, with each field sent under the JSON
 * name in its JsonColunm annotation. Callers create one per call and set only the fields their
 * operation needs. Boxed types are used so that unset fields stay null rather than zero. File
 * lists and the request type are inherited fields that callers set on the same object.
 */
package com.evdevex.easyimproveclient.suggest.serverapi;

import android.content.Context;

import com.evdevex.easyimproveclient.common.serverapi.BaseRequestModel;

import org.quatetix.library.json.JsonColunm;

public class SuggestRequestModel extends BaseRequestModel {

	@JsonColunm(name = "objType")
	public String objType;
	@JsonColunm(name = "id")
	public Long id;
	@JsonColunm(name = "siteId")
	public Integer siteId;
	@JsonColunm(name = "status")
	public Integer status;
	@JsonColunm(name = "departmentId")
	public Integer departmentId;
	@JsonColunm(name = "creatorId")
	public Long creatorId;
	@JsonColunm(name = "assignedById")
	public Long assignedById;
	@JsonColunm(name = "assigneeId")
	public Long assigneeId;

	/**
	 * Content fields set when creating or editing a kaizen, and content also carries the text of a
	 * new comment.
	 */
	@JsonColunm(name = "description")
	public String description;
	@JsonColunm(name = "imageBeforeOp")
	public String imageBeforeOp;
	@JsonColunm(name = "comment")
	public String comment;
	@JsonColunm(name = "kaizenType")
	public Integer kaizenType;
	@JsonColunm(name = "content")
	public String content;

	@JsonColunm(name = "workCenterId")
	public Integer workCenterId;
	@JsonColunm(name = "modifyTime")
	public Long modifyTime;
	@JsonColunm(name = "imageAfterOp")
	public String imageAfterOp;

	/**
	 * Query and comment fields: month, orderBy and paging narrow list and rank queries, while
	 * commentType and kaizenId tie a comment to its kaizen.
	 */
	@JsonColunm(name = "month")
	public String month;
	@JsonColunm(name = "commentType")
	public Integer commentType;
	@JsonColunm(name = "kaizenId")
	public Long kaizenId;
	@JsonColunm(name = "orderBy")
	public String orderBy;

	/**
	 * Audit, assignment and task fields are set only by editKaizen.
	 */
	@JsonColunm(name = "auditorId")
	public Long auditorId;
	@JsonColunm(name = "auditComment")
	public String auditComment;
	@JsonColunm(name = "point")
	public Long point;
	@JsonColunm(name = "outstanding")
	public Integer outstanding;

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
	@JsonColunm(name = "pageIndex")
	public Integer pageIndex;
	@JsonColunm(name = "pageSize")
	public Integer pageSize;

	/**
	 * The action's path and encryption mode go to the base model here, so the action is fixed once
	 * the object exists and cannot be changed afterwards.
	 */
	public SuggestRequestModel(Context context, SuggestAction action) {
		super(context, action.actionId, action.encryptMode);

	}
}
