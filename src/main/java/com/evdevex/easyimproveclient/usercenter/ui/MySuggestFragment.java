/*
 * Shows the current user's own suggestions in a pull-to-refresh list that can be filtered by
 * status and by month through a two-tab drop-down bar. init wires the adapter's click callbacks,
 * builds the filter tabs, then makes the first request through onReload. Every load goes through
 * getKaizenList, which requests pages of 10 rows. A refresh or a filter change reloads from offset
 * 0, and load-more continues from the current row count. Opening a detail screen uses request code
 * 2, and a result of 1 from it reloads the list. Back presses close an open filter panel before
 * leaving the screen.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.expandtab.ViewMonth;
import com.evdevex.easyimproveclient.expandtab.Viewstatus;
import com.evdevex.easyimproveclient.previewpicture.ImagePagerActivity;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestCommentClickListener;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestImageClickListener;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.PullListSlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

/** 我的建议 **/
public class MySuggestFragment extends PullListSlidingExitFragment {

    /**
     * Holds the TextView passed in by the most recent comment click, kept on the fragment before
     * the comment screen opens.
     */
    TextView tv_comment;

    private MySuggestAdapter mySuggestAdapter;

    String orderBy;

    Integer siteId;

    /**
     * Null means no status filter. Otherwise it holds the number parsed from the status tab's
     * chosen value.
     */
    Integer status;

    /**
     * The value chosen in the month tab, passed unchanged into each list request.
     */
    String month;

    /**
     * Set in init from the signed-in user and sent as the creator argument, so the list is limited
     * to that user's suggestions.
     */
    Long creatorId;

