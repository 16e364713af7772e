/*
 * Lists work centers in a recycled ListView, showing each bean's name and its id as text. A tap on
 * a row's show_area reaches the ListItemClickListener as that item's id and name. getView inflates
 * list_item only for a new row, wires its click handler and caches a ViewHolder in the view's tag.
 * Every later bind only refreshes the holder's position and texts.
 */
package com.evdevex.easyimproveclient.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.enyity.WorkCenterBean;

import org.quatetix.derive.base.SimpleDataAdapter;

public class WorkCentertListAdapter extends SimpleDataAdapter<WorkCenterBean> {

    /**
     * Set through setOnItemClickListener and read only when a row is tapped.
     */
    ListItemClickListener mListener;

    public void setOnItemClickListener(ListItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        final ViewHolder viewHolder;
        // A fresh row gets its holder and click handler here, while a recycled row takes both back
        // from its tag, so each row view carries exactly one handler.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder(convertView);
            setupListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setup(context, position, getItem(position));
        return convertView;
    }

    private void setupListener(final ViewHolder viewHolder) {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is rewritten on every bind, so a recycled row reports the
                // item it shows now, not the one it was created for.
                mListener.onItemClick(getItem(viewHolder.position).id,getItem(viewHolder.position).name);
            }
        };
        viewHolder.show_area.setOnClickListener(listener);
    }

    private class ViewHolder {
        private int position;
        private View show_area;
        private TextView tv_name;
        private TextView tv_code;
        private ViewHolder(View contentView) {
            show_area = contentView.findViewById(R.id.show_area);
            tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            tv_code = (TextView) contentView.findViewById(R.id.tv_code);

        }

        private void setup(Context context, int position, WorkCenterBean bean) {
            this.position = position;
            tv_name.setText(bean.name);
            // Concatenating an empty string turns the id into text, so id 12 shows as "12".
            tv_code.setText(bean.id + "");

        }
    }
}
