/*
 * Full record of one suggestion, returned by the detail, list and edit calls, bound field by field
 * to JSON keys through JsonColunm. Its modifyTime is the value the controller copies into
 * AccountController after a detail load.
 */
package com.evdevex.easyimproveclient.suggest.entity;

import com.evdevex.easyimproveclient.common.enyity.BaseBean;

import java.util.List;

import org.quatetix.library.json.JsonColunm;

public class SuggestDetailBean extends BaseBean{

    @JsonColunm(name = "id")
    public Long id;
    @JsonColunm(name = "zanCount")
    public Integer zanCount;
    /**
     * zanCount is a separate field, so nothing here keeps it equal to the size of this list.
     */
    @JsonColunm(name = "zanUserList")
    public List <Integer> zanUserList;

    @JsonColunm(name = "assignedById")
    public Long assignedById;

    /**
     * The incoming JSON key is assignedComment, while editKaizen takes the outgoing value under
     * the name assignComment.
     */
    @JsonColunm(name = "assignedComment")
    public String assignedComment;

    @JsonColunm(name = "assignedTime")
    public Long assignedTime;

    @JsonColunm(name = "assigneeId")
    public Long assigneeId;

    @JsonColunm(name = "auditComment")
    public String auditComment;

    @JsonColunm(name = "auditorId")
    public Long auditorId;

    @JsonColunm(name = "comment")
    public String comment;

    @JsonColunm(name = "commentCount")
    public Integer commentCount;

    @JsonColunm(name = "createTime")
    public Long createTime;

    @JsonColunm(name = "creatorId")
    public Long creatorId;

    @JsonColunm(name = "departmentId")
    public Integer departmentId;

    @JsonColunm(name = "description")
    public String description;

    @JsonColunm(name = "finishedDescription")
    public String finishedDescription;

    @JsonColunm(name = "finishedTime")
    public Long finishedTime;

    /**
     * The four after-images and four before-images each sit in their own path field rather than in
     * a list, so code that handles them must address each slot by name.
     */
    @JsonColunm(name = "imageAfter1Path")
    public String imageAfter1Path;

    @JsonColunm(name = "imageAfter2Path")
    public String imageAfter2Path;

    @JsonColunm(name = "imageAfter3Path")
    public String imageAfter3Path;

    @JsonColunm(name = "imageAfter4Path")
    public String imageAfter4Path;

    @JsonColunm(name = "imageBefore1Path")
    public String imageBefore1Path;

    @JsonColunm(name = "imageBefore2Path")
    public String imageBefore2Path;

    @JsonColunm(name = "imageBefore3Path")
    public String imageBefore3Path;

    @JsonColunm(name = "imageBefore4Path")
    public String imageBefore4Path;

    @JsonColunm(name = "kaizenType")
    public Integer kaizenType;

    /**
     * Copied into AccountController by getSuggestDetail when not null; editKaizen also sends a
     * modifyTime back to the server.
     */
    @JsonColunm(name = "modifyTime")
    public Long modifyTime;

    @JsonColunm(name = "outstanding")
    public Integer outstanding;

    @JsonColunm(name = "planTime")
    public Long planTime;

    /**
     * Long here but Integer in SuggestBean, so the same point key maps to different types in the
     * two beans.
     */
    @JsonColunm(name = "point")
    public Long point;

    @JsonColunm(name = "priority")
    public Integer priority;

    @JsonColunm(name = "siteId")
    public Integer siteId;

    @JsonColunm(name = "status")
    public Integer status;

    @JsonColunm(name = "taskId")
    public Long taskId;

    /**
     * Mapped from the snake_case key task_point, unlike the camelCase keys around it.
     */
    @JsonColunm(name = "task_point")
    public Long taskPoint;

    /**
     * Thumbnail counterparts of the eight image paths, read from keys prefixed with thumb_.
     */
    @JsonColunm(name = "thumb_imageAfter1Path")
    public String thumb_imageAfter1Path;

    @JsonColunm(name = "thumb_imageAfter2Path")
    public String thumb_imageAfter2Path;

    @JsonColunm(name = "thumb_imageAfter3Path")
    public String thumb_imageAfter3Path;

    @JsonColunm(name = "thumb_imageAfter4Path")
    public String thumb_imageAfter4Path;

    @JsonColunm(name = "thumb_imageBefore1Path")
    public String thumb_imageBefore1Path;

    @JsonColunm(name = "thumb_imageBefore2Path")
    public String thumb_imageBefore2Path;

    @JsonColunm(name = "thumb_imageBefore3Path")
    public String thumb_imageBefore3Path;

    @JsonColunm(name = "thumb_imageBefore4Path")
    public String thumb_imageBefore4Path;

    @JsonColunm(name = "workCenterId")
    public Integer workCenterId;

    /**
     * Embedded comments parsed as CommentBean; commentCount is a separate server value and is not
     * derived from the size of this list.
     */
    @JsonColunm(name = "commentList")
    public List<CommentBean> commentList;

}
