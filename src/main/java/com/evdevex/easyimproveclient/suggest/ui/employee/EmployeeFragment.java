/*
 * Hosts two tabs in one tab group, the ranking by points followed by the ranking by suggestion
 * count, and opens on the first.
 */
package com.evdevex.easyimproveclient.suggest.ui.employee;

import android.os.Bundle;
import android.view.View;

import com.evdevex.easyimproveclient.R;

import org.quatetix.derive.base.TabFragment;
import org.quatetix.library.views.tabs.FragmentHostTabGroup;

public class EmployeeFragment extends TabFragment {

    private FragmentHostTabGroup tabgroup;

    @Override
    protected void onCreateContentView(View contentView, Bundle savedInstanceState) {

        init(contentView);

    }

    public void init(View contentView) {

        tabgroup = (FragmentHostTabGroup) contentView.findViewById(R.id.tabgroup);

        // The group is set up in this fragment before any tab is added; tab 0 is the points
        // ranking because it is added first.
        tabgroup.setupInFragment(EmployeeFragment.this, 1);
        tabgroup.addTab(EmployeeIntegralFragment.class, null);
        tabgroup.addTab(EmployeeSuggestFragment.class, null);
        tabgroup.setCurrentTab(0);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_employee;
    }

}
