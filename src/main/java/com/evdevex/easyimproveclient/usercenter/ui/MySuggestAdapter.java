/*
 * Binds a list of suggestion items into rows that show the creator's name, ID and head icon,
 * creation time, a status badge, the description, up to four thumbnail images and like and comment
 * counts. getView inflates or reuses a row and attaches its click listeners once through
 * setupListener. ViewHolder.setup then fills the row and stores the bound position, so each
 * listener looks up the item when it is clicked. The thumbnail list and the full-size image list
 * are built by the same selection rules, so the index of a tapped thumbnail is passed straight
 * into the full-size list. A tap on the like area posts a comment through SuggestController and
 * shows the fragment's progress view until the call finishes. On success it raises the item's like
 * data and refreshes the list.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.suggest.controller.SuggestController;
import com.evdevex.easyimproveclient.suggest.entity.CommentBean;
import com.evdevex.easyimproveclient.suggest.entity.SuggestDetailBean;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestCommentClickListener;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestImageClickListener;
import com.evdevex.easyimproveclient.suggest.ui.suggestlist.SuggestItemClickListener;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.util.TimeUtil;
import com.evdevex.easyimproveclient.view.CircleImageView;
import com.evdevex.easyimproveclient.view.MyImageView;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.SimpleDataAdapter;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.util.StringUtil;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

/**
 * Relies on SimpleDataAdapter for getItem and getData. The click handlers call the four listeners
 * below without a null check, so the owner must set them before any row can be clicked.
 */
public class MySuggestAdapter extends SimpleDataAdapter<SuggestDetailBean>
{
	private SuggestCommentClickListener mcommentListener;
	private SuggestItemClickListener suggestItesmClickListener;
	private SuggestImageClickListener suggestImageClickListener;
	private SuggestImageClickListener suggestHeadIconClickListener;
	/**
	 * Hosting fragment, used only to show the progress view before a like request and to close it
	 * when the request finishes.
	 */
	MySuggestFragment mySuggestFragment;
	
	public MySuggestAdapter(MySuggestFragment mySuggestFragment)
	{
		this.mySuggestFragment=mySuggestFragment;
	}

	public void setOnCommnetClickListener(SuggestCommentClickListener listener)
	{
		mcommentListener = listener;
	}

	public void setOnSuggestItemClickListener(SuggestItemClickListener listener)
	{
		suggestItesmClickListener = listener;
	}

	public void setOnSuggestImageClickListener(SuggestImageClickListener listener)
	{
		suggestImageClickListener = listener;
	}
	
	public void setOnSuggestHeadIconClickListener(SuggestImageClickListener listener)
	{
		suggestHeadIconClickListener = listener;
	}

