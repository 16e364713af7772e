/*
 * Shows the site's departments ranked by improvement figures, loaded in one request with no
 * paging, and lets four buttons re-sort them. getDepartmentKaizenRank fetches the list for the
 * current user's first department site, stores it in currentSuggestList and calls sort(1). Each
 * button click calls sort with a type from 1 to 4, which highlights that button through setbtbg
 * and reorders the stored list through sortSuggestBean before handing it to the adapter. A button
 * press relies on currentSuggestList having been filled by a successful load.
 */
package com.evdevex.easyimproveclient.suggest.ui.department;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.PullListFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

public class DepartmentFragment extends PullListFragment {

	private Button bt_amount;
	private Button bt_completed;
	private Button bt_percentage;
	private Button bt_average;
	private List<SuggestBean> currentSuggestList;
	private DepartmentAdapter departmentAdapter;

	@Override
	protected void onCreateListView(View contentView, XListView listView,
			Bundle savedInstanceState) {

		init(contentView);

	}

	public void init(View contentView) {

		bt_amount = (Button) contentView.findViewById(R.id.bt_amount);
		bt_completed = (Button) contentView.findViewById(R.id.bt_completed);
		bt_percentage = (Button) contentView.findViewById(R.id.bt_percentage);
		bt_average = (Button) contentView.findViewById(R.id.bt_average);

		bt_amount.setOnClickListener(creatOnClickLisetener());
		bt_completed.setOnClickListener(creatOnClickLisetener());
		bt_percentage.setOnClickListener(creatOnClickLisetener());
		bt_average.setOnClickListener(creatOnClickLisetener());

		// Pull-to-load and pull-to-refresh are both off because the whole ranking arrives in one
		// request. The adapter is created before onReload runs, because the reply's sort(1) hands
		// the data to it.
		mListView.setPullLoadEnable(false);

		departmentAdapter = new DepartmentAdapter();
		mListView.setAdapter(departmentAdapter);
		mListView.setPullRefreshEnable(false);

		onReload(contentView.getContext());

	}

