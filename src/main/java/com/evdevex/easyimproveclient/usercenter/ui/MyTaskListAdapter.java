/*
 * Binds each TaskDetailBean in the adapter's data to a mytask_item row: creator and assignee names
 * and head images, creation time, a colour-coded status label and the description. getView
 * inflates a row only when none is recycled, and keeps a ViewHolder in the view's tag. Click
 * listeners are attached once per inflated row and read the holder's position when tapped, so they
 * always act on the item most recently bound into that row. Creator and assignee are found by
 * scanning the current account metadata's user list for a matching id. Head-icon taps turn that
 * user's photo into a one-element URL list for the image listener.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.task.entity.TaskDetailBean;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskImageClickListener;
import com.evdevex.easyimproveclient.task.ui.tasklist.TaskItemClickListener;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;
import com.evdevex.easyimproveclient.view.CircleImageView;

import java.util.ArrayList;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.library.util.StringUtil;

public class MyTaskListAdapter extends SimpleDataAdapter<TaskDetailBean> {

    /**
     * Receives the bound TaskDetailBean when a row's show_area is tapped; the click handler calls
     * it with no null check, so it is expected to be set before rows are shown.
     */
    private TaskItemClickListener listener;
    /**
     * Receives a list of photo URLs plus the index to start at (always 0 here) when either head
     * icon is tapped.
     */
    private TaskImageClickListener taskHeadIconClickListener;

    public MyTaskListAdapter() {
    }

    public void setOnTaskItemClickListener(TaskItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnTaskImageClickListener(TaskImageClickListener listener) {
        this.taskHeadIconClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        // Only a newly inflated view gets a new ViewHolder and listeners; a recycled view reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mytask_item, null);
            viewHolder = new ViewHolder(convertView);
            // Listeners are attached here rather than in setup because they read
            // viewHolder.position at click time, and setup refreshes that value on every rebind.
            setupListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike; setup writes every field, including blanks for
        // unknown users, so text and images from a previously bound item do not stay on screen.
        viewHolder.setup(context, position, getItem(position));
        return convertView;
    }

    private void setupListener(final ViewHolder viewHolder) {
        View.OnClickListener itemlistener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position saved by the last setup call, not the position the row had
                // when the listener was created.
                listener.onItemClick(getItem(viewHolder.position));

            }
        };
        viewHolder.show_area.setOnClickListener(itemlistener);
        viewHolder.iv_head1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskHeadIconClickListener.onItemClick(getHead1IconList(v, viewHolder.position), 0);
            }
        });
        viewHolder.iv_head2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskHeadIconClickListener.onItemClick(getHead2IconList(v, viewHolder.position), 0);
            }
        });
    }

    /**
     * Looks up the creator through EasyImproveUtil.getUserBean and returns the full photoPath, not
     * the thumbnail shown in the row; if no user matches creatorId, the list is empty.
     */
    public ArrayList<String> getHead1IconList(View v, int position) {
        ArrayList<String> imageUrl = new ArrayList<>();
        TaskDetailBean entity = getItem(position);
        UserBean userBean = EasyImproveUtil.getUserBean(v.getContext(), entity.creatorId);
        if (userBean != null) {
            imageUrl.add(userBean.photoPath);
        }
        return imageUrl;
    }

    /**
     * Same as getHead1IconList, but for the assignee: for example, an assigneeId that resolves to
     * a user gives a list holding just that user's photoPath.
     */
    public ArrayList<String> getHead2IconList(View v, int position) {
        ArrayList<String> imageUrl = new ArrayList<>();
        TaskDetailBean entity = getItem(position);
        UserBean userBean = EasyImproveUtil.getUserBean(v.getContext(), entity.assigneeId);
        if (userBean != null) {
            imageUrl.add(userBean.photoPath);
        }
        return imageUrl;
    }

    /**
     * Holds the view lookups for one row so findViewById runs only once per inflated view.
     */
    private class ViewHolder {
        private View show_area;
        private CircleImageView iv_head1;
        private TextView tv_name1;
        private CircleImageView iv_head2;
        private TextView tv_name2;
        private TextView tv_status;
        private TextView tv_content;
        private TextView tv_time;
        /**
         * Item index last bound into this row; the click listeners from setupListener read it.
         */
        private int position;
        RelativeLayout rl_creater;
        RelativeLayout rl_assign;

        private ViewHolder(View contentView) {
            show_area = contentView.findViewById(R.id.show_area);
            rl_creater = (RelativeLayout) contentView.findViewById(R.id.rl_creater);
            iv_head1 = (CircleImageView) contentView.findViewById(R.id.iv_head1);
            tv_name1 = (TextView) contentView.findViewById(R.id.tv_name1);
            rl_assign = (RelativeLayout) contentView.findViewById(R.id.rl_assign);
            iv_head2 = (CircleImageView) contentView.findViewById(R.id.iv_head2);
            tv_name2 = (TextView) contentView.findViewById(R.id.tv_name2);
            tv_status = (TextView) contentView.findViewById(R.id.tv_status);
            tv_content = (TextView) contentView.findViewById(R.id.tv_content);
            tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        }

        private void setup(Context context, int position, TaskDetailBean entity) {
            this.position = position;
            UserBean userCreatorBean = null;
            // Linear scan of the metadata user list; ids are compared via longValue() so two boxed
            // values holding the same number match even when they are different objects.
            if (entity.creatorId != null) {
                for (int i=0 ; i<AccountController.getInstance().getCurrentMeteDataBean(context).userList.size() ; i++) {
                    UserBean userBeantem = AccountController.getInstance().getCurrentMeteDataBean(context).userList.get(i);
                    if (userBeantem.id.longValue() == entity.creatorId.longValue()) {
                        userCreatorBean = userBeantem;
                        break;
                    }
                }
            } else {
                // A null creatorId blanks the name and image here; userCreatorBean stays null, so
                // the else branch below blanks them again.
                tv_name1.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head1);
            }
            if (userCreatorBean != null) {
                // Prefers employeeName, then name, then an empty string: a user with no
                // employeeName and name "Li" shows "Li".
                if (StringUtil.isNULL(userCreatorBean.employeeName)) {
                    tv_name1.setText(StringUtil.isNULL(userCreatorBean.name) ? "" : userCreatorBean.name);
                } else {
                    tv_name1.setText(userCreatorBean.employeeName);
                }
                // The row uses the thumb_photo thumbnail, while a head tap opens photoPath.
                ImageLoaderHelper.getInstance().loadHeaderImage(userCreatorBean.thumb_photo, iv_head1);
            } else {
                tv_name1.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head1);
            }

            UserBean userAssignBean = null;
            // Same lookup and fallback as for the creator, filling the second name and head image
            // from assigneeId.
            if (entity.assigneeId != null) {
                for (int i=0 ; i<AccountController.getInstance().getCurrentMeteDataBean(context).userList.size() ; i++) {
                    UserBean userBeantem = AccountController.getInstance().getCurrentMeteDataBean(context).userList.get(i);
                    if (userBeantem.id.longValue() == entity.assigneeId.longValue()) {
                        userAssignBean = userBeantem;
                        break;
                    }
                }
            } else {
                tv_name2.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head2);
            }
            if (userAssignBean != null) {
                if (StringUtil.isNULL(userAssignBean.employeeName)) {
                    tv_name2.setText(StringUtil.isNULL(userAssignBean.name) ? "" : userAssignBean.name);
                } else {
                    tv_name2.setText(userAssignBean.employeeName);
                }
                ImageLoaderHelper.getInstance().loadHeaderImage(userAssignBean.thumb_photo, iv_head2);
            } else {
                tv_name2.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head2);
            }


            // A missing createTime shows an empty time, not a formatted zero timestamp.
            if (entity.createTime != null) {
                tv_time.setText(TimeUtil.timeStampToStr(entity.createTime));
            } else {
                tv_time.setText("");
            }
            // Only ASSIGNING, ASSIGNED and OVER get their own background; CANCEED, UNKNOW and any
            // unmatched code all share the cancel background.
            if (entity.status == Constants.TaskStatus.ASSIGNING.code) {
                tv_status.setBackgroundResource(R.drawable.shape_assigning_button_n);
            } else if (entity.status == Constants.TaskStatus.ASSIGNED.code) {
                tv_status.setBackgroundResource(R.drawable.shape_assigned_button_n);
            } else if (entity.status == Constants.TaskStatus.OVER.code) {
                tv_status.setBackgroundResource(R.drawable.shape_over_button_n);
            } else if (entity.status == Constants.TaskStatus.CANCEED.code) {
                tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
            } else if (entity.status == Constants.TaskStatus.UNKNOW.code) {
                tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
            } else {
                tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
            }
            // setPadding takes pixels, so this adds 8 px above and below the label whatever the
            // screen density.
            tv_status.setPadding(0, 8, 0, 8);
            // The label text comes from Constants.TaskStatus.getEnum for the same status code that
            // chose the background.
            tv_status.setText(  Constants.TaskStatus.getEnum(entity.status));
            tv_content.setText(entity.description);
        }
    }
}
