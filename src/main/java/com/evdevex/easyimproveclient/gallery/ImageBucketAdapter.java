/*
 * Binds each ImageBucket to a grid cell that shows the album name, image count and a cover
 * picture. getView reuses recycled cells through a Holder stored in the view's tag. Holder.setup
 * fills the cell and loads the bucket's first image as the cover through the shared ImageLoader.
 */
package com.evdevex.easyimproveclient.gallery;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;

import org.quatetix.derive.base.SimpleDataAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageBucketAdapter extends SimpleDataAdapter<ImageBucket>
{
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		// A new cell is inflated only when no recycled view is offered; otherwise its Holder is
		// read back from the tag.
		if (convertView == null)
		{
			convertView = View.inflate(parent.getContext(), R.layout.bbs_gallery_item_image_bucket, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		holder.setup(getItem(position), position);
		return convertView;
	}

	private static class Holder
	{
		private ImageView iv;
		private ImageView selected;
		private TextView name;
		private TextView count;
		private int position;

		private Holder(View convertView)
		{
			iv = (ImageView) convertView.findViewById(R.id.image);
			selected = (ImageView) convertView.findViewById(R.id.isselected);
			name = (TextView) convertView.findViewById(R.id.name);
			count = (TextView) convertView.findViewById(R.id.count);
		}

		private void setup(ImageBucket imageBucket, int position)
		{
			this.position = position;
			// A null bucket leaves the cell unchanged, including anything a recycled view still
			// shows.
			if (imageBucket != null)
			{
				count.setText(String.valueOf(imageBucket.count));
				name.setText(imageBucket.bucketName);
				// The selection mark is always hidden in album cells.
				selected.setVisibility(View.GONE);
				if (imageBucket.imageList != null && !imageBucket.imageList.isEmpty())
				{
					String thumbPath = imageBucket.imageList.get(0).thumbnailPath;
					iv.setTag(thumbPath);
					if(!TextUtils.isEmpty(thumbPath))
					{
						ImageLoader.getInstance().displayImage("file://" + thumbPath, iv);
					}
					else
					{
						ImageLoader.getInstance().displayImage("file://" + imageBucket.imageList.get(0).path, iv);
					}
				} else
				{
					// Clears any image that a recycled cell may still show from an earlier bucket.
					iv.setImageBitmap(null);
				}
			}
		}
	}
}
