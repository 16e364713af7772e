/*
 * Grid adapter for the images of one album, letting the user select up to
 * ImageGridFragment.MAX_SIZE of them by path. mSelectedList holds every selected path, including
 * any passed in through setSelectedList. mNewSelectedList holds only the paths toggled in this
 * adapter. Clicking a cell's image flips its mark and updates both lists, then reports the new
 * total through TextCallback. getView draws each mark from mSelectedList, so marks survive view
 * recycling.
 */
package com.evdevex.easyimproveclient.gallery;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;

import java.util.ArrayList;

import org.quatetix.derive.base.SimpleDataAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.quatetix.library.views.Toaster;

public class ImageGridAdapter extends SimpleDataAdapter<ImageItem>
{

	/**
	 * Optional; while it is null, selection changes are not reported.
	 */
	private TextCallback textcallback = null;

	public ArrayList<String> mSelectedList = new ArrayList<String>();
	/**
	 * Starts empty, so removing a path that was preselected from outside leaves this list
	 * unchanged.
	 */
	public ArrayList<String> mNewSelectedList = new ArrayList<String>();

	public static interface TextCallback
	{
		public void onListen(int count);
	}

	public void setTextCallback(TextCallback listener)
	{
		textcallback = listener;
	}

	public void setSelectedList(ArrayList<String> mSelectedList)
	{
		// Stores the caller's list object itself, so every selection made here also changes the
		// list the caller passed in.
		this.mSelectedList = mSelectedList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ImageItem imageItem = getItem(position);
		Holder holder = null;
		if (convertView == null)
		{
			convertView = View.inflate(parent.getContext(), R.layout.bbs_image_grid_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
			// The click listener is attached once per new cell. It reads holder.position at click
			// time, and setup updates that value each time the cell is reused for another item.
			setListener(holder);
		} else
			holder = (Holder) convertView.getTag();
		holder.setup(mSelectedList, imageItem, position);
		return convertView;
	}

	private void setListener(final Holder holder)
	{
		holder.iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ImageItem imageItem = getItem(holder.position);
				// An item with neither a thumbnail nor a path cannot be shown, so it cannot be
				// selected.
				if (TextUtils.isEmpty(imageItem.thumbnailPath) && TextUtils.isEmpty(imageItem.path))
				{
					Toaster.toast("暂无缩略图");
				}else
				{
					// Below the limit any image can be toggled; at exactly the limit only
					// deselection works. Example with MAX_SIZE 4: with 3 selected, picking a new
					// image makes 4. With 4 selected, tapping a marked image drops the count to 3,
					// while tapping an unmarked one only shows the toast.
					int selectedcount = mSelectedList.size();
					if (selectedcount < ImageGridFragment.MAX_SIZE )
					{
						if (mSelectedList.contains(imageItem.path))
						{
							// Resource id -1 and color 0, which is fully transparent, clear the
							// check mark and background. Holder.setup uses the same values for
							// unselected cells.
							holder.selected.setImageResource(-1);
							holder.text.setBackgroundColor(0x0000000000);
							mSelectedList.remove(imageItem.path);
							mNewSelectedList.remove(imageItem.path);
						} else
						{
							holder.selected.setImageResource(R.drawable.icon_data_select);
							holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
							mSelectedList.add(imageItem.path);
							mNewSelectedList.add(imageItem.path);
						}
						if (textcallback != null)
							textcallback.onListen(mSelectedList.size());
					}else if(selectedcount == ImageGridFragment.MAX_SIZE){
						if (mSelectedList.contains(imageItem.path))
						{
							holder.selected.setImageResource(-1);
							holder.text.setBackgroundColor(0x0000000000);
							mSelectedList.remove(imageItem.path);
							mNewSelectedList.remove(imageItem.path);
							if (textcallback != null)
								textcallback.onListen(mSelectedList.size());
						}else
						{
							Toaster.toast("最多选择" + ImageGridFragment.MAX_SIZE + "张图片");
						}
					}else
					{
						Toaster.toast("最多选择" + ImageGridFragment.MAX_SIZE + "张图片");
					}
				}
			}
		});
	}

	private static class Holder
	{
		private ImageView iv;
		private ImageView selected;
		private TextView text;

		/**
		 * Adapter position of the item this cell currently shows; the click listener reads it.
		 */
		private int position;

		private Holder(View convertView)
		{
			iv = (ImageView) convertView.findViewById(R.id.image);
			selected = (ImageView) convertView.findViewById(R.id.iselected);
			text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
		}

		private void setup(ArrayList<String> selectedList, ImageItem imageItem, int position)
		{
			this.position = position;

			if (imageItem != null)
			{
				// Uses the thumbnail when present and otherwise the full path, the same fallback
				// as album covers.
				if(!TextUtils.isEmpty(imageItem.thumbnailPath))
				{
					ImageLoader.getInstance().displayImage("file://" + imageItem.thumbnailPath, iv);
				}
				else
				{
					ImageLoader.getInstance().displayImage("file://" + imageItem.path, iv);
				}
				// Marks follow mSelectedList, so a reused cell loses the previous item's mark.
				if (selectedList.contains(imageItem.path))
				{
					selected.setImageResource(R.drawable.icon_data_select);
					text.setBackgroundResource(R.drawable.bgd_relatly_line);
				} else
				{
					selected.setImageResource(-1);
					text.setBackgroundColor(0x0000000000);
				}
			}
		}
	}
}
