/*
 * Shows KaizenTypeBean entries in list_item rows with their name and id, and passes a tap on a
 * row's show_area to the ListItemClickListener as that type's id and name. getView inflates and
 * wires a row only when no recycled view is offered, keeping its ViewHolder in the view tag;
 * recycled rows take their holder from the tag. Every call then binds the current position and
 * entry.
 */
package com.evdevex.easyimproveclient.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.enyity.KaizenTypeBean;

import org.quatetix.derive.base.SimpleDataAdapter;

public class KaizenTypeListAdapter extends SimpleDataAdapter<KaizenTypeBean> {
    ListItemClickListener mListener;

    public void setOnItemClickListener(ListItemClickListener listener) {
        this.mListener = listener;
    }

    private class ViewHolder {
        /**
         * Updated on each bind; the listener, attached once per row, looks the entry up by this
         * value when tapped, so a reused row reports its current type.
         */
        private int position;
        private View show_area;
        private TextView tv_name;
        private TextView tv_code;

        private ViewHolder(View contentView) {
            show_area = contentView.findViewById(R.id.show_area);
            tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            tv_code = (TextView) contentView.findViewById(R.id.tv_code);

        }

        private void setup(Context context, int position, KaizenTypeBean item) {
            this.position = position;
            tv_name.setText(item.name);
            // Concatenation with "" converts the id to text, e.g. 4 shows as "4"; setText with an
            // int would resolve a string resource.
            tv_code.setText(item.id + "");

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item, null);
            viewHolder = new ViewHolder(convertView);
            setupListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.setup(context, position, getItem(position));
        return convertView;
    }

    private void setupListener(ViewHolder viewHolder) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a listener registered beforehand; ListFragment sets one as soon as it
                // creates the adapter.
                mListener.onItemClick(getItem(viewHolder.position).id, getItem(viewHolder.position).name);
            }
        };

        viewHolder.show_area.setOnClickListener(listener);

    }

}
