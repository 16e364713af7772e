/*
 * Follows the same paging flow as the points ranking, but the request passes "kaizenCount", and
 * the adapter, created with type 2, shows each bean's kaizenCount as the score. Ten rows come per
 * request. A refresh starts from offset 0 and replaces the rows; load-more starts from the current
 * row count and appends.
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

public class EmployeeSuggestFragment extends PullListFragment {
	private EmployeeAdapter employeeAdapter;

	@Override
	protected void onCreateListView(View contentView, XListView listView,
			Bundle savedInstanceState) {

		init(contentView);

	}

	public void init(View contentView) {

		// Type 2 makes the rows show kaizenCount. The adapter must exist before onReload because
		// the load reads its count.
		employeeAdapter = new EmployeeAdapter(2);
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

	public void getUserKaizenRank(Context context, final boolean isRefresh) {
		if (employeeAdapter.getCount() == 0) {
			showLoadingPage(R.id.loading_page);
		}
		if (isRefresh) {
			mListView.startRefresh();
		}

		int mPage = 0;
		if (isRefresh) {
			mPage = 0;
		} else {
			// The offset equals the number of rows shown: after one full page of 10, load-more
			// sends 10.
			mPage = employeeAdapter.getCount();
		}

		// Sends the first department's site id, the field name "kaizenCount", the offset and a
		// page size of 10.
		SuggestController
				.getInstance()
				.getUserKaizenRank(
						context,
						"UserByKaizen",
						AccountController.getInstance().getCurrentUser(context).userDepartmentList
								.get(0).siteId, "kaizenCount", mPage,
						10,
						new OnReceiveListener<List<SuggestBean>>() {
							@Override
							public void onSucceed(List<SuggestBean> entity,
									HttpResponse response) {
								if (isRefresh) {
									employeeAdapter.clear();
								}
								// An empty reply disables load-more; only on a refresh does it
								// bring back the loading page with the no-data message.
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
								// Errors take over the list only when it is empty; otherwise a
								// toast leaves the rows in place.
								if (employeeAdapter.getCount() == 0) {
									setLoadFailedMessage(errorMsg);
								} else {
									Toaster.toast(errorMsg);
								}

							}

							@Override
							public void onFinish(List<SuggestBean> entity,
									String errorMsg) {
								stopPullLoad();

							}
						});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_employeesuggest;
	}

	@Override
	protected int getXListViewId() {
		return R.id.mListview;
	}

}
