/*
 * Exercises every path that brings a picture into the app: the chooser dialog with its gallery and
 * camera items, the in-app gallery grid, the crop screen and the full-screen pager. DeviceMedia is
 * registered under the MediaStore authority, so the app's image queries return rows the test put
 * in. devicePhoto writes real PNG files for those rows to point at. Activity results are delivered
 * by hand through the shadow of the main activity. Each test therefore takes the next started
 * intent, builds the target activity itself when needed, and feeds its result back, in that order.
 */
package com.evdevex.easyimproveclient.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdevex.easyimproveclient.MainFragment;
import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.gallery.GalleryFragment;
import com.evdevex.easyimproveclient.gallery.ImageGridFragment;
import com.evdevex.easyimproveclient.previewpicture.ImagePagerActivity;
import com.evdevex.easyimproveclient.suggest.ui.addsuggest.AddSuggestFragment;
import com.evdevex.easyimproveclient.usercenter.UserCenterTestBase;
import com.evdevex.easyimproveclient.usercenter.ui.MyAccountFragment;
import com.evdevex.easyimproveclient.usercenter.ui.MySuggestFragment;
import com.evdevex.easyimproveclient.usercenter.ui.UserCenterFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The photo chooser, the gallery, the camera, cropping and the full-screen viewer. */
public class PhotoTest extends UserCenterTestBase {

	/** The host has a mounted SD card (Robolectric's default says it has none). */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void forgetMedia() {
		// ROWS is static and shared by every test. Clearing it also makes the next put register
		// the provider again, because put registers only when ROWS is empty. COLUMNS is not
		// cleared, but each put overwrites the entry for its Uri.
		DeviceMedia.ROWS.clear();
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		UserCenterFragment uc = openUserCenter("worker", "worker123");
		uc.getView().findViewById(R.id.iv_head).performClick();
		MyAccountFragment account = waitForTop(MyAccountFragment.class);
		cancelCamera(account.getView().findViewById(R.id.iv_head));
		account.getView().findViewById(R.id.iv_head).performClick();
		chooseFromDialog("图册");

		ShadowActivity.IntentForResult pick = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked image is a real file. The gallery result carries only a content Uri, and the
		// Uri built here is exactly the key put into DeviceMedia, since query matches on the full
		// Uri string. The assertion below proves the app turned that Uri into this file's path
		// through the DATA column.
		File photo = devicePhoto("avatar.png", "leader.png");
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		DeviceMedia.put(uri, new String[] { MediaStore.Images.Media.DATA }, new Object[] { photo.getAbsolutePath() });
		shadowOf(mActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		// MainActivity -> MainFragment -> user centre tab -> MyAccountFragment starts the crop.
		ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
		// The crop intent must name the resolved file path, not the Uri.
		assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra("file_path"));
		Intent cropped = cropAndSave(crop.intent);
		shadowOf(mActivity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		// Polls until the current user's photo contains /u2_. String.valueOf turns a null photo
		// into the text null, so the check stays false instead of throwing.
		waitUntil("photo uploaded", () -> String.valueOf(
				AccountController.getInstance().getCurrentUser(mActivity).photo).contains("/u2_"));

		tapButton(account.getView(), "完成");
		waitForScreenClosed(MyAccountFragment.class);
		String stored = AccountController.getInstance().getCurrentUser(mActivity).photo;
		// The stored photo value must come back unchanged after a full logout and new login.
		logOutAndIn(uc, "worker", "worker123");
		assertEquals(stored, AccountController.getInstance().getCurrentUser(mActivity).photo);
	}

	@Test
	public void galleryPicksUpToFourPhotosForANewSuggestion() throws Exception {
		// Five images, one more than the gallery accepts, so the fifth tap hits the limit. Each
		// row gives _ID, DATA, BUCKET_ID and BUCKET_DISPLAY_NAME in the order of the column array
		// below. All rows share bucket 1, which is why the album grid shows a single album.
		Object[][] images = new Object[5][];
		for (int i = 0; i < 5; i++) {
			images[i] = new Object[] { i + 1, devicePhoto("p" + i + ".png", "before1.png").getAbsolutePath(), 1, "Camera" };
		}
		DeviceMedia.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				images);

		PhotoView photos = openAddSuggestPhotos();
		addButton(photos).performClick();
		chooseFromDialog("图册");
		GridView albums = (GridView) waitForTop(GalleryFragment.class).getView().findViewById(R.id.gallery_gridview);
		assertEquals(1, albums.getAdapter().getCount());
		// performItemClick needs a row view, so the adapter builds one for position 0.
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);

