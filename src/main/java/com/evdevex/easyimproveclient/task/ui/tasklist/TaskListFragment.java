/*
 * Shows a paged, pull-to-refresh list of tasks that can be filtered through four drop-down tabs:
 * status, department, creator choice and month. init builds the tabs, wires their listeners and
 * the adapter, then starts the first load. Every load goes through getTaskList, which asks for ten
 * rows starting at 0 on refresh, or at the current row count on load-more. The filter fields
 * status, departmentId, id and month are written by the tab listeners and read on each request.
 * Tapping a row opens the task detail screen with request code 2, and a result of 1 for that code
 * reloads the list.
 */
package com.evdevex.easyimproveclient.task.ui.tasklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.expandtab.ViewCreater;
import com.evdevex.easyimproveclient.expandtab.ViewDepartment;
import com.evdevex.easyimproveclient.expandtab.ViewMonth;
import com.evdevex.easyimproveclient.expandtab.ViewTaskStatus;
import com.evdevex.easyimproveclient.previewpicture.ImagePagerActivity;
import com.evdevex.easyimproveclient.task.TaskFragmentStarter;
import com.evdevex.easyimproveclient.task.controller.TaskController;
import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.PullListFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

/**
 * 任务列表Fragment
 */
public class TaskListFragment extends PullListFragment {

    /**
     * Holds the loaded rows; its count is the offset for the next page and decides whether the
     * full-page loading or error view is used.
     */
    private TaskListAdapter taskListAdapter;

    private ExpandTabView expandTabView;
    private ViewTaskStatus viewTaskStatus;//选择状态
    private ViewMonth viewMonth;//月份
    private ViewDepartment viewDepartment;//所有部门
    private ViewCreater viewCreater;
    /**
     * Tab content views in tab order; a view's index here is the tab position that getPositon
     * returns, so this order must match the titles passed to setValue.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    String month;
    /**
     * Creator-tab choice, null when "-1" (all) is picked; read only through getAssigneeId and
     * getCreator.
     */
    Integer id;
    Integer departmentId;//部门ID
    Integer status;//状态

    @Override
    protected void onCreateListView(View contentView, XListView listView, Bundle savedInstanceState) {
        init(contentView);
    }

    /**
     * initView must run first because initVaule and initListener use the views it creates, and the
     * adapter must be set before onReload because getTaskList reads its count.
     */
    public void init(View contentView) {
        initView(contentView);
        initVaule();
        initListener();

        taskListAdapter = new TaskListAdapter();
        taskListAdapter.setOnTaskItemClickListener(new TaskItemClickListener() {
            @Override
            public void onItemClick(TaskDetailBean taskDetailBean) {
                // Request code 2 is the one onFragmentResult checks before reloading.
                TaskFragmentStarter.startTaskDetailsFragment(TaskListFragment.this, 2, taskDetailBean.id);
            }
        });
        taskListAdapter.setOnTaskImageClickListener(new TaskImageClickListener() {
            @Override
            public void onItemClick(ArrayList<String> imageUrl, int position) {
                // 启动图片浏览器
                if (imageUrl.size() > 0) {
                    // Reached only when the image list is non-empty; position is the image the
                    // pager opens first.
                    Intent intent = new Intent(contentView.getContext(), ImagePagerActivity.class);
                    intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                    intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_LIST, imageUrl);
                    contentView.getContext().startActivity(intent);
                }

            }
        });
        mListView.setAdapter(taskListAdapter);

