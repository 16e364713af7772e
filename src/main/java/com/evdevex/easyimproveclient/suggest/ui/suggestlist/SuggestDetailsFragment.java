/*
 * Shows one improvement suggestion loaded by the "ID" argument and lets the current user edit
 * whatever their permissions and the item's status allow, then sends the whole record back. init
 * binds the views, hides every row that depends on role or status, and starts loading. On success,
 * setData copies the bean into fields and labels, and then permissionViewInit reads those fields
 * to re-show rows and wire tap handlers. Taps open picker or editor sub-fragments whose answers
 * come back through onFragmentResult into the same fields, with any status change held in
 * temstatus. Before and after pictures go through the chooser, the crop activity and addImage into
 * two containers of at most four cells. editKaizen turns the fields, the per-slot picture codes
 * and the zipped new pictures into one edit request and closes the screen on success.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.evdevex.easyimproveclient.common.enyity.TaskPriorityBean;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.picture.CropImageActivity;
import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.picture.PhotoFragmentDialogBuilder;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.CommentBean;
import com.evdevex.easyimproveclient.suggest.entity.ImagePicBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.task.TaskFragmentStarter;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;
import com.evdevex.easyimproveclient.util.ZipUtils;
import com.evdevex.easyimproveclient.view.MyImageView;
import com.evdevex.easyimproveclient.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * 提案详情
 */
public class SuggestDetailsFragment extends SlidingExitFragment{

    private static final int CROP_ATTACH_RESULT_CODE = 998;
    /**
     * Request code for CropImageActivity. Under this code, onActivityResult reads the cropped file
     * path from the "data" extra and passes it to addImage.
     */
    private static final int CROP_RESULT_CODE = 999;
    LinearLayout ll_mBPhotoView;
    /**
     * Outer block for the after pictures. imageAfterOp hides it when the status does not allow
     * showing them; the picture cells themselves go into ll_mAfPhotoView.
     */
    LinearLayout ll_mAPhotoView;
    LinearLayout ll_mBePhotoView;//改善前图片容器
    LinearLayout ll_mAfPhotoView;//改善后图片容器
    /**
     * Server-side before pictures built by imageBeforeOp. Each bean's id is the slot number, 1 to
     * 4, that its thumbnail came from, and the delete handler turns that id back into a dN code.
     */
    private List<ImagePicBean> maps = new ArrayList<ImagePicBean>();
    /**
     * Every picture cell in ll_mBePhotoView, in insertion order: server pictures first, then added
     * ones. Because the empty add slot is appended last, addImage takes the last element as the
     * cell to fill.
     */
    private List<MyImageView> imageViews = new ArrayList<MyImageView>();
    /**
     * Delete buttons kept index-for-index with imageViews; addImage shows the last one when it
     * fills the last cell.
     */
    private List<ImageButton> imageButtons = new ArrayList<ImageButton>();
    /**
     * Holds every cell created as an add slot, whether filled or not. editKaizen uploads only
     * those whose tag holds a file path, so a still-empty slot is skipped.
     */
    private List<MyImageView> addImageViews = new ArrayList<MyImageView>();//添加的图片
    /**
     * addImage sets this to false when it fills a slot and no new slot fits under the four-cell
     * cap; the delete handler reads it to decide whether to restore a slot.
     */
    private boolean beCurrentAddIsShow = false;//添加的图片显示标识
    /**
     * After-picture counterparts of the five before-picture fields above. getDataImageViewa,
     * imageAfterOp and the imagetype 2 branch of addImage use them.
     */
    private List<ImagePicBean> mapas = new ArrayList<ImagePicBean>();
    private List<MyImageView> imageViewas = new ArrayList<MyImageView>();
    private List<ImageButton> imageButtonas = new ArrayList<ImageButton>();
    private List<MyImageView> addImageViewas = new ArrayList<MyImageView>();//添加的图片
    private boolean beCurrentAddIsaShow = false;//添加的图片显示标识
    
    LinearLayout ll_id;//编号
    TextView tv_id;
    LinearLayout ll_department;//部门
    TextView tv_department;
    LinearLayout ll_area;//区域
    TextView tv_area;
    LinearLayout ll_classfy;//分类
    TextView tv_classfy;
    LinearLayout ll_status;//状态
    TextView tv_status;
    LinearLayout ll_creator;//创建人
    TextView tv_creator;
    LinearLayout ll_creattime;//创建时间提案
    TextView tv_creattime;
    LinearLayout ll_askdescribe;//问题描述
    TextView tv_askdescribe;
    LinearLayout ll_asksuggest;//建议
    TextView tv_asksuggest;
    LinearLayout ll_auditor;//审核人
    TextView tv_auditor;
    LinearLayout ll_valid;//是否有效
    TextView tv_valid;
    LinearLayout ll_validreason;//有效/无效理由
    TextView tv_validreason;
    LinearLayout ll_point;//评分
    TextView tv_point;
    LinearLayout ll_designateder;//指派人
    TextView tv_designateder;
    LinearLayout ll_designatedertime;//指派时间
    TextView tv_designatedertime;
    LinearLayout ll_assigneeId;//责任人
    TextView tv_assigneeId;
    LinearLayout ll_actualfinishtime;//实际完成时间
    TextView tv_actualfinishtime;
    LinearLayout ll_planfinishtime;//计划完成时间
    TextView tv_planfinishtime;
    LinearLayout ll_designatederdescribe;//指派描述
    TextView tv_designatederdescribe;
    LinearLayout ll_priority;//是否紧急
    TextView tv_priority;
    LinearLayout ll_cance;//是否取消
    TextView tv_cance;
    LinearLayout ll_finishok;//是否完成
    TextView tv_finishok;
    LinearLayout ll_finishsituation;//完成情况
    TextView tv_finishsituation;
    LinearLayout ll_excellent;//是否优秀
    TextView tv_excellent;

    LinearLayout ll_comment;
    Button bt_zan;
    Button bt_comment;
    MyListView lv_zan;
    MyListView lv_comment;
    /**
     * Set from the clock when setData runs, not taken from the bean, and sent unchanged with the
     * edit request.
     */
    Long modifyTime;
    Integer siteId;
    Integer departmentId;
    Integer workCenterId;
    Integer kaizenType;
    /**
     * Status as loaded by setData. editKaizen overwrites it with temstatus before building the
     * request.
     */
    Integer status;
    /**
     * Pending status chosen on this screen by the validity, cancel, completion or assignee
     * pickers, or preset by setData for a CHECKING item. Null means the loaded status is sent.
     */
    Integer temstatus;
    /**
     * Comma-joined before-picture slot codes. editKaizen rebuilds this from empty on each submit.
     */
    String imageBeforeOp = "";
    String imageAfterOp;
    Long point;
    Long taskPoint;
    Long id;
    Context context;
    String description;
    String comment;
    Long auditorId;
    String auditComment;
    Long assigneeId;
    Long assignedById;
    String assignComment;
    /**
     * Set only by the date picker. setData clears it, so an untouched plan date goes out as null
     * even though the label shows the loaded one.
     */
    Long planTime;
    Integer priority;
    String finishedDescription;
    Integer outstanding;
    CommentAdapter commentAdapter;
    ZanAdapter zanAdapter;
    Long tmpassignedId;
    boolean askdescribeIsEdit = false;//问题是否可以编辑
    boolean asksuggestIsEdit = false;//建议是否可以编辑
    boolean validreasonIsEdit = false;//理由是否可以编辑
    boolean designatederdescribeIsEdit = false;//指派描述是否可以编辑
    boolean finishsituationIsEdit = false;//完成情况是否可以编辑
    Button  buttonOK;
    /**
     * Id handed to the assignee picker. setData sets it to the department id, and
     * getAssigneePermissionTypeA replaces it with the work-center id for work-center scoped
     * rights.
     */
    Integer assigneeFilterId;
    /**
     * Bean from the last successful load. The picture delete handlers, the slot search and the
     * completion check in editKaizen compare against its original paths and status.
     */
    SuggestDetailBean entity;

