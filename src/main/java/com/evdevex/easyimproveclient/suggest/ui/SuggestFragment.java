/*
 * Shows the suggest screen as three tabs (the kaizen list, department ranking and employee
 * ranking) with an add button shown only to users allowed to create items. Pressing add or
 * switching tabs calls expandTabViewPressed on the list tab. Add opens the create screen with a
 * request code, and onFragmentResult matches that code to reload the list after a create.
 */
package com.evdevex.easyimproveclient.suggest.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.suggest.ui.department.DepartmentFragment;
import com.evdevex.easyimproveclient.suggest.ui.employee.EmployeeFragment;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestListFragment;
import com.evdevex.easyimproveclient.tabs.BaseTabGroup;
import com.evdevex.easyimproveclient.tabs.FragmentPagerTabGroup;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import org.quatetix.derive.base.TabFragment;

public class SuggestFragment extends TabFragment {
    private FragmentPagerTabGroup tabgroup;
    private ImageView iv_add;
    @Override
    protected void onCreateContentView(View contentView, Bundle savedInstanceState) {
        init(contentView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_suggest;
    }

    public void init(View contentView) {
        // The listener and the iv_add field point to the same view, so the listener's switch
        // matches R.id.iv_add.
        contentView.findViewById(R.id.iv_add).setOnClickListener(creatClickListener());
        iv_add = (ImageView) contentView.findViewById(R.id.iv_add);

        if (EasyImproveUtil.havePermission(contentView.getContext(), "KaizenCreateItem")) {
            iv_add.setVisibility(View.VISIBLE);
        } else {
            iv_add.setVisibility(View.GONE);
        }

        tabgroup = (FragmentPagerTabGroup) contentView.findViewById(R.id.tabgroup);
        tabgroup.setup(1);
        tabgroup.getTabWidgetBar().setAnimDrawable(getResources().getDrawable(R.drawable.shape_common_vpi_tab_focus_n),
                true);
        // The list must stay at position 0, since both the tab listener and the add button fetch
        // position 0 and check for SuggestListFragment.
        tabgroup.addTab(SuggestListFragment.class, null);
        tabgroup.addTab(DepartmentFragment.class, null);
        tabgroup.addTab(EmployeeFragment.class, null);

        // The limit of 3 equals the tab count.
        tabgroup.setPagerOffscreenPageLimit(3);
        tabgroup.setCurrentTab(0);
        tabgroup.setOnTabChangeListener(new BaseTabGroup.TabChangedListener() {
            @Override
            public void onTabClick(int position) {

            }

            @Override
            public void onTabChanged(final int position, final View parent) {
                // Position 0 is always fetched, whatever tab was chosen, so the list tab gets
                // expandTabViewPressed on every change.
                Fragment f = tabgroup.getFragmentByPosition(0);
                if (f instanceof SuggestListFragment) {
                    ((SuggestListFragment) f).expandTabViewPressed();
                }
            }
        });
    }

    public View.OnClickListener creatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_add:
                        // The list tab gets expandTabViewPressed first; then the add screen opens
                        // with the request code that onFragmentResult checks.
                        Fragment f = tabgroup.getFragmentByPosition(0);
                        if (f instanceof SuggestListFragment) {
                            ((SuggestListFragment) f).expandTabViewPressed();
                        }
                        SuggestFragmentStarter.startAddSuggestFragment(
                                SuggestFragment.this, Constants.SuggestFragment_AddTaskFragment);
                        break;
                    default:
                        break;
                }
            }
        };
    }


    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultContent) {
        // Reloads only on result code 0 for the add request, only when the current tab is the
        // list, and only while attached to an activity, since getKaizenList needs it as context.
        if (targetRequestCode == Constants.SuggestFragment_AddTaskFragment
                && resultCode == 0) {
            Fragment f = tabgroup.getCurrentFragment();
            if (f != null) {
                if (f instanceof SuggestListFragment) {
                    if (getActivity() != null) {
                        ((SuggestListFragment) f).getKaizenList(getActivity(), true);
                    }
                }
            }
        }
    }
}