        onReload(contentView.getContext());
    }

    @Override
    public void onRefresh(XListView xListView) {
        getTaskList(xListView.getContext(), true);
    }

    @Override
    public void onLoadMore(XListView xListView) {
        getTaskList(xListView.getContext(), false);
    }

    @Override
    protected void onReload(Context context) {
        getTaskList(context, true);
    }

    /**
     * Returns the current user's id for every creator choice except null and 1; for example id 2
     * gives the user here, while id 1 gives null.
     */
    public Long getAssigneeId(Context context) {
        if (id != null) {
            if (id != 1) {
                return AccountController.getInstance().getCurrentUser(context).id;
            }
        }
        return null;
    }

    /**
     * Mirror of getAssigneeId: id 1 gives the current user as creator and id 2 gives null, so
     * choices 1 and 2 each filter on one role; any other non-null id sets both.
     */
    public Long getCreator(Context context) {
        if (id != null) {
            if (id != 2) {
                return AccountController.getInstance().getCurrentUser(context).id;
            }
        }
        return null;
    }

    /**
     * 获取任务列表
     *
     * @param context
     * @param isRefresh
     */
    public void getTaskList(final Context context, final boolean isRefresh) {
        // The full-page loading view is shown only while there are no rows, so existing rows stay
        // visible during a refresh.
        if (taskListAdapter.getCount() == 0) {
            showLoadingPage(R.id.loading_page);
        }
        if (isRefresh) {
            mListView.startRefresh();
        }

        // With 20 rows already shown, a load-more sends from = 20 and a page size of 10.
        int from = isRefresh ? 0 : taskListAdapter.getCount();
        TaskController.getInstance().getTaskList(context, "Task", status, getAssigneeId(context), null, getCreator(context), month, null,
                departmentId, null, from, 10, null, new OnReceiveListener<List<TaskDetailBean>>() {
                    @Override
                    public void onSucceed(List<TaskDetailBean> entity, HttpResponse response) {
                        // Old rows are cleared only once the new page arrives, so a failed refresh
                        // leaves the previous list in place.
                        if (isRefresh) {
                            taskListAdapter.clear();
                        }

                        // An empty page turns off load-more; on a refresh it also replaces the
                        // list with the no-more-data page.
                        if (entity == null || entity.size() == 0) {
                            setLoadMoreEnable(false);
                            if (isRefresh) {
                                showLoadingPage(R.id.loading_page);
                                setLoadFailedMessage(getResources().getString(R.string.noMoreData));
                            }
                        } else {
                            closeLoadingPage();
                            setLoadMoreEnable(true);
                            taskListAdapter.append(entity);
                        }
                    }

                    @Override
                    public void onError(List<TaskDetailBean> entity, String errorMsg) {
                        // Errors go to the full-page message only when nothing is shown; otherwise
                        // a toast keeps the loaded rows on screen.
                        if (taskListAdapter.getCount() == 0) {
                            setLoadFailedMessage(errorMsg);
                        } else
                            Toaster.toast(errorMsg);
                    }

                    @Override
                    public void onFinish(List<TaskDetailBean> entity, String errorMsg) {
                        // Ends the pull indicators once the request is done.
                        stopPullLoad();
                    }
                });
    }

    private void initView(View contentView) {
        expandTabView = (ExpandTabView) contentView.findViewById(R.id.expandtab_view);
        viewTaskStatus = new ViewTaskStatus(getActivity());
        viewMonth = new ViewMonth(getActivity());
        viewDepartment = new ViewDepartment(getActivity());
        viewCreater = new ViewCreater(getActivity());
    }

    /**
     * The default labels are given in the same order as mViewArray; each title is then overwritten
     * with its view's current show text.
     */
    private void initVaule() {
        mViewArray.add(viewTaskStatus);
        mViewArray.add(viewDepartment);
        mViewArray.add(viewCreater);
        mViewArray.add(viewMonth);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("所有状态");
        mTextArray.add("所有部门");
        mTextArray.add("所有人");
        mTextArray.add("所有月份");
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(viewTaskStatus.getShowText(), 0);
        expandTabView.setTitle(viewDepartment.getShowText(), 1);
        expandTabView.setTitle(viewCreater.getShowText(), 2);
        expandTabView.setTitle(viewMonth.getShowText(), 3);
    }

    private void initListener() {
        // In each filter listener the panel is closed and the title updated first, "-1" clears the
        // filter, and the reload is skipped when the fragment is no longer attached.
        viewTaskStatus.setOnSelectListener(new ViewTaskStatus.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewTaskStatus, showText);
                if (distance.equals("-1")) {
                    status = null;
                } else {
                    status = Integer.parseInt(distance);
                }

                if (getActivity() != null) {
                    getTaskList(getActivity(), true);
                }
            }
        });
        viewDepartment.setOnSelectListener(new ViewDepartment.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewDepartment, showText);
                if (distance.equals("-1")) {
                    departmentId = null;
                } else {
                    departmentId = Integer.parseInt(distance);
                }

                if (getActivity() != null)
                    getTaskList(getActivity(), true);
            }
        });
        viewCreater.setOnSelectListener(new ViewCreater.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewCreater, showText);
                if (distance.equals("-1")) {
                    id = null;
                } else {
                    id = Integer.parseInt(distance);
                }

                if (getActivity() != null) {
                    getTaskList(getActivity(), true);
                }
            }
        });
        // Unlike the other tabs, this callback gives the show text first and the month value
        // second, and the value is stored without parsing.
        viewMonth.setOnSelectListener(new ViewMonth.OnSelectListener() {

            @Override
            public void getValue(String showText, String requestMonth) {
                onRefresh(viewMonth, showText);
                month = requestMonth;
                if (getActivity() != null) {
                    getTaskList(getActivity(), true);
                }
            }
        });
    }

    /**
     * Closes the open tab panel, then sets the new title only if it differs; a view not in
     * mViewArray gives -1 and leaves every title unchanged.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Compares by reference, so only the exact view instances added in initVaule are found.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    public boolean onCheckExpandTabView() {
        return expandTabView.onPressBack();
    }

    @Override
    public boolean onBackPressed() {
        // The tab view's return value is passed through unchanged.
        return expandTabView.onPressBack();
    }

    public void expandTabViewPressed() {
        // The null check lets this be called before init has found the tab view.
        if (expandTabView != null)
            expandTabView.onPressBack();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tasklist;
    }

    @Override
    protected int getXListViewId() {
        return R.id.mListview;
    }

    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        // Matches request code 2 from the row click; result code 1 reloads from the first page.
        if (targetRequestCode == 2 && resultCode == 1) {//进行刷新
            if (getActivity() != null) {
                getTaskList(getActivity(), true);
            }
        }
    }
}
