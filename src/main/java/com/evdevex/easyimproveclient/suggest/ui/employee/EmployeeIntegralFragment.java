/*
 * Shows employees of the current user's first department site ranked by points, ten per request,
 * with pull-to-refresh and load-more. Every load goes through getUserKaizenRank. A refresh asks
 * from the start and replaces the adapter's rows when the reply arrives, while load-more asks from
 * the number of rows already shown and appends to them. The adapter is created with type 1, so the
 * rows show each bean's point.
 */
package com.evdevex.easyimproveclient.suggest.ui.employee;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;

import java.util.List;

import org.quatetix.derive.base.PullListFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

public class EmployeeIntegralFragment extends PullListFragment {
    private EmployeeAdapter employeeAdapter;

    @Override
    protected void onCreateListView(View contentView, XListView listView,
                                    Bundle savedInstanceState) {

        init(contentView);

    }

    public void init(View contentView) {

        // Must be set before onReload, since getUserKaizenRank reads the adapter's count straight
        // away.
        employeeAdapter = new EmployeeAdapter(1);
        mListView.setAdapter(employeeAdapter);

        onReload(contentView.getContext());

    }

    @Override
    protected void onReload(Context context) {
        getUserKaizenRank(context, true);
    }

    @Override
    public void onRefresh(XListView xListView) {
        getUserKaizenRank(xListView.getContext(), true);
    }

    @Override
    public void onLoadMore(XListView xListView) {
        getUserKaizenRank(xListView.getContext(), false);
    }

    /**
     * The loading page is shown only while the list is empty, so a refresh or load-more over
     * existing rows keeps those rows visible.
     */
    public void getUserKaizenRank(Context context, final boolean isRefresh) {
        if (employeeAdapter.getCount() == 0) {
            showLoadingPage(R.id.loading_page);
        }
        if (isRefresh) {
            mListView.startRefresh();
        }

        // The offset is the count of rows already shown: with 20 rows loaded, load-more sends 20,
        // and a refresh always sends 0.
        int mPage = 0;
        if (isRefresh) {
            mPage = 0;
        } else {
            mPage = employeeAdapter.getCount();
        }

        SuggestController
                .getInstance()
                .getUserKaizenRank(
                        context,
                        "UserByKaizen",
                        AccountController.getInstance().getCurrentUser(context).userDepartmentList
                                .get(0).siteId, "point", mPage,
                        10,
                        new OnReceiveListener<List<SuggestBean>>() {
                            @Override
                            public void onSucceed(List<SuggestBean> entity,
                                                  HttpResponse response) {
                                // Rows are cleared only once the refresh reply arrives, so the old
                                // list stays on screen during the request.
                                if (isRefresh) {
                                    employeeAdapter.clear();
                                }
                                // An empty reply turns load-more off. On a refresh it also means
                                // there is nothing to show, so the loading page returns with the
                                // no-data message.
                                if (entity == null || entity.size() == 0) {
                                    setLoadMoreEnable(false);
                                    if (isRefresh) {
                                        showLoadingPage(R.id.loading_page);
                                        setLoadFailedMessage(getResources()
                                                .getString(R.string.noMoreData));
                                    }
                                    return;
                                }

                                closeLoadingPage();
                                setLoadMoreEnable(true);
                                employeeAdapter.append(entity);
                            }

                            @Override
                            public void onError(List<SuggestBean> entity,
                                                String errorMsg) {
                                // With no rows, the error takes over the list area; with rows
                                // already shown, the error is only toasted so the rows stay.
                                if (employeeAdapter.getCount() == 0) {
                                    setLoadFailedMessage(errorMsg);
                                } else {
                                    Toaster.toast(errorMsg);
                                }

                            }

                            @Override
                            public void onFinish(List<SuggestBean> entity,
                                                 String errorMsg) {
                                // Ends the pull indicator started by startRefresh or by a
                                // load-more pull.
                                stopPullLoad();

                            }
                        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_employeeintegral;
    }

    @Override
    protected int getXListViewId() {
        return R.id.mListview;
    }

}
