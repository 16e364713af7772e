/*
 * Renders one ranking row per TaskBean into a tasksort_item view. It reuses rows passed back by
 * the list and keeps their looked-up child views in a ViewHolder stored as the view's tag.
 */
package com.evdevex.easyimproveclient.task.ui.tasksort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.task.entity.TaskBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.library.util.StringUtil;

public class TaskSortAdapter extends SimpleDataAdapter<TaskBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder;
        if (convertView == null) {
            // A reused convertView already carries its holder in its tag, so inflation and
            // findViewById happen only for new rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.tasksort_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setup(context, position, getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private int position;
        private View show_area;
        private TextView tv_num, tv_name, tv_amount, tv_completed, tv_percentage, tv_average;

        private ViewHolder(View contentView) {
            show_area = contentView.findViewById(R.id.show_area);
            tv_num = (TextView) contentView.findViewById(R.id.tv_num);
            tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            tv_amount = (TextView) contentView.findViewById(R.id.tv_amount);
            tv_completed = (TextView) contentView.findViewById(R.id.tv_completed);
            tv_percentage = (TextView) contentView.findViewById(R.id.tv_percentage);
            tv_average = (TextView) contentView.findViewById(R.id.tv_average);
        }

        /**
         * Fills one row from a TaskBean; the bean's id is used as the user id when looking up the
         * name.
         */
        private void setup(Context context, int position, TaskBean saskBean) {
            this.position = position;
            // The rank: the first row reads 1.
            tv_num.setText((position + 1) + "");

            // Shows the user's name, falls back to employeeName when StringUtil.isNULL reports the
            // name empty, and shows a blank when no user is found.
            UserBean userBean = EasyImproveUtil.getUserBean(context, saskBean.id);
            if (userBean != null) {
                if (StringUtil.isNULL(userBean.name)) {
                    tv_name.setText(userBean.employeeName);
                } else {
                    tv_name.setText(userBean.name);
                }
            } else {
                tv_name.setText("");
            }
            tv_amount.setText(saskBean.responsibleCount + "");
            tv_completed.setText(saskBean.finishedCount + "");
            // A null overdueCount shows a blank cell; the value goes into tv_percentage.
            if (saskBean.overdueCount != null) {
                tv_percentage.setText(saskBean.overdueCount + "");
            } else {
                tv_percentage.setText("");
            }
            // The rate is shown as is with a percent sign added, so 75 reads "75%".
            tv_average.setText(saskBean.finishRate + "%");

        }
    }

}
