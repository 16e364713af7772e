/*
 * Lists tasks tied to the current user in a pull-to-refresh list, with drop-down tabs that filter
 * by task status and by month. init sets up the filter tabs and the adapter callbacks, then loads
 * the first page. getTaskList serves refresh, load-more, filter changes and results from the
 * detail screen. The id field decides whether the request names the user as assignee, as creator,
 * or as both, through getAssigneeId and getCreator. Pages hold 10 rows, and offsets come from the
 * adapter's current row count.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.expandtab.ViewCreater;
import com.evdevex.easyimproveclient.expandtab.ViewMonth;
import com.evdevex.easyimproveclient.expandtab.ViewTaskStatus;
import com.evdevex.easyimproveclient.previewpicture.ImagePagerActivity;
import com.evdevex.easyimproveclient.task.TaskFragmentStarter;
import com.evdevex.easyimproveclient.task.controller.TaskController;
import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskImageClickListener;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.PullListSlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

public class MyTaskFragment extends PullListSlidingExitFragment {

    private MyTaskListAdapter myTaskListAdapter;

    /**
     * Null sends no status filter. Otherwise it holds the number parsed from the status tab's
     * value.
     */
    Integer status;

    /**
     * With the default 2, requests name the current user only as assignee.
     */
    Integer id = 2;

    /**
     * The value chosen in the month tab, sent unchanged as the month argument.
     */
    String month;

    private ExpandTabView expandTabView;
    /**
     * Tab index order: 0 is task status and 1 is month. getPositon looks views up in this list.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();
    private ViewCreater viewCreater;
    private ViewTaskStatus viewTaskStatus;
    private ViewMonth viewMonth;

    @Override
    protected void onCreateListView(View contentView, XListView mlistView, Bundle savedInstanceState) {
        init(contentView);
    }


    public void init(final View contentView) {

        // The filter listeners set up here call getTaskList, which reads myTaskListAdapter. They
        // only fire on user action, after the adapter below has been assigned.
        initView(contentView);
        initVaule();
        initListener();

        myTaskListAdapter = new MyTaskListAdapter();
        myTaskListAdapter.setOnTaskItemClickListener(new TaskItemClickListener() {
            @Override
            public void onItemClick(TaskDetailBean taskDetailBean) {
                // Request code 2 matches onFragmentResult, which reloads the list on result code
                // 1.
                TaskFragmentStarter.startTaskDetailsFragment(MyTaskFragment.this, 2, taskDetailBean.id);
            }
        });
        myTaskListAdapter.setOnTaskImageClickListener(new TaskImageClickListener() {
            @Override
            public void onItemClick(ArrayList<String> imageUrl, int position) {
                // An empty URL list opens no preview.
                if(imageUrl.size() > 0)
                {
                    //显示图片大图
                    Intent intent = new Intent(contentView.getContext(), ImagePagerActivity.class);
                    // 图片的下标
                    intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                    // 图片url
                    intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_LIST, imageUrl);
                    contentView.getContext().startActivity(intent);
                }
            }
        });

        mListView.setAdapter(myTaskListAdapter);

        // The first load runs after the adapter is attached, because getTaskList reads its row
        // count.
        onReload(contentView.getContext());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mytask;
    }

    @Override
    protected int getXListViewId() {
        return R.id.mListview;
    }

    /**
     * 下拉刷新做具体业务逻辑的地方
     */
    @Override
    public void onRefresh(XListView view) {
        getTaskList(view.getContext(), true);
    }

    /**
     * 上拉加载更多做具体业务逻辑的地方
     */
    @Override
    public void onLoadMore(XListView view) {
        getTaskList(view.getContext(), false);
    }


    @Override
    protected void onReload(Context context) {
        getTaskList(context, true);
    }


    // id 为 1 时只按创建人查询，为 2 时只按负责人查询
    public Long getAssigneeId(Context context) {

        return (id != null && id != 1) ? AccountController.getInstance().getCurrentUser(context).id : null;
    }

    public Long getCreator(Context context) {
        // With the default id of 2, this returns null and getAssigneeId returns the user id. With
        // id 1 the roles swap. Any other non-null id fills both, and a null id fills neither.
        return (id != null && id != 2) ? AccountController.getInstance().getCurrentUser(context).id : null;
    }


    /**
     * 获取任务列表
     *
     * @param context
     */
    public void getTaskList(final Context context, final boolean isRefresh) {

        // The loading page covers only an empty list, so visible rows stay during a refresh.
        if (myTaskListAdapter.getCount() == 0) {
            showLoadingPage(R.id.loading_page);
        }
        if (isRefresh) {
            mListView.startRefresh();
        }
        // A refresh asks from offset 0. Load-more continues after the shown rows: with 10 rows,
        // the next request uses offset 10 and limit 10.
        int offset = isRefresh ? 0 : myTaskListAdapter.getCount();

        // Status, month, assignee and creator come from the current filter fields. Both user
        // arguments are recomputed from id on every call.
        TaskController.getInstance().getTaskList(context,"Task", status, getAssigneeId(context), null,getCreator(context),month,null, null, null, offset, 10,  null,new OnReceiveListener<List<TaskDetailBean>>() {
            @Override
            public void onSucceed(List<TaskDetailBean> entity, HttpResponse response) {
                if (isRefresh) {
                    // The old rows are cleared only when the response arrives, so a failed refresh
                    // keeps them.
                    myTaskListAdapter.clear();
                }
                // An empty page disables load-more. After a refresh it also shows the no-more-data
                // message on the loading page.
                if (entity == null || entity.size() == 0) {
                    setLoadMoreEnable(false);
                    if (isRefresh) {
                        showLoadingPage(R.id.loading_page);
                        setLoadFailedMessage(getResources().getString(R.string.noMoreData));
                    }
                } else {
                    closeLoadingPage();
                    setLoadMoreEnable(true);
                    myTaskListAdapter.append(entity);
                }
            }

            @Override
            public void onError(List<TaskDetailBean> entity, String errorMsg) {
                // An empty list shows the error on the loading page. Otherwise a toast appears and
                // the rows stay.
                if (myTaskListAdapter.getCount() == 0) {
                    setLoadFailedMessage(errorMsg);
                } else {
                    Toaster.toast(errorMsg);
                }
            }

            @Override
            public void onFinish(List<TaskDetailBean> entity, String errorMsg) {
                // Stops the refresh and load-more indicators after both success and error.
                stopPullLoad();
            }
        });
    }


    private void initView(View contentView) {
        expandTabView = (ExpandTabView) contentView.findViewById(R.id.expandtab_view);

        viewTaskStatus = new ViewTaskStatus(getActivity());
        viewMonth = new ViewMonth(getActivity());
        viewCreater = new ViewCreater(getActivity());

    }

    private void initVaule() {

        mViewArray.add(viewTaskStatus);
        mViewArray.add(viewMonth);

        ArrayList<String> mTextArray = new ArrayList<>();
        mTextArray.add("所有状态");
        mTextArray.add("所有月份");

        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(viewTaskStatus.getShowText(), 0);
        expandTabView.setTitle(viewMonth.getShowText(), 1);

    }

    private void initListener() {
        viewTaskStatus.setOnSelectListener(new ViewTaskStatus.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewTaskStatus, showText);
                // "-1" means all statuses and clears the filter. Other values are parsed, so "2"
                // gives status 2.
                if(distance.equals("-1"))
                    status = null;

                else
                    status = Integer.parseInt(distance);
                // Skips the request once the fragment has no activity.
                if (getActivity() != null) {
                    getTaskList(getActivity(), true);
                }
            }
        });

        viewMonth.setOnSelectListener(new ViewMonth.OnSelectListener() {

            @Override
            public void getValue(String showText, String distance) {
                onRefresh(viewMonth, showText);
                month = distance;
                if (getActivity() != null) {
                    getTaskList(getActivity(), true);
                }
            }
        });



    }

    private void onRefresh(View view, String showText) {
        // Closes the open filter panel, then puts the chosen text on that tab's title.
        expandTabView.onPressBack();
        int position = getPositon(view);
        // A view not found in mViewArray gives -1 and is ignored. The title is only set when it
        // has changed.
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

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
        // Closing an open filter panel uses up the back press. Otherwise the default handling
        // runs.
        if (expandTabView.onPressBack()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void actionFinishFragment() {
        // Finishing only happens when no filter panel needed closing.
        if (!expandTabView.onPressBack()) {
            super.actionFinishFragment();
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, String results) {
        // Only the detail screen, opened with request code 2, triggers a reload, and only when it
        // returns result code 1.
        if (requestCode == 2 && resultCode == 1) {//更新列表
            if (getActivity() != null) {
                getTaskList(getActivity(), true);
            }
        }
    }
}
