/*
 * Screen for composing and submitting a new suggestion. It pre-fills department, work center and
 * type from the current user's metadata, and lets the user change them through list and edit
 * sub-fragments. Photos are attached through a PhotoView. Each sub-fragment result arrives in
 * onFragmentResult, which updates both the label and the matching field that createKaizen later
 * reads. Photo picks and crops go through onActivityResult, and cropped attachments are handed
 * back to the PhotoView. The submit button zips the attached photos into one archive, builds a
 * list of their names, and passes both to createKaizen, which validates the fields before calling
 * SuggestController.
 */
package com.evdevex.easyimproveclient.suggest.ui.addsuggest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.gallery.ImageGridFragment;
import com.evdevex.easyimproveclient.picture.CropImageActivity;
import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.picture.PhotoView;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;
import com.evdevex.easyimproveclient.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.util.ConversionUtil;
import org.quatetix.library.util.MediaStoreUtils;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

public class AddSuggestFragment extends SlidingExitFragment {

    public static final String ADD_SUGGEST_FRAGMENT_TAG = "add_suggest_fragment_tag";
    /**
     * Request codes for the two crop flows. onActivityResult switches on them together with the
     * PhotoDialogBuilder codes, so all of these constants must stay distinct.
     */
    private static final int CROP_RESULT_CODE = 999;
    private static final int CROP_ATTACH_RESULT_CODE = 998;

    private static final int STYLE_HEAD = 1;
    private static final int STYLE_BACKGROUND = 2;

    /**
     * Gallery and camera picks are sent to the larger crop only while this equals STYLE_HEAD.
     */
    private int mStyle = STYLE_HEAD;

    private TextView tv_department;
    private TextView tv_area;
    private TextView tv_classfy;
    private TextView tv_problem;
    private TextView tv_idea;

    private PhotoView mAttachmentPv;

    private String description = "";
    private String comment = "";

