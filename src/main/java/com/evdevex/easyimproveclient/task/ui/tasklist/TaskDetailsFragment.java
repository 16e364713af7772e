/*
 * Loads one task by its id, fills a detail screen with it, and decides from the task status and
 * the current user's permissions which rows are shown and which can be edited. After init binds
 * the views, onReload calls getTaskDetail. Its success path runs setData and then
 * permissionViewInit, which either calls showAfter at once or first fetches the linked kaizen
 * through GetSuggestDetail, so that the before and after photo strips can be built from it.
 * Choices made in child pickers and in a date dialog come back through onFragmentResult and
 * overwrite the result fields and the pending status temstatus. The action-bar submit button calls
 * editTask, which sends those fields. When the pending status is OVER and a kaizen is linked,
 * editKaizen also zips the new photos and sends per-slot photo operations.
 */
package com.evdevex.easyimproveclient.task.ui.tasklist;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.picture.CropImageActivity;
import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.picture.PhotoFragmentDialogBuilder;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.ImagePicBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.task.TaskFragmentStarter;
import com.evdevex.easyimproveclient.task.controller.TaskController;
import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;
import com.evdevex.easyimproveclient.util.Worker;
import com.evdevex.easyimproveclient.util.ZipUtils;
import com.evdevex.easyimproveclient.view.MyImageView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.util.ConversionUtil;
import org.quatetix.library.util.MediaStoreUtils;
import org.quatetix.library.util.StringUtil;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

/**
 * Screen state lives in fields: view references bound in init, the result fields that editTask
 * sends, and two parallel sets of photo lists, one for the before strip and one for the after
 * strip.
 */
public class TaskDetailsFragment extends SlidingExitFragment {
    /**
     * Each ll_ row wraps the tv_ value of the same name. showAfter toggles row visibility. A tv_
     * that gets the right-arrow drawable and a click listener is one the user may edit.
     */
    LinearLayout ll_mBPhotoView, ll_mAPhotoView, ll_mBePhotoView, ll_mAfPhotoView, ll_id, ll_department, ll_area, ll_status,
            ll_creator, ll_creattime,
            ll_taskdescribe, ll_designateder,
            ll_designatedertime, ll_assigneeId, ll_planfinishtime, ll_priority
            , ll_actualfinishtime, ll_cance, ll_finishok, ll_finishsituation, ll_point;
    /**
     * buttonOK is created in initActionBar from onViewCreated, not in init. showAfter sets its
     * visibility, so onViewCreated must have run before the detail response reaches showAfter.
     */
    Button buttonOK, bt_contact;
    TextView tv_id, tv_department, tv_area, tv_status,
            tv_creator, tv_creattime, tv_taskdescribe, tv_designateder,
            tv_designatedertime, tv_assigneeId, tv_planfinishtime,
            tv_priority, tv_actualfinishtime, tv_cance, tv_finishok, tv_finishsituation, tv_point;
    /**
     * Request code for CropImageActivity. onActivityResult matches it and hands the cropped file
     * path to addImage.
     */
    private static final int CROP_RESULT_CODE = 999;
    /**
     * Before-strip entries built from the linked kaizen by imageBeforeOp, with ids 1 to 4 kept
     * equal to the server slot numbers, so the delete handler knows which slot it clears.
     */
    private List<ImagePicBean> maps = new ArrayList<ImagePicBean>();
    /**
     * Every tile in ll_mBePhotoView, in the order added. addImage writes into the last element, so
     * the empty add tile must always be the last one appended.
     */
    private List<MyImageView> imageViews = new ArrayList<>();
    private List<ImageButton> imageButtons = new ArrayList<>();
    /**
     * Only the tiles created as empty add tiles, not the ones showing server images. editKaizen
     * reads their tags, which are local file paths, to find the new files to upload.
     */
    private List<MyImageView> addImageViews = new ArrayList<>();
    /**
     * True while an empty add tile sits at the end of the before strip. The delete handler checks
     * it so that removing a tile does not append a second add tile.
     */
    private boolean beCurrentAddIsShow = false;
    /**
     * Mirror of maps, imageViews, imageButtons, addImageViews and beCurrentAddIsShow for the after
     * strip, used by imageAfterOp, getDataImageViewa and addImage when imagetype is 2.
     */
    private List<ImagePicBean> mapas = new ArrayList<ImagePicBean>();
    private List<MyImageView> imageViewas = new ArrayList<>();
    private List<ImageButton> imageButtonas = new ArrayList<>();
    private List<MyImageView> addImageViewas = new ArrayList<>();
    private boolean beCurrentAddIsaShow = false;
    /**
     * Pending operation per photo slot 1 to 4. Empty means untouched, "dN" is set when a server
     * image is deleted, "aN:name" puts a new file into a slot that is empty on the server, and
     * "mN:name" puts it into a slot marked deleted. editKaizen joins the non-empty ones with
     * commas.
     */
    String tmp_imageBeforeOp1 = "", tmp_imageBeforeOp2 = "";
    String tmp_imageBeforeOp3 = "", tmp_imageBeforeOp4 = "";
    String tmp_imageAfterOp1 = "", tmp_imageAfterOp2 = "";
    String tmp_imageAfterOp3 = "", tmp_imageAfterOp4 = "";
    /**
     * Chooses which strip addImage fills. The click handler of an empty add tile sets it before
     * the photo chooser opens, since the chooser result carries no strip information.
     */
    public int imagetype = 1;//1.置前，2.置后

    /***
     * for result
     */
    Long id, modifyTime, taskPoint, assigneeId, assignedById, planTime, tmpassignedId;
    /**
     * status holds the loaded status and temstatus the pending one chosen through the cancel,
     * finish or assignee pickers. editTask copies temstatus into status just before sending.
     */
    Integer siteId, departmentId, workCenterId, status, priority, temstatus, kaizenType;
    String assignedComment, description, finishedDescription, imageBeforeOp = "", imageAfterOp;