	/**
	 * A reused convertView keeps its tagged ViewHolder and listeners, so only setup runs for it.
	 * Because of that, setup must reset every view it touches, or a reused row keeps showing the
	 * previous item's content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Context context = parent.getContext();
		ViewHolder viewHolder;
		if (convertView == null)
		{
			// Inflated with a null parent, so the layout params of the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.mysuggest_item, null);
			viewHolder = new ViewHolder(convertView);
			setupListener(viewHolder, convertView.getContext());
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and reused rows alike, and records position in the holder for the click
		// handlers.
		viewHolder.setup(context, position, getItem(position));
		return convertView;
	}

	/**
	 * Each handler reads viewHolder.position at click time, not when it is created. After the row
	 * is recycled, it therefore addresses whatever item was bound to the row last.
	 */
	private void setupListener(final ViewHolder viewHolder, final Context context)
	{
		OnClickListener commentlistener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Passes the item id, its position and the row's comment count view.
				mcommentListener.onItemClick(MySuggestAdapter.this.getItem(viewHolder.position).id, viewHolder.position, viewHolder.tv_comment);
			}
		};
		viewHolder.ll_commentarea.setOnClickListener(commentlistener);

		OnClickListener itemlistener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				suggestItesmClickListener.onItemClick(MySuggestAdapter.this.getItem(viewHolder.position));
			}
		};
		viewHolder.show_area.setOnClickListener(itemlistener);

		// Each image slot passes its index, 0 to 3, into the full-size list. Slot visibility was
		// decided by the thumbnail list, which follows the same rules, so the indexes line up.
		viewHolder.iv_1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 0);
			}
		});
		viewHolder.iv_2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 1);
			}
		});
		viewHolder.iv_3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 2);
			}
		});
		viewHolder.iv_4.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 3);
			}
		});
		
		// The head icon list always has a single entry, so index 0 is passed.
		viewHolder.iv_head.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				suggestHeadIconClickListener.onItemClick(getHeadIconList(v,viewHolder.position), 0);
			}
		});
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row. position is
	 * the adapter index that was last bound to this row.
	 */
	private class ViewHolder
	{
		private int position;
		private View show_area;
		private CircleImageView iv_head;
		private TextView tv_title;
		private TextView tv_id;
		private TextView tv_time;
		private TextView tv_status;
		private TextView tv_content;
		private MyImageView iv_1;
		private MyImageView iv_2;
		private MyImageView iv_3;
		private MyImageView iv_4;

		private LinearLayout ll_comment;
		public TextView tv_good;
		public ImageView iv_good;
		public LinearLayout ll_goodarea;
		public TextView tv_comment;
		public ImageView iv_comment;
		public LinearLayout ll_commentarea;

		private LinearLayout ll_imagelist;

		private ViewHolder(View contentView)
		{
			show_area = contentView.findViewById(R.id.show_area);
			iv_head = (CircleImageView) contentView.findViewById(R.id.iv_head);
			tv_title = (TextView) contentView.findViewById(R.id.tv_title);
			tv_id = (TextView) contentView.findViewById(R.id.tv_id);
			tv_time = (TextView) contentView.findViewById(R.id.tv_time);
			tv_status = (TextView) contentView.findViewById(R.id.tv_status);
			tv_content = (TextView) contentView.findViewById(R.id.tv_content);

			iv_1 = (MyImageView) contentView.findViewById(R.id.iv_1);
			iv_2 = (MyImageView) contentView.findViewById(R.id.iv_2);
			iv_3 = (MyImageView) contentView.findViewById(R.id.iv_3);
			iv_4 = (MyImageView) contentView.findViewById(R.id.iv_4);

			tv_good = (TextView) contentView.findViewById(R.id.tv_good);
			iv_good = (ImageView) contentView.findViewById(R.id.iv_good);

			ll_goodarea = (LinearLayout) contentView.findViewById(R.id.ll_goodarea);
			tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
			iv_comment = (ImageView) contentView.findViewById(R.id.iv_comment);
			ll_commentarea = (LinearLayout) contentView.findViewById(R.id.ll_commentarea);

			ll_comment = (LinearLayout) contentView.findViewById(R.id.ll_comment);
			ll_imagelist = (LinearLayout) contentView.findViewById(R.id.ll_imagelist);
		}

		private void setup(final Context context, final int position, final SuggestDetailBean entity)
		{
			this.position = position;
			UserBean userBean = null;
			// If creatorId is null or matches no user in the current metadata, the title is empty,
			// the ID reads "ID:" and the head icon is the default one. Ids are compared as long
			// values because both sides are Long objects.
			if (entity.creatorId != null)
			{
				// Linear search of the metadata user list, which is fetched from AccountController
				// again on every iteration. The first user whose id equals creatorId is used.
				for (int i = 0; i < AccountController.getInstance().getCurrentMeteDataBean(context).userList.size(); i++)
				{
					UserBean userBeantem = AccountController.getInstance().getCurrentMeteDataBean(context).userList.get(i);
					if (userBeantem.id.longValue() == entity.creatorId.longValue())
					{
						userBean = userBeantem;
						break;
					}
				}
			}

			if (userBean != null)
			{
				// Title falls back from employeeName to name, and to an empty string when both are
				// empty.
				if (StringUtil.isNULL(userBean.employeeName))
				{
					tv_title.setText(StringUtil.isNULL(userBean.name) ? "" : userBean.name);
				} else
				{
					tv_title.setText(userBean.employeeName);
				}
				if (StringUtil.isNULL(userBean.employeeId))
				{
					// The "ID:" prefix is shown even when the user has no employeeId.
					tv_id.setText("ID:");
				} else
				{
					tv_id.setText("ID:" + userBean.employeeId);
				}

				// The row icon uses thumb_photo, while a tap on the icon opens photoPath from
				// getHeadIconList.
				ImageLoaderHelper.getInstance().loadHeaderImage(userBean.thumb_photo, iv_head);
			} else
			{
				tv_title.setText("");
				tv_id.setText("ID:");
				ImageLoaderHelper.getInstance().loadHeaderImage(null, iv_head);
			}

			if (entity.createTime != null)
			{
				// createTime is converted to text by TimeUtil, and a null time leaves the field
				// empty.
				tv_time.setText(TimeUtil.timeStampToStr(entity.createTime));
			} else
			{
				tv_time.setText("");
			}
			// Picks the badge background from the status code. Any code not listed here gets the
			// cancel background.
			if (entity.status == Constants.KaizenStatus.ASSIGNING.code)
			{
				tv_status.setBackgroundResource(R.drawable.shape_assigning_button_n);
			} else if (entity.status == Constants.KaizenStatus.ASSIGNED.code)
			{
				tv_status.setBackgroundResource(R.drawable.shape_assigned_button_n);
			} else if (entity.status == Constants.KaizenStatus.OVER.code)
			{
				tv_status.setBackgroundResource(R.drawable.shape_over_button_n);
			} else if (entity.status == Constants.KaizenStatus.CANCEED.code)
			{
				tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
			} else if (entity.status == Constants.KaizenStatus.CHECKING.code)
			{
				tv_status.setBackgroundResource(R.drawable.shape_checking_button_n);
			} else if (entity.status == Constants.KaizenStatus.VAIN.code)
			{
				tv_status.setBackgroundResource(R.drawable.shape_vain_button_n);
			} else if(entity.status==Constants.KaizenStatus.UNKNOW.code){
				tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
			}else
			{
				tv_status.setBackgroundResource(R.drawable.shape_cancel_button_n);
			}
			// Padding is set after setBackgroundResource because changing a background can replace
			// the view's padding with the drawable's own. The values are in pixels.
			tv_status.setPadding(0, 7, 0, 7);
			// Badge text comes from KaizenStatus.getEnum for the raw status code.
			tv_status.setText(Constants.KaizenStatus.getEnum(entity.status));
			tv_content.setText(entity.description);
			// The thumbnail list has at most four entries. All four slots are hidden first, then
			// one slot is shown per entry, so with two thumbnails iv_1 and iv_2 show and iv_3 and
			// iv_4 stay GONE.
			List<String> thumbImageUrls = getThumbImageUrlList(position, context);
			if (thumbImageUrls.size() <= 0)
			{
				ll_imagelist.setVisibility(View.GONE);
			} else
			{
				ll_imagelist.setVisibility(View.VISIBLE);

				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.GONE);
				for (int i = 0; i < thumbImageUrls.size(); i++)
				{
					String imgstr = thumbImageUrls.get(i);
					if (i == 0)
					{
						iv_1.setVisibility(View.VISIBLE);
						loadImage(imgstr, iv_1);
					} else if (i == 1)
					{
						iv_2.setVisibility(View.VISIBLE);
						loadImage(imgstr, iv_2);
					} else if (i == 2)
					{
						iv_3.setVisibility(View.VISIBLE);
						loadImage(imgstr, iv_3);
					} else if (i == 3)
					{
						iv_4.setVisibility(View.VISIBLE);
						loadImage(imgstr, iv_4);
					}
				}
			}

			// Set on every bind, not in setupListener, because the handler captures this row's
			// entity. The current user's id is sent as the creator.
			ll_goodarea.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					addKaizenComment(v.getContext(), "Comment", 1, entity.id, null, AccountController.getInstance().getCurrentUser(context).id, tv_good, iv_good,
							ll_goodarea);
				}
			});

			// Only statuses 2, 3, 4 and 5 show the like and comment bar and apply the liked state.
			// Other statuses hide the bar but still fill both counts, so a reused row never shows
			// stale numbers.
			if (entity.status == 2 || entity.status == 3 || entity.status == 4 || entity.status == 5)
			{
				ll_comment.setVisibility(View.VISIBLE);
				if (entity.zanCount == null)
				{
					ll_goodarea.setEnabled(true);
					tv_good.setText("0");
					iv_good.setImageResource(R.drawable.icon_good);
				} else
				{
					// zanUserList holds Integer ids, so the current user's Long id is narrowed
					// with intValue before contains. A match disables the like area and shows the
					// liked icon, so the same user cannot like the item again from this row.
					if (entity.zanUserList.contains(AccountController.getInstance().getCurrentUser(context).id.intValue()))
					{
						ll_goodarea.setEnabled(false);
						tv_good.setText("" + entity.zanCount);
						iv_good.setImageResource(R.drawable.icon_gooded);
					} else
					{

						ll_goodarea.setEnabled(true);
						tv_good.setText("" + entity.zanCount);
						iv_good.setImageResource(R.drawable.icon_good);
					}
				}

				if (entity.commentCount == null)
				{
					tv_comment.setText("0");
				} else
				{
					tv_comment.setText("" + entity.commentCount);
				}
			} else
			{
				ll_comment.setVisibility(View.GONE);
				if (entity.zanCount == null)
				{
					tv_good.setText("0");
				} else
				{
					tv_good.setText("" + entity.zanCount);
				}

				if (entity.commentCount == null)
				{
					tv_comment.setText("0");
				} else
				{
					tv_comment.setText("" + entity.commentCount);
				}
			}

		}
	}

	// 显示大图
	public ArrayList<String> getImageUrlList(int position, Context context)
	{
		// Returns the full-size image paths, or an empty list when all eight paths are empty.
		// Before images are used in slot order, skipping empty ones, unless the status is
		// ASSIGNED, CANCEED or OVER and at least one after image exists. In that case, if no
		// before image exists, the after images are used. Otherwise the result is the first
		// non-empty before path plus the first non-empty after path. Example: status OVER with
		// before2, before3 and after1 set yields [before2, after1].
		ArrayList<String> imageUrl = new ArrayList<String>();
		SuggestDetailBean entity = getItem(position);
		if (!TextUtils.isEmpty(entity.imageAfter1Path) || !TextUtils.isEmpty(entity.imageAfter2Path) || !TextUtils.isEmpty(entity.imageAfter3Path) || !TextUtils.isEmpty(entity.imageAfter4Path)
				|| !TextUtils.isEmpty(entity.imageBefore1Path) || !TextUtils.isEmpty(entity.imageBefore2Path) || !TextUtils.isEmpty(entity.imageBefore3Path) || !TextUtils.isEmpty(entity.imageBefore4Path))
		{
			if (entity.status != Constants.KaizenStatus.ASSIGNED.code && entity.status != Constants.KaizenStatus.CANCEED.code && entity.status != Constants.KaizenStatus.OVER.code
					|| TextUtils.isEmpty(entity.imageAfter1Path) && TextUtils.isEmpty(entity.imageAfter2Path) && TextUtils.isEmpty(entity.imageAfter3Path) && TextUtils.isEmpty(entity.imageAfter4Path))
			{
				if (!TextUtils.isEmpty(entity.imageBefore1Path))
				{
					imageUrl.add(entity.imageBefore1Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore2Path))
				{
					imageUrl.add(entity.imageBefore2Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore3Path))
				{
					imageUrl.add(entity.imageBefore3Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore4Path))
				{
					imageUrl.add(entity.imageBefore4Path);
				}
			} else if (TextUtils.isEmpty(entity.imageAfter1Path) && TextUtils.isEmpty(entity.imageAfter2Path) && TextUtils.isEmpty(entity.imageAfter3Path) && TextUtils.isEmpty(entity.imageAfter4Path))
			{
				if (!TextUtils.isEmpty(entity.imageBefore1Path))
				{
					imageUrl.add(entity.imageBefore1Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore2Path))
				{
					imageUrl.add(entity.imageBefore2Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore3Path))
				{
					imageUrl.add(entity.imageBefore3Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore4Path))
				{
					imageUrl.add(entity.imageBefore4Path);
				}
			} else if (TextUtils.isEmpty(entity.imageBefore1Path) && TextUtils.isEmpty(entity.imageBefore2Path) && TextUtils.isEmpty(entity.imageBefore3Path) && TextUtils.isEmpty(entity.imageBefore4Path))
			{
				if (!TextUtils.isEmpty(entity.imageAfter1Path))
				{
					imageUrl.add(entity.imageAfter1Path);
				}
				if (!TextUtils.isEmpty(entity.imageAfter2Path))
				{
					imageUrl.add(entity.imageAfter2Path);
				}
				if (!TextUtils.isEmpty(entity.imageAfter3Path))
				{
					imageUrl.add(entity.imageAfter3Path);
				}
				if (!TextUtils.isEmpty(entity.imageAfter4Path))
				{
					imageUrl.add(entity.imageAfter4Path);
				}
			} else
			{
				// one before image followed by one after image
				if (!TextUtils.isEmpty(entity.imageBefore1Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.imageBefore1Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore2Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.imageBefore2Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore3Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.imageBefore3Path);
				}
				if (!TextUtils.isEmpty(entity.imageBefore4Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.imageBefore4Path);
				}
				// The limit of two lets only the first non-empty after path through. A before path
				// always exists in this branch, so the list ends with exactly two entries.
				if (!TextUtils.isEmpty(entity.imageAfter1Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.imageAfter1Path);
				}
				if (!TextUtils.isEmpty(entity.imageAfter2Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.imageAfter2Path);
				}
				if (!TextUtils.isEmpty(entity.imageAfter3Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.imageAfter3Path);
				}
				if (!TextUtils.isEmpty(entity.imageAfter4Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.imageAfter4Path);
				}
			}
		}
		return imageUrl;
	}
	public ArrayList<String> getThumbImageUrlList(int position, Context context)
	{
		// Applies the same selection as getImageUrlList to the thumb_ fields. If the two rule sets
		// drift apart, a tapped slot index no longer points to the matching full-size image.
		ArrayList<String> imageUrl = new ArrayList<String>();
		SuggestDetailBean entity = getItem(position);
		if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path) || !TextUtils.isEmpty(entity.thumb_imageAfter2Path) || !TextUtils.isEmpty(entity.thumb_imageAfter3Path) || !TextUtils.isEmpty(entity.thumb_imageAfter4Path)
				|| !TextUtils.isEmpty(entity.thumb_imageBefore1Path) || !TextUtils.isEmpty(entity.thumb_imageBefore2Path) || !TextUtils.isEmpty(entity.thumb_imageBefore3Path) || !TextUtils.isEmpty(entity.thumb_imageBefore4Path))
		{
			if (entity.status != Constants.KaizenStatus.ASSIGNED.code && entity.status != Constants.KaizenStatus.CANCEED.code && entity.status != Constants.KaizenStatus.OVER.code
					|| TextUtils.isEmpty(entity.thumb_imageAfter1Path) && TextUtils.isEmpty(entity.thumb_imageAfter2Path) && TextUtils.isEmpty(entity.thumb_imageAfter3Path) && TextUtils.isEmpty(entity.thumb_imageAfter4Path))
			{
				if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path))
				{
					imageUrl.add(entity.thumb_imageBefore1Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path))
				{
					imageUrl.add(entity.thumb_imageBefore2Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path))
				{
					imageUrl.add(entity.thumb_imageBefore3Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path))
				{
					imageUrl.add(entity.thumb_imageBefore4Path);
				}
			} else if (TextUtils.isEmpty(entity.thumb_imageAfter1Path) && TextUtils.isEmpty(entity.thumb_imageAfter2Path) && TextUtils.isEmpty(entity.thumb_imageAfter3Path) && TextUtils.isEmpty(entity.thumb_imageAfter4Path))
			{
				if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path))
				{
					imageUrl.add(entity.thumb_imageBefore1Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path))
				{
					imageUrl.add(entity.thumb_imageBefore2Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path))
				{
					imageUrl.add(entity.thumb_imageBefore3Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path))
				{
					imageUrl.add(entity.thumb_imageBefore4Path);
				}
			} else if (TextUtils.isEmpty(entity.thumb_imageBefore1Path) && TextUtils.isEmpty(entity.thumb_imageBefore2Path) && TextUtils.isEmpty(entity.thumb_imageBefore3Path) && TextUtils.isEmpty(entity.thumb_imageBefore4Path))
			{
				if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path))
				{
					imageUrl.add(entity.thumb_imageAfter1Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter2Path))
				{
					imageUrl.add(entity.thumb_imageAfter2Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter3Path))
				{
					imageUrl.add(entity.thumb_imageAfter3Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter4Path))
				{
					imageUrl.add(entity.thumb_imageAfter4Path);
				}
			} else
			{
				// one before thumbnail followed by one after thumbnail
				if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.thumb_imageBefore1Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.thumb_imageBefore2Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.thumb_imageBefore3Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path) && imageUrl.size() < 1)
				{
					imageUrl.add(entity.thumb_imageBefore4Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.thumb_imageAfter1Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter2Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.thumb_imageAfter2Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter3Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.thumb_imageAfter3Path);
				}
				if (!TextUtils.isEmpty(entity.thumb_imageAfter4Path) && imageUrl.size() < 2)
				{
					imageUrl.add(entity.thumb_imageAfter4Path);
				}
			}
		}
		return imageUrl;
	}
	
	//获取头像显示链接
	public ArrayList<String> getHeadIconList(View v, int position)
	{
		// Returns a one-entry list holding the creator's photoPath, looked up by creatorId through
		// EasyImproveUtil.
		ArrayList<String> imageUrl = new ArrayList<String>();
		SuggestDetailBean entity = getItem(position);		
		UserBean userBean = EasyImproveUtil.getUserBean(v.getContext(), entity.creatorId);
		imageUrl.add(userBean.photoPath);
		return imageUrl;
	}

	/**
	 * Sends a like for item kaizenId as a comment with objType "Comment" and commentType 1. The
	 * caller in setup passes null content and the current user's id. The progress view opens
	 * before the request and is closed in onFinish.
	 */
	public void addKaizenComment(final Context context, final String objType, final Integer commentType, final Long kaizenId, String content, Long creatorId, final TextView tv_good, final ImageView iv_good,
			final LinearLayout ll_goodarea)
	{
		mySuggestFragment.showProgressView();
		SuggestController.getInstance().addKaizenComment(context, objType, commentType, kaizenId, content, creatorId, new OnReceiveListener<CommentBean>()
		{
			@Override
			public void onSucceed(CommentBean entity, HttpResponse response)
			{
				// The new count comes from the displayed text, which setup always sets to a
				// number. For example, "4" becomes "5".
				int likeCount = Integer.parseInt(tv_good.getText().toString());
				likeCount = likeCount + 1;
				tv_good.setText("" + likeCount);
				ll_goodarea.setEnabled(false);
				iv_good.setImageResource(R.drawable.icon_gooded);
				// The liked item itself is updated as well, so a rebind or a recycled row shows
				// the count and liked state of its own item.
				for (SuggestDetailBean suggestDetailBean : getData())
				{
					// Ids are compared as long values because both are Long objects. Every item
					// with a matching id is updated.
					if (suggestDetailBean.id.longValue() == kaizenId.longValue())
					{
						suggestDetailBean.zanCount = suggestDetailBean.zanCount == null ? 1 : suggestDetailBean.zanCount + 1;
						if (suggestDetailBean.zanUserList == null)
						{
							suggestDetailBean.zanUserList = new ArrayList<Integer>();
						}
						suggestDetailBean.zanUserList.add(AccountController.getInstance().getCurrentUser(context).id.intValue());
					}
				}
				// Rebinds the visible rows from the updated data, which overrides the direct view
				// changes made above.
				notifyDataSetChanged();
			}

			@Override
			public void onError(CommentBean entity, String errorMsg)
			{
				// The server's error message is shown as a toast, and the row's like state is left
				// unchanged.
				Toaster.toast(errorMsg);
			}

			@Override
			public void onFinish(CommentBean entity, String errorMsg)
			{
				mySuggestFragment.closeProgressView();
			}
		});
	}

	public void loadImage(String path, ImageView iv)
	{
		// Clears the old bitmap first so a recycled slot does not show another item's image while
		// the new one loads. An empty path makes the slot INVISIBLE, which unlike GONE keeps its
		// space in the row.
		iv.setImageBitmap(null);
		if (!TextUtils.isEmpty(path))
		{
			iv.setVisibility(View.VISIBLE);
			ImageLoaderHelper.getInstance().loadImage(path, iv);
		} else
		{
			iv.setVisibility(View.INVISIBLE);
		}
	}
}