    /**
     * 当前选图的类型：1 改善前图片，2 改善后图片
     */
    public int imagetype = 1;

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null root, so no layout parameters from container are
        // applied. init binds it and starts the load.
        View contentView = inflater.inflate(R.layout.fragment_suggestdetails, null);
        init(contentView);
        return contentView;
    }

    public void init(View view){
        // With no arguments the id is -1. Arguments without an "ID" key give 0, because
        // Bundle.getLong returns 0 for a missing key.
        id = getArguments() != null ? getArguments().getLong("ID") : -1L;
        // This Context is kept for later inflation and for user and permission lookups in
        // callbacks.
        context = view.getContext();
        ll_mBPhotoView= (LinearLayout) view.findViewById(R.id.ll_mBPhotoView);
        ll_mAPhotoView= (LinearLayout) view.findViewById(R.id.ll_mAPhotoView);
        ll_mBePhotoView= (LinearLayout) view.findViewById(R.id.ll_mBePhotoView);
        ll_mAfPhotoView= (LinearLayout) view.findViewById(R.id.ll_mAfPhotoView);
        ll_id = (LinearLayout) view.findViewById(R.id.ll_id);
        tv_id = (TextView) view.findViewById(R.id.tv_id);
        ll_department = (LinearLayout) view.findViewById(R.id.ll_department);
        tv_department = (TextView) view.findViewById(R.id.tv_department);
        ll_area = (LinearLayout) view.findViewById(R.id.ll_area);
        tv_area = (TextView) view.findViewById(R.id.tv_area);
        ll_classfy = (LinearLayout) view.findViewById(R.id.ll_classfy);
        tv_classfy = (TextView) view.findViewById(R.id.tv_classfy);
        ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
        tv_status = (TextView) view.findViewById(R.id.tv_status);
        ll_creator = (LinearLayout) view.findViewById(R.id.ll_creator);
        tv_creator = (TextView) view.findViewById(R.id.tv_creator);
        ll_creattime = (LinearLayout) view.findViewById(R.id.ll_creattime);
        tv_creattime = (TextView) view.findViewById(R.id.tv_creattime);
        ll_askdescribe = (LinearLayout) view.findViewById(R.id.ll_askdescribe);
        tv_askdescribe = (TextView) view.findViewById(R.id.tv_askdescribe);
        ll_asksuggest = (LinearLayout) view.findViewById(R.id.ll_asksuggest);
        tv_asksuggest = (TextView) view.findViewById(R.id.tv_asksuggest);
        ll_auditor = (LinearLayout) view.findViewById(R.id.ll_auditor);
        tv_auditor = (TextView) view.findViewById(R.id.tv_auditor);
        ll_valid = (LinearLayout) view.findViewById(R.id.ll_valid);
        tv_valid = (TextView) view.findViewById(R.id.tv_valid);
        ll_validreason = (LinearLayout) view.findViewById(R.id.ll_validreason);
        tv_validreason = (TextView) view.findViewById(R.id.tv_validreason);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        tv_point = (TextView) view.findViewById(R.id.tv_point);
        ll_designateder= (LinearLayout) view.findViewById(R.id.ll_designateder);
        tv_designateder= (TextView) view.findViewById(R.id.tv_designateder);
        ll_designatedertime= (LinearLayout) view.findViewById(R.id.ll_designatedertime);
        tv_designatedertime= (TextView) view.findViewById(R.id.tv_designatedertime);
        ll_assigneeId= (LinearLayout) view.findViewById(R.id.ll_assigneeId);
        tv_assigneeId= (TextView) view.findViewById(R.id.tv_assigneeId);
        ll_actualfinishtime= (LinearLayout) view.findViewById(R.id.ll_actualfinishtime);
        tv_actualfinishtime= (TextView) view.findViewById(R.id.tv_actualfinishtime);
        ll_planfinishtime= (LinearLayout) view.findViewById(R.id.ll_planfinishtime);
        tv_planfinishtime= (TextView) view.findViewById(R.id.tv_planfinishtime);
        ll_designatederdescribe= (LinearLayout) view.findViewById(R.id.ll_designatederdescribe);
        tv_designatederdescribe= (TextView) view.findViewById(R.id.tv_designatederdescribe);
        ll_priority= (LinearLayout) view.findViewById(R.id.ll_priority);
        tv_priority= (TextView) view.findViewById(R.id.tv_priority);
        ll_cance= (LinearLayout) view.findViewById(R.id.ll_cance);
        tv_cance= (TextView) view.findViewById(R.id.tv_cance);
        ll_finishok= (LinearLayout) view.findViewById(R.id.ll_finishok);
        tv_finishok= (TextView) view.findViewById(R.id.tv_finishok);
        ll_finishsituation= (LinearLayout) view.findViewById(R.id.ll_finishsituation);
        tv_finishsituation= (TextView) view.findViewById(R.id.tv_finishsituation);
        ll_excellent= (LinearLayout) view.findViewById(R.id.ll_excellent);
        tv_excellent= (TextView) view.findViewById(R.id.tv_excellent);
        ll_comment= (LinearLayout) view.findViewById(R.id.ll_comment);

        // Both tabs share one listener, which switches between the likes list and the comments
        // list.
        bt_zan = (Button) view.findViewById(R.id.bt_zan);
        bt_comment = (Button) view.findViewById(R.id.bt_comment);
        bt_zan.setOnClickListener(getOnClickListener());
        bt_comment.setOnClickListener(getOnClickListener());

        lv_zan = (MyListView) view.findViewById(R.id.lv_zan);
        lv_comment = (MyListView) view.findViewById(R.id.lv_comment);

        // Default state for role-dependent rows: hidden, with the arrow icon removed.
        // permissionViewInit later shows rows and adds back the arrow only where the status and
        // the user's rights allow a change.
        ll_auditor.setVisibility(View.GONE);
        tv_auditor.setCompoundDrawables(null,null,null,null);
        ll_valid.setVisibility(View.GONE);
        tv_valid.setCompoundDrawables(null,null,null,null);
        ll_validreason.setVisibility(View.GONE);
        tv_validreason.setCompoundDrawables(null,null,null,null);
        ll_point.setVisibility(View.GONE);
        tv_point.setCompoundDrawables(null,null,null,null);
        ll_designateder.setVisibility(View.GONE);
        tv_designateder.setCompoundDrawables(null,null,null,null);
        ll_designatedertime.setVisibility(View.GONE);
        tv_designatedertime.setCompoundDrawables(null,null,null,null);
        ll_assigneeId.setVisibility(View.GONE);
        tv_assigneeId.setCompoundDrawables(null,null,null,null);
        ll_actualfinishtime.setVisibility(View.GONE);
        tv_actualfinishtime.setCompoundDrawables(null,null,null,null);
        ll_planfinishtime.setVisibility(View.GONE);
        tv_planfinishtime.setCompoundDrawables(null,null,null,null);
        ll_designatederdescribe.setVisibility(View.GONE);
        tv_designatederdescribe.setCompoundDrawables(null,null,null,null);
        ll_priority.setVisibility(View.GONE);
        tv_priority.setCompoundDrawables(null,null,null,null);
        ll_cance.setVisibility(View.GONE);
        tv_cance.setCompoundDrawables(null,null,null,null);
        ll_finishok.setVisibility(View.GONE);
        tv_finishok.setCompoundDrawables(null,null,null,null);
        ll_finishsituation.setVisibility(View.GONE);
        tv_finishsituation.setCompoundDrawables(null,null,null,null);
        ll_excellent.setVisibility(View.GONE);
        tv_excellent.setCompoundDrawables(null,null,null,null);
        ll_comment.setVisibility(View.GONE);

        // The load is asynchronous. Fields such as status, departmentId and entity stay null until
        // setData runs in the response.
        onReload(view.getContext());
    }

    /**
     * Must run after setData, because the scope checks it calls read siteId, departmentId,
     * workCenterId and status from fields setData fills. It returns early once the fragment has no
     * activity, since the arrow icon comes from the activity's resources. It also sets buttonOK's
     * visibility, so initActionBar must already have run.
     */
    public void permissionViewInit(final Context context, final SuggestDetailBean entity){
        if(getActivity() == null)
            return ;
        boolean isOKshow = true;
        // setCompoundDrawables uses the drawable's own bounds, and a drawable with empty bounds
        // draws nothing. The arrow is therefore sized once to its intrinsic size and shared by
        // every tappable row.
        final Drawable drawable=getActivity().getResources().getDrawable(R.drawable.arrow_right);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        // Base fields and before pictures are editable only by the creator: with KaizenCreateItem
        // while the item is VAIN, or with KaizenEditCreatorItem while it is CHECKING or ASSIGNING.
        // Editable rows get the arrow, a tap handler and, for text rows, an edit flag that is
        // passed to the editor.
        if((EasyImproveUtil.havePermission(context, "KaizenCreateItem")
                && AccountController.getInstance().getCurrentUser(context).id.longValue() == entity.creatorId.longValue()
                && entity.status == Constants.KaizenStatus.VAIN.code)
                || (EasyImproveUtil.havePermission(context, "KaizenEditCreatorItem")
                && AccountController.getInstance().getCurrentUser(context).id.longValue() == entity.creatorId.longValue()
                && (entity.status == Constants.KaizenStatus.CHECKING.code
                || entity.status == Constants.KaizenStatus.ASSIGNING.code))){
            imageBeforeOp(entity, true);
            tv_department.setOnClickListener(creatOnClickListener());
            tv_department.setCompoundDrawables(null,null,drawable,null);
            tv_area.setOnClickListener(creatOnClickListener());
            tv_area.setCompoundDrawables(null,null,drawable,null);
            tv_classfy.setOnClickListener(creatOnClickListener());
            tv_classfy.setCompoundDrawables(null,null,drawable,null);
            tv_askdescribe.setOnClickListener(creatOnClickListener());
            tv_askdescribe.setCompoundDrawables(null,null,drawable,null);
            askdescribeIsEdit = true;
            tv_asksuggest.setOnClickListener(creatOnClickListener());
            tv_asksuggest.setCompoundDrawables(null,null,drawable,null);
            asksuggestIsEdit = true;
        }else{
            // The read-only path still lists the server before pictures, but without delete
            // buttons and without an add slot.
            imageBeforeOp(entity, false);
            tv_department.setCompoundDrawables(null,null,null,null);
            tv_area.setCompoundDrawables(null,null,null,null);
            tv_classfy.setCompoundDrawables(null,null,null,null);
            tv_askdescribe.setCompoundDrawables(null,null,null,null);
            askdescribeIsEdit = false;
            tv_asksuggest.setCompoundDrawables(null,null,null,null);
            asksuggestIsEdit = false;
        }
        // After pictures: the assignee of an ASSIGNED item may add and delete them. Others see
        // them read-only for ASSIGNED, OVER or CANCEED, and for earlier statuses the block is
        // hidden. Status is tested first, so assigneeId is unboxed only for ASSIGNED items.
        if(entity.status == Constants.KaizenStatus.ASSIGNED.code
                && AccountController.getInstance().getCurrentUser(context).id.longValue() == entity.assigneeId.longValue()){
            imageAfterOp(entity, true, true);

        }else if(entity.status == Constants.KaizenStatus.OVER.code
                || entity.status == Constants.KaizenStatus.CANCEED.code
                || entity.status == Constants.KaizenStatus.ASSIGNED.code){
            imageAfterOp(entity, true, false);
        }else{
            imageAfterOp(entity, false, false);
        }

        // CHECKING: the validity row is shown, and only a user passing isCanAudit gets the
        // validity picker and the reason editor. setData has already preset the pending status to
        // ASSIGNING, so submitting without touching validity moves the item on.
        if(entity.status == Constants.KaizenStatus.CHECKING.code){
            ll_valid.setVisibility(View.VISIBLE);
            if(isCanAudit(context, entity)){
                tv_valid.setOnClickListener(creatOnClickListener());
                tv_valid.setCompoundDrawables(null,null,drawable,null);
                validreasonIsEdit = true;
                ll_validreason.setVisibility(View.VISIBLE);
                tv_validreason.setOnClickListener(creatOnClickListener());
                tv_validreason.setCompoundDrawables(null,null,drawable,null);
            }
            showCancel(context, entity, drawable);
        }
        //重新审核
        if(entity.status == Constants.KaizenStatus.VAIN.code){
            // VAIN: the auditor, validity and reason rows are shown to anyone who can open the
            // item. isCanReAudit decides whether validity and reason become tappable, which lets
            // the item be judged again.
            showCancel(context, entity, drawable);
            ll_auditor.setVisibility(View.VISIBLE);
            ll_valid.setVisibility(View.VISIBLE);
            ll_validreason.setVisibility(View.VISIBLE);
            if(isCanReAudit(context, entity)){
                tv_valid.setOnClickListener(creatOnClickListener());
                tv_valid.setCompoundDrawables(null,null,drawable,null);
                validreasonIsEdit = true;
                ll_validreason.setVisibility(View.VISIBLE);
                tv_validreason.setOnClickListener(creatOnClickListener());
                tv_validreason.setCompoundDrawables(null,null,drawable,null);
            }
        }
        // ASSIGNING: the assignee row is visible either way. Re-audit rights can still change
        // validity, and isCanAssign opens the assignee, plan date, assignment note and priority
        // rows.
        if(entity.status == Constants.KaizenStatus.ASSIGNING.code){
            ll_auditor.setVisibility(View.VISIBLE);
            ll_assigneeId.setVisibility(View.VISIBLE);
            ll_valid.setVisibility(View.VISIBLE);
            ll_validreason.setVisibility(View.VISIBLE);
            if(isCanReAudit(context, entity)) {
                tv_valid.setOnClickListener(creatOnClickListener());
                tv_valid.setCompoundDrawables(null, null, drawable, null);
                validreasonIsEdit = true;
                tv_validreason.setOnClickListener(creatOnClickListener());
                tv_validreason.setCompoundDrawables(null, null, drawable, null);
            }
            if(isCanAssign(context, entity)){
                ll_assigneeId.setVisibility(View.VISIBLE);
                tv_assigneeId.setOnClickListener(creatOnClickListener());
                tv_assigneeId.setCompoundDrawables(null,null,drawable,null);
                ll_planfinishtime.setVisibility(View.VISIBLE);
                tv_planfinishtime.setOnClickListener(creatOnClickListener());
                tv_planfinishtime.setCompoundDrawables(null,null,drawable,null);
                ll_designatederdescribe.setVisibility(View.VISIBLE);
                tv_designatederdescribe.setOnClickListener(creatOnClickListener());
                tv_designatederdescribe.setCompoundDrawables(null,null,drawable,null);
                designatederdescribeIsEdit = true;
                ll_priority.setVisibility(View.VISIBLE);
                tv_priority.setOnClickListener(creatOnClickListener());
                tv_priority.setCompoundDrawables(null,null,drawable,null);
            }
            showCancel(context, entity, drawable);
        }
        // ASSIGNED: assignment details are shown, and isCanModifyAssign allows reassignment, a new
        // plan date, a new note and a new priority.
        if(entity.status == Constants.KaizenStatus.ASSIGNED.code){
            ll_auditor.setVisibility(View.VISIBLE);
            ll_designateder.setVisibility(View.VISIBLE);
            ll_designatedertime.setVisibility(View.VISIBLE);
            ll_assigneeId.setVisibility(View.VISIBLE);
            ll_designatederdescribe.setVisibility(View.VISIBLE);
            ll_planfinishtime.setVisibility(View.VISIBLE);
            if(isCanModifyAssign(context, entity)){
                tv_assigneeId.setOnClickListener(creatOnClickListener());
                tv_assigneeId.setCompoundDrawables(null,null,drawable,null);
                tv_planfinishtime.setOnClickListener(creatOnClickListener());
                tv_planfinishtime.setCompoundDrawables(null,null,drawable,null);
                designatederdescribeIsEdit = true;
                tv_designatederdescribe.setOnClickListener(creatOnClickListener());
                tv_designatederdescribe.setCompoundDrawables(null,null,drawable,null);
                ll_priority.setVisibility(View.VISIBLE);
                tv_priority.setOnClickListener(creatOnClickListener());
                tv_priority.setCompoundDrawables(null,null,drawable,null);
            }
            // Completion does not depend on any permission: being the recorded assignee is enough
            // to get the completion picker and the completion note editor.
            if(entity.assigneeId.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()){
                ll_finishok.setVisibility(View.VISIBLE);
                tv_finishok.setOnClickListener(creatOnClickListener());
                tv_finishok.setCompoundDrawables(null,null,drawable,null);
                finishsituationIsEdit = true;
                ll_finishsituation.setVisibility(View.VISIBLE);
                tv_finishsituation.setOnClickListener(creatOnClickListener());
                tv_finishsituation.setCompoundDrawables(null,null,drawable,null);
            }
            showCancel(context, entity, drawable);
        }

        // OVER: all assignment and result rows are shown. The assigner may still change the
        // completion answer, and holders of KaizenAwardPoint or KaizenAppraising may set the score
        // or the outstanding flag, with no scope check.
        if(entity.status == Constants.KaizenStatus.OVER.code){
            ll_auditor.setVisibility(View.VISIBLE);
            ll_designateder.setVisibility(View.VISIBLE);
            ll_designatedertime.setVisibility(View.VISIBLE);
            ll_assigneeId.setVisibility(View.VISIBLE);
            ll_actualfinishtime.setVisibility(View.VISIBLE);
            ll_planfinishtime.setVisibility(View.VISIBLE);
            ll_designatederdescribe.setVisibility(View.VISIBLE);
            ll_point.setVisibility(View.VISIBLE);
            ll_priority.setVisibility(View.VISIBLE);
            ll_excellent.setVisibility(View.VISIBLE);
            ll_finishsituation.setVisibility(View.VISIBLE);
            ll_finishok.setVisibility(View.VISIBLE);
            if(entity.assignedById.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()){
                tv_finishok.setOnClickListener(creatOnClickListener());
                tv_finishok.setCompoundDrawables(null,null,drawable,null);
            }
            if(EasyImproveUtil.havePermission(context, "KaizenAwardPoint")){
                tv_point.setOnClickListener(creatOnClickListener());
                tv_point.setCompoundDrawables(null,null,drawable,null);
            }
            if(EasyImproveUtil.havePermission(context, "KaizenAppraising")){
                tv_excellent.setOnClickListener(creatOnClickListener());
                tv_excellent.setCompoundDrawables(null,null,drawable,null);
            }
        }
        // CANCEED: nothing is editable and the submit button is hidden. Each detail row appears
        // only when the bean holds a non-zero number or non-empty text for it, so a cancelled item
        // shows only the stages it reached.
        if(entity.status == Constants.KaizenStatus.CANCEED.code){
            isOKshow = false;
            if(entity.auditorId != null && entity.auditorId.intValue() != 0)
                ll_auditor.setVisibility(View.VISIBLE);
            if(entity.point != null && entity.point.intValue() != 0 )
                ll_point.setVisibility(View.VISIBLE);
            if(entity.assignedById != null && entity.assignedById.intValue() != 0)
                ll_designateder.setVisibility(View.VISIBLE);
            if(entity.assignedTime != null && entity.assignedTime.intValue() != 0)
                ll_designatedertime.setVisibility(View.VISIBLE);
            if(entity.assigneeId != null && entity.assigneeId.intValue() != 0)
                ll_assigneeId.setVisibility(View.VISIBLE);
            if(entity.planTime != null && entity.planTime.intValue() != 0)
                ll_planfinishtime.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(entity.assignedComment))
                ll_designatederdescribe.setVisibility(View.VISIBLE);
            if(entity.finishedTime != null && entity.finishedTime.intValue() != 0 )
                ll_actualfinishtime.setVisibility(View.VISIBLE);
            if(entity.priority != null && entity.priority.intValue() != 0)
                ll_priority.setVisibility(View.VISIBLE);
            ll_cance.setVisibility(View.VISIBLE);
        }
        // Submit is offered for every status except CANCEED, even when the user can change no row.
        if(isOKshow){
            buttonOK.setVisibility(View.VISIBLE);
        }else{
            buttonOK.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the CHECKING, VAIN, ASSIGNING and ASSIGNED branches. The cancel row stays hidden
     * unless isCanCancel passes.
     */
    private void showCancel(Context context, SuggestDetailBean entity,Drawable drawable){
        if(isCanCancel(context, entity)){
            ll_cance.setVisibility(View.VISIBLE);
            tv_cance.setOnClickListener(creatOnClickListener());
            tv_cance.setCompoundDrawables(null,null,drawable,null);
        }
    }

    //是否可以修改指派
    private boolean isCanModifyAssign(Context context, SuggestDetailBean entity){
        // && binds tighter than ||, so this reads: (KaizenEditAfterAssign and the user is the
        // assigner) or KaizenModifyAssignSiteItem or a modify right scoped to the item's
        // department or work center. The site right alone is enough here; no site match is
        // required.
        if(EasyImproveUtil.havePermission(context, "KaizenEditAfterAssign")
                && entity.assignedById.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()
                || EasyImproveUtil.havePermission(context, "KaizenModifyAssignSiteItem")
                || !TextUtils.isEmpty(getAssigneePermissionTypeModifyStyle(context)) ){
            return true;
        }else{
            return false;
        }
    }

    //是否可以选择责任人
    private boolean isCanAssign(Context context, SuggestDetailBean entity){
        // Reads as: KaizenAssignSiteItem, or (KaizenAssignSelfItem and the user created the item
        // and is its auditor), or an assign right scoped to the item's department or work center.
        // auditorId is unboxed only when the self right is held and the user created the item.
        if(EasyImproveUtil.havePermission(context, "KaizenAssignSiteItem")
                || EasyImproveUtil.havePermission(context, "KaizenAssignSelfItem")
                && isMySuggest(context, entity) && entity.auditorId.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()
                || !TextUtils.isEmpty(getAssigneePermissionTypeStyle(context))){
            return true;
        }else{
            return false;
        }
    }

    //是否可以取消
    private boolean isCanCancel(Context context, SuggestDetailBean entity){
        // Reads as: (KaizenCancelSelfItem and the user created the item) or KaizenCancelSiteItem
        // or a cancel right scoped to the item's department or work center.
        if(EasyImproveUtil.havePermission(context, "KaizenCancelSelfItem")
                && isMySuggest(context, entity)
                || EasyImproveUtil.havePermission(context, "KaizenCancelSiteItem")
                ||!TextUtils.isEmpty(getCancelPermissionTypeStyle(context)) ){
            return true;
        }else{
            return false;
        }
    }

    //是否可以审核
    private boolean isCanAudit(Context context, SuggestDetailBean entity){
        // Reads as: (KaizenAuditSelfItem and the user created the item) or KaizenAuditSiteItem or
        // an audit right scoped to the item's department or work center.
        if(EasyImproveUtil.havePermission(context, "KaizenAuditSelfItem")
                && isMySuggest(context, entity)
                || EasyImproveUtil.havePermission(context, "KaizenAuditSiteItem")
                || !TextUtils.isEmpty(getAuditPermissionTypeStyle(context))){
            return true;
        }else{
            return false;
        }
    }

    //是否可以重新审核
    private boolean isCanReAudit(Context context, SuggestDetailBean entity){
        // For re-audit, "self" means the recorded auditor, not the creator: (KaizenReAuditSelfItem
        // and auditorId equals the user) or the site right or a department or work-center scoped
        // right.
        if(EasyImproveUtil.havePermission(context, "KaizenReAuditSelfItem")
                && entity.auditorId.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue()
                || EasyImproveUtil.havePermission(context, "KaizenReAuditSiteItem")
                || !TextUtils.isEmpty(getReAuditPermissionTypeStyle(context))){
            return true;
        }else{
            return false;
        }
    }

    //是自己创建的提案
    private boolean isMySuggest(Context context, SuggestDetailBean entity){
        // creatorId's int value is widened to long before it is compared with the user's id.
        if(entity.creatorId.intValue() == AccountController.getInstance().getCurrentUser(context).id.longValue())
            return true;
        else{
            return false;
        }
    }

    /**
     * One listener, dispatched on the view id, serves every editable row; each row gets its own
     * instance with the same behaviour. List and edit sub-fragments are started with a request
     * code and answer through onFragmentResult, which matches on the same code.
     */
    public View.OnClickListener creatOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.tv_department://部门
                        // Request codes 3, 4 and 8 are the literal codes that onFragmentResult
                        // maps to departmentId, workCenterId and kaizenType.
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, 3, "选择部门");
                        break;
                    case R.id.tv_area://区域
                        // The area list receives the department chosen on this screen, which can
                        // differ from the loaded one.
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, 4, "选择区域", departmentId);
                        break;
                    case R.id.tv_classfy://分类
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, 8, "选择分类");
                        break;
                    case R.id.tv_askdescribe://问题描述
                        // Editors receive the current text and the edit flag set in
                        // permissionViewInit.
                        SuggestFragmentStarter.startEditFragment(SuggestDetailsFragment.this, Constants.PROBLEM_EditFragment, "问题描述", description, askdescribeIsEdit);
                        break;
                    case R.id.tv_asksuggest://建议
                        SuggestFragmentStarter.startEditFragment(SuggestDetailsFragment.this, Constants.SUGGEST_EditFragment, "建议", comment, asksuggestIsEdit);
                        break;
                    case R.id.tv_valid://是否有效
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, Constants.valid_ListFragment, "是否有效");
                        break;
                    case R.id.tv_validreason://有效/无效理由
                        SuggestFragmentStarter.startEditFragment(SuggestDetailsFragment.this, Constants.validreason_EditFragment, "有效/无效理由", auditComment, validreasonIsEdit);
                        break;
                    case R.id.tv_point://评分
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, Constants.point_ListFragment, "评分");
                        break;
                    case R.id.tv_assigneeId://责任人
                        // This call can set assigneeFilterId to the work-center id as a side
                        // effect, so it must run before assigneeFilterId is passed to the
                        // assignee picker.
                        String perssionA = getAssigneePermissionTypeA(view.getContext());
                        SuggestFragmentStarter.startAssigneeFragment(SuggestDetailsFragment.this, Constants.assigneeId_ListFragment, "责任人", perssionA, assigneeFilterId);
                        break;
                    case R.id.tv_planfinishtime://计划完成时间
                        // The dialog opens on today. The listener formats the pick as year.MM.dd
                        // with zero padding; that text becomes the label and is the input to
                        // TimeUtil.dateStrToTimeStamp.
                        final Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog dialog=new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String monthstr=null;
                                // monthOfYear is zero-based, so 1 is added. A picked monthOfYear
                                // of 2 gives i = 3 and monthstr "03", and a dayOfMonth of 5 gives
                                // daystr "05".
                                int i =monthOfYear+1;
                                if(i<10){
                                    monthstr="0"+i;
                                }else{
                                    monthstr=""+i;
                                }
                                String daystr=null;
                                if(dayOfMonth<10){
                                    daystr="0"+dayOfMonth;
                                }else{
                                    daystr=""+dayOfMonth;
                                }
                                String date=year+"."+monthstr+"."+daystr;

                                //计划完成的日期不能早于今天
                                Date nowdate = new Date();
                                // Parsing the picked day plus one gives midnight at the start of
                                // the next day. Picking today passes the check, because that
                                // midnight is still ahead of now. Picking yesterday fails, because
                                // its next midnight is the start of today, already past. Day
                                // values past the month's end roll over, since SimpleDateFormat
                                // parses leniently by default.
                                String myString = String.valueOf(year) + "-" + String.valueOf(i) + "-" + String.valueOf(dayOfMonth + 1);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                Date d = null;
                                try {
                                    d = sdf.parse(myString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                if (d.before(nowdate)){
                                    Toaster.toast("计划完成的日期无法早于今天");
                                    return ;
                                }

                                // planTime is set only after the check passes, so a rejected pick
                                // leaves both the field and the label as they were.
                                planTime = TimeUtil.dateStrToTimeStamp(date);
                                tv_planfinishtime.setText(date);
                            }
                        }, year,month,day );
                        dialog.show();
                        break;
                    case R.id.tv_designatederdescribe://指派描述
                        SuggestFragmentStarter.startEditFragment(SuggestDetailsFragment.this, Constants.assignComment_EditFragment, "指派描述", assignComment, designatederdescribeIsEdit);
                        break;
                    case R.id.tv_priority://是否紧急
                        // Priority uses the task module's list picker; its answer still arrives
                        // under PRIORITY_ListFragment.
                        TaskFragmentStarter.startListFragment(SuggestDetailsFragment.this, Constants.PRIORITY_ListFragment, "是否紧急");
                        break;
                    case R.id.tv_cance://是否取消
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, Constants.cancel_ListFragment, "是否取消");
                        break;
                    case R.id.tv_finishok://完成提交
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, Constants.finishok_ListFragment, "完成提交");
                        break;
                    case R.id.tv_finishsituation://完成情况
                        SuggestFragmentStarter.startEditFragment(SuggestDetailsFragment.this, Constants.finishsituation_EditFragment, "完成情况", finishedDescription, finishsituationIsEdit);
                        break;
                    case R.id.tv_excellent://是否优秀
                        SuggestFragmentStarter.startListFragment(SuggestDetailsFragment.this, Constants.outstanding_ListFragment, "是否优秀");
                        break;
                }
            }
        };
    }

    /**
     * Returns the first matching right, tried in the order site, department, work center. Assign
     * rights count while the status is ASSIGNING and modify rights while it is ASSIGNED, and each
     * scope also needs the item's site, department or work center to be in the user's list.
     * Returns null when nothing matches.
     */
    public String getAssigneePermissionType(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenAssignSiteItem")
                && status == Constants.KaizenStatus.ASSIGNING.code
                && isEq(EasyImproveUtil.getUserSiteIdList(context), siteId)){
            return "KaizenAssignSiteItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenAssignDepartmentItem")
                && status == Constants.KaizenStatus.ASSIGNING.code
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenAssignDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenAssignWorkcenterItem")
                && status == Constants.KaizenStatus.ASSIGNING.code
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenAssignWorkcenterItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignSiteItem")
                && status == Constants.KaizenStatus.ASSIGNED.code
                && isEq(EasyImproveUtil.getUserSiteIdList(context), siteId)){
            return "KaizenModifyAssignSiteItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignDepartmentItem")
                && status == Constants.KaizenStatus.ASSIGNED.code
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenModifyAssignDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignWorkcenterItem")
                && status == Constants.KaizenStatus.ASSIGNED.code
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenModifyAssignWorkcenterItem";
        }
        return null;
    }

    /**
     * The department scope is tried before the work center. The empty string means no scoped
     * right, and callers test it with TextUtils.isEmpty.
     */
    public String getAuditPermissionTypeStyle(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenAuditDepartmentItem")
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenAuditDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenAuditWorkcenterItem")
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenAuditWorkcenterItem";
        }
        return "";
    }

    /**
     * Scoped re-audit right: department first, then work center. The empty string feeds the third
     * term of isCanReAudit.
     */
    public String getReAuditPermissionTypeStyle(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenReAuditDepartmentItem")
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenReAuditDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenReAuditWorkcenterItem")
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenReAuditWorkcenterItem";
        }
        return "";
    }

    /**
     * Scoped cancel right, same order and empty-string convention, used by isCanCancel.
     */
    public String getCancelPermissionTypeStyle(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenCancelDepartmentItem")
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenCancelDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenCancelWorkcenterItem")
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenCancelWorkcenterItem";
        }
        return "";
    }

    /**
     * Scoped assign right regardless of status. isCanAssign runs only inside the ASSIGNING branch,
     * so the status is already fixed there.
     */
    public String getAssigneePermissionTypeStyle(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenAssignDepartmentItem")
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenAssignDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenAssignWorkcenterItem")
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenAssignWorkcenterItem";
        }
        return "";
    }

    /**
     * Scoped modify-assignment right regardless of status. isCanModifyAssign uses it only for
     * ASSIGNED items.
     */
    public String getAssigneePermissionTypeModifyStyle(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignDepartmentItem")
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenModifyAssignDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignWorkcenterItem")
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            return "KaizenModifyAssignWorkcenterItem";
        }
        return "";
    }

    /**
     * Like getAssigneePermissionType, but the site rights need no site match, and a work-center
     * match also points assigneeFilterId at the work center. The returned name goes to the
     * assignee picker together with that filter id. Returns null for statuses other than ASSIGNING
     * and ASSIGNED.
     */
    public String getAssigneePermissionTypeA(Context context){
        if(EasyImproveUtil.havePermission(context, "KaizenAssignSiteItem")
                && status == Constants.KaizenStatus.ASSIGNING.code){
            return "KaizenAssignSiteItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenAssignDepartmentItem")
                && status == Constants.KaizenStatus.ASSIGNING.code
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenAssignDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenAssignWorkcenterItem")
                && status == Constants.KaizenStatus.ASSIGNING.code
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            // For a work-center scope, the picker is filtered by work center instead of the
            // department id setData put in assigneeFilterId.
            assigneeFilterId = workCenterId;
            return "KaizenAssignWorkcenterItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignSiteItem")
                && status == Constants.KaizenStatus.ASSIGNED.code){
            return "KaizenModifyAssignSiteItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignDepartmentItem")
                && status == Constants.KaizenStatus.ASSIGNED.code
                && isEq(EasyImproveUtil.getUserDepartmenteIdList(context), departmentId)){
            return "KaizenModifyAssignDepartmentItem";
        }
        if(EasyImproveUtil.havePermission(context, "KaizenModifyAssignWorkcenterItem")
                && status == Constants.KaizenStatus.ASSIGNED.code
                && isEq(EasyImproveUtil.getUserworkCenterIdList(context), workCenterId)){
            // The same change of filter target for reassignment within a work center.
            assigneeFilterId = workCenterId;
            return "KaizenModifyAssignWorkcenterItem";
        }
        return null;
    }


    /**
     * Linear scan using equals, so boxed Integers compare by value; == would compare object
     * identity, which matches reliably only for small cached values. A null id finds no match.
     */
    public boolean isEq(List<Integer> list, Integer id){
        for(Integer localId : list){
            if(localId.equals(id)){
                return true;
            }
        }
       return false;
    }

    /**
     * Applies the result of a list or edit sub-fragment. An empty result string is treated as
     * cancelled and changes nothing.
     */
    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        // Text results update the label and the field that editKaizen sends at the same moment.
        if(targetRequestCode == Constants.PROBLEM_EditFragment){//问题描述
            if (!TextUtils.isEmpty(resultStr)) {
                if(resultStr.length() > 10 ){
                    tv_askdescribe.setText(resultStr);
                }else{
                    tv_askdescribe.setText(resultStr);
                }
                description =   resultStr;
            }
        }else if(targetRequestCode == Constants.SUGGEST_EditFragment){//建议
            if (!TextUtils.isEmpty(resultStr)) {
                if(resultStr.length() > 10 ){
                    tv_asksuggest.setText(resultStr);
                }else{
                    tv_asksuggest.setText(resultStr);
                }
                comment =  resultStr;
            }
        }else if(targetRequestCode == Constants.validreason_EditFragment){//有效/无效理由
            if (!TextUtils.isEmpty(resultStr)) {
                if(resultStr.length() > 10 ){
                    tv_validreason.setText(resultStr);
                }else{
                    tv_validreason.setText(resultStr);
                }
                // Writing a validity reason also makes the current user the auditor sent with the
                // edit.
                auditorId =  AccountController.getInstance().getCurrentUser(context).id;
                auditComment =  resultStr;
            }
        }else if(targetRequestCode == Constants.valid_ListFragment){//是否有效
            if (!TextUtils.isEmpty(resultStr)) {
                // A pending cancel takes precedence: once CANCEED is pending, a validity choice
                // changes only the label. Otherwise result code 0 sets VAIN, 1 sets ASSIGNING, and
                // the current user becomes the auditor.
                if(temstatus == null ||(temstatus != Constants.KaizenStatus.CANCEED.code)){
                    if(resultCode == 0){
                        temstatus = Constants.KaizenStatus.VAIN.code;
                    }else if(resultCode == 1){
                        temstatus = Constants.KaizenStatus.ASSIGNING.code;
                    }
                    auditorId =  AccountController.getInstance().getCurrentUser(context).id;
                }
                tv_valid.setText(resultStr);
            }
        }else if(targetRequestCode == Constants.cancel_ListFragment){//是否取消
            if (!TextUtils.isEmpty(resultStr)) {
                // 1 makes CANCEED pending. 0 resets the pending status to the current status
                // field, which drops any validity, assignee or completion choice made earlier.
                if(resultCode == 1){
                    temstatus = Constants.KaizenStatus.CANCEED.code;
                }else if(resultCode == 0){
                    temstatus = status;
                }
                tv_cance.setText(resultStr);
            }
        }else if(targetRequestCode == Constants.outstanding_ListFragment){//是否优秀
            if (!TextUtils.isEmpty(resultStr)) {
                // The picker's result code itself is stored as the outstanding value.
                outstanding =  resultCode;
                tv_excellent.setText(resultStr);
            }
        }else if(targetRequestCode == Constants.finishok_ListFragment){//完成提交
            if (!TextUtils.isEmpty(resultStr)) {
                // 0 keeps ASSIGNED and 1 moves to OVER. editKaizen then refuses to send OVER for
                // an item not loaded as OVER unless an after-picture change is recorded.
                if(resultCode == 0){
                    temstatus = Constants.KaizenStatus.ASSIGNED.code;
                }else if(resultCode == 1){
                    temstatus = Constants.KaizenStatus.OVER.code;
                }
                tv_finishok.setText(resultStr);
            }
        }else if(targetRequestCode == Constants.point_ListFragment){//评分
            if (!TextUtils.isEmpty(resultStr)) {
                // The score is the picker's result code, widened to long.
                point = (long) resultCode;
                tv_point.setText(resultStr);
            }
        }else if(targetRequestCode == Constants.assignComment_EditFragment){//指派描述
            if (!TextUtils.isEmpty(resultStr)) {
                if(resultStr.length() > 10 ){
                    tv_designatederdescribe.setText(resultStr);
                }else{
                    tv_designatederdescribe.setText(resultStr);
                }
                assignComment =  resultStr;
            }
        }else if(targetRequestCode == Constants.finishsituation_EditFragment){//完成情况
            if (!TextUtils.isEmpty(resultStr)) {
                if(resultStr.length() > 10 ){
                    tv_finishsituation.setText(resultStr);
                }else{
                    tv_finishsituation.setText(resultStr);
                }
                finishedDescription =  resultStr;
            }
        }else if(targetRequestCode == Constants.PRIORITY_ListFragment){//是否紧急
            if (!TextUtils.isEmpty(resultStr)) {
                priority = resultCode;
                tv_priority.setText(resultStr);
            }
        }else if(targetRequestCode == 3){
            if (!TextUtils.isEmpty(resultStr)) {
                // Changing the department clears neither the chosen area nor assigneeFilterId. The
                // area picker receives the new department the next time it opens.
                departmentId = resultCode;
                tv_department.setText(resultStr);
            }
        }else if(targetRequestCode == 4){
            if (!TextUtils.isEmpty(resultStr)) {
                // The area answer is stored as workCenterId, which the work-center scope checks
                // also read.
                workCenterId = resultCode;
                tv_area.setText(resultStr);
            }
        }else if(targetRequestCode == 8){
            if (!TextUtils.isEmpty(resultStr)) {
                kaizenType = resultCode;
                tv_classfy.setText(resultStr);
            }
        }else if(targetRequestCode == Constants.assigneeId_ListFragment){
            if (!TextUtils.isEmpty(resultStr)) {
                // Unless a cancel is pending, picking an assignee records the current user as the
                // assigner, stores the picked id from the result code and makes ASSIGNED pending.
                if(temstatus == null ||(temstatus != Constants.KaizenStatus.CANCEED.code
                        && temstatus != Constants.KaizenStatus.CANCEED.code)){
                    assignedById =  AccountController.getInstance().getCurrentUser(context).id;
                    assigneeId =  (long)resultCode;
                    temstatus =  Constants.KaizenStatus.ASSIGNED.code;
                }
                // The label is cut at the first run of four spaces: a result of "A    B" shows
                // "A", while the stored assignee id is unaffected.
                if(resultStr.split("    ").length > 1)
                    resultStr = resultStr.split("    ")[0];
                tv_assigneeId.setText(resultStr);
            }
        }
    }

    /**
     * Three-step picture flow: the chooser returns a gallery pick or a camera capture, each goes
     * to cropImage, and the crop result's path goes to addImage, which uses imagetype to pick the
     * container. Other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = null;
        switch (requestCode){
            case CROP_RESULT_CODE://图片裁切成功返回
                // A missing intent or missing extras leave the empty slot as it was.
                if(data != null){
                    Bundle bundle = data.getExtras();
                    if(bundle != null){
                        filePath =  bundle.getString("data");
                        addImage(filePath);
                    }
                }
                break;
            case PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_PICTURE_SINGLE:
                if(data != null){
                    Uri uri = data.getData();
                    // The gallery Uri is turned into a file path. cropImage does nothing if that
                    // path is empty.
                    filePath = MediaStoreUtils.getCapturePathFromPicture(getActivity(), uri);
                    cropImage(getActivity(), filePath);
                }
                break;
            case PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA://拍照
                // The camera result carries no data; the file path was stored when the capture was
                // started. A cancelled capture wrote no file.
                if (resultCode == Activity.RESULT_OK) {
                    cropImage(getActivity(), PhotoDialogBuilder.filePath);
                }
                break;
        }
    }

    /**
     * Reloading fetches the item again and reruns setData and permissionViewInit.
     */
    @Override
    protected void onReload(Context context) {
        GetSuggestDetail(context);
    }

    /**
     * The crop box is 300 by 225 dp, a 4:3 ratio, converted to pixels for the screen density, with
     * zoom allowed. The result comes back to this fragment under CROP_RESULT_CODE.
     */
    private  void cropImage(Context context , String filePath){
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent=new Intent(context, CropImageActivity.class);
            intent.putExtra(CropImageActivity.FILE_PATH, filePath);
            int width = (int) ConversionUtil.dip2px(context, 300);
            int height = (int) ConversionUtil.dip2px(context,  225);
            intent.putExtra(CropImageActivity.CROP_WIDTH_KEY, width);
            intent.putExtra(CropImageActivity.CROP_HEIGHT_KEY, height);
            intent.putExtra(CropImageActivity.CROP_ZOOM_KEY, true);
            startActivityForResult(intent, CROP_RESULT_CODE);
        }
    }

    /**
     * 项目图片添加
     */
    private void addImage(String filePath){
        // The last cell in imageViews is the empty add slot, since new slots are appended at the
        // end, so the cropped file fills that cell. Its path is kept as the view tag, which
        // editKaizen later uploads. A new slot follows only while fewer than four cells exist: two
        // server pictures plus a filled slot make three, so a slot is added; filling that fourth
        // cell adds none.
        if(imagetype == 1){
            MyImageView imageView = imageViews.get(imageViews.size()-1);
            ImageLoaderHelper.getInstance().loadHeaderImage("file://"+filePath, imageView);
            imageView.setTag(filePath);
            ImageButton imageButton = imageButtons.get(imageButtons.size()-1);
            imageButton.setVisibility(View.VISIBLE);
            beCurrentAddIsShow = false;
            if(imageViews.size() < 4){
                ll_mBePhotoView.addView(getDataImageView(null, false, false,entity));
                beCurrentAddIsShow = true;
            }
        }else if(imagetype == 2){
            // The same steps for the after container when imagetype is 2.
            MyImageView imageView = imageViewas.get(imageViewas.size()-1);
            ImageLoaderHelper.getInstance().loadHeaderImage("file://"+filePath, imageView);
            imageView.setTag(filePath);
            ImageButton imageButton = imageButtonas.get(imageButtonas.size()-1);
            imageButton.setVisibility(View.VISIBLE);
            beCurrentAddIsaShow = false;
            if(imageViewas.size() < 4){
                ll_mAfPhotoView.addView(getDataImageViewa(null, false, false,entity));
                beCurrentAddIsaShow = true;
            }
        }
    }

    /**
     * Edit codes for the four before and four after picture slots. Empty means untouched, and dN
     * marks slot N's server picture as deleted. editKaizen turns a free slot into aN:name and a
     * deleted one into mN:name, then joins the codes into imageBeforeOp and imageAfterOp.
     */
    String tmp_imageBeforeOp1 = "";
    String tmp_imageBeforeOp2 = "";
    String tmp_imageBeforeOp3 = "";
    String tmp_imageBeforeOp4 = "";
    String tmp_imageAfterOp1 = "";
    String tmp_imageAfterOp2 = "";
    String tmp_imageAfterOp3 = "";
    String tmp_imageAfterOp4 = "";

    /**
     * 新增或修改前的图片加载
     */
    public void imageBeforeOp(SuggestDetailBean entity, boolean isEdit){
        // Each non-empty thumbnail path becomes an ImagePicBean whose id is its slot number, so
        // gaps keep their numbers: thumbnails in slots 1 and 3 give ids 1 and 3.
        if(!TextUtils.isEmpty(entity.thumb_imageBefore1Path)){
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 1;
                imagePicBean.imageUrl = entity.thumb_imageBefore1Path;
                maps.add(imagePicBean);
        }
        if(!TextUtils.isEmpty(entity.thumb_imageBefore2Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 2;
            imagePicBean.imageUrl = entity.thumb_imageBefore2Path;
            maps.add(imagePicBean);
        }
        if(!TextUtils.isEmpty(entity.thumb_imageBefore3Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 3;
            imagePicBean.imageUrl = entity.thumb_imageBefore3Path;
            maps.add(imagePicBean);
        }
        if(!TextUtils.isEmpty(entity.thumb_imageBefore4Path)) {
            ImagePicBean imagePicBean = new ImagePicBean();
            imagePicBean.id = 4;
            imagePicBean.imageUrl = entity.thumb_imageBefore4Path;
            maps.add(imagePicBean);
        }
        // Server pictures get delete buttons only when isEdit. The add slot is appended only when
        // editing and fewer than four server pictures exist.
        for(int i = 0; i < maps.size(); i++){
            ll_mBePhotoView.addView(getDataImageView(maps.get(i), isEdit, true,entity));
        }
        //添加一个图片
        if(maps.size() < 4 && isEdit) {
            ll_mBePhotoView.addView(getDataImageView(null, false, false,entity));
            beCurrentAddIsShow = true;
        }
    }

    /**
     * Builds one cell with width 0 and weight 1, so cells share the row equally. showImage true
     * loads a server picture by URL. False makes an empty add slot that opens the photo chooser on
     * tap and is tracked in addImageViews. Every cell joins imageViews and imageButtons, which
     * addImage and the delete handler keep in step.
     */
    public View getDataImageView(final ImagePicBean imagePicBean, boolean isEdit, final boolean showImage, final SuggestDetailBean entity){
        final View view = LayoutInflater.from(context).inflate(R.layout.delimage_item, null);
        final MyImageView iv_pic = (MyImageView) view.findViewById(R.id.iv_pic);
        final ImageButton btn_photo_delete= (ImageButton) view.findViewById(R.id.btn_photo_delete);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        view.setLayoutParams(ll);
        if(showImage) {
            ImageLoaderHelper.getInstance().loadImage(imagePicBean.imageUrl, iv_pic);
        }else{
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imagetype is set only for an untagged, still-empty slot, so that the coming
                    // crop result goes to the before container.
                    if(iv_pic.getTag() == null)
                     imagetype = 1;
                    // The chooser answers through onActivityResult with a gallery or camera
                    // request code.
                    PhotoFragmentDialogBuilder.showChooseDialog(R.string.upload_attachments_title, PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA, SuggestDetailsFragment.this, -1);
                }
            });
            addImageViews.add(iv_pic);
        }
        imageViews.add(iv_pic);
        imageButtons.add(btn_photo_delete);
        // Add slots are built with isEdit false, so their delete button stays hidden until
        // addImage shows it for a filled slot.
        if(!isEdit){
            btn_photo_delete.setVisibility(View.GONE);
        }
        btn_photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell leaves the container and both lists. Only server pictures record a dN
                // code; a removed new picture is simply left out of the upload.
                ll_mBePhotoView.removeView(view);
                imageViews.remove(iv_pic);
                imageButtons.remove(btn_photo_delete);
                if(!showImage){
                    addImageViews.remove(iv_pic);
                }
                if(imagePicBean != null){
                    if(imagePicBean.id == 1 && !TextUtils.isEmpty(entity.thumb_imageBefore1Path)){
                        tmp_imageBeforeOp1  = "d1";
                    }else if(imagePicBean.id == 2 && !TextUtils.isEmpty(entity.thumb_imageBefore2Path)){
                        tmp_imageBeforeOp2  = "d2";
                    }else if(imagePicBean.id == 3 && !TextUtils.isEmpty(entity.thumb_imageBefore3Path)){
                        tmp_imageBeforeOp3  = "d3";
                    }else if(imagePicBean.id == 4 && !TextUtils.isEmpty(entity.thumb_imageBefore4Path)){
                        tmp_imageBeforeOp4  = "d4";
                    }
                }
                // Restores an empty add slot when none is showing. After four pictures the flag is
                // false, so deleting one brings a slot back. While an empty slot is still showing,
                // nothing is added.
                if(addImageViews.size() <= 0 || !beCurrentAddIsShow) {
                    ll_mBePhotoView.addView(getDataImageView(null, false, false,entity));
                    beCurrentAddIsShow = true;
                }
            }
        });
        return view;
    }


    /**
     * 新增或修改后的图片加载
     */
    public void imageAfterOp(SuggestDetailBean entity, boolean isShow, boolean isEdit){
        // When isShow is false the whole after block is hidden. Otherwise the after thumbnails are
        // loaded by slot number as in imageBeforeOp, with delete buttons and an add slot only when
        // isEdit.
        if(!isShow){
            ll_mAPhotoView.setVisibility(View.GONE);
        }else{
            if(!TextUtils.isEmpty(entity.thumb_imageAfter1Path)){
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 1;
                imagePicBean.imageUrl = entity.thumb_imageAfter1Path;
                mapas.add(imagePicBean);
            }
            if(!TextUtils.isEmpty(entity.thumb_imageAfter2Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 2;
                imagePicBean.imageUrl = entity.thumb_imageAfter2Path;
                mapas.add(imagePicBean);
            }
            if(!TextUtils.isEmpty(entity.thumb_imageAfter3Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 3;
                imagePicBean.imageUrl = entity.thumb_imageAfter3Path;
                mapas.add(imagePicBean);
            }
            if(!TextUtils.isEmpty(entity.thumb_imageAfter4Path)) {
                ImagePicBean imagePicBean = new ImagePicBean();
                imagePicBean.id = 4;
                imagePicBean.imageUrl = entity.thumb_imageAfter4Path;
                mapas.add(imagePicBean);
            }
            for(int i = 0; i < mapas.size(); i++){
                ll_mAfPhotoView.addView(getDataImageViewa(mapas.get(i), isEdit, true,entity));
            }
            //添加一个图片
            if(mapas.size() < 4 && isEdit) {
                ll_mAfPhotoView.addView(getDataImageViewa(null, false, false,entity));
                beCurrentAddIsaShow = true;
            }
        }
    }

    /**
     * Mirror of getDataImageView for the after container: it writes the after lists, sets
     * imagetype 2 on tap and records deletions in tmp_imageAfterOpN.
     */
    public View getDataImageViewa(final ImagePicBean imagePicBean, boolean isEdit, final boolean showImage, final SuggestDetailBean entity){
        final View view = LayoutInflater.from(context).inflate(R.layout.delimage_item, null);
        final MyImageView iv_pic = (MyImageView) view.findViewById(R.id.iv_pic);
        final ImageButton btn_photo_delete= (ImageButton) view.findViewById(R.id.btn_photo_delete);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        view.setLayoutParams(ll);
        if(showImage) {
            ImageLoaderHelper.getInstance().loadImage(imagePicBean.imageUrl, iv_pic);
        }else{
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(iv_pic.getTag() == null)
                        imagetype = 2;
                    PhotoFragmentDialogBuilder.showChooseDialog(R.string.upload_attachments_title, PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA, SuggestDetailsFragment.this, -1);
                }
            });
            addImageViewas.add(iv_pic);
        }
        imageViewas.add(iv_pic);
        imageButtonas.add(btn_photo_delete);
        if(!isEdit){
            btn_photo_delete.setVisibility(View.GONE);
        }
        btn_photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_mAfPhotoView.removeView(view);
                imageViewas.remove(iv_pic);
                imageButtonas.remove(btn_photo_delete);
                if(!showImage){
                    addImageViewas.remove(iv_pic);
                }
                if(imagePicBean != null){
                    if(imagePicBean.id == 1 && !TextUtils.isEmpty(entity.thumb_imageAfter1Path)){
                        tmp_imageAfterOp1 = "d1";
                    }else if(imagePicBean.id == 2 && !TextUtils.isEmpty(entity.thumb_imageAfter2Path)){
                        tmp_imageAfterOp2 = "d2";
                    }else if(imagePicBean.id == 3 && !TextUtils.isEmpty(entity.thumb_imageAfter3Path)){
                        tmp_imageAfterOp3 = "d3";
                    }else if(imagePicBean.id == 4 && !TextUtils.isEmpty(entity.thumb_imageAfter4Path)){
                        tmp_imageAfterOp4 = "d4";
                    }
                }
                // Same slot restoring rule, using the after-picture flag and list.
                if(addImageViewas.size() <= 0 || !beCurrentAddIsaShow) {
                    ll_mAfPhotoView.addView(getDataImageViewa(null, false, false, entity));
                    beCurrentAddIsaShow = true;
                }
            }
        });
        return view;
    }

    /**
     * Copies the bean into the fields that editKaizen sends and fills every label. It must run
     * before permissionViewInit, whose scope checks read siteId, departmentId, workCenterId and
     * status from here.
     */
    public void setData(Context context, SuggestDetailBean entity){
        this.entity = entity;
        tv_id.setText(""+ entity.id);
        modifyTime = TimeUtil.getCurrentTimestamp();
        siteId = entity.siteId;
        tv_department.setText(EasyImproveUtil.getDepartmentName(context, entity.departmentId));
        departmentId = entity.departmentId;
        // The assignee picker filters by department unless a work-center right later changes the
        // filter target.
        assigneeFilterId = departmentId;
        tv_area.setText(EasyImproveUtil.getWorkCenterName(context, entity.workCenterId));
        workCenterId = entity.workCenterId;
        // An unknown type id gives an empty label instead of a name.
        tv_classfy.setText((EasyImproveUtil.getKaizenTypeBean(context, entity.kaizenType) != null)?EasyImproveUtil.getKaizenTypeBean(context, entity.kaizenType).name:"");
        kaizenType = entity.kaizenType;
        tv_status.setText(Constants.KaizenStatus.getEnum(entity.status.intValue()));
        status = entity.status;

        // User names prefer employeeName, then name, and show empty text when neither is set or
        // the user is not found locally.
        UserBean userBean = EasyImproveUtil.getUserBean(context, entity.creatorId);
        if(userBean != null){
            if(StringUtil.isNULL(userBean.employeeName)){
                tv_creator.setText(StringUtil.isNULL(userBean.name)?"":userBean.name);
            }else{
                tv_creator.setText(userBean.employeeName);
            }
        }else{
            tv_creator.setText("");
        }
        tv_creattime.setText((entity.createTime != null)?TimeUtil.timeStampToStr(entity.createTime):"");
        tv_askdescribe.setText(entity.description);
        description = entity.description;
        tv_asksuggest.setText(entity.comment);
        comment = entity.comment;
        UserBean auditorUserBean = EasyImproveUtil.getUserBean(context, entity.auditorId);
        if(auditorUserBean != null){
            if(StringUtil.isNULL(auditorUserBean.employeeName)){
                tv_auditor.setText(StringUtil.isNULL(auditorUserBean.name)?"":auditorUserBean.name);
            }else{
                tv_auditor.setText(auditorUserBean.employeeName);
            }
        }else{
            tv_auditor.setText("");
        }
        auditorId =  entity.auditorId;
        // A CHECKING item shows 是 and presets the pending status to ASSIGNING, so submitting it
        // unchanged passes the audit. VAIN shows 否, and every other status shows 是.
        if(entity.status == Constants.KaizenStatus.CHECKING.code){
            tv_valid.setText("是");
            temstatus = Constants.KaizenStatus.ASSIGNING.code;
        }else if(entity.status == Constants.KaizenStatus.VAIN.code){
            tv_valid.setText("否");
        }else{
            tv_valid.setText("是");
        }
        tv_validreason.setText(entity.auditComment);
        auditComment =  entity.auditComment;
        tv_point.setText(entity.point+"");
        point =  entity.point;
        if(entity.assignedById != null ){
            UserBean assignedByUserBean = EasyImproveUtil.getUserBean(context, entity.assignedById);
            if(assignedByUserBean  != null){
                if(StringUtil.isNULL(assignedByUserBean.employeeName)){
                    tv_designateder.setText(StringUtil.isNULL(assignedByUserBean.name)?"":assignedByUserBean.name);
                }else{
                    tv_designateder.setText(assignedByUserBean.employeeName);
                }
            }else{
                tv_designateder.setText("");
            }

        }else{
            tv_designateder.setText("");
        }
        // A zero assignedTime counts as missing and shows empty text.
        if(entity.assignedTime != null)
        tv_designatedertime.setText((entity.assignedTime != null && entity.assignedTime != 0)?TimeUtil.timeStampToStr(entity.assignedTime):"");
        else
        tv_designatedertime.setText("");
        if(entity.assigneeId != null ){
            UserBean assigneeUserBean = EasyImproveUtil.getUserBean(context, entity.assigneeId);
            if(assigneeUserBean != null){
                if(StringUtil.isNULL(assigneeUserBean.employeeName)){
                    tv_assigneeId.setText(StringUtil.isNULL(assigneeUserBean.name)?"":assigneeUserBean.name);
                }else{
                    tv_assigneeId.setText(assigneeUserBean.employeeName);
                }
            }else{
                tv_assigneeId.setText("");
            }
            tmpassignedId = entity.assigneeId;
        }else {
            tv_assigneeId.setText("");
        }
        // The actual and planned finish times use the date-only format, and zero or null shows
        // empty text.
        tv_actualfinishtime.setText((entity.finishedTime != null && entity.finishedTime != 0 )?TimeUtil.timeStampToDateStr(entity.finishedTime):"");
        tv_planfinishtime.setText((entity.planTime != null && entity.planTime != 0)?TimeUtil.timeStampToDateStr(entity.planTime):"");
        planTime = null;
        tv_designatederdescribe.setText(entity.assignedComment);
        assignComment = entity.assignedComment;
        // An item waiting for assignment gets the first entry of the metadata priority list as
        // both label and value, which needs a non-empty list. Otherwise the loaded priority is
        // kept and the label is left as laid out.
        if(entity.status == Constants.KaizenStatus.ASSIGNING.code){
            TaskPriorityBean taskPriorityBean = AccountController.getInstance().getCurrentMeteDataBean(context).priorityList.get(0);
            tv_priority.setText(taskPriorityBean.name);
            priority = taskPriorityBean.id;
        }else{
            priority = entity.priority;
        }
        // The cancel and completion labels follow the loaded status; the pickers may change them
        // later without touching status.
        if(entity.status == Constants.KaizenStatus.CANCEED.code){
            tv_cance.setText("是");
        }else{
            tv_cance.setText("否");
        }
        if(entity.status == Constants.KaizenStatus.OVER.code ){
            tv_finishok.setText("是");
        }else{
            tv_finishok.setText("否");
        }
        tv_finishsituation.setText(entity.finishedDescription);
        finishedDescription = entity.finishedDescription;
        // An outstanding value of 0 shows 普通 and any other value 优秀.
        tv_excellent.setText((entity.outstanding == 0)?"普通":"优秀");
        outstanding = entity.outstanding;
        taskPoint = entity.taskPoint;
        // The likes and comments area appears only when either count is non-zero. Each load builds
        // new adapters and wires long-press deletion of comments.
        if((entity.zanCount != null && entity.zanCount != 0)
                || (entity.commentCount != null && entity.commentCount != 0)){
            ll_comment.setVisibility(View.VISIBLE);
            // A missing count shows as 0 in the tab label.
            bt_zan.setText((entity.zanCount!= null)?"赞   "+entity.zanCount:"赞   0");
            bt_comment.setText((entity.commentCount!= null)?"评论   "+entity.commentCount:"评论   0");
            commentAdapter = new CommentAdapter();
            lv_comment.setAdapter(commentAdapter);
            commentAdapter.append(entity.commentList);
            commentAdapter.setDeleteCommentListen(new CommentAdapter.CommentDeleteClickListener() {
                @Override
                public void onLongClick(CommentBean commentBean) {
                    deleteComment(commentBean);//删除单条评论
                }
            });
            zanAdapter = new ZanAdapter();
            lv_zan.setAdapter(zanAdapter);
            zanAdapter.append(entity.zanUserList);
        }else{
            ll_comment.setVisibility(View.GONE);
        }
    }

    /**
     * Only the comment's author, with ids compared as ints, gets the confirmation dialog; for
     * anyone else the long press does nothing. After the server confirms, the comment is removed
     * from entity.commentList by id, the adapter is cleared or refilled from that list, and the
     * count label drops by one without going below zero.
     */
    public void deleteComment(final CommentBean commentBean){
        if(commentBean.creatorId.intValue() == AccountController.getInstance().getCurrentUser(context).id.intValue()){
            new AlertDialog.Builder(getActivity())
                    .setTitle("友情提示")
                    .setMessage("是否删除本条评论记录？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除某条评论
                            SuggestController.deleteComments(getActivity(), "Comment", commentBean.id, new OnReceiveListener<Void>() {
                                @Override
                                public void onSucceed(Void entity, HttpResponse response) {
                                    // The comment is removed from the local list instead of
                                    // reloading the whole item.
                                    for(int i = 0; i < SuggestDetailsFragment.this.entity.commentList.size(); i++){
                                        CommentBean comment = SuggestDetailsFragment.this.entity.commentList.get(i);
                                        if(comment.id.intValue() == commentBean.id.intValue()){
                                            SuggestDetailsFragment.this.entity.commentList.remove(i);//作为本地删除
                                            if(SuggestDetailsFragment.this.entity.commentList.size() == 0){
                                                commentAdapter.clear();
                                            }else
                                                commentAdapter.setData(SuggestDetailsFragment.this.entity.commentList);
                                            // The decrement is guarded, so the count shown never
                                            // goes below zero.
                                            if(SuggestDetailsFragment.this.entity.commentCount > 0)
                                                SuggestDetailsFragment.this.entity.commentCount -= 1;//评论个数更新
                                            bt_comment.setText( "评论   " + SuggestDetailsFragment.this.entity.commentCount);
                                        }
                                    }
                                }

                                @Override
                                public void onError(Void entity, String errorMsg) {
                                    Toaster.toast(errorMsg);
                                }
                            });
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    public void editKaizen(Context context){
        // The pending status is applied before anything is built, so the completion check and the
        // request both see the new status.
        if(temstatus != null)
            status = temstatus;
        // uploadFileNames and uploadFiles grow in step, before archive first, so each name lines
        // up with its file.
        List<File> uploadFiles = new ArrayList<File>();
        List<String> uploadFileNames = new ArrayList<String>();
        uploadFiles.clear();
        uploadFileNames.clear();
        // The op strings are rebuilt from empty on every submit; the slot codes they are joined
        // from persist between submits.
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
        List<File> files = new ArrayList<File>();
        // Walks the add slots in order and counts only tagged, filled ones. Each file takes the
        // first slot from 1 to 4 that is free (no code and no server path) or marked dN. Example:
        // server pictures in slots 1 and 2, slot 2 deleted (d2), new files x.jpg and y.jpg. x.jpg
        // skips slot 1 and becomes m2:x.jpg; y.jpg skips slots 1 and 2 and becomes a3:y.jpg.
        for(int i = 0; i < addImageViews.size(); i++){
            MyImageView myImageView = addImageViews.get(i);
            if (myImageView.getTag() != null) {
                File file = new File((String)myImageView.getTag());
                files.add(file);
                if(TextUtils.isEmpty(tmp_imageBeforeOp1) && TextUtils.isEmpty(entity.imageBefore1Path))
                    tmp_imageBeforeOp1 = "a1:"+file.getName();
                else if(!TextUtils.isEmpty(tmp_imageBeforeOp1) && tmp_imageBeforeOp1.equals("d1"))
                    tmp_imageBeforeOp1 = "m1:"+file.getName();
                else if(TextUtils.isEmpty(tmp_imageBeforeOp2) && TextUtils.isEmpty(entity.imageBefore2Path))
                    tmp_imageBeforeOp2 = "a2:"+file.getName();
                else if(!TextUtils.isEmpty(tmp_imageBeforeOp2) && tmp_imageBeforeOp2.equals("d2"))
                    tmp_imageBeforeOp2 = "m2:"+file.getName();
                else if(TextUtils.isEmpty(tmp_imageBeforeOp3) && TextUtils.isEmpty(entity.imageBefore3Path))
                    tmp_imageBeforeOp3 = "a3:"+file.getName();
                else if(!TextUtils.isEmpty(tmp_imageBeforeOp3) && tmp_imageBeforeOp3.equals("d3"))
                    tmp_imageBeforeOp3 = "m3:"+file.getName();
                else if(TextUtils.isEmpty(tmp_imageBeforeOp4) && TextUtils.isEmpty(entity.imageBefore4Path))
                    tmp_imageBeforeOp4 = "a4:"+file.getName();
                else if(!TextUtils.isEmpty(tmp_imageBeforeOp4) && tmp_imageBeforeOp4.equals("d4"))
                    tmp_imageBeforeOp4 = "m4:"+file.getName();
            }
        }
        List<File> filesaf = new ArrayList<File>();
        // The same slot search for after pictures, checked against the imageAfterNPath fields.
        for (int i = 0; i < addImageViewas.size(); i++) {
            MyImageView myImageView = addImageViewas.get(i);
            if (myImageView.getTag() != null) {
                File file = new File((String) myImageView.getTag());
                filesaf.add(file);
                if (TextUtils.isEmpty(tmp_imageAfterOp1) && TextUtils.isEmpty(entity.imageAfter1Path))
                    tmp_imageAfterOp1 = "a1:" + file.getName();
                else if (!TextUtils.isEmpty(tmp_imageAfterOp1) && tmp_imageAfterOp1.equals("d1"))
                    tmp_imageAfterOp1 = "m1:" + file.getName();
                else if (TextUtils.isEmpty(tmp_imageAfterOp2) && TextUtils.isEmpty(entity.imageAfter2Path))
                    tmp_imageAfterOp2 = "a2:" + file.getName();
                else if (!TextUtils.isEmpty(tmp_imageAfterOp2) && tmp_imageAfterOp2.equals("d2"))
                    tmp_imageAfterOp2 = "m2:" + file.getName();
                else if (TextUtils.isEmpty(tmp_imageAfterOp3) && TextUtils.isEmpty(entity.imageAfter3Path))
                    tmp_imageAfterOp3 = "a3:" + file.getName();
                else if (!TextUtils.isEmpty(tmp_imageAfterOp3) && tmp_imageAfterOp3.equals("d3"))
                    tmp_imageAfterOp3 = "m3:" + file.getName();
                else if (TextUtils.isEmpty(tmp_imageAfterOp4) && TextUtils.isEmpty(entity.imageAfter4Path))
                    tmp_imageAfterOp4 = "a4:" + file.getName();
                else if (!TextUtils.isEmpty(tmp_imageAfterOp4) && tmp_imageAfterOp4.equals("d4"))
                    tmp_imageAfterOp4 = "m4:" + file.getName();
            }

        }
        // The archives use fixed names in app-private storage. The previous archive is deleted
        // first, so a file from an earlier submit is not sent again when this submit has no new
        // pictures.
        File zipFile = new File(context.getFilesDir() + "/" + "newpa12.zip");
        if(zipFile.exists()){
            zipFile.delete();
        }
        // The kaizenImageBefore part is added only when there are new before pictures.
        if(files.size() > 0){
            uploadFileNames.add("kaizenImageBefore");
            try {
                ZipUtils.zipFiles(files, zipFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadFiles.add(zipFile);
        }
        File zipFileaf = new File(context.getFilesDir() + "/" + "newpa12af.zip");
        if(zipFileaf.exists()){
            zipFileaf.delete();
        }
        // The kaizenImageAfter part follows the before part, so with both present the before
        // archive comes first in both lists.
        if(filesaf.size() > 0){
            uploadFileNames.add("kaizenImageAfter");
            try {
                ZipUtils.zipFiles(filesaf, zipFileaf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadFiles.add(zipFileaf);
        }

        // Codes are joined slot by slot with a trailing comma that is then cut off: a1:p.jpg and
        // d3 give "a1:p.jpg,d3", and no codes leave an empty string.
        if (!TextUtils.isEmpty(tmp_imageBeforeOp1))
            imageBeforeOp = imageBeforeOp+ tmp_imageBeforeOp1 + ",";
        if (!TextUtils.isEmpty(tmp_imageBeforeOp2))
            imageBeforeOp = imageBeforeOp+ tmp_imageBeforeOp2 + ",";
        if (!TextUtils.isEmpty(tmp_imageBeforeOp3))
            imageBeforeOp = imageBeforeOp+ tmp_imageBeforeOp3 + ",";
        if (!TextUtils.isEmpty(tmp_imageBeforeOp4))
            imageBeforeOp = imageBeforeOp+ tmp_imageBeforeOp4 + ",";
        if(!TextUtils.isEmpty(imageBeforeOp))
            imageBeforeOp  = imageBeforeOp.substring(0, imageBeforeOp.length()-1);

        if (!TextUtils.isEmpty(tmp_imageAfterOp1))
           imageAfterOp = imageAfterOp+ tmp_imageAfterOp1 + ",";
        if (!TextUtils.isEmpty(tmp_imageAfterOp2))
           imageAfterOp = imageAfterOp+ tmp_imageAfterOp2 + ",";
        if (!TextUtils.isEmpty(tmp_imageAfterOp3))
           imageAfterOp = imageAfterOp+ tmp_imageAfterOp3 + ",";
        if (!TextUtils.isEmpty(tmp_imageAfterOp4))
           imageAfterOp = imageAfterOp+ tmp_imageAfterOp4 + ",";
        if(!TextUtils.isEmpty(imageAfterOp))
            imageAfterOp  = imageAfterOp.substring(0, imageAfterOp.length()-1);


        if(!zipFile.exists()){

        }
        if(!zipFileaf.exists()){

        }
        // When neither archive exists on disk, null lists are passed instead of empty ones.
        if(!zipFile.exists() && !zipFileaf.exists()){
            uploadFiles = null;
            uploadFileNames = null;
        }
        // Reporting completion (an item not loaded as finished) needs at least one after-picture
        // add, replace or delete recorded in this edit.
        if(status == Constants.KaizenStatus.OVER.code && entity.status != Constants.KaizenStatus.OVER.code && TextUtils.isEmpty(imageAfterOp)){
            // The toast keeps the screen open with its edits, so the user can add an after picture
            // and submit again.
            Toaster.toast("请完善照片信息");
        }else{
            // The progress view opened here is closed in onFinish, not in the success or error
            // handler.
            showProgressView();
            Log.d("imageAfterOp", imageBeforeOp);
            Log.d("imageAfterOp", imageAfterOp);
            // Sends the full record, not only changed fields: values loaded by setData go back
            // unchanged unless a picker replaced them. On success the screen sets result code 1
            // and closes. On error the message is shown and the screen stays open with its edits.
            SuggestController.getInstance().editKaizen(context, "Kaizen", id,
                    modifyTime, status, kaizenType, departmentId, workCenterId, imageBeforeOp, imageAfterOp, description, comment, auditorId, auditComment, point,
                    outstanding, assigneeId,  assignedById, assignComment,  planTime, priority, finishedDescription, taskPoint, uploadFiles, uploadFileNames, new OnReceiveListener<SuggestDetailBean>() {
                        @Override
                        public void onSucceed(SuggestDetailBean entity, HttpResponse response) {
                            Toaster.toast("提交成功");
                            setResultCode(1);
                            finishFragment();
                        }

                        @Override
                        public void onError(SuggestDetailBean entity, String errorMsg) {
                            Toaster.toast(errorMsg);
                        }

                        @Override
                        public void onFinish(SuggestDetailBean entity, String errorMsg) {
                            closeProgressView();
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The submit button is created here and starts hidden; permissionViewInit decides whether
        // to show it.
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        // The action-bar button gets a transparent background and white 16sp text, and a tap
        // submits through editKaizen with the view's context.
        buttonOK = mActionBar.addButton("提交", 68, 44);
        buttonOK.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        buttonOK.setTextSize(16);
        buttonOK.setTextColor(getResources().getColor(android.R.color.white));
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editKaizen(v.getContext());
            }
        });
        buttonOK.setVisibility(View.GONE);
    }

    /**
     * Shows the loading page and fetches the item by id. On success, setData fills the fields
     * before permissionViewInit, which depends on them, and only then is the loading page closed.
     * On error the loading page shows the message.
     */
    public void GetSuggestDetail(final Context context){
        showLoadingPage(R.id.loading_page);
        SuggestController.getInstance().getSuggestDetail(context, "Kaizen", id, new OnReceiveListener<SuggestDetailBean>() {
            @Override
            public void onSucceed(SuggestDetailBean entity, HttpResponse response) {
                setData(context, entity);
                permissionViewInit(context, entity);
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

    /**
     * Tab switch: the tapped tab gets the shape_common_top_tab_focus_s background and the other
     * gets focus_n, and only the matching list stays visible. Both lists keep their adapters, so
     * switching does not reload anything.
     */
    public View.OnClickListener getOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.bt_zan:
                        bt_zan.setBackgroundResource(R.drawable.shape_common_top_tab_focus_s);
                        bt_comment.setBackgroundResource(R.drawable.shape_common_top_tab_focus_n);
                            lv_zan.setVisibility(View.VISIBLE);
                            lv_comment.setVisibility(View.GONE);
                        break;
                    case R.id.bt_comment:
                        bt_zan.setBackgroundResource(R.drawable.shape_common_top_tab_focus_n);
                        bt_comment.setBackgroundResource(R.drawable.shape_common_top_tab_focus_s);
                            lv_zan.setVisibility(View.GONE);
                            lv_comment.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }
}
