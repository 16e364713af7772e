/*
 * Form for creating a task. The user picks a department, an area and a description, each through a
 * child screen whose reply comes back in onFragmentResult, then submits from an action-bar button.
 * Department and area default to the first entries of the current account's metadata lists.
 * Submitting sends the collected ids and text to TaskController together with the current user's
 * id. On success the fragment sets result code 0 and closes, which lets the caller reload its
 * list.
 */
package com.evdevex.easyimproveclient.task.ui.addtask;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.task.TaskFragmentStarter;
import com.evdevex.easyimproveclient.task.controller.TaskController;
import com.evdevex.easyimproveclient.task.entity.TaskBean;

import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

/**
 * 添加任务
 */
public class AddTaskFragment extends SlidingExitFragment {
    public static final String ADD_TASK_FRAGMENT_TAG = "add_task_fragment_tag";

    TextView tv_department;
    TextView tv_area;
    TextView tv_taskdescribe;

    /**
     * Holds the full text, while the label may show only a shortened copy. Starting empty means
     * submit is refused until a description has been entered.
     */
    private String description = "";

    /**
     * Null until a default or a picked value is set; it stays null when the account metadata has
     * no departments and is then sent as null.
     */
    private Integer departmentId;
    /**
     * Same rule as departmentId, fed by the work-center list and the area picker.
     */
    private Integer workCenterId;

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addtask, null);
        init(view);
        return view;
    }

    public void init(View layout) {
        tv_department = (TextView) layout.findViewById(R.id.tv_department);
        tv_area = (TextView) layout.findViewById(R.id.tv_area);
        tv_taskdescribe = (TextView) layout.findViewById(R.id.tv_taskdescribe);

        // Each label gets its own listener instance, but all of them dispatch on the clicked view
        // id.
        tv_department.setOnClickListener(creatClickListener());
        tv_area.setOnClickListener(creatClickListener());
        tv_taskdescribe.setOnClickListener(creatClickListener());

        // Defaults apply only when the list is non-null and non-empty; otherwise the label keeps
        // its layout text and the id stays null.
        if (AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).departmentList != null
                && AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).departmentList.size() > 0) {
            departmentId = AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).departmentList.get(0).id;
            tv_department.setText(AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).departmentList.get(0).name);
        }

        if (AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).workCenterList != null
                && AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).workCenterList.size() > 0) {
            workCenterId = AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).workCenterList.get(0).id;
            tv_area.setText(AccountController.getInstance().getCurrentMeteDataBean(layout.getContext()).workCenterList.get(0).name);
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The submit button is added once the view exists, using mActionBar inherited from the
        // base fragment.
        this.initActionBar();
    }

    private void initActionBar() {
        Button button = mActionBar.addButton("提交", 68, 44);
        button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        button.setTextSize(16);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                createTask(view.getContext());
            }

        });
    }

    public void createTask(Context context) {
        // TextUtils.isEmpty treats both null and an empty string as empty, so nothing is sent
        // until the description editor has returned text.
        if (TextUtils.isEmpty(description)) {
            Toaster.toast("任务描述不能为空");
        } else {
            showProgressView();
            // The progress view is shown before the request and hidden again in onFinish. "Task"
            // and -1L are passed unchanged on every create.
            TaskController.getInstance().createTask(context, "Task", -1L, departmentId, workCenterId,
                    description, AccountController.getInstance().getCurrentUser(context).id,
                    new OnReceiveListener<TaskBean>() {
                        @Override
                        public void onSucceed(TaskBean bean, HttpResponse response) {
                            Toaster.toast("创建成功");
                            // Result code 0 is the success signal the task screen checks before
                            // reloading its list.
                            setResultCode(0);
                            finishFragment();
                        }

                        @Override
                        public void onError(TaskBean bean, String error) {
                            // On failure the form stays open with its values, so the user can
                            // submit again.
                            Toaster.toast(error);
                        }

                        @Override
                        public void onFinish(TaskBean bean, String error) {
                            closeProgressView();
                        }
                    });
        }
    }

    public View.OnClickListener creatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_department:
                        // Each picker uses its own request code, so onFragmentResult can tell the
                        // replies apart.
                        TaskFragmentStarter.startListFragment(AddTaskFragment.this, Constants.TASKDEPART_ListFragment, "选择部门");
                        break;
                    case R.id.tv_area:
                        // The current departmentId is handed to the area picker, so the department
                        // chosen first is what that picker receives.
                        TaskFragmentStarter.startListFragment(AddTaskFragment.this, Constants.TASKAREA_ListFragment, "选择区域", departmentId);
                        break;
                    case R.id.tv_taskdescribe:
                        // The stored description is handed to the editor so it opens with the
                        // current text.
                        TaskFragmentStarter.startEditFragment(AddTaskFragment.this, Constants.TASKDESCRIBE_EditFragment, "任务描述", description, true);
                        break;
                }
            }
        };
    }

    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        if (targetRequestCode == Constants.TASKDESCRIBE_EditFragment) {
            // An empty reply leaves both the label and the stored text unchanged.
            if (!TextUtils.isEmpty(resultStr)) {

                // Long text is cut for display only. An 11-character reply shows its first 9
                // characters plus "...", while a 10-character reply is shown whole; description
                // always keeps the full string.
                if (resultStr.length() > 10) {
                    tv_taskdescribe.setText(resultStr.substring(0, 9) + "...");
                } else {
                    tv_taskdescribe.setText(resultStr);
                }

                description = resultStr;
            }
        } else if (targetRequestCode == Constants.TASKDEPART_ListFragment) {
            if (!TextUtils.isEmpty(resultStr)) {
                // For the list pickers, the chosen item's id comes back in resultCode and its name
                // in resultStr.
                departmentId = resultCode;
                tv_department.setText(resultStr);
            }
        } else if (targetRequestCode == Constants.TASKAREA_ListFragment) {
            if (!TextUtils.isEmpty(resultStr)) {
                workCenterId = resultCode;
                tv_area.setText(resultStr);
            }
        }
    }
}
