/*
 * Renders task rows, each showing the creator and the assignee with name and avatar, the creation
 * time, a colored status badge and the description. getView reuses rows through a ViewHolder
 * stored as the view's tag, attaches click listeners once per inflated row, and rebinds data on
 * every call. Because the listeners read the holder's current position at click time, a recycled
 * row always reports the item it shows now. Row taps go to the TaskItemClickListener, and avatar
 * taps go to the TaskImageClickListener with a list holding at most one photo.
 */
package com.evdevex.easyimproveclient.task.ui.tasklist;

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
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;
import com.evdevex.easyimproveclient.view.CircleImageView;

import java.util.ArrayList;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.library.util.StringUtil;

/**
 * 任务列表适配器
 */
public class TaskListAdapter extends SimpleDataAdapter<TaskDetailBean> {
    // 任务点击事件回调
    private TaskItemClickListener listener;
    /**
     * 任务头像点击事件监听
     */
    private TaskImageClickListener taskHeadIconClickListener;

    /**
     * Must be set before any row is tapped, since the row click calls it directly.
     */
    public void setOnTaskItemClickListener(TaskItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置头像点击事件监听
     */
    public void setOnTaskImageClickListener(TaskImageClickListener listener) {
        // Same rule as the item listener: it must be set before any avatar is tapped.
        this.taskHeadIconClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ViewHolder viewHolder;
        if (convertView == null) {
            // Listeners are attached only here, on a newly inflated row; recycled rows keep theirs
            // and only get new data below.
            convertView = LayoutInflater.from(context).inflate(R.layout.task_item, null);
            viewHolder = new ViewHolder(convertView);
            setupListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so every view set in setup has to be set on every
        // path to overwrite the previous item's data.
        viewHolder.setup(context, position, getItem(position));

        return convertView;
    }

    private void setupListener(final ViewHolder viewHolder) {
        View.OnClickListener itemlistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is resolved at click time from viewHolder.position rather than
                // captured, since the row may since have been rebound to another position.
                listener.onItemClick(getItem(viewHolder.position));
            }
        };
        viewHolder.show_area.setOnClickListener(itemlistener);

        /**
         * 设置任务头像点击事件
         */
        // 任务创建人
        viewHolder.iv_head1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is passed as the tapped image because the list holds at most one photo.
                taskHeadIconClickListener.onItemClick(getHead1IconList(view, viewHolder.position), 0);
            }
        });
        // 任务执行人
        viewHolder.iv_head2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taskHeadIconClickListener.onItemClick(getHead2IconList(view, viewHolder.position), 0);
            }
        });
    }

    /**
     * Looks up the creator by creatorId through EasyImproveUtil and returns a list holding that
     * user's photoPath, or an empty list when no user is found.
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
     * Same as getHead1IconList, but for the assignee via assigneeId.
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

    private class ViewHolder {
        View show_area;
        RelativeLayout rl_creater;
        CircleImageView iv_head1;
        private TextView tv_name1;
        RelativeLayout rl_assign;
        private CircleImageView iv_head2;
        private TextView tv_name2;

        private TextView tv_status;
        private TextView tv_content;
        private TextView tv_time;

        /**
         * Updated on every bind; the click listeners read it to find the row's current item.
         */
        private int position;

        private ViewHolder(View itemView) {
            show_area = itemView.findViewById(R.id.show_area);
            rl_creater = (RelativeLayout) itemView.findViewById(R.id.rl_creater);
            iv_head1 = (CircleImageView) itemView.findViewById(R.id.iv_head1);
            tv_name1 = (TextView) itemView.findViewById(R.id.tv_name1);
            rl_assign = (RelativeLayout) itemView.findViewById(R.id.rl_assign);
            iv_head2 = (CircleImageView) itemView.findViewById(R.id.iv_head2);
            tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        private void setup(Context context, int position, TaskDetailBean entity) {
            this.position = position;

            UserBean userCreatorBean = null;
            // A null creatorId skips the search, which leaves userCreatorBean null, so the else
            // branch below resets the name and avatar as well.
            if (entity.creatorId != null) {
                // Linear search over the account metadata's user list that stops at the first
                // matching id.
                for (int i = 0; i < AccountController.getInstance().getCurrentMeteDataBean(context).userList.size(); i++) {
                    UserBean userBeantem = AccountController.getInstance().getCurrentMeteDataBean(context).userList.get(i);
                    // Ids are compared as long values because comparing two Long objects with ==
                    // would compare references, not numbers.
                    if (userBeantem.id.longValue() == entity.creatorId.longValue()) {
                        userCreatorBean = userBeantem;
                        break;
                    }
                }
            } else {
                tv_name1.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head1);     // 显示默认头像
            }
            if (userCreatorBean != null) {
                // The name comes from employeeName, then from name, else it is empty. The avatar
                // here uses thumb_photo, while the tap handler sends photoPath.
                if (StringUtil.isNULL(userCreatorBean.employeeName)) {
                    tv_name1.setText(StringUtil.isNULL(userCreatorBean.name) ? "" : userCreatorBean.name);
                } else {
                    tv_name1.setText(userCreatorBean.employeeName);
                }
                ImageLoaderHelper.getInstance().loadHeaderImage(userCreatorBean.thumb_photo, iv_head1);
            } else {
                tv_name1.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head1);     // 显示默认头像
            }


            UserBean userAssignBean = null;
            // Same lookup and fallbacks as for the creator, applied to assigneeId and the second
            // avatar.
            if (entity.assigneeId != null) {
                for (int i = 0; i < AccountController.getInstance().getCurrentMeteDataBean(context).userList.size(); i++) {
                    UserBean userBeantem = AccountController.getInstance().getCurrentMeteDataBean(context).userList.get(i);
                    if (userBeantem.id.longValue() == entity.assigneeId.longValue()) {
                        userAssignBean = userBeantem;
                        break;
                    }
                }
            } else {
                tv_name2.setText("");
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head2);     // 显示默认头像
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
                ImageLoaderHelper.getInstance().loadHeaderImage("", iv_head2);     // 显示默认头像
            }

            // A missing createTime clears the field so a recycled row does not keep another task's
            // time.
            if (entity.createTime != null) {
                tv_time.setText(TimeUtil.timeStampToStr(entity.createTime));
            } else {
                tv_time.setText("");
            }

            // status must be non-null here, since intValue is called on it. ASSIGNING, ASSIGNED
            // and OVER get their own backgrounds, while CANCEED, UNKNOW and any other code share
            // the cancel style.
            if (entity.status.intValue() == Constants.TaskStatus.ASSIGNING.code) {
                tv_status.setBackgroundResource(R.drawable.shape_assigning_button_n);
            } else if (entity.status.intValue() == Constants.TaskStatus.ASSIGNED.code) {
                tv_status.setBackgroundResource(R.drawable.shape_assigned_button_n);
            } else if (entity.status.intValue() == Constants.TaskStatus.OVER.code) {
                tv_status.setBackgroundResource(R.drawable.shape_over_button_n);
            } else if (entity.status.intValue() == Constants.TaskStatus.CANCEED.code) {
                tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
            } else if (entity.status.intValue() == Constants.TaskStatus.UNKNOW.code) {
                tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
            } else {
                tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
            }
            // Padding is applied after the background because setting a background drawable can
            // replace the view's padding.
            tv_status.setPadding(0, 8, 0, 8);
            // The badge text comes from Constants.TaskStatus.getEnum for the same status code.
            tv_status.setText(Constants.TaskStatus.getEnum(entity.status.intValue()));

            // When StringUtil.isNULL reports the description, the text is cleared, so a recycled
            // row never keeps another task's content.
            if (StringUtil.isNULL(entity.description)) {
                tv_content.setText("");
            } else {
                tv_content.setText(entity.description);
            }

        }
    }
}
