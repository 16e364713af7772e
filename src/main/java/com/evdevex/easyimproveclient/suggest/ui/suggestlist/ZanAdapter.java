/*
 * Lists users given as Integer ids, showing each one's header photo and name looked up through
 * EasyImproveUtil.getUserBean. Row views are recycled, with a ViewHolder kept in the view's tag.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.library.util.StringUtil;

public class ZanAdapter extends SimpleDataAdapter<Integer> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zan_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled views keep their old content, so the holder is refilled on every call.
        viewHolder.setup(context, position, getItem(position));
        return convertView;
    }

    private class ViewHolder {
        private int position;

        private View show_area;
        private ImageView iv_icon;
        private TextView tv_name;
        private View view_line;

        private ViewHolder(View contentView) {


            show_area = contentView.findViewById(R.id.show_area);
            iv_icon = (ImageView) contentView.findViewById(R.id.iv_icon);
            tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            view_line = contentView.findViewById(R.id.view_line);
        }

        /**
         * userId is unboxed, so a null item would throw. The user record is looked up again for
         * each field. employeeName is shown, or name when employeeName is null or empty. The
         * divider is hidden only on the last row: with 3 items, position 2 hides it and positions
         * 0 and 1 show it.
         */
        private void setup(Context context, int position, Integer userId) {
            this.position = position;
             ImageLoaderHelper.getInstance().loadHeaderImage(EasyImproveUtil.getUserBean(context, userId.longValue()).thumb_photo, iv_icon);
            if (StringUtil.isNULL( EasyImproveUtil.getUserBean(context, userId.longValue()).employeeName)){
                tv_name.setText(EasyImproveUtil.getUserBean(context, userId.longValue()).name);
            }else{
                tv_name.setText(EasyImproveUtil.getUserBean(context, userId.longValue()).employeeName);
            }
            if (position == getCount() - 1) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }


        }
    }
}
