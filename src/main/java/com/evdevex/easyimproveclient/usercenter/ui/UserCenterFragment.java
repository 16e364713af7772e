/*
 * Shows the signed-in user's profile: head image, name and employee id, department and site from
 * the first department entry, points and watchword. It also routes taps to account editing, the
 * user's suggestions, tasks and messages, or an exit confirmation. init finds the views and
 * attaches listeners, then initValue fills them from AccountController's current user and the user
 * metadata. Tapping the head opens a MyAccountFragment with this fragment as its target. That
 * child's result updates the watchword and head image, and activity results are passed on to it.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.usercenter.UserCenterStarter;
import com.evdevex.easyimproveclient.usercenter.entity.UserInfo;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.view.CircleImageView;

import org.quatetix.derive.base.TabFragment;
import org.quatetix.library.util.StringUtil;

public class UserCenterFragment extends TabFragment {
    private static final int CROP_RESULT_CODE = 999;
    private static final int CROP_ATTACH_RESULT_CODE = 998;
    CircleImageView iv_head;
    TextView tv_user_name;
    TextView tv_user_id;
    TextView tv_user_department;
    TextView tv_user_site;
    TextView tv_user_score;
    TextView tv_user_watchword;

    TextView tv_user_suggest;
    TextView tv_user_task;
    TextView tv_user_message;
    Button bt_exit;
    /**
     * Current user from AccountController; reloaded when MyAccountFragment returns a successful
     * result.
     */
    UserInfo userInfo;
    /**
     * The last MyAccountFragment opened from the head tap; onActivityResult forwards to it.
     */
    MyAccountFragment fragment;

    @Override
    protected void onCreateContentView(View contentView, Bundle savedInstanceState) {
        // The views are wired and filled once, when the content view is created.
        init(contentView);

    }

    public void init(View contentView) {
        iv_head = (CircleImageView) contentView.findViewById(R.id.iv_head);
        // Each call to creatOnClickListener makes a new listener, but all of them dispatch the
        // same way, by the id of the tapped view.
        iv_head.setOnClickListener(creatOnClickListener());
        tv_user_name = (TextView) contentView.findViewById(R.id.tv_user_name);
        tv_user_id = (TextView) contentView.findViewById(R.id.tv_user_id);
        tv_user_department = (TextView) contentView.findViewById(R.id.tv_user_department);
        tv_user_site = (TextView) contentView.findViewById(R.id.tv_user_site);
        tv_user_score = (TextView) contentView.findViewById(R.id.tv_user_score);
        tv_user_suggest = (TextView) contentView.findViewById(R.id.tv_user_suggest);
        tv_user_task = (TextView) contentView.findViewById(R.id.tv_user_task);
        tv_user_message = (TextView) contentView.findViewById(R.id.tv_user_message);
        tv_user_watchword = (TextView) contentView.findViewById(R.id.tv_user_watchword);
        tv_user_suggest.setOnClickListener(creatOnClickListener());
        tv_user_task.setOnClickListener(creatOnClickListener());
        tv_user_message.setOnClickListener(creatOnClickListener());
        bt_exit = (Button) contentView.findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(creatOnClickListener());
        // Runs after every findViewById above, because initValue writes into those fields.
        initValue(contentView);
    }

    public void initValue(View contentView) {
        userInfo = AccountController.getInstance().getCurrentUser(contentView.getContext());
        ImageLoaderHelper.getInstance().loadHeaderImage(userInfo.photo, iv_head);
        // Name and id come from the metadata user: employeeName with employeeId when employeeName
        // is set, otherwise name with a placeholder id label. If no user is found, both fields get
        // placeholder text.
        UserBean userBean = EasyImproveUtil.getUserBean(contentView.getContext(),userInfo.id);
        if (userBean != null) {
            if (StringUtil.isNULL(userBean.employeeName)) {
                tv_user_name.setText(userBean.name);
                tv_user_id.setText("工号");
            } else {
                tv_user_name.setText(userBean.employeeName);
                tv_user_id.setText(userBean.employeeId);
            }
        } else {
            tv_user_name.setText("用户名");
            tv_user_id.setText( "工号");
        }


        // Only the first department entry is shown; a null or empty list leaves department and
        // site blank.
        if (AccountController.getInstance().getCurrentUser(contentView.getContext()).userDepartmentList!=null&&
                AccountController.getInstance().getCurrentUser(contentView.getContext()).userDepartmentList.size()>0) {

            tv_user_department.setText(EasyImproveUtil.getDepartmentName(contentView.getContext(), AccountController.getInstance().getCurrentUser(contentView.getContext()).userDepartmentList.get(0).departmentId));
            tv_user_site.setText(EasyImproveUtil.getSiteName(contentView.getContext(), AccountController.getInstance().getCurrentUser(contentView.getContext()).userDepartmentList.get(0).siteId));
        } else {
            tv_user_department.setText("");
            tv_user_site.setText("");
        }
        if (AccountController.getInstance().getCurrentUser(contentView.getContext()).point!= null) {
            // Concatenating with an empty string turns point into its string form, for example 120
            // becomes "120".
            tv_user_score.setText(""+AccountController.getInstance().getCurrentUser(contentView.getContext()).point);
        } else {
            tv_user_score.setText("");
        }
        if (AccountController.getInstance().getCurrentUser(contentView.getContext()).watchword!= null) {
            tv_user_watchword.setText(""+AccountController.getInstance().getCurrentUser(contentView.getContext()).watchword);
        } else {
            tv_user_watchword.setText("");
        }


    }

    public View.OnClickListener creatOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes by the id of the tapped view; ids not listed are ignored.
                switch (v.getId()) {
                    case R.id.iv_head:
                        //修改个人头像、个人信息
                        fragment = new MyAccountFragment();
                        UserCenterFragment.this.startFragment(fragment);
                        // The request code Constants.MyAccountFragment is what onFragmentResult
                        // checks to recognise this child's result.
                        fragment.setTargetFragment(UserCenterFragment.this,Constants.MyAccountFragment);
                        break;
                    case R.id.tv_user_suggest:
                        UserCenterStarter.startMySuggestFragment(UserCenterFragment.this);
                        break;
                    case R.id.tv_user_task:
                        UserCenterStarter.startMyTaskFragment(UserCenterFragment.this);
                        break;
                    case R.id.tv_user_message:
                        UserCenterStarter.startMessageFragment(UserCenterFragment.this);
                        break;
                    case R.id.bt_exit:
                        doExit();
                        break;
                }

            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_usercenter;
    }

    public void uploadHeadIcon(Context context) {
        // Opens the photo chooser with the camera option, passing this fragment as the host and -1
        // as the last argument.
        PhotoDialogBuilder.showChooseDialog(R.string.upload_attachments_title, PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA, this, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results, such as a picked or captured photo, are passed on to the
        // MyAccountFragment opened from the head tap.
        fragment.onActivityResult( requestCode,  resultCode,  data);
    }
    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        super.onFragmentResult(targetRequestCode, resultCode, resultStr);
        // Only a result from MyAccountFragment with code 0 counts: its string becomes the
        // watchword, and the photo is reloaded from the refreshed current user.
        if (targetRequestCode == Constants.MyAccountFragment && resultCode == 0) {
            tv_user_watchword.setText(resultStr);
            userInfo = AccountController.getInstance().getCurrentUser(getActivity());
            ImageLoaderHelper.getInstance().loadHeaderImage(userInfo.photo, iv_head);
        }
    }

    public void doExit() {
        // The dialog needs the host activity, so nothing is shown when the fragment is not
        // attached.
        if(getActivity() != null){
            //弹出提示对话框，确认是否要退出
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("友情提示")
                    .setMessage("您是否要退出APP？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming hands logout to AccountController with the current
                            // activity.
                            AccountController.getInstance().userExit(getActivity());
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // Cancel does nothing extra; the button press itself dismisses the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alertDialog.show();

        }

    }


}
