/*
 * Shows a paged, pull-to-refresh ranking of per-user task summaries that can be filtered by
 * department and month through two drop-down tabs. init creates the tabs and their listeners, sets
 * the adapter and starts the first load. Each load goes through getUserTaskSummary with the
 * "UserByTask" request, ten rows per page, starting at 0 on refresh or at the current row count on
 * load-more. The month and departmentId fields are set by the tab listeners and passed in
 * explicitly on every call.
 */
package com.evdevex.easyimproveclient.task.ui.tasksort;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.expandtab.ViewDepartment;
import com.evdevex.easyimproveclient.expandtab.ViewMonth;
import com.evdevex.easyimproveclient.task.controller.TaskController;
import com.evdevex.easyimproveclient.task.entity.TaskBean;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.PullListFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

public class TaskSortFragment extends PullListFragment {

    private TaskSortAdapter taskSortAdapter;

    private ExpandTabView expandTabView;
    private ViewMonth viewMonth;//月份
    private ViewDepartment viewDepartment;//所有部门
    /**
     * Tab views in tab order; getPositon uses the index here as the tab position, matching the
     * title order given to setValue.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();

    String month;
    Integer departmentId;//部门ID

    @Override
    protected void onCreateListView(View contentView, XListView listView, Bundle savedInstanceState) {
        init(contentView);
    }

    /**
     * initView must come before initVaule and initListener, and the adapter must be set before
     * onReload reads its count.
     */
    public void init(View contentView) {
        initView(contentView);
        initVaule();
        initListener();

        taskSortAdapter = new TaskSortAdapter();
        mListView.setAdapter(taskSortAdapter);
        onReload(contentView.getContext());
    }

    @Override
    public void onRefresh(XListView xListView) {
        getUserTaskSummary(xListView.getContext(), true, month, departmentId);
    }

    @Override
    public void onLoadMore(XListView xListView) {
        getUserTaskSummary(xListView.getContext(), false, month, departmentId);
    }

    @Override
    protected void onReload(Context context) {
        getUserTaskSummary(context, true, month, departmentId);
    }

    /**
     * 获取个人任务汇总
     *
     * @param context
     * @param isRefresh
     */
    public void getUserTaskSummary(final Context context, final boolean isRefresh, String month, Integer departmentId) {
        // The full-page loading view appears only while no rows are shown.
        if (taskSortAdapter.getCount() == 0) {
            showLoadingPage(R.id.loading_page);
        }
        if (isRefresh) {
            mListView.startRefresh();
        }

        // With 10 rows loaded, load-more requests from = 10 with a page size of 10.
        int from = isRefresh ? 0 : taskSortAdapter.getCount();
        TaskController.getInstance().getUserTaskSummary(context, "UserByTask", null, from, 10, month, departmentId, new OnReceiveListener<List<TaskBean>>() {
            @Override
            public void onSucceed(List<TaskBean> entity, HttpResponse response) {
                // Clearing happens only after a successful response, so a failed refresh keeps the
                // old rows.
                if (isRefresh) {
                    taskSortAdapter.clear();
                }

                // An empty page disables load-more; on a refresh it also shows the no-more-data
                // page.
                if (entity == null || entity.size() == 0) {
                    setLoadMoreEnable(false);
                    if (isRefresh) {
                        showLoadingPage(R.id.loading_page);
                        setLoadFailedMessage(getResources().getString(R.string.noMoreData));
                    }
                } else {
                    closeLoadingPage();
                    setLoadMoreEnable(true);
                    taskSortAdapter.append(entity);
                }
            }

            @Override
            public void onError(List<TaskBean> entity, String errorMsg) {
                // The error message fills the page only when the list is empty; otherwise it is
                // shown as a toast.
                if (taskSortAdapter.getCount() == 0) {
                    setLoadFailedMessage(errorMsg);
                } else
                    Toaster.toast(errorMsg);
            }

            @Override
            public void onFinish(List<TaskBean> entity, String errorMsg) {
                // Stops the pull indicators once the request is done.
                stopPullLoad();
            }
        });
    }

    private void initView(View contentView) {
        expandTabView = (ExpandTabView) contentView.findViewById(R.id.expandtab_view);
        viewMonth = new ViewMonth(getActivity());
        viewDepartment = new ViewDepartment(getActivity());
    }

    private void initVaule() {
        mViewArray.add(viewDepartment);
        mViewArray.add(viewMonth);
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("所有部门");
        mTextArray.add("所有月份");
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(viewDepartment.getShowText(), 0);
        expandTabView.setTitle(viewMonth.getShowText(), 1);
    }

    private void initListener() {
        // "-1" is the "all departments" choice and clears the filter; other values are parsed as
        // the department id before reloading from the first page.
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
                    getUserTaskSummary(getActivity(), true, month, departmentId);
            }
        });
        // This callback gives the show text first and the month value second; the month is stored
        // as given.
        viewMonth.setOnSelectListener(new ViewMonth.OnSelectListener() {

            @Override
            public void getValue(String showText, String requestMonth) {
                onRefresh(viewMonth, showText);
                month = requestMonth;
                if (getActivity() != null) {
                    getUserTaskSummary(getActivity(), true, month, departmentId);
                }
            }
        });
    }

    /**
     * Closes the open panel and updates the tab title only when it changed; an unknown view gives
     * -1 and is ignored.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    /**
     * Matches by reference against the views added in initVaule.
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
        // The tab view's return value is passed straight back.
        return expandTabView.onPressBack();
    }

    public void expandTabViewPressed() {
        // The null guard allows calls before init has found the tab view.
        if (expandTabView != null)
            expandTabView.onPressBack();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tasksort;
    }

    @Override
    protected int getXListViewId() {
        return R.id.mListview;
    }

}
