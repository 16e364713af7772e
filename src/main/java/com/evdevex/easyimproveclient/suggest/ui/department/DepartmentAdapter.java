/*
 * Binds one department's ranking figures into each row of a list. getView reuses a recycled row
 * when one is offered, and keeps that row's text views in a ViewHolder stored as the row's tag.
 * ViewHolder.setup then writes the rank, the department name and four counts for the item at that
 * position. Every text is rewritten on each bind, so nothing from a recycled row's earlier item
 * stays on screen.
 */
package com.evdevex.easyimproveclient.suggest.ui.department;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import org.quatetix.derive.base.SimpleDataAdapter;

public class DepartmentAdapter extends SimpleDataAdapter<SuggestBean> {

    /**
     * Inflates department_item only when no row is offered for reuse; otherwise the holder saved
     * in the tag spares the findViewById lookups. The holder is set up on every call, whether the
     * row is new or recycled.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.department_item, null);
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        holder.setup(context, position, getItem(position));

        return contentView;
    }

    private class ViewHolder {

        private View show_area;
        private TextView tv_num;
        private TextView tv_name;
        private TextView tv_amount;
        private TextView tv_completed;
        private TextView tv_percentage;
        private TextView tv_average;
        private int position;

        /**
         * Looks up the row's views once; the casts expect department_item to declare these ids as
         * TextViews.
         */
        private ViewHolder(View contentView) {
            show_area = contentView.findViewById(R.id.show_area);
            tv_num = (TextView) contentView.findViewById(R.id.tv_num);
            tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            tv_amount = (TextView) contentView.findViewById(R.id.tv_amount);
            tv_completed = (TextView) contentView.findViewById(R.id.tv_completed);
            tv_percentage = (TextView) contentView.findViewById(R.id.tv_percentage);
            tv_average = (TextView) contentView.findViewById(R.id.tv_average);
        }

        private void setup(Context context, int position, SuggestBean object) {
            this.position = position;
            // The rank: the first row reads 1.
            tv_num.setText((position + 1) + "");
            // The department name is resolved through EasyImproveUtil from the bean's id.
            tv_name.setText(EasyImproveUtil.getDepartmentName(context, object.id));
            // Counts may be null, and a null field empties that text, so a recycled row does not
            // keep the previous department's figure.
            if (object.totalKaizenCount != null) {
                tv_amount.setText(object.totalKaizenCount + "");
            } else {
                tv_amount.setText("");
            }
            if (object.finishedKaizenCount != null) {
                tv_completed.setText(object.finishedKaizenCount + "");
            } else {
                tv_completed.setText("");
            }
            if (object.finishRate != null) {
                // Only the rate gets a percent sign appended, so a finishRate of "75" reads 75%;
                // the other counts are shown as they are.
                tv_percentage.setText(object.finishRate + "%");
            } else {
                tv_percentage.setText("");
            }
            if (object.perCapita != null) {
                tv_average.setText(object.perCapita + "");
            } else {
                tv_average.setText("");
            }
        }

    }

}
