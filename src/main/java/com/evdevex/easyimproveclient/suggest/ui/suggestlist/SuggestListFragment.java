/*
 * Shows a paged, pull-to-refresh list of suggestion records, filtered by four drop-down tabs for
 * status, department, area and month. init wires the adapter's click callbacks, builds the filter
 * tabs and their listeners, then starts the first load. Filter changes, pull-down, load-more,
 * reload and some child-screen results all go through getKaizenList, which reads the shared filter
 * fields and either replaces the rows or appends to them. The comment and detail screens are
 * opened with request codes 1 and 2, and onFragmentResult uses those codes to bump a comment count
 * in place or to reload the list. A long press shows a centered popup preview and dims the window
 * until the popup closes.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.expandtab.ExpandTabView;
import com.evdevex.easyimproveclient.expandtab.ViewArea;
import com.evdevex.easyimproveclient.expandtab.ViewDepartment;
import com.evdevex.easyimproveclient.expandtab.ViewMonth;
import com.evdevex.easyimproveclient.expandtab.Viewstatus;
import com.evdevex.easyimproveclient.previewpicture.ImagePagerActivity;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.PullListFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.util.StringUtil;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.views.list.xlistview.XListView;
import org.quatetix.library.web.HttpResponse;

public class SuggestListFragment extends PullListFragment {

    private ExpandTabView expandTabView;
    private Viewstatus viewstatus;
    private ViewMonth viewMonth;
    private ViewDepartment viewDepartment;
    private ViewArea viewArea;

    /**
     * Tab order is fixed by initVaule: 0 status, 1 department, 2 area, 3 month. getPositon and
     * onRefresh depend on these indices.
     */
    private ArrayList<View> mViewArray = new ArrayList<>();
    private SuggestListAdapter suggestListAdapter;
    /**
     * Set on each comment click, so onFragmentResult knows which row's counter and which record to
     * update when the comment screen returns.
     */
    TextView tv_comment;
    Long kaizenId;

    /**
     * Query filters passed unchanged to getKaizenList. The tab listeners set departmentId,
     * workCenterId and status to null when "-1" is picked, meaning no filter on that field.
     */
    Integer siteId;

    Integer departmentId;

    Integer workCenterId;

    String month;

    Integer status;

    Long creatorId;

    String orderBy;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_suggestlist;
    }

    @Override
    protected int getXListViewId() {
        return R.id.mListview;
    }


    @Override
    protected void onCreateListView(View contentView, XListView listView, Bundle savedInstanceState) {
        init(contentView);
    }

    /**
     * The adapter callbacks are registered before the adapter is attached. The tab views must be
     * created by initView before initVaule adds them and initListener attaches listeners to them.
     */
    public void init(final View contentView) {
        suggestListAdapter = new SuggestListAdapter(this);
        suggestListAdapter.setOnCommnetClickListener(new SuggestCommentClickListener() {
            @Override
            public void onItemClick(Long kaizenId, int position, TextView tv_comment) {
                SuggestListFragment.this.tv_comment = tv_comment;
                SuggestListFragment.this.kaizenId = kaizenId;
                // Request code 1 is matched in onFragmentResult to increment this row's comment
                // counter.
                SuggestFragmentStarter.startCommentFragment(SuggestListFragment.this,1, "评论", kaizenId);
            }
        });
        suggestListAdapter.setOnSuggestItemClickListener(new SuggestItemClickListener() {
            @Override
            public void onItemClick(SuggestDetailBean suggestDetailBean) {
                // Request code 2: a result code of 1 from the detail screen triggers a full
                // refresh.
                SuggestFragmentStarter.startSuggestDetailsFragment(SuggestListFragment.this, 2,suggestDetailBean.id);
            }
        });

        suggestListAdapter.setOnSuggestLongItemClickListener(new SuggestItemLongClickListener() {
            @Override
            public void onItemLongClick(  SuggestDetailBean entity) {
                // The preview is inflated fresh on each long press and filled from the entity and
                // its creator's UserBean.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View suggest_preview = inflater.inflate(R.layout.suggest_preview, null);

                ImageView iv_improve_before = (ImageView) suggest_preview.findViewById(R.id.iv_improve_before);
                ImageView iv_improve_after = (ImageView) suggest_preview.findViewById(R.id.iv_improve_after);
                ImageView iv_user_improve = (ImageView) suggest_preview.findViewById(R.id.iv_user_improve);

                TextView tv_watchword = (TextView) suggest_preview.findViewById(R.id.tv_watchword);
                TextView tv_improve_time = (TextView) suggest_preview.findViewById(R.id.tv_improve_time);
                TextView tv_good = (TextView) suggest_preview.findViewById(R.id.tv_good);
                TextView tv_comment = (TextView) suggest_preview.findViewById(R.id.tv_comment);
                TextView tv_user_improve = (TextView) suggest_preview.findViewById(R.id.tv_user_improve);

                loadImage(entity.imageBefore1Path, iv_improve_before);
                loadImage(entity.imageAfter1Path, iv_improve_after);

                // userBean is dereferenced below without a null check, so a user record must exist
                // for entity.creatorId.
                UserBean userBean = EasyImproveUtil.getUserBean(getActivity(), entity.creatorId);
                String dep = EasyImproveUtil.getUserDepartmentName(getActivity(), entity.creatorId.intValue());
                String user_improve = dep + " " + userBean.employeeName;
                tv_user_improve.setText(user_improve);

                String improve_time ;
                // A null or 0 finishedTime is treated as unfinished, so the range is left open and
                // the text ends at the tilde after the create date.
                if (entity.finishedTime == null || entity.finishedTime == 0) {
                     improve_time = "改善时间:" + TimeUtil.timeStampToDateStr(entity.createTime) + "~" ;
                } else {
                     improve_time = "改善时间:" + TimeUtil.timeStampToDateStr(entity.createTime) + "~" + TimeUtil.timeStampToDateStr(entity.finishedTime) ;
                }


                if (StringUtil.isNULL(userBean.watchword)) {
                    tv_watchword.setText("");
                } else {
                    tv_watchword.setText(userBean.watchword);
                }
                loadImage(userBean.photoPath, iv_user_improve);

                tv_improve_time.setText(improve_time);
                // A null like or comment count is shown as "0".
                if (entity.zanCount == null) {
                    tv_good.setText("0");
                } else {
                    tv_good.setText("" + entity.zanCount);
                }

                if (entity.commentCount == null) {
                    tv_comment.setText("0");
                } else {
                    tv_comment.setText(entity.commentCount + "");
                }

                // The popup is focusable and accepts outside touches. The interceptor below
                // dismisses it on ACTION_OUTSIDE and consumes that event, and returns false for
                // all other events so they reach the popup normally.
                final PopupWindow mPopupWindow = new PopupWindow(suggest_preview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                // 设置弹出窗体的背景
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));

                mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            mPopupWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                View fragment_suggestlist = inflater.inflate(R.layout.fragment_suggestlist, null);
                mPopupWindow.showAtLocation(fragment_suggestlist, Gravity.CENTER, 0, 0);
                // Dims the host window to 30% opacity while the preview is open. The dismiss
                // listener restores it to fully opaque.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 0.3f;
                getActivity().getWindow().setAttributes(lp);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.alpha = 1f;
                        getActivity().getWindow().setAttributes(lp);
                    }
                });
            }
        });

        suggestListAdapter.setOnSuggestImageClickListener(new SuggestImageClickListener() {
            @Override
            public void onItemClick(ArrayList<String> imageUrl, int position) {
                // Opens the full-screen pager on the tapped image, passing the whole URL list so
                // the user can swipe between images.
                Intent intent = new Intent(contentView.getContext(), ImagePagerActivity.class);
                intent.putExtra("image_index", position);
                intent.putStringArrayListExtra("image_list", imageUrl);
                contentView.getContext().startActivity(intent);
            }
        });
        suggestListAdapter.setOnSuggestHeadIconClickListener(new SuggestImageClickListener() {
            @Override
            public void onItemClick(ArrayList<String> imageUrl, int position) {
                // An empty list, for example a user without a photo, opens nothing.
                if (imageUrl.size() > 0) {
                    Intent intent = new Intent(contentView.getContext(), ImagePagerActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putStringArrayListExtra("image_list", imageUrl);
                    contentView.getContext().startActivity(intent);
                }
            }
        });
        mListView.setAdapter(suggestListAdapter);

        initView(contentView);
        initVaule();
        initListener();

        // The first load uses the refresh path, which requests from offset 0.
        onReload(contentView.getContext());
    }

    /**
     * A null or empty path skips loading, so the ImageView keeps whatever it already shows.
     */
    public void loadImage(String path, ImageView iv) {
        if (!TextUtils.isEmpty(path)) {
            ImageLoaderHelper.getInstance().loadImage(path, iv);
        }
    }

    private void initView(View contentView) {
        expandTabView = (ExpandTabView) contentView.findViewById(R.id.expandtab_view);
        viewstatus = new Viewstatus(getActivity());
        viewMonth = new ViewMonth(getActivity());
        viewDepartment = new ViewDepartment(getActivity());
        viewArea = new ViewArea(getActivity());

    }

    private void initVaule() {
        mViewArray.add(viewstatus);
        mViewArray.add(viewDepartment);
        mViewArray.add(viewArea);
        mViewArray.add(viewMonth);
        // Default labels are added in the same order as mViewArray. Each title is then overwritten
        // with that view's current show text.
        ArrayList<String> mTextArray = new ArrayList<>();
        mTextArray.add("所有状态");
        mTextArray.add("所有部门");
        mTextArray.add("所有区域");
        mTextArray.add("所有月份");
        expandTabView.setValue(mTextArray, mViewArray);
        expandTabView.setTitle(viewstatus.getShowText(), 0);

        expandTabView.setTitle(viewDepartment.getShowText(), 1);
        expandTabView.setTitle(viewArea.getShowText(), 2);
        expandTabView.setTitle(viewMonth.getShowText(), 3);
    }

    private void initListener() {

        viewstatus.setOnSelectListener(new Viewstatus.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewstatus, showText);
                if (distance.equals("-1")) {
                    status = null;
                } else {
                    status = Integer.parseInt(distance);
                }
                if (getActivity() != null) {
                    getKaizenList(getActivity(), true);
                }
            }
        });

        viewDepartment.setOnSelectListener(new ViewDepartment.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                // departmentId must be assigned before onRefresh, because onRefresh passes it to
                // viewArea.dataChange to reload the area choices.
                if (distance.equals("-1")) {
                    departmentId = null;
                } else {
                    departmentId = Integer.parseInt(distance);
                }
                onRefresh(viewDepartment, showText);
                if (getActivity() != null) {
                    getKaizenList(getActivity(), true);
                }
            }
        });
        viewArea.setOnSelectListener(new ViewArea.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                if (distance.equals("-1")) {
                    workCenterId = null;
                } else {
                    workCenterId = Integer.parseInt(distance);
                }
                onRefresh(viewArea, showText);
                if (getActivity() != null) {
                    getKaizenList(getActivity(), true);
                }
            }
        });
        viewMonth.setOnSelectListener(new ViewMonth.OnSelectListener() {

            @Override
            public void getValue(String showText, String requestMonth) {
                onRefresh(viewMonth, showText);
                month = requestMonth;
                if (getActivity() != null) {
                    getKaizenList(getActivity(), true);
                }
            }
        });

    }

    /**
     * Closes the open tab panel, then updates the tab's title only if the chosen text differs from
     * the current one. A new department (index 1) also clears the area filter, resets tab 2 to its
     * default label and reloads area options. For example, picking department 5 while another is
     * shown gives workCenterId = null and viewArea.dataChange(5). The caller still refetches even
     * when the title is unchanged.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
            if (position == 1) {
                workCenterId = null;
                expandTabView.setTitle("所有区域", 2);
                viewArea.dataChange(departmentId);
            }
        }
    }

    /**
     * Matches by identity against mViewArray and returns -1 for a view that is not one of the
     * tabs, which onRefresh then ignores.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns whatever the tab view reports for a back press, so callers can decide whether to
     * handle back themselves.
     */
    public boolean onCheckExpandTabView() {
        return expandTabView.onPressBack();
    }

    @Override
    public boolean onBackPressed() {
        return expandTabView.onPressBack();
    }

    /**
     * The null check covers calls made before initView has run.
     */
    public void expandTabViewPressed() {
        if (expandTabView != null) {
            expandTabView.onPressBack();
        }
    }

    /**
     * The loading page is shown only while the list is empty, so a refresh over existing rows
     * keeps them visible. Ten rows are requested per call.
     */
    public void getKaizenList(Context context, final boolean isRefresh) {

        if (suggestListAdapter.getCount() == 0) {
            showLoadingPage(R.id.loading_page);
        }

        if (isRefresh) {
            mListView.startRefresh();
        }

        // The offset is a row count, not a page number. With 20 rows loaded, load-more sends 20,
        // while a refresh sends 0.
        int pageIndex = isRefresh ? 0 : suggestListAdapter.getCount();
        SuggestController.getInstance().getKaizenList(context, "Kaizen", siteId, departmentId, workCenterId, month, status, creatorId,pageIndex, 10, orderBy, new OnReceiveListener<List<SuggestDetailBean>>() {
            @Override
            public void onSucceed(List<SuggestDetailBean> entity, HttpResponse response) {
                // Old rows are cleared only after a successful refresh, so a failed refresh leaves
                // the current list in place.
                if (isRefresh) {
                    suggestListAdapter.clear();
                }

                // An empty or null page disables load-more. On a refresh it also shows the
                // no-more-data message on the loading page, since the list is now empty.
                if (entity == null || entity.size() == 0) {
                    setLoadMoreEnable(false);
                    if (isRefresh) {
                        showLoadingPage(R.id.loading_page);
                        setLoadFailedMessage(getResources().getString(R.string.noMoreData));
                    }

                } else {
                    closeLoadingPage();
                    setLoadMoreEnable(true);
                    suggestListAdapter.append(entity);
                }
            }

            @Override
            public void onError(List<SuggestDetailBean> entity, String errorMsg) {
                // With no rows, the error goes to the loading page's message. Otherwise it is
                // toasted so the loaded rows stay visible.
                if (suggestListAdapter.getCount() == 0) {
                    setLoadFailedMessage(errorMsg);
                } else {
                    Toaster.toast(errorMsg);
                }
            }

            @Override
            public void onFinish(List<SuggestDetailBean> entity, String errorMsg) {
                // Stops the pull indicator here rather than in onSucceed or onError, so it is
                // stopped for both outcomes.
                stopPullLoad();
            }
        });


    }

    @Override
    protected void onReload(Context context) {
        getKaizenList(context, true);

    }

    @Override
    public void onRefresh(XListView xListView) {
        getKaizenList(xListView.getContext(), true);
    }

    @Override
    public void onLoadMore(XListView xListView) {
        getKaizenList(xListView.getContext(), false);
    }

    @Override
    protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
        // The displayed counter text is parsed as an int and incremented, for example "3" becomes
        // "4". Every record with the remembered kaizenId is then updated, with a null count
        // becoming 1, and the list is passed back through changeData so adapter data and the view
        // stay in step.
        if (targetRequestCode == 1 && resultCode == 1) {
            int commentCount = Integer.parseInt(tv_comment.getText().toString());
            commentCount++;
            tv_comment.setText(commentCount + "");
            List<SuggestDetailBean> suggestDetails = suggestListAdapter.getData();
            for (int k = 0; k < suggestDetails.size(); k++) {
                SuggestDetailBean suggestDetailBean = suggestDetails.get(k);
                if (suggestDetailBean.id.longValue() == kaizenId.longValue()) {
                    if (suggestDetailBean.commentCount == null) {
                        suggestDetailBean.commentCount = 1;
                    } else {
                        suggestDetailBean.commentCount++;
                    }
                }
            }

            suggestListAdapter.changeData(suggestDetails);
        } else if (targetRequestCode == 2 && resultCode == 1) {
            if (getActivity() != null) {
                getKaizenList(getActivity(), true);
            }
        }
    }
}
