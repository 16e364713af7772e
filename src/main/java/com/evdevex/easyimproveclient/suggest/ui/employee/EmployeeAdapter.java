/*
 * Binds employee ranking rows, each showing the rank, the employee's display name and one score,
 * and reuses recycled rows through a ViewHolder kept in the row tag. The constructor's type picks
 * which bean field is the score: tntegraType shows point, and any other value shows kaizenCount.
 */
package com.evdevex.easyimproveclient.suggest.ui.employee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.library.util.StringUtil;

public class EmployeeAdapter extends SimpleDataAdapter<SuggestBean> {
    public final int tntegraType = 1;
    public final int suggestType = 2;
    /**
     * The constructor overwrites this default. Callers pass 1 or 2 as plain numbers, matching
     * tntegraType and suggestType.
     */
    private int type = tntegraType;

    public EmployeeAdapter(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        Context context = parent.getContext();
        ViewHolder holder = null;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.employee_item, null);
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
        private TextView tv_score;
        private int position;

        private ViewHolder(View contentView) {
            show_area = contentView.findViewById(R.id.show_area);
            tv_num = (TextView) contentView.findViewById(R.id.tv_num);
            tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            tv_score = (TextView) contentView.findViewById(R.id.tv_score);
        }

        private void setup(Context context, int position, SuggestBean object) {
            this.position = position;
            // The rank: the first row reads 1.
            tv_num.setText((position + 1) + "");
            // Looks up the user by the bean's id. When no user is found, the name is cleared so
            // that a recycled row does not keep the previous person's name.
            UserBean userInfo = EasyImproveUtil.getUserBean(context, object.id.intValue());
            if (userInfo != null) {
                // Prefers employeeName, and falls back to name when StringUtil.isNULL reports
                // employeeName as empty.
                if (StringUtil.isNULL(userInfo.employeeName)) {
                    tv_name.setText(userInfo.name);
                } else {
                    tv_name.setText(userInfo.employeeName);
                }
            } else {
                tv_name.setText("");
            }
            // The type is fixed for each adapter, so every row in one list shows the same kind of
            // score.
            if (type == tntegraType) {
                tv_score.setText(object.point + "");

            } else {
                tv_score.setText(object.kaizenCount + "");
            }
        }

    }
}