	/**
	 * Returns a new listener on each call. It tells the buttons apart only by the clicked view's
	 * id, and an id outside the four cases does nothing.
	 */
	public View.OnClickListener creatOnClickLisetener() {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 1: total, 2: completed, 3: completion rate, 4: per capita
				switch (v.getId()) {
				case R.id.bt_amount:
					sort(1);
					break;
				case R.id.bt_completed:
					sort(2);
					break;
				case R.id.bt_percentage:
					sort(3);
					break;
				case R.id.bt_average:
					sort(4);

					break;
				}

			}

		};

	}

	public void sort(int type) {

		setbtbg(type);
		sortSuggestBean(type);
	}

	/**
	 * Types 1 and 2 reorder currentSuggestList itself. Types 3 and 4 copy the same bean objects
	 * into a new list, parse the String rate or per-capita value into a numeric field on each
	 * bean, and sort on that field, so "9.5" ranks below "10" rather than above it as text would.
	 * A bean whose value is null keeps whatever that numeric field already held. Any other type
	 * changes nothing.
	 */
	public void sortSuggestBean(int type) {

		if (type == 1) {
			SortListUtil.sort(currentSuggestList, "totalKaizenCount", "desc");
			departmentAdapter.setData(currentSuggestList);
		} else if (type == 2) {
			SortListUtil.sort(currentSuggestList, "finishedKaizenCount", "desc");
			departmentAdapter.setData(currentSuggestList);

		} else if (type == 3) {
			List<SuggestBean> suggestList = new ArrayList<SuggestBean>();
			for (int i = 0, length = currentSuggestList.size(); i < length; i++) {
				SuggestBean suggestBean = currentSuggestList.get(i);
				if (suggestBean.finishRate != null) {
					suggestBean.temfinishRate = Double
							.parseDouble(suggestBean.finishRate);
				}
				suggestList.add(suggestBean);
			}
			SortListUtil.sort(suggestList, "temfinishRate", "desc");
			departmentAdapter.setData(suggestList);
		} else if (type == 4) {
			List<SuggestBean> suggestList = new ArrayList<SuggestBean>();
			for (int i = 0, length = currentSuggestList.size(); i < length; i++) {
				SuggestBean suggestBean = currentSuggestList.get(i);
				if (suggestBean.perCapita != null) {
					suggestBean.temperCapita = Double
							.parseDouble(suggestBean.perCapita);
				}
				suggestList.add(suggestBean);
			}
			SortListUtil.sort(suggestList, "temperCapita", "desc");
			departmentAdapter.setData(suggestList);
		}
	}

	/**
	 * Resets all four buttons to the unselected background and black text first, so that only the
	 * button for type shows the selected background and theme colour. A type outside 1 to 4 leaves
	 * no button highlighted.
	 */
	public void setbtbg(int type) {

		bt_amount.setBackgroundResource(R.drawable.shape_common_top_tab_focus_n);
		bt_amount.setTextColor(getResources().getColor(R.color.text_black));
		bt_completed
				.setBackgroundResource(R.drawable.shape_common_top_tab_focus_n);
		bt_completed.setTextColor(getResources().getColor(R.color.text_black));
		bt_percentage
				.setBackgroundResource(R.drawable.shape_common_top_tab_focus_n);
		bt_percentage.setTextColor(getResources().getColor(R.color.text_black));
		bt_average
				.setBackgroundResource(R.drawable.shape_common_top_tab_focus_n);
		bt_average.setTextColor(getResources().getColor(R.color.text_black));

		if (type == 1) {
			bt_amount
					.setBackgroundResource(R.drawable.shape_common_top_tab_focus_s);
			bt_amount.setTextColor(getResources().getColor(R.color.theme_colors));
		} else if (type == 2) {
			bt_completed
					.setBackgroundResource(R.drawable.shape_common_top_tab_focus_s);
			bt_completed.setTextColor(getResources()
					.getColor(R.color.theme_colors));
		} else if (type == 3) {
			bt_percentage
					.setBackgroundResource(R.drawable.shape_common_top_tab_focus_s);
			bt_percentage.setTextColor(getResources()
					.getColor(R.color.theme_colors));
		} else if (type == 4) {
			bt_average
					.setBackgroundResource(R.drawable.shape_common_top_tab_focus_s);
			bt_average.setTextColor(getResources().getColor(R.color.theme_colors));
		}
	}

	@Override
	public void onRefresh(XListView xListView) {
		// Refreshing runs the same full load as onReload.
		onReload(xListView.getContext());
	}

	/**
	 * Left empty because pull-to-load is disabled and the ranking is not paged.
	 */
	@Override
	public void onLoadMore(XListView xListView) {
	}

	@Override
	protected void onReload(Context context) {
		getDepartmentKaizenRank(context);
	}

	/**
	 * The site id comes from the first entry of the current user's department list, so that list
	 * must not be empty.
	 */
	public void getDepartmentKaizenRank(Context context) {
		showLoadingPage(R.id.loading_page);

		SuggestController
				.getInstance()
				.getDepartmentKaizenRank(
						context,
						"DepartmentByKaizen",
						AccountController.getInstance().getCurrentUser(context).userDepartmentList
								.get(0).siteId,
						new OnReceiveListener<List<SuggestBean>>() {
							@Override
							public void onSucceed(List<SuggestBean> entity,
									HttpResponse response) {
								// The reply can arrive after the user has left the screen;
								// getResources below would then fail.
								if (getActivity() == null)
									return;

								// An empty reply leaves the loading page up with the no-data
								// message, and currentSuggestList keeps its previous list and
								// order.
								if (entity == null || entity.size() == 0) {
									setLoadFailedMessage(getResources()
											.getString(R.string.noMoreData));
									return;
								}

								currentSuggestList = entity;

								closeLoadingPage();
								// Every successful load starts ranked by total count, with the
								// first button highlighted.
								sort(1);

							}

							@Override
							public void onError(List<SuggestBean> entity,
									String errorMsg) {
								setLoadFailedMessage(errorMsg);

							}

							@Override
							public void onFinish(List<SuggestBean> entity,
									String errorMsg) {
							}
						});
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_department;
	}

	@Override
	protected int getXListViewId() {
		return R.id.mListview;
	}

}
