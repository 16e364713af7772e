/*
 * Shows a horizontal strip of picked photos followed by an add button, which always stays the last
 * child of mLayoutPhotos. Each photo item's tag holds its file path and its delete button's tag
 * holds the item view, so the getters and removals work from tags alone. setup must run first,
 * because it inflates the layout and creates the add button. The add button opens
 * PhotoDialogBuilder's chooser, and results passed into onActivityResult are added through
 * addImage. At most four photos are shown.
 */
package com.evdevex.easyimproveclient.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.gallery.ImageGridFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.derive.util.DeviceUtil;
import org.quatetix.library.util.BitmapUtil;
import org.quatetix.library.util.ConversionUtil;

public class PhotoView extends FrameLayout {
	/**
	 * When the child count, add button included, goes above this, the add button is hidden.
	 */
	private static final int PHOTO_MAX_LIMIT = 4;

	private LinearLayout mLayoutPhotos;

	private HorizontalScrollView hsco_photos;

	private ImageView btn_add_photo;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<File> getPhotoFiles() {
		List<File> files = new ArrayList<File>();
		// Stops one short of the child count to skip the add button, which stays a child even
		// while hidden.
		for (int i = 0; i < mLayoutPhotos.getChildCount() - 1; i++) {
			View view = mLayoutPhotos.getChildAt(i);
			files.add(new File((String) view.getTag()));
		}
		return files;
	}
	
	public ArrayList<String> getPhotos() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < mLayoutPhotos.getChildCount() - 1; i++) {
			View view = mLayoutPhotos.getChildAt(i);
			paths.add((String) view.getTag());
		}
		return paths;
	}
	
	
	/**
	 * Removes items whose path is not in lastSelectedList, going backwards so a removal does not
	 * shift children not yet visited, then appends every path in newSelectedList.
	 */
	public void updatePhotos(ArrayList<String> lastSelectedList, ArrayList<String> newSelectedList) {
		int count = mLayoutPhotos.getChildCount() - 1;
		for (int i = count - 1; i >= 0; i--) {
			View view = mLayoutPhotos.getChildAt(i);
			if (!lastSelectedList.contains(view.getTag())) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		
		for (String path : newSelectedList) {
			addImage(path);
		}
	}

	public void setup(final BaseFragment fragment, final int from) {
		LayoutInflater.from(fragment.getActivity()).inflate(R.layout.view_photo, this);
		mLayoutPhotos = (LinearLayout) findViewById(R.id.layout_photos);
		hsco_photos = (HorizontalScrollView) findViewById(R.id.hsco_photos);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Integer[] w = DeviceUtil.getScreenSize(getContext());
		// Thumbnails are square, with a side of a fifth of the first value from
		// DeviceUtil.getScreenSize.
		params.width = w[0] / 5;
		params.height = w[0] / 5;
		btn_add_photo = new ImageView(getContext());
		btn_add_photo.setLayoutParams(params);
		btn_add_photo.setImageResource(R.drawable.btn_add_photo_selector);
		mLayoutPhotos.addView(btn_add_photo);
		btn_add_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing unless the view was set up with FROM_SUGGEST.
				if (from == ImageGridFragment.FROM_SUGGEST) {
					PhotoDialogBuilder.showChooseDialog(R.string.upload_attachments_title,
							PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA, fragment, ImageGridFragment.FROM_SUGGEST);
				}
			}
		});
		hsco_photos.setSmoothScrollingEnabled(true);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Both this code and the camera code add the shared temp file that the camera writes to.
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_PICTURE_MANY:
			if (resultCode == Activity.RESULT_OK) {
				addImage(PhotoDialogBuilder.filePath);
			}
			break;
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				addImage(PhotoDialogBuilder.filePath);
			}
			break;
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT:
			// A null intent or missing extras adds nothing; otherwise the "data" string is added.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String filePath = bundle.getString("data");
					addImage(filePath);
				}
			}
			break;
		}
	}

	public void addImage(String path) {
		if (path != null) {
			OnClickListener click = createOnClickListener();
			// The decode is bounded by 120x200 dp. The bitmap is rotated by the degree read from
			// the file and written back to the same path, so the file then holds the scaled,
			// rotated copy.
			Bitmap bitmapDisplay = BitmapUtil.decodeBitmap(path, ConversionUtil.convertDipToPx(getContext(), 120),
					ConversionUtil.convertDipToPx(getContext(), 200));
			bitmapDisplay = ImageUtils.rotaingImageView(ImageUtils.readPictureDegree(path), bitmapDisplay);
			ImageUtils.saveBitmap2file(bitmapDisplay, path);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.post_photo_item, null);
			ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btn_photo_delete);
			btnDelete.setOnClickListener(click);
			ImageView imgView = (ImageView) view.findViewById(R.id.img_photo);
			imgView.setImageBitmap(bitmapDisplay);
			view.setTag(path);
			btnDelete.setTag(view);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			Integer[] w = DeviceUtil.getScreenSize(getContext());
			params.width = w[0] / 5;
			params.height = w[0] / 5;
			params.rightMargin = ConversionUtil.convertDipToPx(getContext(), 8);
			view.setLayoutParams(params);
			// Inserted just before the last child, so the add button stays at the end.
			mLayoutPhotos.addView(view, mLayoutPhotos.getChildCount() - 1);
			// Four photos plus the button make five children, so the button hides once the fourth
			// photo is added.
			if (mLayoutPhotos.getChildCount() > PHOTO_MAX_LIMIT) {
				btn_add_photo.setVisibility(View.GONE);
			}
			View chileView = mLayoutPhotos.getChildAt(0);
			final int length;
			if (chileView.getMeasuredWidth() == 0) {
				// Scrolls by one item width for each photo but the newest. If the first child has
				// not been measured yet, the button's width is used instead. With three photos 100
				// px wide, the count is 4 and the scroll is 200.
				length = btn_add_photo.getMeasuredWidth() * (mLayoutPhotos.getChildCount() - 2);
			} else {
				length = chileView.getMeasuredWidth() * (mLayoutPhotos.getChildCount() - 2);
			}
			// Posted so the scroll runs after the new child has been laid out.
			chileView.post(new Runnable() {
				@Override
				public void run() {
					hsco_photos.scrollTo(length, 0);
				}
			});
		}
	}

	private OnClickListener createOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = (View) v.getTag();
				if (view != null) {
					ViewGroup viewGroup = (ViewGroup) view.getParent();
					if (viewGroup != null) {
						viewGroup.removeView(view);
						// After a removal, four or fewer children means at most three photos, so
						// the add button is shown again.
						if (mLayoutPhotos.getChildCount() <= PHOTO_MAX_LIMIT) {
							btn_add_photo.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};
	}
}
