/*
 * Does the same job as PhotoDialogBuilder: a gallery or camera chooser with the same request
 * codes, the same labels and the same temp file path. The difference is that every launch, the
 * gallery picker included, goes through fragment.startActivityForResult, so results come back to
 * the fragment and not to the host activity. Because the codes and the path are the same, each
 * request's result can only be told apart by which object receives it.
 */
package com.evdevex.easyimproveclient.picture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.evdevex.easyimproveclient.gallery.ImageGridFragment;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;

import java.io.File;

import org.quatetix.derive.base.BaseFragment;
import org.quatetix.library.views.Toaster;

public class PhotoFragmentDialogBuilder {

	public static final int PHOTO_PICKED_WITH_PICTURE_SINGLE = 10001;

	public static final int PHOTO_PICKED_WITH_PICTURE_MANY = 10002;

	public static final int PHOTO_PICKED_WITH_CAMERA = 10003;

	public static final int PHOTO_PICKED_WITH_FRAGMENT = 10004;

	private static String[] gallery = new String[] { "图册" };

	private static String[] galleryAndCamera = new String[] { "图册", "相机" };

	/**
	 * Holds the same path as PhotoDialogBuilder.filePath, so captures from either builder
	 * overwrite the same file.
	 */
	public static String filePath = Environment.getExternalStorageDirectory() + File.separator + "tmp.jpg";

	public static void showChooseDialog(int title, final int type, final BaseFragment fragment, final int from) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		Dialog dialog = builder.setItems((type == PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA) ? galleryAndCamera
				: gallery, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
				// There is no default branch, so any index other than 0 or 1 does nothing.
				switch (index) {
				case 0:
					if (type == PHOTO_PICKED_WITH_PICTURE_SINGLE) {
						loadPicture(fragment);
					} else if (from == ImageGridFragment.FROM_SUGGEST) {
						SuggestFragmentStarter.startGalleryFragment(fragment);
					} else {
						loadPicture(fragment);
					}
					break;
				case 1:
					if (from == ImageGridFragment.FROM_SUGGEST) {
						takeCamera(fragment, PHOTO_PICKED_WITH_FRAGMENT);
					} else {
						takeCamera(fragment, PHOTO_PICKED_WITH_CAMERA);
					}
					break;
				}
			}
		}).setTitle(title).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private static void loadPicture(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Unlike PhotoDialogBuilder, the picker starts through the fragment, so the fragment gets
		// the result.
		fragment.startActivityForResult(intent, PHOTO_PICKED_WITH_PICTURE_SINGLE);
	}

	private static void takeCamera(Fragment fragment, int type) {
		// Returns early when storage is not mounted, because the capture output file lives there.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toaster.toast("SD卡不可用");
			return;
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
			switch (type) {
			case PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
				fragment.startActivityForResult(intent, PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_CAMERA);
				break;
			case PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT:
				fragment.startActivityForResult(intent, PhotoFragmentDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT);
				break;
			}
		} catch (Throwable e) {
			Toaster.toast("未找到相机应用");
		}
	}
}
