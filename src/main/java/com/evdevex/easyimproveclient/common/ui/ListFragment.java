/*
 * Selection screen that lets the user pick one entry and hands it back to the caller as result
 * code, the entry's id, and result string, its name, then closes. init reads the title,
 * permission, assignee id and department id from the arguments, and the title, compared with fixed
 * strings, decides what the list holds: department, category, work center or priority lists from
 * the current account's metadata, small built-in lists for yes/no style answers and scores, or a
 * searchable list of assignee names. onViewCreated shows the same title in the action bar.
 */
package com.evdevex.easyimproveclient.common.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.CommonItemBean;
import com.evdevex.easyimproveclient.common.enyity.WorkCenterBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.quatetix.derive.base.SlidingExitFragment;

public class ListFragment extends SlidingExitFragment {
    String title;
    String permission;
    /**
     * -1 only when there are no arguments; inside a Bundle a missing ASSIGNEEID reads as 0.
     */
    Integer id;
    /**
     * Only used to filter work centers; like id, it is -1 without arguments and 0 for a missing
     * key.
     */
    Integer departmentId;
    private ListView mListview;
    private SearchView searchView;
    ArrayAdapter mAdapter;
    /**
     * Maps each assignee name to its id, because a tapped row only holds the name; two assignees
     * with the same name keep only the id put last.
     */
    HashMap<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Rows currently shown by mAdapter; the filter clears and refills this same list instead of
     * replacing it.
     */
    List<String> mData = new ArrayList<String>();
    /**
     * Full, unfiltered assignee names; every filter pass searches this list.
     */
    List<String> mBackData = new ArrayList<String>();


