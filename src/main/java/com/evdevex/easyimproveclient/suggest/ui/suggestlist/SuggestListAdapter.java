/*
 * Binds a list of suggestion records to list rows and turns row taps into listener calls and like
 * requests. getView inflates a row or reuses a recycled one. It builds a ViewHolder and wires its
 * click handlers once per inflated row, then calls ViewHolder.setup on every bind to fill the row
 * for the current position. The handlers read the holder's position field at click time, so a
 * recycled row always reports the item it shows now. A like goes through addKaizenComment, which
 * on success updates the row's views and the matching records in the adapter data before passing
 * the list back through changeData. getImageUrlList and getThumbImageUrlList apply the same
 * selection rule, so thumbnail index i matches full-size index i when both sets of paths are
 * filled alike.
 */
package com.evdevex.easyimproveclient.suggest.ui.suggestlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
 * Items are SuggestDetailBean records; getItem, getData and changeData come from
 * SimpleDataAdapter.
 */
public class SuggestListAdapter extends SimpleDataAdapter<SuggestDetailBean> {

	/**
	 * Each listener below is called without a null check, so it has to be set through its setter
	 * before rows are shown and tapped.
	 */
	private SuggestCommentClickListener mcommentListener;
	private SuggestItemClickListener suggestItesmClickListener;
	private SuggestItemLongClickListener suggestItesLongmClickListener;
	private SuggestImageClickListener suggestImageClickListener;
	/**
	 * The head-icon listener reuses the image-click type; it always gets a one-element list and
	 * index 0.
	 */
	private SuggestImageClickListener suggestHeadIconClickListener;
	/**
	 * Used only to show and hide the progress view around comment requests of type 2.
	 */
	SuggestListFragment suggestListFragment;

	public SuggestListAdapter(SuggestListFragment suggestListFragment) {
		super();
		this.suggestListFragment = suggestListFragment;
	}

	public void setOnCommnetClickListener(
			SuggestCommentClickListener l) {
		mcommentListener = l;
	}

	public void setOnSuggestItemClickListener(SuggestItemClickListener l) {
		suggestItesmClickListener = l;
	}

	public void setOnSuggestLongItemClickListener(
			SuggestItemLongClickListener l) {
		suggestItesLongmClickListener = l;
	}

	public void setOnSuggestImageClickListener(SuggestImageClickListener l) {
		suggestImageClickListener = l;
	}

	public void setOnSuggestHeadIconClickListener(SuggestImageClickListener l) {
		suggestHeadIconClickListener = l;
	}

