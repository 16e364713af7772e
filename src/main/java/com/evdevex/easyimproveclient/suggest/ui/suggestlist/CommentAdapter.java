/*
 * Shows comments as list rows and forwards a long press on a row to the registered
 * CommentDeleteClickListener. A row view is inflated once and given a ViewHolder that caches its
 * child views and the long-press listener, and is then reused. Each getView call refreshes the
 * holder with the current position and item, and the listener reads that position at press time.
 * setDeleteCommentListen must be called before any row is long-pressed.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.entity.CommentBean;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.library.util.StringUtil;

public class CommentAdapter extends SimpleDataAdapter<CommentBean> {

	public void setDeleteCommentListen(CommentDeleteClickListener commentDeleteListen) {
		this.commentDeleteClickListener = commentDeleteListen;
	}

	public CommentDeleteClickListener commentDeleteClickListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder = null;
		// Only a new row is given a holder and listener; a recycled row reuses its tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			holder = new ViewHolder(convertView);
			setListen(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setup(context, position, getItem(position));
		return convertView;
	}

	public void setListen(final ViewHolder holder) {
		// 长按删除留言
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Reads holder.position when the press happens, not when the listener was made: if
				// a row first built for position 0 is recycled to show position 7, the press
				// reports getItem(7).
				commentDeleteClickListener.onLongClick(getItem(holder.position));
				return false;
			}
		};
		holder.show_area.setOnLongClickListener(onLongClickListener);
	}

	private class ViewHolder {

		private View show_area;
		private ImageView iv_icon;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_content;
		private View view_line;

		private int position;

		private ViewHolder(View contentView) {
			show_area = contentView.findViewById(R.id.show_area);
			iv_icon = (ImageView) contentView.findViewById(R.id.iv_icon);
			tv_name = (TextView) contentView.findViewById(R.id.tv_name);
			tv_time = (TextView) contentView.findViewById(R.id.tv_time);
			tv_content = (TextView) contentView.findViewById(R.id.tv_content);
			view_line = contentView.findViewById(R.id.view_line);
		}

		private void setup(Context context, int position, CommentBean bean) {
			this.position = position;
			ImageLoaderHelper.getInstance()
					.loadHeaderImage(EasyImproveUtil.getUserBean(context, bean.creatorId).thumb_photo, iv_icon);
			// Prefers employeeName and falls back to name when StringUtil.isNULL reports
			// employeeName as empty.
			if (StringUtil.isNULL(EasyImproveUtil.getUserBean(context, bean.creatorId).employeeName)) {
				tv_name.setText(EasyImproveUtil.getUserBean(context, bean.creatorId).name);
			} else {
				tv_name.setText(EasyImproveUtil.getUserBean(context, bean.creatorId).employeeName);
			}
			tv_time.setText(TimeUtil.timeStampToStr(bean.createTime));
			tv_content.setText("" + bean.content);
			// Hides the divider under the last row only: with getCount() of 5, position 4 hides it
			// and positions 0 to 3 show it. The explicit VISIBLE branch undoes a GONE left on a
			// recycled view.
			if (position == getCount() - 1) {
				view_line.setVisibility(View.GONE);
			} else {
				view_line.setVisibility(View.VISIBLE);
			}
		}
	}

	public interface CommentDeleteClickListener {
		void onLongClick(CommentBean commentBean);
	}
}