    private ExpandTabView expandTabView;
    /**
     * The index in this list is the tab index: 0 is the status view and 1 is the month view.
     * getPositon relies on this order.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();
    private Viewstatus viewstatus;
    private ViewMonth viewMonth;

    @Override
    protected void onCreateListView(View contentView, XListView mlistView, Bundle savedInstanceState) {

        init(contentView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mysuggest;
    }

    @Override
    protected int getXListViewId() {
        return R.id.mListview;
    }

    public void init(final View contentView) {

        // Read before the first request at the end of init, because getKaizenList sends creatorId.
        creatorId = AccountController.getInstance().getCurrentUser(contentView.getContext()).id;

        mySuggestAdapter = new MySuggestAdapter(MySuggestFragment.this);
        mySuggestAdapter.setOnCommnetClickListener(new SuggestCommentClickListener() {
            @Override
            public void onItemClick(Long kaizenId, int position, TextView tv_comment) {
                MySuggestFragment.this.tv_comment = tv_comment;
                // Request code 1 is not handled in onFragmentResult, so coming back from comments
                // does not reload the list.
                SuggestFragmentStarter.startCommentFragment(MySuggestFragment.this, 1, "评论", kaizenId);
            }
        });
        mySuggestAdapter.setOnSuggestItemClickListener(new SuggestItemClickListener() {
            @Override
            public void onItemClick(SuggestDetailBean suggestDetailBean) {
                // Request code 2 pairs with onFragmentResult, which reloads when this screen
                // returns result code 1.
                SuggestFragmentStarter.startSuggestDetailsFragment(MySuggestFragment.this, 2, suggestDetailBean.id);
            }
        });

        mySuggestAdapter.setOnSuggestImageClickListener(new SuggestImageClickListener() {
            @Override
            public void onItemClick(ArrayList<String> imageUrl, int position) {
                Intent intent = new Intent(contentView.getContext(), ImagePagerActivity.class);
                intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_LIST, imageUrl);
                contentView.getContext().startActivity(intent);
            }
        });
        mySuggestAdapter.setOnSuggestHeadIconClickListener(new SuggestImageClickListener() {
            @Override
            public void onItemClick(ArrayList<String> imageUrl, int position) {
                // An empty URL list opens nothing.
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

        mListView.setAdapter(mySuggestAdapter);

        initView(contentView);
        initVaule();
        initListener();

        // This runs last so that the adapter, the filter tabs and creatorId are all ready before
        // the first request.
        onReload(contentView.getContext());
    }

    private void initView(View contentView)
    {
        expandTabView = (ExpandTabView) contentView.findViewById(R.id.expandtab_view);

        viewstatus = new Viewstatus(getActivity());
        viewMonth = new ViewMonth(getActivity());

    }

    private void initVaule() {

        mViewArray.add(viewstatus);
        mViewArray.add(viewMonth);

        ArrayList<String> mTextArray = new ArrayList<>();
        mTextArray.add("所有状态");
        mTextArray.add("所有月份");

        // Texts and views are paired by index, so both lists must keep the same order.
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(viewstatus.getShowText(), 0);
        expandTabView.setTitle(viewMonth.getShowText(), 1);

    }

    private void initListener() {
        viewstatus.setOnSelectListener(new Viewstatus.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                // Closes the panel and updates the tab title before the new filter is applied.
                onRefresh(viewstatus, showText);
                // The value "-1" means all statuses and clears the filter. Any other value is
                // parsed, so "3" becomes status 3.
                if(distance.equals("-1"))
                    status = null;

                else
                    status = Integer.parseInt(distance);

                // The listener can fire after the fragment has been detached. In that case
                // getActivity is null and no request is made.
                if (getActivity() != null) {
                    getKaizenList(getActivity(), true);
                }
            }
        });
        viewMonth.setOnSelectListener(new ViewMonth.OnSelectListener() {

            @Override
            public void getValue(String showText, String distance) {
                onRefresh(viewMonth, showText);
                month = distance;
                if (getActivity() != null) {
                    getKaizenList(getActivity(), true);
                }
            }
        });


    }

    private void onRefresh(View view, String showText) {
        // Closes any filter panel that is open, so the list shows again after a choice.
        expandTabView.onPressBack();
        // Finds the tab index from the view's position in mViewArray. For viewMonth this gives 1,
        // and a view not in the list gives -1, which skips the title update.
        int position = getPositon(view);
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
        // If the drop-down consumed the press by closing a panel, the fragment stays. Otherwise
        // the default back handling runs.
        if (expandTabView.onPressBack()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void actionFinishFragment() {
        // Finishing is skipped while onPressBack reports that it closed an open panel.
        if (!expandTabView.onPressBack()) {
            super.actionFinishFragment();
        }
    }

    /**
     * 获取建议列表
     *
     * @param context
     */
    public void getKaizenList(final Context context, final boolean isRefresh) {
        // The loading page appears only while the list is empty, so rows that are already shown
        // stay visible during a refresh.
        if (mySuggestAdapter.getCount() == 0) {
            showLoadingPage(R.id.loading_page);
        }
        if (isRefresh) {
            mListView.startRefresh();
        }
        // A refresh starts at 0. Loading more continues after the rows already shown: with 20
        // rows, it asks for offset 20 and limit 10.
        int offset = isRefresh ? 0 : mySuggestAdapter.getCount();
        SuggestController.getInstance().getKaizenList(context, "Kaizen", siteId, null, null, month, status, creatorId, offset, 10, orderBy, new OnReceiveListener<List<SuggestDetailBean>>() {
            @Override
            public void onSucceed(List<SuggestDetailBean> entity, HttpResponse response) {
                if (isRefresh) {
                    // Clearing only when the response arrives keeps the old rows on screen until
                    // the new first page replaces them.
                    mySuggestAdapter.clear();
                }
                // An empty page turns off load-more. After a refresh it also shows the
                // no-more-data message in place of the list.
                if (entity == null || entity.size() == 0) {
                    setLoadMoreEnable(false);
                    if (isRefresh) {
                        showLoadingPage(R.id.loading_page);
                        setLoadFailedMessage(getResources().getString(R.string.noMoreData));
                    }
                } else {
                    closeLoadingPage();
                    setLoadMoreEnable(true);
                    mySuggestAdapter.append(entity);
                }
            }

            @Override
            public void onError(List<SuggestDetailBean> entity, String errorMsg) {
                // With no rows, the error shows on the loading page. Otherwise a toast shows it,
                // so the loaded rows stay visible.
                if (mySuggestAdapter.getCount() == 0) {
                    setLoadFailedMessage(errorMsg);
                } else {
                    Toaster.toast(errorMsg);
                }
            }

            @Override
            public void onFinish(List<SuggestDetailBean> entity, String errorMsg) {
                // Runs after both success and error, so the pull indicators always stop.
                stopPullLoad();
            }
        });
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, String results) {
        if (requestCode == 2 && resultCode == 1) {//更新列表
            if (getActivity() != null) {
                getKaizenList(getActivity(), true);
            }
        }
    }

    @Override
    protected void onReload(Context context) {
        getKaizenList(context, true);
    }

    @Override
    public void onRefresh(XListView view) {
        getKaizenList(view.getContext(), true);
    }

    @Override
    public void onLoadMore(XListView view) {
        getKaizenList(view.getContext(), false);
    }
}