	/**
	 * A new row is inflated only when there is no view to recycle; in either case setup runs
	 * afterwards, so every bind refreshes all row content.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.suggest_item, null);
			viewHolder = new ViewHolder(convertView);
			// Listeners are attached once per inflated row and never re-created on reuse. They
			// stay correct because they look up the item through viewHolder.position when clicked
			// rather than capturing the position passed here.
			setupListener(viewHolder, convertView.getContext());
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// setup has to run on every bind because it also stores the position that the handlers
		// from setupListener read.
		viewHolder.setup(context, position, getItem(position));
		return convertView;
	}

	/**
	 * Each handler resolves its item through viewHolder.position at click time, so a handler
	 * attached to a recycled row acts on whatever item that row shows now.
	 */
	private void setupListener(final ViewHolder viewHolder, final Context context) {
		View.OnClickListener commentlistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the record id, its position and the comment count view, so
				// the caller can update that count in place.
				mcommentListener.onItemClick(getItem(viewHolder.position).id, viewHolder.position, viewHolder.tv_comment);
			}
		};
		viewHolder.ll_commentarea.setOnClickListener(commentlistener);

		View.OnClickListener itemlistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestItesmClickListener.onItemClick(getItem(viewHolder.position));
			}
		};
		viewHolder.show_area.setOnClickListener(itemlistener);

		View.OnLongClickListener itemLongListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the row's click listener does not
				// also fire for it.
				suggestItesLongmClickListener.onItemLongClick(getItem(viewHolder.position));
				return true;
			}
		};
		viewHolder.show_area.setOnLongClickListener(itemLongListener);

		// The four image views pass the full-size list along with their own index 0 to 3. setup
		// fills iv_1 to iv_4 in order from the thumbnail list, so tapping the second visible image
		// opens index 1.
		viewHolder.iv_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 0);
			}
		});
		viewHolder.iv_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 1);
			}
		});
		viewHolder.iv_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 2);
			}
		});
		viewHolder.iv_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestImageClickListener.onItemClick(getImageUrlList(viewHolder.position, context), 3);
			}
		});

		// Passes a one-item list holding the creator's photoPath, built by getHeadIconList at
		// click time.
		viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suggestHeadIconClickListener.onItemClick(getHeadIconList(v, viewHolder.position), 0);
			}
		});
	}

	/**
	 * Sends a like or comment through SuggestController and updates the row's like views on
	 * success. Only commentType 2 shows the progress view. The like button in setup passes 1, so
	 * likes run without it.
	 */
	public void addKaizenComment(Context context, String objType, final Integer commentType, final Long kaizenId, String content,
			Long creatorId, final TextView tv_good,
			final ImageView iv_good, final LinearLayout ll_goodarea) {
		if (commentType == 2) {
			suggestListFragment.showProgressView();
		}
		SuggestController.getInstance().addKaizenComment(context, objType, commentType, kaizenId, content, creatorId,
				new OnReceiveListener<CommentBean>() {
					@Override
					public void onSucceed(CommentBean entity, HttpResponse response) {
						// The current count is read back from the view's text; setup always writes
						// a number there. For example, "3" becomes "4".
						int likeCount = Integer.parseInt(tv_good.getText().toString());
						likeCount++;
						tv_good.setText(""+ likeCount);
						// Disabling the area stops the same user from liking the same row twice
						// before the next bind.
						ll_goodarea.setEnabled(false);
						iv_good.setImageResource(R.drawable.icon_gooded);
						List<SuggestDetailBean> suggestDetails = getData();
						// The loop does not stop at the first match, so every record whose id
						// equals kaizenId gets the extra like and the user id.
						for (int k = 0 ; k < suggestDetails.size(); k ++) {
							SuggestDetailBean suggestDetailBean = suggestDetails.get(k);
							if (suggestDetailBean.id.longValue() == kaizenId.longValue()) {
								if (suggestDetailBean.zanCount == null) {
									suggestDetailBean.zanCount = 1;
								} else {
									suggestDetailBean.zanCount = suggestDetailBean.zanCount + 1;
								}
								// A record with no like list gets a new one holding only the
								// current user, so setup's contains check will find them on the
								// next bind.
								if (suggestDetailBean.zanUserList == null) {
									List<Integer> zanUserList = new ArrayList<Integer>();
									zanUserList.add(AccountController.getInstance().getCurrentUser(context).id.intValue());
									suggestDetailBean.zanUserList = zanUserList;
								} else {
									suggestDetailBean.zanUserList.add(AccountController.getInstance().getCurrentUser(context).id.intValue());
								}
							}
						}
						// Handing the edited list back lets later binds, including recycled rows,
						// show the new count and liked state from the data rather than from the
						// views touched above.
						changeData(suggestDetails);
					}

					@Override
					public void onError(CommentBean entity, String errorMsg) {
						Toaster.toast(errorMsg);
					}

					@Override
					public void onFinish(CommentBean entity, String errorMsg) {
						// Mirrors the check before the request, so the progress view is closed
						// only when it was opened, whether the request succeeded or failed.
						if (commentType == 2) {
							suggestListFragment.closeProgressView();
						}
					}

				});
	}

	/**
	 * Resolves the item's creator through EasyImproveUtil.getUserBean, using the tapped view's
	 * context, and returns a list holding only that user's photo path.
	 */
	public ArrayList<String> getHeadIconList(View v, int position) {
		ArrayList<String> imageUrl = new ArrayList<>();
		SuggestDetailBean entity = getItem(position);
		UserBean userBean = EasyImproveUtil.getUserBean(v.getContext(), entity.creatorId);
		imageUrl.add(userBean.photoPath);
		return imageUrl;
	}

	/**
	 * Slots are taken in order 1 to 4, and null or empty paths are skipped. The result is
	 * therefore between zero and four paths, in slot order.
	 */
	public ArrayList<String> getImageUrlList(int position, Context context) {
		ArrayList<String> imageUrl = new ArrayList<>();
		SuggestDetailBean entity = getItem(position);
		// Before images are shown unless the suggestion is assigned, cancelled or over and has after images;
		// then after images alone if there are no before images, otherwise one of each
		if (!TextUtils.isEmpty(entity.imageAfter1Path) || !TextUtils.isEmpty(entity.imageAfter2Path) || !TextUtils.isEmpty(entity.imageAfter3Path) || !TextUtils.isEmpty(entity.imageAfter4Path)
				|| !TextUtils.isEmpty(entity.imageBefore1Path) || !TextUtils.isEmpty(entity.imageBefore2Path) || !TextUtils.isEmpty(entity.imageBefore3Path) || !TextUtils.isEmpty(entity.imageBefore4Path)) {
			if ((entity.status == Constants.KaizenStatus.ASSIGNED.code || entity.status == Constants.KaizenStatus.CANCEED.code || entity.status == Constants.KaizenStatus.OVER.code) &&
					!(TextUtils.isEmpty(entity.imageAfter1Path) && TextUtils.isEmpty(entity.imageAfter2Path) && TextUtils.isEmpty(entity.imageAfter3Path) && TextUtils.isEmpty(entity.imageAfter4Path))) {
				if (TextUtils.isEmpty(entity.imageAfter1Path) && TextUtils.isEmpty(entity.imageAfter2Path) && TextUtils.isEmpty(entity.imageAfter3Path) && TextUtils.isEmpty(entity.imageAfter4Path)) {
					if (!TextUtils.isEmpty(entity.imageBefore1Path))
						imageUrl.add(entity.imageBefore1Path);
					if (!TextUtils.isEmpty(entity.imageBefore2Path))
						imageUrl.add(entity.imageBefore2Path);
					if (!TextUtils.isEmpty(entity.imageBefore3Path))
						imageUrl.add(entity.imageBefore3Path);
					if (!TextUtils.isEmpty(entity.imageBefore4Path))
						imageUrl.add(entity.imageBefore4Path);
				} else if (TextUtils.isEmpty(entity.imageBefore1Path) && TextUtils.isEmpty(entity.imageBefore2Path) && TextUtils.isEmpty(entity.imageBefore3Path) && TextUtils.isEmpty(entity.imageBefore4Path)) {
					if (!TextUtils.isEmpty(entity.imageAfter1Path))
						imageUrl.add(entity.imageAfter1Path);
					if (!TextUtils.isEmpty(entity.imageAfter2Path))
						imageUrl.add(entity.imageAfter2Path);
					if (!TextUtils.isEmpty(entity.imageAfter3Path))
						imageUrl.add(entity.imageAfter3Path);
					if (!TextUtils.isEmpty(entity.imageAfter4Path))
						imageUrl.add(entity.imageAfter4Path);
				} else {
					// Keeps the first filled before image and the first filled after image.
					// Example: before2 and before3 set, after1 and after4 set gives [before2,
					// after1], because the size checks stop each group after one entry.
					if (!TextUtils.isEmpty(entity.imageBefore1Path) && imageUrl.size() < 1)
						imageUrl.add(entity.imageBefore1Path);
					if (!TextUtils.isEmpty(entity.imageBefore2Path) && imageUrl.size() < 1)
						imageUrl.add(entity.imageBefore2Path);
					if (!TextUtils.isEmpty(entity.imageBefore3Path) && imageUrl.size() < 1)
						imageUrl.add(entity.imageBefore3Path);
					if (!TextUtils.isEmpty(entity.imageBefore4Path) && imageUrl.size() < 1)
						imageUrl.add(entity.imageBefore4Path);
					if (!TextUtils.isEmpty(entity.imageAfter1Path) && imageUrl.size() < 2)
						imageUrl.add(entity.imageAfter1Path);
					if (!TextUtils.isEmpty(entity.imageAfter2Path) && imageUrl.size() < 2)
						imageUrl.add(entity.imageAfter2Path);
					if (!TextUtils.isEmpty(entity.imageAfter3Path) && imageUrl.size() < 2)
						imageUrl.add(entity.imageAfter3Path);
					if (!TextUtils.isEmpty(entity.imageAfter4Path) && imageUrl.size() < 2)
						imageUrl.add(entity.imageAfter4Path);
				}
			} else {
				// Reached when the status is not one of the three above or there are no after
				// images. Example: an ASSIGNING item with only after1 set gives an empty list.
				if (!TextUtils.isEmpty(entity.imageBefore1Path))
					imageUrl.add(entity.imageBefore1Path);
				if (!TextUtils.isEmpty(entity.imageBefore2Path))
					imageUrl.add(entity.imageBefore2Path);
				if (!TextUtils.isEmpty(entity.imageBefore3Path))
					imageUrl.add(entity.imageBefore3Path);
				if (!TextUtils.isEmpty(entity.imageBefore4Path))
					imageUrl.add(entity.imageBefore4Path);
			}
		}
		// The list is empty when no image path is set at all.
		return imageUrl;
	}
	
	/**
	 * setup uses this list to fill the row's image strip, so the row shows at most four
	 * thumbnails.
	 */
	public ArrayList<String> getThumbImageUrlList(int position, Context context) {
		ArrayList<String> imageUrl = new ArrayList<>();
		SuggestDetailBean entity = getItem(position);
		// Same selection as getImageUrlList, on the thumbnail paths
		if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path) || !TextUtils.isEmpty(entity.thumb_imageAfter2Path) || !TextUtils.isEmpty(entity.thumb_imageAfter3Path) || !TextUtils.isEmpty(entity.thumb_imageAfter4Path)
				|| !TextUtils.isEmpty(entity.thumb_imageBefore1Path) || !TextUtils.isEmpty(entity.thumb_imageBefore2Path) || !TextUtils.isEmpty(entity.thumb_imageBefore3Path) || !TextUtils.isEmpty(entity.thumb_imageBefore4Path)) {
			if ((entity.status == Constants.KaizenStatus.ASSIGNED.code || entity.status == Constants.KaizenStatus.CANCEED.code || entity.status == Constants.KaizenStatus.OVER.code) &&
					!(TextUtils.isEmpty(entity.thumb_imageAfter1Path) && TextUtils.isEmpty(entity.thumb_imageAfter2Path) && TextUtils.isEmpty(entity.thumb_imageAfter3Path) && TextUtils.isEmpty(entity.thumb_imageAfter4Path))) {
				if (TextUtils.isEmpty(entity.thumb_imageAfter1Path) && TextUtils.isEmpty(entity.thumb_imageAfter2Path) && TextUtils.isEmpty(entity.thumb_imageAfter3Path) && TextUtils.isEmpty(entity.thumb_imageAfter4Path)) {
					if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path))
						imageUrl.add(entity.thumb_imageBefore1Path);
					if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path))
						imageUrl.add(entity.thumb_imageBefore2Path);
					if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path))
						imageUrl.add(entity.thumb_imageBefore3Path);
					if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path))
						imageUrl.add(entity.thumb_imageBefore4Path);
				} else if (TextUtils.isEmpty(entity.thumb_imageBefore1Path) && TextUtils.isEmpty(entity.thumb_imageBefore2Path) && TextUtils.isEmpty(entity.thumb_imageBefore3Path) && TextUtils.isEmpty(entity.thumb_imageBefore4Path)) {
					if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path))
						imageUrl.add(entity.thumb_imageAfter1Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter2Path))
						imageUrl.add(entity.thumb_imageAfter2Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter3Path))
						imageUrl.add(entity.thumb_imageAfter3Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter4Path))
						imageUrl.add(entity.thumb_imageAfter4Path);
				} else {
					if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path) && imageUrl.size() < 1)
						imageUrl.add(entity.thumb_imageBefore1Path);
					if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path) && imageUrl.size() < 1)
						imageUrl.add(entity.thumb_imageBefore2Path);
					if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path) && imageUrl.size() < 1)
						imageUrl.add(entity.thumb_imageBefore3Path);
					if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path) && imageUrl.size() < 1)
						imageUrl.add(entity.thumb_imageBefore4Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter1Path) && imageUrl.size() < 2)
						imageUrl.add(entity.thumb_imageAfter1Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter2Path) && imageUrl.size() < 2)
						imageUrl.add(entity.thumb_imageAfter2Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter3Path) && imageUrl.size() < 2)
						imageUrl.add(entity.thumb_imageAfter3Path);
					if (!TextUtils.isEmpty(entity.thumb_imageAfter4Path) && imageUrl.size() < 2)
						imageUrl.add(entity.thumb_imageAfter4Path);
				}
			} else {
				if (!TextUtils.isEmpty(entity.thumb_imageBefore1Path))
					imageUrl.add(entity.thumb_imageBefore1Path);
				if (!TextUtils.isEmpty(entity.thumb_imageBefore2Path))
					imageUrl.add(entity.thumb_imageBefore2Path);
				if (!TextUtils.isEmpty(entity.thumb_imageBefore3Path))
					imageUrl.add(entity.thumb_imageBefore3Path);
				if (!TextUtils.isEmpty(entity.thumb_imageBefore4Path))
					imageUrl.add(entity.thumb_imageBefore4Path);
			}
		}
		return imageUrl;
	}
	
	/**
	 * The old bitmap is cleared first so that a recycled row does not show its previous image
	 * while the new one loads. An empty path makes the view INVISIBLE, which keeps its space in
	 * the layout.
	 */
	public void loadImage(String path, ImageView iv) {
		iv.setImageBitmap(null);
		if (!TextUtils.isEmpty(path)) {
			iv.setVisibility(View.VISIBLE);
			ImageLoaderHelper.getInstance().loadImage(path, iv);
		} else {
			iv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Caches the row's child views. Its position field is rewritten on every bind and read by the
	 * handlers wired in setupListener.
	 */
	private class ViewHolder {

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

		public TextView tv_good;
		public ImageView iv_good;
		public LinearLayout ll_goodarea;

		public TextView tv_comment;
		public ImageView iv_comment;
		public LinearLayout ll_commentarea;

		private LinearLayout ll_comment;
		private LinearLayout ll_imagelist;

		private int position;

		/**
		 * Finds each child view by id once per inflated row, so later binds avoid repeated
		 * lookups.
		 */
		private ViewHolder(View contentView) {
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
			ll_goodarea = (LinearLayout) contentView
					.findViewById(R.id.ll_goodarea);

			tv_comment = (TextView) contentView.findViewById(R.id.tv_comment);
			iv_comment = (ImageView) contentView.findViewById(R.id.iv_comment);
			ll_commentarea = (LinearLayout) contentView
					.findViewById(R.id.ll_commentarea);

			ll_comment = (LinearLayout) contentView
					.findViewById(R.id.ll_comment);
			ll_imagelist = (LinearLayout) contentView
					.findViewById(R.id.ll_imagelist);
		}

		/**
		 * Rewrites every field of the row on each call, because a recycled row still holds the
		 * previous item's values.
		 */
		private void setup(Context context, int position, final SuggestDetailBean entity) {
			this.position = position;
			UserBean userBean = null;
			// Looks up the creator by a linear scan of the metadata user list. If no user matches,
			// the title is empty, the id reads "ID:" and the head icon is the default one.
			if (entity.creatorId != null) {
				if (AccountController.getInstance().getCurrentMeteDataBean(context) != null) {
					if (AccountController.getInstance().getCurrentMeteDataBean(context).userList != null) {
						for (int i = 0; i < AccountController.getInstance().getCurrentMeteDataBean(context).userList
								.size(); i++) {
							UserBean userBeantem = AccountController.getInstance().getCurrentMeteDataBean(context).userList
									.get(i);
							if (userBeantem.id.longValue() == entity.creatorId.longValue()) {
								userBean = userBeantem;
								break;
							}
						}
					}
				}
			}

			if (userBean != null) {
				// The title prefers employeeName, then name, then an empty string.
				if (StringUtil.isNULL(userBean.employeeName))
					tv_title.setText(StringUtil.isNULL(userBean.name) ? "" : userBean.name);
				else
					tv_title.setText(userBean.employeeName);
				if (StringUtil.isNULL(userBean.employeeId))
					tv_id.setText("ID:");
				else
					tv_id.setText("ID:" + userBean.employeeId);
				// Loads the user's thumbnail photo into the round head view. The no-user branch
				// passes null instead.
				ImageLoaderHelper.getInstance().loadHeaderImage(
						userBean.thumb_photo, iv_head);
			} else {
				tv_title.setText("");
				tv_id.setText("ID:");
				ImageLoaderHelper.getInstance().loadHeaderImage(null, iv_head);
			}

			if (entity.createTime != null)
				tv_time.setText(TimeUtil.timeStampToStr(entity.createTime));
			else
				tv_time.setText("");

			// Picks the status badge shape. UNKNOW and any unmatched code share the cancel shape.
			if (entity.status == Constants.KaizenStatus.ASSIGNING.code) {
				tv_status
						.setBackgroundResource(R.drawable.shape_assigning_button_n);
			} else if (entity.status == Constants.KaizenStatus.ASSIGNED.code) {
				tv_status
						.setBackgroundResource(R.drawable.shape_assigned_button_n);
			} else if (entity.status == Constants.KaizenStatus.OVER.code) {
				tv_status.setBackgroundResource(R.drawable.shape_over_button_n);
			} else if (entity.status == Constants.KaizenStatus.CANCEED.code) {
				tv_status
						.setBackgroundResource(R.drawable.shape_cancel_button_n);
			} else if (entity.status == Constants.KaizenStatus.CHECKING.code) {
				tv_status
						.setBackgroundResource(R.drawable.shape_checking_button_n);
			} else if (entity.status == Constants.KaizenStatus.VAIN.code) {
				tv_status.setBackgroundResource(R.drawable.shape_vain_button_n);
			} else if (entity.status == Constants.KaizenStatus.UNKNOW.code) {
				tv_status
						.setBackgroundResource(R.drawable.shape_cancel_button_n);
			} else {
				tv_status
						.setBackgroundResource(R.drawable.shape_cancel_button_n);
			}
			// Set after the background, which can change the view's padding.
			tv_status.setPadding(0, 7, 0, 7);
			// The badge text comes from getEnum, keyed by the raw status code.
			tv_status.setText(Constants.KaizenStatus
					.getEnum(entity.status));

			tv_content.setText(entity.description);
			List<String> thumbImageUrls = getThumbImageUrlList(position, context);
			if (thumbImageUrls.size() <= 0) {
				ll_imagelist.setVisibility(View.GONE);
			} else {
				ll_imagelist.setVisibility(View.VISIBLE);

				// All four image views are hidden first and then shown up to the number of
				// thumbnails. With two paths, iv_1 and iv_2 are shown and iv_3 and iv_4 stay gone.
				iv_1.setVisibility(View.GONE);
				iv_2.setVisibility(View.GONE);
				iv_3.setVisibility(View.GONE);
				iv_4.setVisibility(View.GONE);
				for (int i = 0; i < thumbImageUrls.size(); i++) {
					String imgstr = thumbImageUrls.get(i);
					if (i == 0) {
						iv_1.setVisibility(View.VISIBLE);
						SuggestListAdapter.this.loadImage(imgstr, iv_1);
					} else if (i == 1) {
						iv_2.setVisibility(View.VISIBLE);
						SuggestListAdapter.this.loadImage(imgstr, iv_2);
					} else if (i == 2) {
						iv_3.setVisibility(View.VISIBLE);
						SuggestListAdapter.this.loadImage(imgstr, iv_3);
					} else if (i == 3) {
						iv_4.setVisibility(View.VISIBLE);
						SuggestListAdapter.this.loadImage(imgstr, iv_4);
					}
				}
			}
			// Rebuilt on every bind because it captures this entity. It sends type "Comment",
			// commentType 1, no content and the current user as creator, and passes this row's
			// like views so the success handler can update them.
			ll_goodarea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addKaizenComment(v.getContext(), "Comment", 1, entity.id, null,
							AccountController.getInstance().getCurrentUser(context).id,
							tv_good, iv_good, ll_goodarea);
				}
			});
			// The like and comment bar is shown only for ASSIGNING, ASSIGNED, OVER and status code
			// 5; for every other status the bar is hidden.
			if (entity.status != Constants.KaizenStatus.ASSIGNING.code && entity.status != Constants.KaizenStatus.ASSIGNED.code && entity.status != Constants.KaizenStatus.OVER.code && entity.status != 5) {
				ll_comment.setVisibility(View.GONE);
			} else {
				ll_comment.setVisibility(View.VISIBLE);
				// A null zanCount shows 0 with the like button enabled.
				if (entity.zanCount == null) {
					ll_goodarea.setEnabled(true);
					tv_good.setText("0");
					iv_good.setImageResource(R.drawable.icon_good);
				} else {
					// Compares the current user's id as an int against zanUserList, which must be
					// non-null whenever zanCount is; addKaizenComment always sets both together. A
					// user who already liked the item sees the filled icon with the button
					// disabled.
					if (entity.zanUserList.contains(AccountController.getInstance().getCurrentUser(context).id.intValue())) {
						ll_goodarea.setEnabled(false);
						tv_good.setText(""+ entity.zanCount);
						iv_good.setImageResource(R.drawable.icon_gooded);
					} else {
						ll_goodarea.setEnabled(true);
						tv_good.setText(""+ entity.zanCount);
						iv_good.setImageResource(R.drawable.icon_good);
					}
				}

				// A null commentCount shows as 0.
				if (entity.commentCount == null) {
					tv_comment.setText("0");
				} else {
					tv_comment.setText(""+ entity.commentCount);
				}
			}
		}
	}
}
