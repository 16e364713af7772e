/*
 * Shows the device's image albums in a grid and opens an ImageGridFragment for the album that is
 * tapped. setup gets the bucket list from AddHelper's shared instance, AlbumHelper, after init,
 * and gives it to an ImageBucketAdapter. A tap passes that bucket's image list to the new fragment
 * as its param, along with this fragment's own arguments.
 */
package com.evdevex.easyimproveclient.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evdevex.easyimproveclient.R;

import java.io.Serializable;
import java.util.List;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.library.views.Toaster;

public class GalleryFragment extends BaseFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return setup(inflater.inflate(R.layout.bbs_gallery_main, null));
	}

	private View setup(View contentView)
	{
		GridView gridView = (GridView) contentView.findViewById(R.id.gallery_gridview);
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(contentView.getContext());
		List<ImageBucket> images = helper.getImagesBucketList();
		// An empty album list only shows a toast; the grid is still set up, with no items.
		if(images.isEmpty())
		{
			Toaster.toast("相册中暂无图片");
		}
		final ImageBucketAdapter adapter = new ImageBucketAdapter();
		adapter.setData(images);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ImageGridFragment fragment = new ImageGridFragment();
				ImageBucket bucket = adapter.getItem(position);
				fragment.setParam((Serializable)bucket.imageList);
				// This fragment's arguments are handed on when the new fragment starts;
				// ImageGridFragment reads its BUNDLE_KEY flag from its arguments.
				startFragment(fragment, getArguments());
			}
		});
		return contentView;
	}

}
