/*
 * Hosts the task screen: a two-tab pager with TaskListFragment first and TaskSortFragment second,
 * plus an add button shown only when the user holds the TaskCreateItem permission. Tapping add or
 * switching tabs calls expandTabViewPressed on whichever of the two pages are available. The add
 * button starts the add-task screen under the request code TaskFragment_AddTaskFragment. When that
 * screen reports result code 0, the list page is asked to reload its tasks.
 */
package com.evdevex.easyimproveclient.task.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.tabs.BaseTabGroup;
import com.evdevex.easyimproveclient.tabs.FragmentPagerTabGroup;
import com.evdevex.easyimproveclient.task.TaskFragmentStarter;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskListFragment;
import com.evdevex.easyimproveclient.task.ui.tasksort.TaskSortFragment;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import org.quatetix.derive.base.TabFragment;

public class TaskFragment extends TabFragment {

    private ImageView iv_add;
    /**
     * Kept as a field because the click listener and onFragmentResult look up pages through it
     * after init returns.
     */
    private FragmentPagerTabGroup tabgroup;

    @Override
    protected void onCreateContentView(View view, Bundle savedInstanceState) {
        init(view);
    }

    public void init(View layout) {
        // The listener returned here only acts on clicks whose view id is iv_add.
        layout.findViewById(R.id.iv_add).setOnClickListener(creatClickListener());

        iv_add = (ImageView) layout.findViewById(R.id.iv_add);

        // GONE rather than INVISIBLE, so the layout reserves no space for a button the user is not
        // allowed to use.
        if (EasyImproveUtil.havePermission(layout.getContext(), "TaskCreateItem")) {
            iv_add.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.GONE);
        }

        tabgroup = (FragmentPagerTabGroup) layout.findViewById(R.id.tabgroup);
        tabgroup.setup(1); // 初始化
        tabgroup.getTabWidgetBar().setAnimDrawable(getResources().getDrawable(R.drawable.shape_common_vpi_tab_focus_n), true); // 设置游标条样式

        // 添加选项卡
        tabgroup.addTab(TaskListFragment.class, null);
        // Tab order matters: position 0 is expected to be TaskListFragment and position 1
        // TaskSortFragment. The lookups below and in the click listener assume this order, and a
        // page of another type is skipped by their instanceof checks.
        tabgroup.addTab(TaskSortFragment.class, null);

        // 设置viewpager缓存页面大小
        tabgroup.setPagerOffscreenPageLimit(2);
        // 选中第一个选项卡
        tabgroup.setCurrentTab(0);

        tabgroup.setOnTabChangeListener(new BaseTabGroup.TabChangedListener() {
            @Override
            public void onTabClick(int position) {
            }

            @Override
            public void onTabChanged(int i, View view) {
                {
                    // instanceof also rejects null, so a page that is not available yet is simply
                    // skipped.
                    Fragment fragment = tabgroup.getFragmentByPosition(0);
                    if (fragment instanceof TaskListFragment) {
                        ((TaskListFragment) fragment).expandTabViewPressed();
                    }
                }

                {
                    Fragment fragment = tabgroup.getFragmentByPosition(1);
                    if (fragment instanceof TaskSortFragment) {
                        ((TaskSortFragment) fragment).expandTabViewPressed();
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_task;
    }

    public View.OnClickListener creatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_add: {

                        // Both pages get the same expandTabViewPressed call as on a tab change
                        // before the add screen is started.
                        Fragment fragment = tabgroup.getFragmentByPosition(0);
                        if (fragment instanceof TaskListFragment) {
                            ((TaskListFragment) fragment).expandTabViewPressed();
                        }

                        Fragment taskSortFragment = tabgroup.getFragmentByPosition(1);
                        if (taskSortFragment instanceof TaskSortFragment) {
                            ((TaskSortFragment) taskSortFragment).expandTabViewPressed();
                        }

                        // The request code routes the add screen's reply back to onFragmentResult
                        // below.
                        TaskFragmentStarter.startAddTaskFragment(TaskFragment.this, Constants.TaskFragment_AddTaskFragment);
                    }
                    break;
                }
            }
        };
    }

    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        // Result code 0 is what the add-task screen sets after a successful create; any other code
        // leaves the list unchanged.
        if (targetRequestCode == Constants.TaskFragment_AddTaskFragment) {
            if (resultCode == 0) {
                Fragment fragment = tabgroup.getCurrentFragment();
                // Only the current page is refreshed, and only when it is the list page and the
                // fragment is still attached, since getTaskList is given the activity.
                if (fragment != null && fragment instanceof TaskListFragment && getActivity() != null) {
                    ((TaskListFragment) fragment).getTaskList(getActivity(), true);
                }
            }
        }
    }
}