		View grid = waitForTop(ImageGridFragment.class).getView();
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// Taps the image in all five cells. The fifth tap is refused with the maximum-four toast,
		// and the button then counts 4.
		for (int i = 0; i < 5; i++) {
			cells.getAdapter().getView(i, null, cells).findViewById(R.id.image).performClick();
		}
		assertEquals("最多选择4张图片", latestToast());
		assertEquals("完成(4)", text(grid, R.id.bt));
		grid.findViewById(R.id.bt).performClick();
		// Runs pending main-looper work before waiting for the gallery to close.
		idle();
		waitForScreenClosed(GalleryFragment.class);
		assertEquals(4, photos.getPhotos().size());
		// With four photos the strip hides its add button, found as the last child of
		// layout_photos.
		assertEquals(View.GONE, addButton(photos).getVisibility());
	}

	@Test
	public void cameraPhotoIsCroppedIntoTheSuggestionAndDiscardAddsNothing() throws Exception {
		PhotoView photos = openAddSuggestPhotos();
		// Two rounds. The first saves the crop and adds a photo; the second discards it and must
		// add nothing, so one photo remains.
		for (boolean save : new boolean[] { true, false }) {
			addButton(photos).performClick();
			chooseFromDialog("相机");
			ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The camera result is sent back with a null data intent, so the app must read the
			// image from PhotoDialogBuilder.filePath. A real image is put there first, and
			// REPLACE_EXISTING lets the second round overwrite it.
			devicePhoto(new File(PhotoDialogBuilder.filePath), "before2.png");
			shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);

			ShadowActivity.IntentForResult crop = shadowOf(mActivity).getNextStartedActivityForResult();
			Intent result = save ? cropAndSave(crop.intent) : cropAndDiscard(crop.intent);
			// A discarded crop is returned as RESULT_CANCELED, and the photo count below shows it
			// added nothing.
			shadowOf(mActivity).receiveResult(crop.intent, save ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
			idle();
		}
		assertEquals(1, photos.getPhotos().size());
		assertTrue(photos.getPhotos().get(0).endsWith(".png"));

		// a capture that left no file: the crop shows the failed-image placeholder and refuses to save it
		addButton(photos).performClick();
		chooseFromDialog("相机");
		ShadowActivity.IntentForResult camera = shadowOf(mActivity).getNextStartedActivityForResult();
		// Deleting the file makes the camera result point at nothing, which the crop screen must
		// cope with.
		new File(PhotoDialogBuilder.filePath).delete();
		shadowOf(mActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Built directly instead of through cropAndSave, because that helper keeps tapping save
		// until the activity finishes, which never happens here.
		ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class,
				shadowOf(mActivity).getNextStartedActivityForResult().intent).setup();
		// Waits until the latest dialog is no longer showing before save is tapped.
		waitUntil("crop box", () -> !ShadowDialog.getLatestDialog().isShowing());
		c.get().findViewById(R.id.save).performClick();
		assertEquals(c.get().getString(R.string.crop_image_deal_fail), latestToast());
		assertFalse(c.get().isFinishing());
		// The test built this activity, so the test must also tear it down.
		c.pause().stop().destroy();
	}

	@Test
	public void suggestionPhotosPageFullScreenAndSaveOnce() {
		openUserCenter("worker", "worker123").getView().findViewById(R.id.tv_user_suggest).performClick();
		final View list = waitForTop(MySuggestFragment.class).getView();
		// The list fills after the server replies; two rows are expected for this user.
		waitUntil("rows", () -> rows(list) == 2);
		ListView lv = (ListView) list.findViewById(R.id.mListview);
		// The ListView's adapter wraps the rows with header and footer views. Taking the wrapped
		// adapter makes positions plain row indexes.
		ListAdapter rows = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, lv);
			// A row shows its second image only when it has two photos. Clicking its first image
			// starts the pager on photo 1 of 2.
			if (row.findViewById(R.id.iv_2).getVisibility() == View.VISIBLE) {
				row.findViewById(R.id.iv_1).performClick(); // kaizen 3 has two photos
			}
		}
		Intent open = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
		// The pager is started as a plain activity, not for a result, so the test builds it from
		// the captured intent.
		ActivityController<ImagePagerActivity> pagerController = Robolectric.buildActivity(ImagePagerActivity.class, open).setup();
		ImagePagerActivity pager = pagerController.get();
		// Checked against the app's own format string: 1 of 2 at start, 2 of 2 after next, and 1
		// of 2 again after previous.
		assertEquals(pager.getString(R.string.viewpager_indicator, 1, 2), text(pager.findViewById(android.R.id.content), R.id.indicator));
		pager.findViewById(R.id.tv_next).performClick();
		idle();
		assertEquals(pager.getString(R.string.viewpager_indicator, 2, 2), text(pager.findViewById(android.R.id.content), R.id.indicator));
		pager.findViewById(R.id.tv_pre).performClick();
		idle();
		assertEquals(pager.getString(R.string.viewpager_indicator, 1, 2), text(pager.findViewById(android.R.id.content), R.id.indicator));

		pager.findViewById(R.id.tv_save).performClick();
		waitForToast("保存成功");
		// A second save of the same picture must answer at once with the already-saved toast
		// instead of saving again.
		pager.findViewById(R.id.tv_save).performClick();
		assertEquals("已保存", latestToast());
		pagerController.pause().stop().destroy();
	}

	// ------------------------------------------------------------------ helpers

	/** The host's MediaStore: answers queries with the rows a test put in for a Uri. */
	public static class DeviceMedia extends ContentProvider {
		/**
		 * Both maps are keyed by the full Uri string, so a query must use exactly the Uri given to
		 * put.
		 */
		private static final Map<String, Object[][]> ROWS = new HashMap<String, Object[][]>();
		private static final Map<String, String[]> COLUMNS = new HashMap<String, String[]>();

		/**
		 * Registers the provider under MediaStore.AUTHORITY only when ROWS is empty, which is the
		 * first put of a test. A later put for the same Uri replaces its rows and columns.
		 */
		static void put(Uri uri, String[] columns, Object[]... rows) {
			if (ROWS.isEmpty()) {
				Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
			}
			ROWS.put(uri.toString(), rows);
			COLUMNS.put(uri.toString(), columns);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (!ROWS.containsKey(uri.toString())) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(COLUMNS.get(uri.toString()));
			for (Object[] row : ROWS.get(uri.toString())) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets setup succeed; all data lives in the static maps.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes do nothing: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Worker logs in, taps + on the suggestion tab; the new suggestion's photo strip. */
	private PhotoView openAddSuggestPhotos() {
		MainFragment main = loginAs("worker", "worker123");
		main.getView().findViewById(R.id.iv_add).performClick();
		AddSuggestFragment add = waitForTop(AddSuggestFragment.class);
		return (PhotoView) add.getView().findViewById(R.id.mPhotoView);
	}

	/**
	 * Takes the strip's last child as the add button; ViewGroup.getChildAt returns null if the
	 * strip is empty.
	 */
	private static View addButton(PhotoView photos) {
		ViewGroup strip = (ViewGroup) photos.findViewById(R.id.layout_photos);
		return strip.getChildAt(strip.getChildCount() - 1);
	}

	/** The chooser offers 图册 and 相机; taps the one named. */
	private void chooseFromDialog(String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item order is asserted first, so the index mapping below breaks loudly if the dialog
		// changes. Any name other than the gallery item picks position 1, the camera.
		assertArrayEquals(new CharSequence[] { "图册", "相机" }, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem("图册".equals(item) ? 0 : 1);
		idle();
	}

	/** A real image file on the device, copied from the server stand-in's photos. */
	private File devicePhoto(String name, String sample) throws Exception {
		// Places the named copy in the app's external files directory.
		return devicePhoto(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name), sample);
	}

	private File devicePhoto(File file, String sample) throws Exception {
		// mkdirs creates a missing parent directory. REPLACE_EXISTING lets the same target be
		// written more than once.
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/photos", sample).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Opens CropImageActivity with the app's intent and taps 保存 once the crop box is up. */
	private Intent cropAndSave(Intent intent) {
		ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class, intent).setup();
		final CropImageActivity crop = c.get();
		// Save is tapped on every poll until the activity finishes, so a tap that comes before the
		// crop box is ready is simply retried.
		waitUntil("crop saved", () -> {
			crop.findViewById(R.id.save).performClick();
			return crop.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		// The result carries the cropped file's path in the data extra, and that file must exist.
		assertTrue(new File(result.getStringExtra("data")).isFile());
		c.pause().stop().destroy();
		return result;
	}

	private Intent cropAndDiscard(Intent intent) {
		ActivityController<CropImageActivity> c = Robolectric.buildActivity(CropImageActivity.class, intent).setup();
		CropImageActivity crop = c.get();
		// taps as a user can: once the crop box is up and its please-wait dialog has gone
		waitUntil("crop box", () -> !ShadowDialog.getLatestDialog().isShowing());
		crop.findViewById(R.id.discard).performClick();
		// Discard must finish at once with RESULT_CANCELED. The result intent, which may be null,
		// is handed back for receiveResult.
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		c.pause().stop().destroy();
		return result;
	}
}
