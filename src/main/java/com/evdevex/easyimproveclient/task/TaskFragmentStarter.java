package com.evdevex.easyimproveclient.task;

import android.os.Bundle;

import com.evdevex.easyimproveclient.common.ui.EditFragment;
import com.evdevex.easyimproveclient.common.ui.ListFragment;
import com.evdevex.easyimproveclient.task.ui.addtask.AddTaskFragment;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskDetailsFragment;

import org.quatetix.derive.base.BaseFragment;

/**
 * Static helpers that open task screens. Each one sets the caller as target fragment with the
 * request code, so the opened fragment can hand a result back to it.
 */
public class TaskFragmentStarter {

    /***
     * 启动打开 EditFragment 的方法
     * @param fragment          当前 fragment
     * @param comefromcode      源fragment代码  点击返回后会回到这里
     * @param comefrom          源fragment名称  点击返回时 --> 退到此fragment
     * @param content           传入的内容
     * @param isedit            是编辑功能
     */
    public static void startEditFragment(BaseFragment fragment, int comefromcode, String comefrom, String content, boolean isedit){

        EditFragment editFragment = new EditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comefrom);
        // The same value as the request code given to setTargetFragment. The edit screen gets it
        // both as a bundle argument and as a target request code.
        bundle.putInt("COMEFROMCODE", comefromcode);
        bundle.putString("COMEFROMCONTENT", content);
        bundle.putBoolean("ISEDIT", isedit);
        // Set before startFragment so the new fragment already has its target when it starts.
        editFragment.setTargetFragment(fragment, comefromcode);
        fragment.startFragment(editFragment, bundle);

    }

    /***
     * 启动打开 AddTaskFragment 的方法
     * @param fragment      当前 fragment
     * @param requestCode   源fragment代码  点击返回后会回到这里
     */
    public static void startAddTaskFragment(BaseFragment fragment, int requestCode){

        AddTaskFragment addTaskFragment = new AddTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("COMEFROMCODE", requestCode);
        addTaskFragment.setTargetFragment(fragment, requestCode);
        // Only this starter passes a tag. Code that looks this fragment up by tag must use the
        // same string.
        fragment.startFragment(addTaskFragment, bundle, AddTaskFragment.ADD_TASK_FRAGMENT_TAG);
    }

    /***
     * 启动打开 ListFragment 的方法 没有其他参数
     * @param fragment      当前 fragment
     * @param requestCode   源fragment代码  点击返回后会回到这里
     * @param comefrom      源fragment名称  点击返回时 --> 退到此fragment
     */
    public static void startListFragment(BaseFragment fragment, int requestCode, String comefrom){

        ListFragment queryTaskFragment = new ListFragment();
        Bundle bundle = new Bundle();
        // The plain overload sends only COMEFROM, so ListFragment must cope when departmentId,
        // PERMISSION and ASSIGNEEID are absent.
        bundle.putString("COMEFROM", comefrom);
        queryTaskFragment.setTargetFragment(fragment, requestCode);
        fragment.startFragment(queryTaskFragment, bundle);

    }

    /***
     * 启动打开 ListFragment 的方法 带部门参数
     * @param fragment      当前 fragment
     * @param requestCode   源fragment代码  点击返回后会回到这里
     * @param comefrom      源fragment名称  点击返回时 --> 退到此fragment
     * @param arg           部门id
     */
    public static void startListFragment(BaseFragment fragment, int requestCode, String comefrom, Integer arg){

        ListFragment queryTaskFragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comefrom);
        // The key is camelCase, unlike the upper-case keys elsewhere. ListFragment must read
        // exactly "departmentId". arg must be non-null, because unboxing a null Integer throws
        // NullPointerException.
        bundle.putInt("departmentId", arg);
        queryTaskFragment.setTargetFragment(fragment, requestCode);
        fragment.startFragment(queryTaskFragment, bundle);

    }

    /***
     * 启动打开 ListFragment 的方法 带权限和负责人参数
     * @param fragment      当前 fragment
     * @param requestCode   源fragment代码  点击返回后会回到这里
     * @param comefrom      源fragment名称  点击返回时 --> 退到此fragment
     * @param permission    权限
     * @param assigneeId    负责人id
     */
    public static void startListFragment(BaseFragment fragment, int requestCode, String comefrom, String permission, Integer assigneeId){

        ListFragment queryTaskFragment = new ListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("COMEFROM", comefrom);
        bundle.putString("PERMISSION", permission);
        // assigneeId is unboxed to int, so a null assignee id throws NullPointerException here.
        bundle.putInt("ASSIGNEEID", assigneeId);
        queryTaskFragment.setTargetFragment(fragment, requestCode);
        fragment.startFragment(queryTaskFragment, bundle);

    }

    /***
     * 启动打开 TaskDetailsFragment 的方法
     * @param fragment      当前 fragment
     * @param requestCode   源fragment代码  点击返回后会回到这里
     * @param id            数据id
     */
    public static void startTaskDetailsFragment(BaseFragment fragment, int requestCode, Long id){

        TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();

        Bundle bundle = new Bundle();
        // id is unboxed to long, so a null id throws NullPointerException before the fragment
        // starts.
        bundle.putLong("ID", id);
        taskDetailsFragment.setTargetFragment(fragment, requestCode);

        fragment.startFragment(taskDetailsFragment, bundle);
    }
}