    /**
     * isOKshow decides whether the submit button shows. Inside showAfter the same name refers to
     * its parameter, so the CANCEED branch changes only that call's copy. The two IsEdit flags are
     * passed to the text edit fragments to allow or block editing.
     */
    boolean isOKshow, taskdescribeIsEdit = false, finishsituationIsEdit = false;
    Drawable drawable;
    /**
     * entity is the loaded task and entityS the linked kaizen, filled by GetSuggestDetail. idS
     * stays null unless the task has a nonzero kaizenId. showAfter checks it before building photo
     * strips, and editTask checks it before calling editKaizen.
     */
    TaskDetailBean entity;
    SuggestDetailBean entityS;
    Context context;
    Long idS = null;

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout_ attributes are not applied
        // here. init binds the views and starts the load.
        View contentView = inflater.inflate(R.layout.fragment_taskdetails, null);
        init(contentView);
        return contentView;
    }

    public void init(View view) {
        // Bundle.getLong returns 0, not -1, when arguments exist but have no "ID" key. The -1
        // applies only when there are no arguments at all.
        id = getArguments() != null ? getArguments().getLong("ID") : -1;
        // Kept for the photo tiles, which getDataImageView and getDataImageViewa inflate later,
        // long after init returns.
        context = view.getContext();
        ll_mBPhotoView = (LinearLayout) view.findViewById(R.id.ll_mBPhotoView);
        ll_mAPhotoView = (LinearLayout) view.findViewById(R.id.ll_mAPhotoView);
        ll_mBePhotoView = (LinearLayout) view.findViewById(R.id.ll_mBePhotoView);
        ll_mAfPhotoView = (LinearLayout) view.findViewById(R.id.ll_mAfPhotoView);
        ll_id = (LinearLayout) view.findViewById(R.id.ll_id);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        ll_department = (LinearLayout) view.findViewById(R.id.ll_department);
        tv_department = (TextView) view.findViewById(R.id.tv_department);
        ll_area = (LinearLayout) view.findViewById(R.id.ll_area);
        tv_area = (TextView) view.findViewById(R.id.tv_area);
        ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        ll_creator = (LinearLayout) view.findViewById(R.id.ll_creator);
        tv_creator = (TextView) view.findViewById(R.id.tv_creator);
        ll_creattime = (LinearLayout) view.findViewById(R.id.ll_creattime);
        tv_creattime = (TextView) view.findViewById(R.id.tv_creattime);
        ll_taskdescribe = (LinearLayout) view.findViewById(R.id.ll_taskdescribe);
        tv_taskdescribe = (TextView) view.findViewById(R.id.tv_taskdescribe);
        ll_designateder = (LinearLayout) view.findViewById(R.id.ll_designateder);
        tv_designateder = (TextView) view.findViewById(R.id.tv_designateder);
        ll_designatedertime = (LinearLayout) view.findViewById(R.id.ll_designatedertime);
        tv_designatedertime = (TextView) view.findViewById(R.id.tv_designatedertime);
        ll_assigneeId = (LinearLayout) view.findViewById(R.id.ll_assigneeId);
        tv_assigneeId = (TextView) view.findViewById(R.id.tv_assigneeId);
        ll_actualfinishtime = (LinearLayout) view.findViewById(R.id.ll_actualfinishtime);
        tv_actualfinishtime = (TextView) view.findViewById(R.id.tv_actualfinishtime);
        ll_planfinishtime = (LinearLayout) view.findViewById(R.id.ll_planfinishtime);
        tv_planfinishtime = (TextView) view.findViewById(R.id.tv_planfinishtime);
        ll_priority = (LinearLayout) view.findViewById(R.id.ll_priority);
        tv_priority = (TextView) view.findViewById(R.id.tv_priority);
        ll_cance = (LinearLayout) view.findViewById(R.id.ll_cance);
        tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        ll_finishok = (LinearLayout) view.findViewById(R.id.ll_finishok);
        tv_finishok = (TextView) view.findViewById(R.id.tv_finishok);
        ll_finishsituation = (LinearLayout) view.findViewById(R.id.ll_finishsituation);
        tv_finishsituation = (TextView) view.findViewById(R.id.tv_finishsituation);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        tv_point = (TextView) view.findViewById(R.id.tv_point);
        bt_contact = (Button) view.findViewById(R.id.bt_contact);
        // Every optional row starts hidden with its arrow removed. showAfter reveals only the rows
        // that suit the status, so any row it does not touch stays hidden. The id, department,
        // area and status rows are never hidden.
        ll_creator.setVisibility(View.GONE);
        tv_creator.setCompoundDrawables(null, null, null, null);
        ll_point.setVisibility(View.GONE);
        tv_point.setCompoundDrawables(null, null, null, null);
        ll_designateder.setVisibility(View.GONE);
        tv_designateder.setCompoundDrawables(null, null, null, null);
        ll_designatedertime.setVisibility(View.GONE);
        tv_designatedertime.setCompoundDrawables(null, null, null, null);
        ll_assigneeId.setVisibility(View.GONE);
        tv_assigneeId.setCompoundDrawables(null, null, null, null);
        ll_actualfinishtime.setVisibility(View.GONE);
        tv_actualfinishtime.setCompoundDrawables(null, null, null, null);
        ll_planfinishtime.setVisibility(View.GONE);
        tv_planfinishtime.setCompoundDrawables(null, null, null, null);
        ll_taskdescribe.setVisibility(View.GONE);
        tv_taskdescribe.setCompoundDrawables(null, null, null, null);
        ll_priority.setVisibility(View.GONE);
        tv_priority.setCompoundDrawables(null, null, null, null);
        ll_cance.setVisibility(View.GONE);
        tv_cance.setCompoundDrawables(null, null, null, null);
        ll_finishok.setVisibility(View.GONE);
        tv_finishok.setCompoundDrawables(null, null, null, null);
        ll_finishsituation.setVisibility(View.GONE);
        tv_finishsituation.setCompoundDrawables(null, null, null, null);
        // Starts the network load only after every view reference is bound, because the response
        // handlers write into these views.
        onReload(view.getContext());
    }

    /***
     * 根据权限显示view
     */
    public void permissionViewInit(final Context context, TaskDetailBean entity) {
        // The detail response can arrive after the fragment has left its activity. getResources
        // below needs an attached fragment, so the method returns early in that case.
        if (getActivity() == null) return;
        // Seeds the pending status with the loaded one. Without this, editTask would send the
        // stale status field whenever no picker changed it.
        temstatus = entity.status;
        isOKshow = true;
        drawable = getResources().getDrawable(R.drawable.arrow_right);
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are set once
        // here and the same arrow instance is reused for every editable row.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Department and area can be changed only by the task's creator, only with TaskCreateItem,
        // and only while the status is ASSIGNING. In every other case their arrows are cleared.
        if (EasyImproveUtil.havePermission(context, "TaskCreateItem") && AccountController.getInstance().getCurrentUser(context).id.longValue() == entity.creatorId.longValue() &&
                entity.status == Constants.TaskStatus.ASSIGNING.code) {
            tv_department.setOnClickListener(creatOnClickListener());
            tv_department.setCompoundDrawables(null, null, drawable, null);
            tv_area.setOnClickListener(creatOnClickListener());
            tv_area.setCompoundDrawables(null, null, drawable, null);
        } else {
            tv_department.setCompoundDrawables(null, null, null, null);
            tv_area.setCompoundDrawables(null, null, null, null);
        }
        //判断是否有关联的提案id
        if (entity.kaizenId != null && entity.kaizenId != 0) {
            idS = entity.kaizenId;
            GetSuggestDetail(context);
            bt_contact.setVisibility(View.VISIBLE);
            bt_contact.setOnClickListener(creatOnClickListener());
        } else {
            bt_contact.setVisibility(View.GONE);
            ll_mBPhotoView.setVisibility(View.GONE);
            ll_mAPhotoView.setVisibility(View.GONE);
            showAfter(context, entity, isOKshow, drawable);
        }
    }

    /**
     * Reveals the rows and sets the editable values for the loaded status, then sets the submit
     * button's visibility. It is called either directly from permissionViewInit or from the
     * GetSuggestDetail success callback.
     */
    private void showAfter(Context context, TaskDetailBean entity, boolean isOKshow, Drawable drawable) {
        // The before strip is built read-only (isEdit false) whenever a kaizen is linked. With
        // isEdit false, imageBeforeOp appends no add tile and shows no delete buttons.
        if (idS != null) {
            ll_mBPhotoView.setVisibility(View.VISIBLE);
            imageBeforeOp(entityS, false);
        }
        // ASSIGNING: creator and assignee rows show. A user who passes isCanAssign may also pick
        // assignee, plan date, description and priority. Cancel is offered separately through
        // showCancel.
        if (entity.status == Constants.TaskStatus.ASSIGNING.code) {
            ll_creator.setVisibility(View.VISIBLE);
            ll_assigneeId.setVisibility(View.VISIBLE);
            if (isCanAssign(context, entity)) {
                ll_assigneeId.setVisibility(View.VISIBLE);
                tv_assigneeId.setOnClickListener(creatOnClickListener());
                tv_assigneeId.setCompoundDrawables(null, null, drawable, null);
                ll_planfinishtime.setVisibility(View.VISIBLE);
                tv_planfinishtime.setOnClickListener(creatOnClickListener());
                tv_planfinishtime.setCompoundDrawables(null, null, drawable, null);
                ll_taskdescribe.setVisibility(View.VISIBLE);
                tv_taskdescribe.setOnClickListener(creatOnClickListener());
                tv_taskdescribe.setCompoundDrawables(null, null, drawable, null);
                taskdescribeIsEdit = true;
                taskdescribeIsEdit = true;
                ll_priority.setVisibility(View.VISIBLE);
                tv_priority.setOnClickListener(creatOnClickListener());
                tv_priority.setCompoundDrawables(null, null, drawable, null);
            }
            showCancel(context, entity, drawable);
        }

        // ASSIGNED: the assignment rows show read-only unless isCanModifyAssign passes. Only the
        // current assignee gets the finish toggle, the finish text and an editable after-photo
        // strip.
        if (entity.status == Constants.TaskStatus.ASSIGNED.code) {
            ll_creator.setVisibility(View.VISIBLE);
            ll_designateder.setVisibility(View.VISIBLE);
            ll_designatedertime.setVisibility(View.VISIBLE);
            ll_assigneeId.setVisibility(View.VISIBLE);
            ll_taskdescribe.setVisibility(View.VISIBLE);
            ll_planfinishtime.setVisibility(View.VISIBLE);
            if (isCanModifyAssign(context, entity)) {
                tv_assigneeId.setOnClickListener(creatOnClickListener());
                tv_assigneeId.setCompoundDrawables(null, null, drawable, null);
                tv_planfinishtime.setOnClickListener(creatOnClickListener());
                tv_planfinishtime.setCompoundDrawables(null, null, drawable, null);
                taskdescribeIsEdit = true;
                tv_taskdescribe.setOnClickListener(creatOnClickListener());
                tv_taskdescribe.setCompoundDrawables(null, null, drawable, null);
                ll_priority.setVisibility(View.VISIBLE);
                tv_priority.setOnClickListener(creatOnClickListener());
                tv_priority.setCompoundDrawables(null, null, drawable, null);
            }
            // The assignee's after strip is editable (isEdit true), so it gets delete buttons and
            // an add tile for the completion photos that editKaizen later requires.
            if (entity.assigneeId.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()) {
                if (idS != null) {
                    ll_mAPhotoView.setVisibility(View.VISIBLE);
                    imageAfterOp(entityS, true, true);
                }
                ll_finishok.setVisibility(View.VISIBLE);
                tv_finishok.setOnClickListener(creatOnClickListener());
                tv_finishok.setCompoundDrawables(null, null, drawable, null);
                finishsituationIsEdit = true;
                ll_finishsituation.setVisibility(View.VISIBLE);
                tv_finishsituation.setOnClickListener(creatOnClickListener());
                tv_finishsituation.setCompoundDrawables(null, null, drawable, null);
            }
            showCancel(context, entity, drawable);
        }

        // OVER: all rows show and the after photos are read-only. Only the user who made the
        // assignment may change the finish toggle, and only a holder of TaskAwardPoint may set the
        // score.
        if (entity.status == Constants.TaskStatus.OVER.code) {
            ll_creator.setVisibility(View.VISIBLE);
            ll_designateder.setVisibility(View.VISIBLE);
            ll_designatedertime.setVisibility(View.VISIBLE);
            ll_assigneeId.setVisibility(View.VISIBLE);
            ll_actualfinishtime.setVisibility(View.VISIBLE);
            ll_planfinishtime.setVisibility(View.VISIBLE);
            ll_taskdescribe.setVisibility(View.VISIBLE);
            ll_point.setVisibility(View.VISIBLE);
            ll_priority.setVisibility(View.VISIBLE);
            if (idS != null) {
                ll_mAPhotoView.setVisibility(View.VISIBLE);
                imageAfterOp(entityS, true, false);
            }
            ll_finishsituation.setVisibility(View.VISIBLE);
            ll_finishok.setVisibility(View.VISIBLE);
            if (entity.assignedById.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()) {
                tv_finishok.setOnClickListener(creatOnClickListener());
                tv_finishok.setCompoundDrawables(null, null, drawable, null);
            }
            if (EasyImproveUtil.havePermission(context, "TaskAwardPoint")) {
                tv_point.setOnClickListener(creatOnClickListener());
                tv_point.setCompoundDrawables(null, null, drawable, null);
            }
        }

        // CANCEED: each row shows only if the task carries a nonzero or non-empty value for it.
        // The submit button is hidden through the isOKshow parameter, and nothing is made
        // editable.
        if (entity.status == Constants.TaskStatus.CANCEED.code) {
            isOKshow = false;
            if (entity.taskPoint != null && entity.taskPoint != 0) {
                ll_point.setVisibility(View.VISIBLE);
            }
            if (entity.assignedById != null && entity.assignedById != 0) {
                ll_designateder.setVisibility(View.VISIBLE);
            }
            if (entity.assignedTime != null && entity.assignedTime != 0) {
                ll_designatedertime.setVisibility(View.VISIBLE);
            }
            if (entity.assigneeId != null && entity.assigneeId != 0) {
                ll_assigneeId.setVisibility(View.VISIBLE);
            }
            if (entity.planTime != null && entity.planTime != 0) {
                ll_planfinishtime.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(entity.assignedComment)) {
                ll_taskdescribe.setVisibility(View.VISIBLE);
            }
            if (entity.finishedTime != null && entity.finishedTime != 0) {
                ll_actualfinishtime.setVisibility(View.VISIBLE);
            }
            if (entity.priority != null && entity.priority != 0) {
                ll_priority.setVisibility(View.VISIBLE);
            }
            ll_cance.setVisibility(View.VISIBLE);
        }

        // Set from the parameter copy, which is false only after the CANCEED branch ran during
        // this call.
        if (isOKshow) {
            buttonOK.setVisibility(View.VISIBLE);
        } else {
            buttonOK.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the cancel row and makes it tappable only when isCanCancel passes. Otherwise the row
     * stays hidden as init left it.
     */
    private void showCancel(Context context, TaskDetailBean entity, Drawable drawable) {
        if (isCanCancel(context, entity)) {
            ll_cance.setVisibility(View.VISIBLE);
            tv_cance.setOnClickListener(creatOnClickListener());
            tv_cance.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * True when any one of three routes holds: TaskEditAfterAssign for the user who made the
     * assignment, the site-wide modify permission, or a department or workcenter modify permission
     * matching this task.
     */
    private boolean isCanModifyAssign(Context context, TaskDetailBean entity) {
        if ((EasyImproveUtil.havePermission(context, "TaskEditAfterAssign") && entity.assignedById.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue())
                || EasyImproveUtil.havePermission(context, "TaskModifyAssignSiteItem") ||
                !TextUtils.isEmpty(getAssigneePermissionTypeModifyStyle(context))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True with the site-wide assign permission, with the self assign permission on a task the
     * user created, or with a department or workcenter assign permission matching this task.
     */
    private boolean isCanAssign(Context context, TaskDetailBean entity) {
        if (EasyImproveUtil.havePermission(context, "TaskAssignSiteItem") ||
                (EasyImproveUtil.havePermission(context, "TaskAssignSelfItem") && isMyTask(context, entity))
                || !TextUtils.isEmpty(getAssigneePermissionTypeStyle(context))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same pattern as isCanAssign, using the cancel permissions: self scope on the user's own
     * task, site scope, or a matching department or workcenter scope.
     */
    private boolean isCanCancel(Context context, TaskDetailBean entity) {
        if ((EasyImproveUtil.havePermission(context, "TaskCancelSelfItem") && isMyTask(context, entity))
                || EasyImproveUtil.havePermission(context, "TaskCancelSiteItem") ||
                !TextUtils.isEmpty(getCancelPermissionTypeStyle(context))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the task's creatorId with the current user's id. A task created by someone else
     * returns false.
     */
    private boolean isMyTask(Context context, TaskDetailBean entity) {
        if (entity.creatorId.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the department scope before the workcenter scope and returns the name of the first
     * permission whose list contains this task's departmentId or workCenterId, or "" when none
     * match. The callers test only for emptiness. These fields come from setData, which
     * getTaskDetail runs before permissionViewInit.
     */
    public String getCancelPermissionTypeStyle(Context context) {
        if (EasyImproveUtil.havePermission(context, "TaskCancelDepartmentItem") &&
                isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)) {
            return "TaskCancelDepartmentItem";
        }
        if (EasyImproveUtil.havePermission(context, "TaskCancelWorkcenterItem") &&
                isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)) {
            return "TaskCancelWorkcenterItem";
        }
        return "";
    }

    /**
     * Same scope order as getCancelPermissionTypeStyle, applied to the assign permissions. Callers
     * use only whether the result is empty.
     */
    public String getAssigneePermissionTypeStyle(Context context) {
        if (EasyImproveUtil.havePermission(context, "TaskAssignDepartmentItem") &&
                isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)) {
            return "TaskAssignDepartmentItem";
        }
        if (EasyImproveUtil.havePermission(context, "TaskAssignWorkcenterItem") &&
                isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)) {
            return "TaskAssignWorkcenterItem";
        }
        return "";
    }

    /**
     * Same scope order, applied to the modify-assign permissions that isCanModifyAssign consults
     * for tasks already assigned.
     */
    public String getAssigneePermissionTypeModifyStyle(Context context) {
        if (EasyImproveUtil.havePermission(context, "TaskModifyAssignDepartmentItem") &&
                isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)) {
            return "TaskModifyAssignDepartmentItem";
        }
        if (EasyImproveUtil.havePermission(context, "TaskModifyAssignWorkcenterItem") &&
                isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)) {
            return "TaskModifyAssignWorkcenterItem";
        }
        return "";
    }

    /**
     * Linear scan using equals, so an empty list gives false. For example, list [3, 7] with id 7
     * gives true, and a null id never matches.
     */
    public boolean isEq(List<Integer> list, Integer id) {
        boolean isEq = false;
        Iterator<Integer> it = list.iterator();
        while (it.hasNext()) {
            Integer localId = it.next();
            if (localId.equals(id)) {
                isEq = true;
                break;
            }
        }
        return isEq;
    }

    /***
     * 设置点击事件
     */
    public View.OnClickListener creatOnClickListener() {
        // Each call builds a new listener that dispatches on the tapped view's id, so one factory
        // serves every editable row. Picker results return through onFragmentResult under the
        // request code passed here.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_department://部门
                        TaskFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.TASKDEPART_ListFragment, "选择部门");
                        break;
                    case R.id.tv_area://区域
                        // The area list is scoped to the departmentId currently held, which may
                        // already reflect a department picked earlier on this screen.
                        TaskFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.TASKAREA_ListFragment, "选择区域", departmentId);
                        break;
                    case R.id.tv_taskdescribe:
                        TaskFragmentStarter.startEditFragment(TaskDetailsFragment.this, Constants.TASKDESCRIBE_EditFragment, "任务描述", description, taskdescribeIsEdit);
                        break;
                    case R.id.tv_point:
                        SuggestFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.point_ListFragment, "评分");
                        break;
                    case R.id.tv_assigneeId:
                        // Passes the first matching permission name, or null, together with
                        // workCenterId, so the picker can scope the candidates it offers.
                        String permission = getAssigneePermissionType(v.getContext());
                        TaskFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.assigneeId_ListFragment, "责任人", permission, workCenterId);

                        break;
                    case R.id.tv_planfinishtime:
                        // The dialog opens on today's date taken from the device calendar.
                        final Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                //注意此处得到的月份为用户设置值的前一个月,因此这里月份加1
                                String monthstr;
                                // monthOfYear is zero-based. Both month and day are padded to two
                                // digits, so March 5 becomes "03" and "05".
                                if (monthOfYear + 1 < 10) {
                                    monthstr = "0" + (monthOfYear + 1);
                                } else {
                                    monthstr = "" + (monthOfYear + 1);
                                }

                                String daystr;
                                if (dayOfMonth < 10) {
                                    daystr = "0" + dayOfMonth;
                                } else {
                                    daystr = "" + dayOfMonth;
                                }

                                // The dotted "yyyy.MM.dd" string is both displayed and converted
                                // to the timestamp stored in planTime.
                                String date = year + "." + monthstr + "." + daystr;
                                Date nowdate = new Date();
                                // The comparison string uses the day after the chosen one, at
                                // midnight. Choosing today parses to tomorrow 00:00, which is not
                                // before now, so today is accepted. Choosing yesterday parses to
                                // today 00:00, which is before now, so it is rejected. A day past
                                // month end rolls into the next month because SimpleDateFormat is
                                // lenient by default.
                                String myString = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth + 1);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                Date d = null;
                                try {
                                    d = sdf.parse(myString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // A rejected date only shows the toast, and both the label and
                                // planTime keep their earlier values.
                                if (d.before(nowdate)) {
                                    Toaster.toast("计划完成的日期无法早于今天");
                                } else {
                                    tv_planfinishtime.setText(date);
                                    planTime = TimeUtil.dateStrToTimeStamp(date);
                                }
                            }
                        }, year, month, day).show();
                        break;
                    case R.id.tv_priority:
                        TaskFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.PRIORITY_ListFragment, "是否紧急");
                        break;
                    case R.id.tv_cance:
                        TaskFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.cancel_ListFragment, "是否取消");
                        break;
                    case R.id.tv_finishok:
                        TaskFragmentStarter.startListFragment(TaskDetailsFragment.this, Constants.finishok_ListFragment, "完成提交");
                        break;
                    case R.id.tv_finishsituation:
                        TaskFragmentStarter.startEditFragment(TaskDetailsFragment.this, Constants.finishedDescription_EditFragment, "完成情况", finishedDescription, finishsituationIsEdit);
                        break;
                    case R.id.bt_contact:
                        // Opens the linked suggestion's detail screen, passing -1 and the task's
                        // kaizenId. A task without a nonzero kaizenId only shows a toast.
                        if (TaskDetailsFragment.this.entity.kaizenId != null && TaskDetailsFragment.this.entity.kaizenId !=0) {
                            SuggestFragmentStarter.startSuggestDetailsFragment(TaskDetailsFragment.this, -1, TaskDetailsFragment.this.entity.kaizenId);
                        } else {
                            Toaster.toast("没有相关建议");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Picks the scope used for the assignee picker, checking site, then department, then
     * workcenter. The assign family applies while status is ASSIGNING and the modify family while
     * it is ASSIGNED. TaskEditAfterAssign is a last route for the user who made the assignment.
     * For example, an ASSIGNED task with only the department modify permission and a matching
     * department yields "TaskModifyAssignDepartmentItem". No match returns null.
     */
    public String getAssigneePermissionType(Context context) {
        if (EasyImproveUtil.havePermission(context, "TaskAssignSiteItem") && status == Constants.TaskStatus.ASSIGNING.code &&
                EasyImproveUtil.getUserSiteIdList(context).contains(siteId)) {

            return "TaskAssignSiteItem";
        } else if (EasyImproveUtil.havePermission(context, "TaskAssignDepartmentItem") && status == Constants.TaskStatus.ASSIGNING.code &&
                EasyImproveUtil.getUserDepartmenteIdList(context).contains(departmentId)) {

            return "TaskAssignDepartmentItem";
        } else if (EasyImproveUtil.havePermission(context, "TaskAssignWorkcenterItem") && status == Constants.TaskStatus.ASSIGNING.code &&
                EasyImproveUtil.getUserworkCenterIdList(context).contains(workCenterId)) {
            return "TaskAssignWorkcenterItem";
        }
        if (EasyImproveUtil.havePermission(context, "TaskModifyAssignSiteItem") && status == Constants.TaskStatus.ASSIGNED.code &&
                EasyImproveUtil.getUserSiteIdList(context).contains(siteId)) {
            return "TaskModifyAssignSiteItem";
        } else if (EasyImproveUtil.havePermission(context, "TaskModifyAssignDepartmentItem") && status == Constants.TaskStatus.ASSIGNED.code &&
                EasyImproveUtil.getUserDepartmenteIdList(context).contains(departmentId)) {
            return "TaskModifyAssignDepartmentItem";
        } else if (EasyImproveUtil.havePermission(context, "TaskModifyAssignWorkcenterItem") && status == Constants.TaskStatus.ASSIGNED.code &&
                EasyImproveUtil.getUserworkCenterIdList(context).contains(workCenterId)) {
            return "TaskModifyAssignWorkcenterItem";
        }
        if (EasyImproveUtil.havePermission(context, "TaskEditAfterAssign") && status == Constants.TaskStatus.ASSIGNED.code &&
                AccountController.getInstance().getCurrentUser(context).id.longValue() == entity.assignedById.longValue()) {
            return "TaskEditAfterAssign";
        }

        return null;
    }

    /***
     * 传值
     */
    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        // Pickers return the chosen id in resultCode and its label in resultStr. An empty label is
        // ignored in every branch, so backing out of a picker leaves the current values untouched.
        if (targetRequestCode == Constants.TASKDESCRIBE_EditFragment) {//防止空值
            if (!TextUtils.isEmpty(resultStr)) {
                if (resultStr.length() > 10)
                    tv_taskdescribe.setText(resultStr);
                else
                    tv_taskdescribe.setText(resultStr);
                description = resultStr;
            }
        } else if (targetRequestCode == Constants.TASKDEPART_ListFragment) {//部门
            if (!TextUtils.isEmpty(resultStr)) {
                // The picked department id is stored here, and the area picker reads it afterward
                // to scope its list.
                departmentId = resultCode;
                tv_department.setText(resultStr);
            }
        } else if (targetRequestCode == Constants.TASKAREA_ListFragment) {//区域
            if (!TextUtils.isEmpty(resultStr)) {
                workCenterId = resultCode;
                tv_area.setText(resultStr);
            }
        } else if (targetRequestCode == Constants.PRIORITY_ListFragment) {//是否紧急
            if (!TextUtils.isEmpty(resultStr)) {
                priority = resultCode;
                tv_priority.setText(resultStr);
            }
        } else if (targetRequestCode == Constants.finishedDescription_EditFragment) {//完成情况
            if (!TextUtils.isEmpty(resultStr)) {
                if (resultStr.length() > 10)
                    tv_finishsituation.setText(resultStr);
                else
                    tv_finishsituation.setText(resultStr);
                finishedDescription = resultStr;
            }
        } else if (targetRequestCode == Constants.cancel_ListFragment) {//是否取消
            if (!TextUtils.isEmpty(resultStr)) {
                // 1 marks the task for cancellation. 0 restores the loaded status, which undoes an
                // earlier "yes" made on this screen.
                if (resultCode == 1) {//是
                    temstatus = Constants.TaskStatus.CANCEED.code;
                } else if (resultCode == 0) {//否
                    temstatus = status;
                }
                tv_cance.setText(resultStr);
            }
        } else if (targetRequestCode == Constants.finishok_ListFragment) {//完成提交
            if (!TextUtils.isEmpty(resultStr)) {
                // 1 moves the pending status to OVER, which also makes editTask call editKaizen
                // when a kaizen is linked. 0 keeps it at ASSIGNED.
                if (resultCode == 0) {//否
                    temstatus = Constants.TaskStatus.ASSIGNED.code;
                } else if (resultCode == 1) {//是
                    temstatus = Constants.TaskStatus.OVER.code;
                }
                tv_finishok.setText(resultStr);
            }
        } else if (targetRequestCode == Constants.assigneeId_ListFragment) {//负责人
            if (!TextUtils.isEmpty(resultStr)) {
                // While a cancellation is pending, picking an assignee changes only the label.
                // Otherwise the current user becomes the one who made the assignment, resultCode
                // becomes the assignee, and the pending status becomes ASSIGNED.
                if (temstatus != null && temstatus == Constants.TaskStatus.CANCEED.code) {
                } else {
                    assignedById = AccountController.getInstance().getCurrentUser(context).id;
                    assigneeId = (long) resultCode;//负责人
                    temstatus = Constants.TaskStatus.ASSIGNED.code;///提交派发------已派发
                }
                // Labels may carry extra text after four spaces. Only the part before it is shown,
                // so "Name    Dept" shows "Name". A label without that separator shows whole.
                String value = resultStr.split("    ").length > 1 ? resultStr.split("    ")[0] : resultStr;
                tv_assigneeId.setText(value);
            }
        } else if (targetRequestCode == Constants.point_ListFragment) {//评分
            if (!TextUtils.isEmpty(resultStr)) {
                taskPoint = (long) resultCode;
                tv_point.setText(resultStr);
            }
        }
    }

    /**
     * set data
     */
    public void setData(final Context context, TaskDetailBean entity) {
        // Stores the loaded task for the bt_contact handler and for getAssigneePermissionType,
        // then copies each field into its label and, where it is sent back, into its result field.
        this.entity = entity;
        tv_id.setText(entity.id + "");
        // modifyTime is the time of loading, not of submitting, and editTask sends this value
        // unchanged.
        modifyTime = TimeUtil.getCurrentTimestamp();//传值
        siteId = entity.siteId;
        tv_department.setText(EasyImproveUtil.getDepartmentName(context, entity.departmentId));
        departmentId = entity.departmentId;//传值
        tv_area.setText(EasyImproveUtil.getWorkCenterName(context, entity.workCenterId));
        workCenterId = entity.workCenterId;//传值
        tv_status.setText(Constants.TaskStatus.getEnum(entity.status));
        status = entity.status;//传值
        // Shows the creator's employeeName when set, falls back to name, and finally to an empty
        // string.
        final UserBean userBean = EasyImproveUtil.getUserBean(context, entity.creatorId);
        if (StringUtil.isNULL(userBean.employeeName)) {
            tv_creator.setText(StringUtil.isNULL(userBean.name) ? "" : userBean.name);
        } else {
            tv_creator.setText(userBean.employeeName);
        }
        tv_creattime.setText(entity.createTime != null ? TimeUtil.timeStampToStr(entity.createTime) : "");
        if (!StringUtil.isNULL(entity.description)) {
            tv_taskdescribe.setText(entity.description);
            // description is copied only when non-empty. Otherwise it keeps its earlier value,
            // which is null on first load.
            description = (entity.description != null ? entity.description : null);//传值
        } else {
            tv_taskdescribe.setText("");
        }
        if (entity.assignedById != null) {
            UserBean assignedByUserBean = EasyImproveUtil.getUserBean(context, entity.assignedById);
            if (assignedByUserBean != null) {
                if (StringUtil.isNULL(assignedByUserBean.employeeName)) {
                    tv_designateder.setText(StringUtil.isNULL(assignedByUserBean.name) ? "" : assignedByUserBean.name);
                } else {
                    tv_designateder.setText(assignedByUserBean.employeeName);
                }
            } else {
                tv_designateder.setText("");
            }
        } else {
            tv_designateder.setText("");
        }
        tv_designatedertime.setText(entity.assignedTime != null && entity.assignedTime != 0 ? TimeUtil.timeStampToStr(entity.assignedTime)
                : "");
        if (entity.assigneeId != null) {
            UserBean assigneeUserBean = EasyImproveUtil.getUserBean(context, entity.assigneeId);
            if (assigneeUserBean != null) {
                if (StringUtil.isNULL(assigneeUserBean.employeeName)) {
                    tv_assigneeId.setText(StringUtil.isNULL(assigneeUserBean.name) ? "" : assigneeUserBean.name);
                } else {
                    tv_assigneeId.setText(assigneeUserBean.employeeName);
                }
            } else {
                tv_assigneeId.setText("");
            }
            // The loaded assignee is kept separately in tmpassignedId. The assigneeId result field
            // is set only by the assignee picker, so it is null until that picker returns.
            tmpassignedId = entity.assigneeId;
        } else {
            tv_assigneeId.setText("");
        }
        tv_actualfinishtime.setText(entity.finishedTime != null && entity.finishedTime != 0 ? TimeUtil.timeStampToDateStr(entity.finishedTime) : "");
        tv_planfinishtime.setText(entity.planTime != null && entity.planTime != 0 ? TimeUtil.timeStampToDateStr(entity.planTime) : "");
        // Cleared so that editTask sends a plan time only after the date dialog set a new one.
        planTime = null;
        // In ASSIGNING the priority label is blanked, but the loaded value is still kept for
        // submission.
        if (entity.status == Constants.TaskStatus.ASSIGNING.code) {
            tv_priority.setText("");
            priority = entity.priority;
        } else {
            priority = entity.priority;
        }
        // Yes or no labels for the cancel and finish rows, derived from the loaded status. The
        // pickers later replace them with their own labels.
        if (entity.status == Constants.TaskStatus.CANCEED.code) {
            tv_cance.setText("是");
        } else {
            tv_cance.setText("否");
        }
        if (entity.status == Constants.TaskStatus.OVER.code) {
            tv_finishok.setText("是");
        } else {
            tv_finishok.setText("否");
        }
        tv_finishsituation.setText(entity.finishedDescription);
        finishedDescription = entity.finishedDescription;
        tv_point.setText(entity.taskPoint != null ? "" + entity.taskPoint : "");
        taskPoint = entity.taskPoint;//传值
    }

    /***
     * 提交数据
     */
    public void editTask(final Context context) {
        // Promotes the pending status. It stays untouched when temstatus is null, which happens
        // only if permissionViewInit never ran.
        if (temstatus != null) {
            status = temstatus;
        }
        // The progress view is closed in onFinish of the task request, not by the kaizen request.
        showProgressView();
        ///调取任务建议
        if (idS != null && temstatus == Constants.TaskStatus.OVER.code) {
            editKaizen(context);
        }
        TaskController.getInstance().editTask(context, "Task", id, modifyTime, description,
                assigneeId, assignedById, assignedComment, departmentId, workCenterId, planTime,
                priority, finishedDescription, taskPoint, status,
                new OnReceiveListener<TaskDetailBean>() {
                    @Override
                    public void onSucceed(TaskDetailBean entity, HttpResponse response) {
                        Toaster.toast("提交成功");
                        // Returns result code 1 to the fragment that opened this screen, then
                        // closes it. On error the screen stays open so the user can retry.
                        TaskDetailsFragment.this.setResultCode(1);
                        TaskDetailsFragment.this.finishFragment();
                    }

                    @Override
                    public void onError(TaskDetailBean entity, String errorMsg) {
                        Toaster.toast(errorMsg);
                    }

                    @Override
                    public void onFinish(TaskDetailBean entity, String errorMsg) {
                        TaskDetailsFragment.this.closeProgressView();
                    }
                }
        );
    }

    /****
     * 提交建议
     ***/

    public void editKaizen(final Context context) {
        // Builds the kaizen photo update: it assigns each new file to a slot, zips the new files
        // per strip, joins the slot operations into two comma-separated strings, and sends them
        // with the zips. It runs only from editTask when the pending status is OVER and a kaizen
        // is linked.
        List<File> uploadFiles = new ArrayList<>();
        List<String> uploadFileNames = new ArrayList<>();
        uploadFiles.clear();
        uploadFileNames.clear();
        imageBeforeOp = "";
        imageAfterOp = "";
        // Slots that an earlier submit from this screen gave to new files are freed again, so a
        // retried submit places each file once.
        tmp_imageBeforeOp1 = EasyImproveUtil.undoSlot(tmp_imageBeforeOp1);
        tmp_imageBeforeOp2 = EasyImproveUtil.undoSlot(tmp_imageBeforeOp2);
        tmp_imageBeforeOp3 = EasyImproveUtil.undoSlot(tmp_imageBeforeOp3);
        tmp_imageBeforeOp4 = EasyImproveUtil.undoSlot(tmp_imageBeforeOp4);
        tmp_imageAfterOp1 = EasyImproveUtil.undoSlot(tmp_imageAfterOp1);
        tmp_imageAfterOp2 = EasyImproveUtil.undoSlot(tmp_imageAfterOp2);
        tmp_imageAfterOp3 = EasyImproveUtil.undoSlot(tmp_imageAfterOp3);
        tmp_imageAfterOp4 = EasyImproveUtil.undoSlot(tmp_imageAfterOp4);

        // Each new before file takes the lowest slot that is empty both here and on the server
        // ("aN"), or that was marked deleted ("mN"). For example, with server images in slots 1
        // and 2 and slot 1 deleted, the first new file becomes "m1:name" and the second "a3:name".
        // A fifth file matches no branch and gets no slot operation.
        List<File> files = new ArrayList<>();
        for (int i = 0; i < addImageViews.size(); i++) {//置前
            MyImageView myImageView = addImageViews.get(i);
            if (myImageView.getTag() != null) {
                File file = new File((String) myImageView.getTag());
                files.add(file);
                if (TextUtils.isEmpty(tmp_imageBeforeOp1) && TextUtils.isEmpty(entityS.imageBefore1Path)) {
                    //新增
                    tmp_imageBeforeOp1 = "a1:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageBeforeOp1) && (tmp_imageBeforeOp1.equals("d1"))) {
                    tmp_imageBeforeOp1 = "m1:" + file.getName();
                } else if (TextUtils.isEmpty(tmp_imageBeforeOp2) && TextUtils.isEmpty(entityS.imageBefore2Path)) {
                    //新增
                    tmp_imageBeforeOp2 = "a2:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageBeforeOp2) && (tmp_imageBeforeOp2.equals("d2"))) {
                    tmp_imageBeforeOp2 = "m2:" + file.getName();
                } else if (TextUtils.isEmpty(tmp_imageBeforeOp3) && TextUtils.isEmpty(entityS.imageBefore3Path)) {
                    //新增
                    tmp_imageBeforeOp3 = "a3:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageBeforeOp3) && (tmp_imageBeforeOp3.equals("d3"))) {
                    tmp_imageBeforeOp3 = "m3:" + file.getName();
                } else if (TextUtils.isEmpty(tmp_imageBeforeOp4) && TextUtils.isEmpty(entityS.imageBefore4Path)) {
                    //新增
                    tmp_imageBeforeOp4 = "a4:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageBeforeOp4) && (tmp_imageBeforeOp4.equals("d4"))) {
                    tmp_imageBeforeOp4 = "m4:" + file.getName();
                }
            }
        }
        // The same slot assignment for the after strip, checked against the kaizen's imageAfter
        // paths.
        List<File> filesaf = new ArrayList<>();
        for (int i = 0; i < addImageViewas.size(); i++) {//置后
            MyImageView myImageView = addImageViewas.get(i);
            if (myImageView.getTag() != null) {
                File file = new File((String) myImageView.getTag());
                filesaf.add(file);
                if (TextUtils.isEmpty(tmp_imageAfterOp1) && TextUtils.isEmpty(entityS.imageAfter1Path)) {
                    //新增
                    tmp_imageAfterOp1 = "a1:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageAfterOp1) && (tmp_imageAfterOp1.equals("d1"))) {
                    tmp_imageAfterOp1 = "m1:" + file.getName();
                } else if (TextUtils.isEmpty(tmp_imageAfterOp2) && TextUtils.isEmpty(entityS.imageAfter2Path)) {
                    //新增
                    tmp_imageAfterOp2 = "a2:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageAfterOp2) && (tmp_imageAfterOp2.equals("d2"))) {
                    tmp_imageAfterOp2 = "m2:" + file.getName();
                } else if (TextUtils.isEmpty(tmp_imageAfterOp3) && TextUtils.isEmpty(entityS.imageAfter3Path)) {
                    //新增
                    tmp_imageAfterOp3 = "a3:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageAfterOp3) && (tmp_imageAfterOp3.equals("d3"))) {
                    tmp_imageAfterOp3 = "m3:" + file.getName();
                } else if (TextUtils.isEmpty(tmp_imageAfterOp4) && TextUtils.isEmpty(entityS.imageAfter4Path)) {
                    //新增
                    tmp_imageAfterOp4 = "a4:" + file.getName();
                } else if (!TextUtils.isEmpty(tmp_imageAfterOp4) && (tmp_imageAfterOp4.equals("d4"))) {
                    tmp_imageAfterOp4 = "m4:" + file.getName();
                }
            }
        }

        //压缩
        File zipFile = new File(context.getFilesDir() + "/newpa12.zip");
        if (zipFile.exists()) zipFile.delete();
        // The field name and the archive are added as a pair, so uploadFileNames and uploadFiles
        // stay index-aligned. A zip IOException is only printed, and the file is still listed.
        if (files.size() > 0) {
            uploadFileNames.add("kaizenImageBefore");
            try {
                ZipUtils.zipFiles(files, zipFile);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            uploadFiles.add(zipFile);
        }
        //压缩2
        File zipFileaf = new File(context.getFilesDir() + "/newpa12af.zip");
        if (zipFileaf.exists()) zipFileaf.delete();
        if (filesaf.size() > 0) {
            uploadFileNames.add("kaizenImageAfter");
            try {
                ZipUtils.zipFiles(filesaf, zipFileaf);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            uploadFiles.add(zipFileaf);
        }
        //imageBeforeOp
        if (!TextUtils.isEmpty(tmp_imageBeforeOp1)) {
            imageBeforeOp += tmp_imageBeforeOp1 + ",";
        }
        if (!TextUtils.isEmpty(tmp_imageBeforeOp2)) {
            imageBeforeOp += tmp_imageBeforeOp2 + ",";
        }
        if (!TextUtils.isEmpty(tmp_imageBeforeOp3)) {
            imageBeforeOp += tmp_imageBeforeOp3 + ",";
        }
        if (!TextUtils.isEmpty(tmp_imageBeforeOp4)) {
            imageBeforeOp += tmp_imageBeforeOp4 + ",";
        }
        if (!TextUtils.isEmpty(imageBeforeOp)) {
            imageBeforeOp = imageBeforeOp.substring(0, imageBeforeOp.length() - 1);
        }
        //imageAfterOp
        if (!TextUtils.isEmpty(tmp_imageAfterOp1)) {
            imageAfterOp += tmp_imageAfterOp1 + ",";
        }
        if (!TextUtils.isEmpty(tmp_imageAfterOp2)) {
            imageAfterOp += tmp_imageAfterOp2 + ",";
        }
        if (!TextUtils.isEmpty(tmp_imageAfterOp3)) {
            imageAfterOp += tmp_imageAfterOp3 + ",";
        }
        if (!TextUtils.isEmpty(tmp_imageAfterOp4)) {
            imageAfterOp += tmp_imageAfterOp4 + ",";
        }
        if (!TextUtils.isEmpty(imageAfterOp)) {
            imageAfterOp = imageAfterOp.substring(0, imageAfterOp.length() - 1);
        }
        if (!zipFile.exists()) {
        }
        if (!zipFileaf.exists()) {
        }
        // When neither strip had new files, both lists become null, so the request carries only
        // the operation strings.
        if (!zipFile.exists() && !zipFileaf.exists()) {
            uploadFiles = null;
            uploadFileNames = null;
        }
        // At least one after-photo operation is required. Without one the user gets a toast and no
        // kaizen request is made, while the task request in editTask is still sent.
        if (TextUtils.isEmpty(imageAfterOp)) {
            Toaster.toast("请完善照片信息");
        } else {
            Log.d("imageAfterOp", imageBeforeOp);
            Log.d("imageAfterOp", imageAfterOp);
            // Only the kaizen id, the two operation strings and the upload lists are filled. Every
            // other field is passed as null.
            SuggestController.getInstance().
                    editKaizen(context, "Kaizen", idS, null, null, null, null, null, imageBeforeOp, imageAfterOp, null, null, null,
                            null, null, null, null, null, null, null, null, null, null, uploadFiles, uploadFileNames, new OnReceiveListener<SuggestDetailBean>() {
                                @Override
                                public void onSucceed(SuggestDetailBean entity, HttpResponse response) {

                                }

                                @Override
                                public void onError(SuggestDetailBean entity, String errorMsg) {
                                    Toaster.toast(errorMsg);
                                }

                                @Override
                                public void onFinish(SuggestDetailBean entity, String errorMsg) {

                                }
                            });
        }

    }


    /**
     * 初始化actionBar
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, so the submit button is created before
        // showAfter sets its visibility.
        initActionBar();
    }

    private void initActionBar() {
        // Added hidden, with a fixed size and text style. showAfter shows it unless the task is
        // cancelled.
        buttonOK = mActionBar.addButton("提交", 68, 44);
        buttonOK.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        buttonOK.setTextSize(16);
        buttonOK.setTextColor(getResources().getColor(android.R.color.white));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskDetailsFragment.this.editTask(v.getContext());
            }
        });
        buttonOK.setVisibility(View.GONE);
    }

    /**
     * get TaskDetails from server
     */
    public void getTaskDetail(final Context context) {
        // The loading page closes only on success. An error replaces it with the server message,
        // and onReload retries.
        showLoadingPage(R.id.loading_page);
        TaskController.getInstance().getTaskDetail(context, "Task", id, new OnReceiveListener<TaskDetailBean>() {
            @Override
            public void onSucceed(TaskDetailBean entity, HttpResponse response) {
                // setData must run first, because permissionViewInit and its helpers read
                // departmentId, workCenterId and entity, which setData fills.
                setData(context, entity);
                permissionViewInit(context, entity);
                closeLoadingPage();
            }

            @Override
            public void onError(TaskDetailBean entity, String errorMsg) {
                setLoadFailedMessage(errorMsg);
            }

            @Override
            public void onFinish(TaskDetailBean entity, String errorMsg) {

            }
        });
    }

    @Override
    protected void onReload(Context context) {
        getTaskDetail(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath;
        // Both chooser results go through cropping. Only the crop result adds an image, to the
        // strip selected by imagetype.
        switch (requestCode) {
            case PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_PICTURE_SINGLE:
                if (data != null) {
                    Uri uri = data.getData();
                    // A gallery pick returns a content URI. It is turned into a file path before
                    // cropping, and an empty path is skipped by cropImage.
                    filePath = MediaStoreUtils.getCapturePathFromPicture(getActivity(), uri);
                    cropImage(getActivity(), filePath);
                }
                break;
            // Camera capture: the path is read from PhotoDialogBuilder.filePath rather than from
            // the intent. A cancelled capture wrote no file.
            case PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    filePath = PhotoDialogBuilder.filePath;
                    cropImage(getActivity(), filePath);
                }
                break;
            case CROP_RESULT_CODE:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        filePath = bundle.getString("data");
                        addImage(filePath);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the crop screen for a 300 by 225 dp frame, converted to pixels, with zoom enabled. Its
     * result returns under CROP_RESULT_CODE.
     */
    private void cropImage(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CropImageActivity.FILE_PATH, filePath);
            int width = (int) ConversionUtil.dip2px(context, 300);
            int height = (int) ConversionUtil.dip2px(context, 225);
            intent.putExtra(CropImageActivity.CROP_WIDTH_KEY, width);
            intent.putExtra(CropImageActivity.CROP_HEIGHT_KEY, height);
            intent.putExtra(CropImageActivity.CROP_ZOOM_KEY, true);
            startActivityForResult(intent, CROP_RESULT_CODE);
        }
    }

    /**
     * Puts the file into the last tile of the selected strip, tags that tile with its path for
     * editKaizen, and shows its delete button. A new add tile is appended only while the strip has
     * fewer than four tiles. For example, two server images plus the add tile make three tiles, so
     * a fourth add tile follows, and the next image fills that one with no new tile.
     */
    private void addImage(String filePath) {
        if (imagetype == 1) {
            MyImageView imageView = imageViews.get(imageViews.size() - 1);
            ImageLoaderHelper.getInstance().loadHeaderImage("file://" + filePath, imageView);
            imageView.setTag(filePath);
            ImageButton imageButton = imageButtons.get(imageButtons.size() - 1);
            imageButton.setVisibility(View.VISIBLE);
            beCurrentAddIsShow = false;
            if (imageViews.size() < 4) {
                ll_mBePhotoView.addView(getDataImageView(null, false, false, entityS));
                beCurrentAddIsShow = true;
            }
        } else if (imagetype == 2) {
            MyImageView imageView = imageViewas.get(imageViewas.size() - 1);
            ImageLoaderHelper.getInstance().loadHeaderImage("file://" + filePath, imageView);
            imageView.setTag(filePath);
            ImageButton imageButton = imageButtonas.get(imageButtonas.size() - 1);
            imageButton.setVisibility(View.VISIBLE);
            beCurrentAddIsaShow = false;
            if (imageViewas.size() < 4) {
                ll_mAfPhotoView.addView(getDataImageViewa(null, false, false, entityS));
                beCurrentAddIsaShow = true;
            }
        }
    }

    /**
     * Turns each non-empty thumbnail path into an entry whose id is its slot number, so gaps are
     * kept: images in slots 1 and 3 give ids 1 and 3. Each entry becomes a tile, and an add tile
     * follows only when editing with fewer than four images.
     */
    public void imageBeforeOp(SuggestDetailBean entity, boolean isEdit) {
        if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 1;
            imagePicBean.imageUrl = entity.thumb_imageBefore1Path;
            maps.add(imagePicBean);
        }
        if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 2;
            imagePicBean.imageUrl = entity.thumb_imageBefore2Path;
            maps.add(imagePicBean);
        }
        if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 3;
            imagePicBean.imageUrl = entity.thumb_imageBefore3Path;
            maps.add(imagePicBean);
        }
        if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 4;
            imagePicBean.imageUrl = entity.thumb_imageBefore4Path;
            maps.add(imagePicBean);
        }
        for (int i = 0; i < maps.size(); i++) {
            ll_mBePhotoView.addView(getDataImageView(maps.get(i), isEdit, true, entity));
        }
        if (maps.size() < 4 && isEdit) {
            ll_mBePhotoView.addView(getDataImageView(null, false, false, entity));
            beCurrentAddIsShow = true;
        }
    }

    /**
     * Builds one tile. showImage true shows a server image. False makes an empty add tile that
     * opens the chooser and is tracked in addImageViews. Every tile joins imageViews and
     * imageButtons, and the delete button stays hidden unless isEdit is true.
     */
    public View getDataImageView(final ImagePicBean imagePicBean, boolean isEdit, final boolean showImage, final SuggestDetailBean entity) {
        View view = LayoutInflater.from(context).inflate(R.layout.delimage_item, null);
        final MyImageView iv_pic = (MyImageView) view.findViewById(R.id.iv_pic);
        final ImageButton btn_photo_delete = (ImageButton) view.findViewById(R.id.btn_photo_delete);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.weight = 1.0f;
        view.setLayoutParams(ll);
        if (showImage) {
            ImageLoaderHelper.getInstance().loadImage(imagePicBean.imageUrl, iv_pic);
        } else {
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an empty tile switches the target to the before strip. Tapping a tile
                    // that already holds a new photo reopens the chooser and keeps the current
                    // imagetype.
                    if (iv_pic.getTag() == null) {
                        imagetype = 1;//置前
                    }
                    // The chooser is tied to this fragment, so its camera or gallery result
                    // returns through onActivityResult.
                    PhotoFragmentDialogBuilder.showChooseDialog(R.string.upload_attachments_title, PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA, TaskDetailsFragment.this, -1);
                }
            });
            addImageViews.add(iv_pic);
        }
        imageViews.add(iv_pic);
        imageButtons.add(btn_photo_delete);
        if (!isEdit) {
            btn_photo_delete.setVisibility(View.GONE);
        }
        btn_photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the tile from the strip and from every list it joined. A server image
                // also marks its slot "dN", but only if the kaizen actually had a thumbnail there.
                ll_mBePhotoView.removeView(view);
                imageViews.remove(iv_pic);
                imageButtons.remove(btn_photo_delete);
                if (!showImage) {
                    addImageViews.remove(iv_pic);
                }
                if (imagePicBean != null) {
                    if ((imagePicBean.id == 1) && !TextUtils.isEmpty(entity.thumb_imageBefore1Path)) {
                        tmp_imageBeforeOp1 = "d1";
                    } else if ((imagePicBean.id == 2) && !TextUtils.isEmpty(entity.thumb_imageBefore2Path)) {
                        tmp_imageBeforeOp2 = "d2";
                    } else if ((imagePicBean.id == 3) && !TextUtils.isEmpty(entity.thumb_imageBefore3Path)) {
                        tmp_imageBeforeOp3 = "d3";
                    } else if ((imagePicBean.id == 4) && !TextUtils.isEmpty(entity.thumb_imageBefore4Path)) {
                        tmp_imageBeforeOp4 = "d4";
                    }
                }
                // Appends a fresh add tile when no add tile is tracked or none is flagged as
                // showing. This keeps the strip able to accept a replacement photo after a
                // deletion.
                if (addImageViews.size() <= 0 || !beCurrentAddIsShow) {
                    ll_mBePhotoView.addView(getDataImageView(null, false, false, entity));
                    beCurrentAddIsShow = true;
                }
            }
        });
        return view;
    }


    /**
     * After-strip version of imageBeforeOp. isShow false hides the section and builds nothing, and
     * isEdit controls the delete buttons and the trailing add tile.
     */
    public void imageAfterOp(SuggestDetailBean entity, boolean isShow, boolean isEdit) {
        if (!isShow) {
            ll_mAPhotoView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 1;
                imagePicBean.imageUrl = entity.thumb_imageAfter1Path;
                mapas.add(imagePicBean);
            }
            if (!TextUtils.isEmpty(entity.thumb_imageAfter2Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 2;
                imagePicBean.imageUrl = entity.thumb_imageAfter2Path;
                mapas.add(imagePicBean);
            }
            if (!TextUtils.isEmpty(entity.thumb_imageAfter3Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 3;
                imagePicBean.imageUrl = entity.thumb_imageAfter3Path;
                mapas.add(imagePicBean);
            }
            if (!TextUtils.isEmpty(entity.thumb_imageAfter4Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 4;
                imagePicBean.imageUrl = entity.thumb_imageAfter4Path;
                mapas.add(imagePicBean);
            }
            for (int i = 0; i < mapas.size(); i++) {
                ll_mAfPhotoView.addView(getDataImageViewa(mapas.get(i), isEdit, true, entity));
            }
            if (mapas.size() < 4 && isEdit) {
                ll_mAfPhotoView.addView(getDataImageViewa(null, false, false, entity));
                beCurrentAddIsaShow = true;
            }
        }
    }

    /**
     * Same as getDataImageView, for the after strip and its lists. A tap on an empty tile sets
     * imagetype to 2, and a delete marks tmp_imageAfterOp slots.
     */
    public View getDataImageViewa(final ImagePicBean imagePicBean, boolean isEdit, final boolean showImage, final SuggestDetailBean entity) {
        View view = LayoutInflater.from(context).inflate(R.layout.delimage_item, null);
        final MyImageView iv_pic = (MyImageView) view.findViewById(R.id.iv_pic);
        final ImageButton btn_photo_delete = (ImageButton) view.findViewById(R.id.btn_photo_delete);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.weight = 1.0f;
        view.setLayoutParams(ll);
        if (showImage) {
            ImageLoaderHelper.getInstance().loadImage(imagePicBean.imageUrl, iv_pic);
        } else {
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iv_pic.getTag() == null) {
                        imagetype = 2;//置后
                    }
                    PhotoFragmentDialogBuilder.showChooseDialog(R.string.upload_attachments_title, PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA, TaskDetailsFragment.this, -1);
                }
            });
            addImageViewas.add(iv_pic);
        }
        imageViewas.add(iv_pic);
        imageButtonas.add(btn_photo_delete);
        if (!isEdit) {
            btn_photo_delete.setVisibility(View.GONE);
        }
        btn_photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_mAfPhotoView.removeView(view);
                imageViewas.remove(iv_pic);
                imageButtonas.remove(btn_photo_delete);
                if (!showImage) {
                    addImageViewas.remove(iv_pic);
                }
                if (imagePicBean != null) {
                    if ((imagePicBean.id == 1) && !TextUtils.isEmpty(entity.thumb_imageAfter1Path)) {
                        tmp_imageAfterOp1 = "d1";
                    } else if ((imagePicBean.id == 2) && !TextUtils.isEmpty(entity.thumb_imageAfter2Path)) {
                        tmp_imageAfterOp2 = "d2";
                    } else if ((imagePicBean.id == 3) && !TextUtils.isEmpty(entity.thumb_imageAfter3Path)) {
                        tmp_imageAfterOp3 = "d3";
                    } else if ((imagePicBean.id == 4) && !TextUtils.isEmpty(entity.thumb_imageAfter4Path)) {
                        tmp_imageAfterOp4 = "d4";
                    }
                }
                if (addImageViewas.size() <= 0 || !beCurrentAddIsaShow) {
                    ll_mAfPhotoView.addView(getDataImageViewa(null, false, false, entity));
                    beCurrentAddIsaShow = true;
                }
            }
        });
        return view;
    }
    /**
     * getSuggestDetail from server
     */
    public void GetSuggestDetail(final Context context) {
        showLoadingPage(R.id.loading_page);
        SuggestController.getInstance().getSuggestDetail(context, "Kaizen", idS, new OnReceiveListener<SuggestDetailBean>() {
            @Override
            public void onSucceed(final SuggestDetailBean entitys, final HttpResponse response) {
                entityS = entitys;
                kaizenType = entitys.kaizenType;
                // showAfter is handed to Worker.postMain instead of being called inline. It reuses
                // the arrow drawable and isOKshow that permissionViewInit prepared before starting
                // this request.
                Worker.postMain(new Runnable() {
                    @Override
                    public void run() {
                        showAfter(context, TaskDetailsFragment.this.entity, isOKshow, drawable);
                    }
                });
                closeLoadingPage();
            }

            @Override
            public void onError(SuggestDetailBean entity, String errorMsg) {
                setLoadFailedMessage(errorMsg);
            }

            @Override
            public void onFinish(SuggestDetailBean entity, String errorMsg) {

            }
        });
    }

}
