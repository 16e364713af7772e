/*
 * Shows a titled list dialog that offers the gallery, plus the camera when type is
 * PHOTO_PICKED_WITH_CAMERA, and starts the chosen source for a fragment. Choosing the gallery
 * opens the system content picker through the host activity, or SuggestFragmentStarter's gallery
 * for FROM_SUGGEST when type is not single. Choosing the camera writes to the shared filePath. It
 * starts through the fragment with PHOTO_PICKED_WITH_FRAGMENT for FROM_SUGGEST, and otherwise
 * through the activity with PHOTO_PICKED_WITH_CAMERA. PhotoView.onActivityResult handles these
 * request codes.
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

public class PhotoDialogBuilder {

	public static final int PHOTO_PICKED_WITH_PICTURE_SINGLE = 10001;

	public static final int PHOTO_PICKED_WITH_PICTURE_MANY = 10002;

	public static final int PHOTO_PICKED_WITH_CAMERA = 10003;

	public static final int PHOTO_PICKED_WITH_FRAGMENT = 10004;

	/**
	 * The list positions match the click switch: index 0 is the gallery, index 1 the camera.
	 */
	private static String[] gallery = new String[] { "图册" };

	private static String[] galleryAndCamera = new String[] { "图册", "相机" };

	/**
	 * Computed once when the class loads; every capture writes to this one file, replacing the
	 * last one.
	 */
	public static String filePath = Environment.getExternalStorageDirectory() + File.separator + "tmp.jpg";

	public static void showChooseDialog(int title, final int type, final BaseFragment fragment, final int from) {
		AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		Dialog dialog = builder.setItems((type == PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA) ? galleryAndCamera
				: gallery, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {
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
				default:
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
		// Started on the activity, so the result reaches the activity's onActivityResult, not the
		// fragment's.
		fragment.getActivity().startActivityForResult(intent, PHOTO_PICKED_WITH_PICTURE_SINGLE);
	}

	private static void takeCamera(Fragment fragment, int type) {
		// The camera writes into external storage, so an unmounted card shows a toast and nothing
		// starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
				// Any type other than the two camera codes builds the intent but starts nothing.
				switch (type) {
				case PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
					fragment.getActivity().startActivityForResult(intent, PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA);
					break;
				case PhotoDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT:
					fragment.startActivityForResult(intent, PhotoDialogBuilder.PHOTO_PICKED_WITH_FRAGMENT);
					break;
				}
			} catch (Throwable e) {
				Toaster.toast("未找到相机应用");
			}
		} else {
			Toaster.toast("SD卡不可用");
		}
	}
}