    /**
     * Ids sent with the submission. Each stays null until init finds a non-empty metadata list or
     * a list selection returns a value.
     */
    private Integer departmentId;
    private Integer workCenterId;
    private Integer kaizenType;

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_addsuggest, null);
        init(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddSuggestFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddSuggestFragment");
    }

    public void init(View view) {
        tv_department = (TextView)view.findViewById(R.id.tv_department);
        tv_area = (TextView)view.findViewById(R.id.tv_area);
        tv_classfy = (TextView)view.findViewById(R.id.tv_classfy);
        tv_problem = (TextView)view.findViewById(R.id.tv_problem);
        tv_idea = (TextView)view.findViewById(R.id.tv_idea);
        mAttachmentPv = (PhotoView) view.findViewById(R.id.mPhotoView);

        // Each of the three selections defaults to the first entry of its metadata list. When a
        // list is null or empty, the id stays null and the label keeps its layout text.
        if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).departmentList != null && AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).departmentList.size() > 0) {
            departmentId = AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).departmentList.get(0).id;
            tv_department.setText(AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).departmentList.get(0).name);
        }
        if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).workCenterList != null && AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).workCenterList.size() > 0) {
            workCenterId = AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).workCenterList.get(0).id;
            tv_area.setText(AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).workCenterList.get(0).name);
        }
        if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).kaizenTypeList != null && AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).kaizenTypeList.size() > 0) {
            kaizenType = AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).kaizenTypeList.get(0).id;
            tv_classfy.setText(AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).kaizenTypeList.get(0).name);
        }


        // Each label gets its own listener instance, but all of them switch on the clicked view's
        // id, so one body serves all five labels.
        tv_department.setOnClickListener(creatClickListener());
        tv_area.setOnClickListener(creatClickListener());
        tv_classfy.setOnClickListener(creatClickListener());
        tv_problem.setOnClickListener(creatClickListener());
        tv_idea.setOnClickListener(creatClickListener());
        setAttachment(mAttachmentPv);
    }

    private void setAttachment(PhotoView attachmentPv) {
        // Binds the PhotoView to this fragment with ImageGridFragment.FROM_SUGGEST as its source,
        // so getPhotos, update and the submit step all read the photos it holds.
        attachmentPv.setup(this, ImageGridFragment.FROM_SUGGEST);
    }

    /**
     * 获取选择的图片路径数组
     */
    public ArrayList<String> getPhotos() {
        // The PhotoView owns the selection; this fragment keeps no copy of the paths.
        return mAttachmentPv.getPhotos();
    }

    /**
     * 更新图片数据
     */
    public void update(ArrayList<String> selectedList, ArrayList<String> newSelectedList) {
        mAttachmentPv.updatePhotos(selectedList, newSelectedList);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onChildCreateView, so mAttachmentPv is already set when the submit listener
        // reads it.
        initActionBar();
    }

    private void initActionBar() {
        // Adds the submit button to the action bar, with the size passed as addButton expects it.
        Button button = mActionBar.addButton("提交", 68, 44);
        button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        button.setTextSize(16);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<File> attachmentFiles = mAttachmentPv.getPhotoFiles();

                // With no photo attached, createKaizen receives a null imageBeforeOp and stops at
                // its photo check.
                if (attachmentFiles.size() > 0) {
                    // The archive has a fixed name in the app's files directory. Any earlier copy
                    // is deleted first, so the exists() check below only sees an archive made by
                    // this submit.
                    File zipFile = new File(v.getContext().getFilesDir() + "/newpa12.zip");
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }

                    // An IOException is only printed. The later zipFile.exists() check decides
                    // whether anything is uploaded.
                    try {
                        ZipUtils.zipFiles(attachmentFiles, zipFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String imageBeforeOp = "";
                    String tmp;
                    // Builds a comma-separated list of one-based labels and file names. For files
                    // x.jpg and y.jpg the loop yields a1:x.jpg,a2:y.jpg, with the comma left off
                    // after the last entry.
                    for (int i = 0; i < attachmentFiles.size(); i++) {
                        File file = attachmentFiles.get(i);
                        if (i == attachmentFiles.size() - 1) {
                            tmp = "a" + (i + 1) + ":" + file.getName();
                        } else {
                            tmp = "a" + (i + 1) + ":" + file.getName() + ",";
                        }

                        imageBeforeOp = imageBeforeOp + tmp;
                    }

                    List<File> files = null;
                    List<String> uploadFileNames = null;
                    // The archive is uploaded under the part name kaizenImageBefore. If zipping
                    // produced no file, imageBeforeOp becomes null, so createKaizen rejects the
                    // submit with its photo message.
                    if (zipFile.exists()) {
                        files = new ArrayList<>();
                        files.add(zipFile);
                        uploadFileNames = new ArrayList<>();
                        uploadFileNames.add("kaizenImageBefore");
                    } else {
                        imageBeforeOp = null;
                    }
                    createKaizen(v.getContext(), files, uploadFileNames, imageBeforeOp);

                } else {
                    createKaizen(v.getContext(), null, null, null);
                }

            }
        });
    }

    /**
     * Request codes 3, 4 and 5 must match the branches in onFragmentResult. The edit screens
     * receive the current description or comment, so editing starts from the saved text.
     */
    public View.OnClickListener creatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_department:
                        SuggestFragmentStarter.startListFragment(AddSuggestFragment.this, 3, "选择部门");
                        break;
                    case R.id.tv_area:
                        // The area list is started with the current departmentId, which is null if
                        // no department list was available at init.
                        SuggestFragmentStarter.startListFragment(AddSuggestFragment.this, 4, "选择区域", departmentId);
                        break;
                    case R.id.tv_classfy:
                        SuggestFragmentStarter.startListFragment(AddSuggestFragment.this, 5, "选择分类");
                        break;
                    case R.id.tv_problem:
                        SuggestFragmentStarter.startEditFragment(AddSuggestFragment.this, Constants.PROBLEM_EditFragment, "问题描述", description, true);
                        break;
                    case R.id.tv_idea:
                        SuggestFragmentStarter.startEditFragment(AddSuggestFragment.this, Constants.SUGGEST_EditFragment, "建议", comment, true);
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fragment pick goes to the smaller attachment crop, and its result is then forwarded to
        // the PhotoView. Gallery and camera picks go to the larger crop.
        switch (requestCode) {
            case PhotoDialogBuilder.PHOTO_PICKED_WITH_PICTURE_SINGLE:
                if (data != null) {
                    Uri uri = data.getData();
                    // Resolves the picked URI to a file path. An empty path makes cropImage do
                    // nothing.
                    String fileString = MediaStoreUtils.getCapturePathFromPicture(getActivity(), uri);
                    if (mStyle == STYLE_HEAD) {
                        cropImage(getActivity(), fileString);
                    }
                }

                break;
            case PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
                if (resultCode == Activity.RESULT_OK && mStyle == STYLE_HEAD) {
                    // The camera path is read from the static PhotoDialogBuilder.filePath, not
                    // from the returned intent, so this branch does not depend on data being
                    // non-null.
                    cropImage(getActivity(), PhotoDialogBuilder.filePath);
                }
                break;
            case CROP_RESULT_CODE:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        extras.getString("data");
                    }

                }
                break;
            case PhotoDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // This path is also read from PhotoDialogBuilder.filePath, and only a
                    // RESULT_OK pick is cropped.
                    cropAttachImage(getActivity(), PhotoDialogBuilder.filePath);
                }
                break;
            case CROP_ATTACH_RESULT_CODE:
                // hand the cropped attachment back to the photo view
                if (data != null) {
                    // PHOTO_PICKED_WITH_FRAGMENT is passed in place of CROP_ATTACH_RESULT_CODE, so
                    // the PhotoView treats the crop as its own pick result.
                    mAttachmentPv.onActivityResult(PhotoDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT, resultCode, data);
                }
                break;
        }

    }

    /**
     * Opens CropImageActivity with a 300 by 225 dp box, a 4:3 ratio, converted to pixels for this
     * context and with zoom enabled. An empty path skips the crop entirely.
     */
    private void cropImage(Context context, String fileString) {
        if (!TextUtils.isEmpty(fileString)) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CropImageActivity.FILE_PATH, fileString);
            int width = (int) ConversionUtil.dip2px(context, 300);
            int height = (int) ConversionUtil.dip2px(context, 225);
            intent.putExtra(CropImageActivity.CROP_WIDTH_KEY, width);
            intent.putExtra(CropImageActivity.CROP_HEIGHT_KEY, height);
            intent.putExtra(CropImageActivity.CROP_ZOOM_KEY, true);
            startActivityForResult(intent, CROP_RESULT_CODE);
        }
    }

    /**
     * Works like cropImage but with a smaller 160 by 120 dp box, also 4:3. It uses the attachment
     * request code so the result reaches the PhotoView.
     */
    private void cropAttachImage(Context context, String fileString) {
        if (!TextUtils.isEmpty(fileString)) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CropImageActivity.FILE_PATH, fileString);
            int width = (int) ConversionUtil.dip2px(context, 160);
            int height = (int) ConversionUtil.dip2px(context, 120);
            intent.putExtra(CropImageActivity.CROP_WIDTH_KEY, width);
            intent.putExtra(CropImageActivity.CROP_HEIGHT_KEY, height);
            intent.putExtra(CropImageActivity.CROP_ZOOM_KEY, true);
            startActivityForResult(intent, CROP_ATTACH_RESULT_CODE);
        }
    }

    /**
     * Checks description, then comment, then imageBeforeOp, and toasts the first one that is empty
     * without sending anything. Only when all three are set does it show the progress view and
     * post the request.
     */
    public void createKaizen(Context context, List<File> files, List<String> uploadFileNames, String imageBeforeOp) {
        if (TextUtils.isEmpty(description)) {
            Toaster.toast("问题描述不能为空");
        } else if (TextUtils.isEmpty(comment)) {
            Toaster.toast("建议不能为空");
        } else if (TextUtils.isEmpty(imageBeforeOp)) {
            Toaster.toast("请完善照片信息");
        } else {
            showProgressView();
            // The literal Kaizen, -1 and 1 are fixed arguments, and the creator is the current
            // user's id. The three selection ids may still be null if no default or choice was
            // set.
            SuggestController.getInstance().createKaizen(context, "Kaizen", -1l, departmentId, workCenterId,
                    kaizenType, description, comment, 1, AccountController.getInstance().getCurrentUser(context).id
                    , files, uploadFileNames, imageBeforeOp, new OnReceiveListener<SuggestBean>() {

                        @Override
                        public void onSucceed(SuggestBean entity, HttpResponse response) {
                            Toaster.toast("创建成功");
                            // setResultCode runs before finishFragment, so the code is in place
                            // when the fragment closes.
                            setResultCode(0);
                            finishFragment();
                        }

                        @Override
                        public void onError(SuggestBean entity, String errorMsg) {
                            // On error the screen stays open with every entered value kept, so the
                            // user can submit again.
                            Toaster.toast(errorMsg);
                        }

                        @Override
                        public void onFinish(SuggestBean entity, String errorMsg) {
                            // The progress view is hidden here rather than in onSucceed or
                            // onError, so one place undoes the showProgressView call.
                            closeProgressView();
                        }
                    });
        }
    }


    // For list selections resultCode carries the id of the chosen item
    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        if (targetRequestCode == Constants.PROBLEM_EditFragment) {
            // An empty result is ignored, which keeps the previous text and value.
            if (!TextUtils.isEmpty(resultStr)) {
                if (resultStr.length() > 10) {
                    tv_problem.setText(resultStr);
                } else {
                    tv_problem.setText(resultStr);
                }
                description = resultStr;
            }

        } else if (targetRequestCode == Constants.SUGGEST_EditFragment) {
            if (!TextUtils.isEmpty(resultStr)) {
                if (resultStr.length() > 10) {
                    tv_idea.setText(resultStr);
                } else {
                    tv_idea.setText(resultStr);
                }
                comment = resultStr;
            }
        } else if (targetRequestCode == 3) {
            if (!TextUtils.isEmpty(resultStr)) {
                // Choosing a new department leaves workCenterId as it was; only a later area
                // selection changes it.
                departmentId = resultCode;
                tv_department.setText(resultStr);
            }
        } else if (targetRequestCode == 4) {
            if (!TextUtils.isEmpty(resultStr)) {
                workCenterId = resultCode;
                tv_area.setText(resultStr);
            }
        } else if (targetRequestCode == 5) {
            if (!TextUtils.isEmpty(resultStr)) {
                kaizenType = resultCode;
                tv_classfy.setText(resultStr);
            }
        }
    }
}