    @Override
    protected View onChildCreateView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.list_chose, null);
        init(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();
    }

    private void initActionBar() {
        mActionBar.setTitle(title);

    }

    public void init(View view) {

        title = getArguments() != null ? getArguments().getString(
                "COMEFROM") : "";
        permission = getArguments() != null ? getArguments().getString(
                "PERMISSION") : "";
        id = getArguments() != null ? getArguments().getInt(
                "ASSIGNEEID") : -1;
        departmentId = getArguments() != null ? getArguments().getInt(
                "departmentId") : -1;
        mListview = (ListView) view.findViewById(R.id.mListview);
        searchView = (SearchView) view.findViewById(R.id.sv);
        // The title both labels the screen and chooses the branch; a title matching no branch
        // leaves the list without an adapter.
        if (title.equals("选择部门")) {

            DepartmentListAdapter adapter = new DepartmentListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    // Result code is the picked department's id and result string its name; each
                    // adapter branch below returns its pick the same way.
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);
            // The metadata list may be null, in which case the adapter stays empty.
            if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).departmentList != null) {
                adapter.append(AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).departmentList);
            }

        } else if (title.equals("选择分类")) {

            KaizenTypeListAdapter adapter = new KaizenTypeListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);
            if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).kaizenTypeList != null) {
                adapter.append(AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).kaizenTypeList);
            }

        } else if (title.equals("选择区域")) {

            WorkCentertListAdapter adapter = new WorkCentertListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);
            if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).workCenterList != null) {
                List<WorkCenterBean> workCenterBeanList = AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).workCenterList;
                List<WorkCenterBean> workList = new ArrayList<WorkCenterBean>();
                // Keeps only work centers in the given department, e.g. with departmentId 3,
                // centers in departments 3 and 5 reduce to those in 3. Both sides are compared
                // with intValue, so equal values held in different Integer objects still match.
                for (WorkCenterBean workCenterBean : workCenterBeanList) {
                    if (workCenterBean.departmentId.intValue() == departmentId.intValue()) {

                        workList.add(workCenterBean);
                    }
                }
                adapter.append(workList);
            }
        } else if (title.equals("是否紧急")) {

            PriorityListAdapter adapter = new PriorityListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);
            if (AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).priorityList != null) {
                adapter.append(AccountController.getInstance().getCurrentMeteDataBean(view.getContext()).priorityList);
            }
        } else if (title.equals("是否有效")) {

            CommonListAdapter adapter = new CommonListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);

            // Built-in choices: 1 means yes and 0 means no.
            List<CommonItemBean> commonItemBeanList = new ArrayList<CommonItemBean>();
            CommonItemBean commonItemBean = new CommonItemBean();
            commonItemBean.id = 1;
            commonItemBean.name = "是";
            commonItemBeanList.add(commonItemBean);


            CommonItemBean commonItemBean0 = new CommonItemBean();
            commonItemBean0.id = 0;
            commonItemBean0.name = "否";
            commonItemBeanList.add(commonItemBean0);
            adapter.append(commonItemBeanList);
        } else if (title.equals("评分")) {

            CommonListAdapter adapter = new CommonListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);

            List<CommonItemBean> commonItemBeanList = new ArrayList<CommonItemBean>();

            // Scores 0 through 10 inclusive, eleven rows, each using the number as both id and
            // label.
            for (int i = 0; i <= 10; i++) {
                CommonItemBean commonItemBean = new CommonItemBean();
                commonItemBean.id = i;
                commonItemBean.name = i + "";
                commonItemBeanList.add(commonItemBean);
            }

            adapter.append(commonItemBeanList);
        } else if (title.equals("是否取消")) {

            CommonListAdapter adapter = new CommonListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);

            List<CommonItemBean> commonItemBeanList = new ArrayList<CommonItemBean>();
            CommonItemBean commonItemBean = new CommonItemBean();
            commonItemBean.id = 1;
            commonItemBean.name = "是";
            commonItemBeanList.add(commonItemBean);


            CommonItemBean commonItemBean0 = new CommonItemBean();
            commonItemBean0.id = 0;
            commonItemBean0.name = "否";
            commonItemBeanList.add(commonItemBean0);
            adapter.append(commonItemBeanList);
        } else if (title.equals("完成提交")) {

            // Here 1 is returned for complete and 0 for reject.
            CommonListAdapter adapter = new CommonListAdapter();
            adapter.setOnItemClickListener(new ListItemClickListener() {
                @Override
                public void onItemClick(Integer id, String name) {
                    setResultCode(id);
                    setResultStr(name);
                    finishFragment();
                }
            });
            mListview.setAdapter(adapter);

            List<CommonItemBean> commonItemBeanList = new ArrayList<CommonItemBean>();
            CommonItemBean commonItemBean = new CommonItemBean();
            commonItemBean.id = 1;
            commonItemBean.name = "完成";
            commonItemBeanList.add(commonItemBean);


            CommonItemBean commonItemBean0 = new CommonItemBean();
            commonItemBean0.id = 0;
            commonItemBean0.name = "驳回";
            commonItemBeanList.add(commonItemBean0);
            adapter.append(commonItemBeanList);
        }else if (title.equals("是否优秀")) {

        // Here 1 is returned for excellent and 0 for ordinary.
        CommonListAdapter adapter = new CommonListAdapter();
        adapter.setOnItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClick(Integer id, String name) {
                setResultCode(id);
                setResultStr(name);
                finishFragment();
            }
        });
        mListview.setAdapter(adapter);

        List<CommonItemBean> commonItemBeanList = new ArrayList<CommonItemBean>();
        CommonItemBean commonItemBean = new CommonItemBean();
        commonItemBean.id = 1;
        commonItemBean.name = "优秀";
        commonItemBeanList.add(commonItemBean);


        CommonItemBean commonItemBean0 = new CommonItemBean();
        commonItemBean0.id = 0;
        commonItemBean0.name = "普通";
        commonItemBeanList.add(commonItemBean0);
        adapter.append(commonItemBeanList);
    }
        else if (title.equals("责任人")) {

            // Each assignee name goes into both the visible list and the backup list, and is
            // mapped to its id for the click handler.
            for (CommonItemBean commonItemBean : EasyImproveUtil.getAssigneeList(view.getContext(), permission, id)) {
                mData.add(commonItemBean.name);
                map.put(commonItemBean.name, commonItemBean.id);
                mBackData.add(commonItemBean.name);
            }
            // Filter over mBackData: performFiltering runs off the UI thread and only builds a new
            // list, while publishResults runs on the UI thread, copies that list into mData and
            // refreshes the adapter.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    List<String> newValues = new ArrayList<String>();

                    // Case-insensitive substring match on the trimmed query, e.g. " AB " becomes
                    // "ab" and keeps "Abc" and "cab" but drops "acb".
                    String filterString = constraint.toString().trim().toLowerCase();
                    if (TextUtils.isEmpty(filterString)) {
                        // An empty query returns the backup list itself; publishResults only reads
                        // it into mData, so the backup is never changed.
                        newValues = mBackData;
                    } else {
                        for (String it : mBackData) {
                            if (-1 != it.toLowerCase().indexOf(filterString)) {
                                newValues.add(it);
                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    mData.clear();
                    mData.addAll((List<String>) results.values);
                    // An empty result invalidates the adapter; any other result notifies a change.
                    if (results.count > 0) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.notifyDataSetInvalidated();
                    }
                }
            };

            // getFilter is overridden so any caller of the adapter's filter gets the custom one
            // working on mBackData instead of ArrayAdapter's built-in filter.
            mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mData) {
                @Override
                public Filter getFilter() {
                    return filter;
                }
            };
            mListview.setAdapter(mAdapter);

            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        AdapterView<?> parent,
                        View view,
                        int position,
                        long id) {
                    // The position indexes the filtered mData, so the id is recovered by name
                    // through map; after filtering, position 0 is the first match, not the first
                    // assignee.
                    setResultCode(map.get(mData.get(position)));
                    setResultStr(mData.get(position));
                    finishFragment();

                }
            });

            // List-driven text filtering is off; the SearchView below drives the custom filter
            // directly.
            mListview.setTextFilterEnabled(false);
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(true);
            searchView.setQueryHint("查找");
            // Filtering runs on every text change; submitting is consumed and does nothing more.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Asynchronous: the list updates when publishResults runs, not when this call
                    // returns.
                    filter.filter(newText);
                    return true;
                }
            });
        }
    }
}
