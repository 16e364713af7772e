/*
 * Fragment for one page of the image pager. newInstance stores the URL in the arguments, and
 * onCreate reads it back. onCreateView inflates the page and wires a tap to the hosting activity's
 * bar toggle. onActivityCreated starts the load through the shared ImageLoader, and the listener's
 * callbacks switch the progress bar and swap in a failure image. The load depends on the fields
 * set in onCreate and onCreateView, so it relies on that lifecycle order.
 */
package com.evdevex.easyimproveclient.previewpicture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evdevex.easyimproveclient.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of ImagePagerActivity: loads the image at the "url" argument into R.id.image, with a
 * progress bar while loading. Tapping the image toggles the activity's top and bottom bars.
 */
public class ImageDetailFragment extends Fragment {
	private static final String KEY_URL = "url";

	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	/**
	 * The URL goes in the arguments rather than a field so it survives the system re-creating the
	 * fragment through its no-argument constructor.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URL stays null and is handed to the loader as is.
		mImageUrl = getArguments() != null ? getArguments().getString(KEY_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mProgressBar = (ProgressBar) v.findViewById(R.id.loading);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tap does nothing when the fragment is hosted by any other activity.
				if (getActivity() instanceof ImagePagerActivity) {
					((ImagePagerActivity) getActivity()).setShowViewTopDown();
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here, after onCreateView has set mImageView and mProgressBar, which the listener
		// below touches.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// The bar is shown only when loading actually starts.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressBar.setVisibility(View.GONE);
				// On failure the placeholder replaces whatever the view showed, and the bar is
				// hidden as on success.
				mImageView.setImageResource(R.drawable.common_image_failed);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
}
