/*
 * Loads the image file named in the intent, lets the user place a crop highlight on it, and saves
 * the cropped region as a PNG whose path is returned under the "data" extra. onCreate runs init,
 * which decodes the bitmap and reads the crop options, then setupListeners, then
 * startFaceDetection. startFaceDetection shows the bitmap, then runs a job through Util that waits
 * until the handler has centred the image before mRunFaceDetection builds the default highlight.
 * The save button does nothing until that highlight exists as mCrop. mBitmap is shared by all
 * these steps and is recycled on discard or destroy.
 */
package com.evdevex.easyimproveclient.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evdevex.easyimproveclient.R;

import java.util.concurrent.CountDownLatch;

import org.quatetix.library.util.BitmapUtil;
import org.quatetix.library.views.Toaster;

public class CropImageActivity extends MonitoredActivity {
	public static final String CROP_WIDTH_KEY = "CROP_WIDTH_KEY";
	public static final String CROP_HEIGHT_KEY = "CROP_HEIGHT_KEY";
	public static final String CROP_ZOOM_KEY = "CROP_ZOOM_KEY";
	public static final String CROP_CIRCLE_KEY = "CROP_CIRCLE_KEY";
	public static final String FILE_PATH = "file_path";

	/**
	 * Message code that mHandler answers with a success toast.
	 */
	public static final int MSG_SUCCESSED = 11010;

	private int mCropHeight;

	private int mCropWidth;

	private ImageButton mLeftBarIcon;

	boolean mSaving;

	private CropImageView mImageView;

	private HighlightView mCrop;

	private Bitmap mBitmap;

	private boolean mCircleCrop;

	private boolean isZoom;

	private String mFilePath;

	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that first
	 * initialises this class; it is static and shared by every instance.
	 */
	private static final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SUCCESSED) {
				Toaster.toast(R.string.crop_setting_succeed);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		init();
		setupListeners();
		startFaceDetection();
	}

	private void init() {
		mLeftBarIcon = (ImageButton) findViewById(R.id.common_action_icon);
		final LinearLayout actionLayout = (LinearLayout) findViewById(R.id.common_action_button_layout);
		ViewTreeObserver vto = mLeftBarIcon.getViewTreeObserver();
		// Copies the icon's measured width into the action layout's minimum width on the first
		// draw, then removes itself so this runs only once.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				actionLayout.setMinimumWidth(mLeftBarIcon.getMeasuredWidth());
				mLeftBarIcon.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		mImageView = (CropImageView) findViewById(R.id.image);
		Intent intent = getIntent();
		mFilePath = intent.getStringExtra(FILE_PATH);
		// Zoom defaults to on and circle crop defaults to off when the caller leaves them out.
		isZoom = intent.getBooleanExtra(CROP_ZOOM_KEY, true);
		mCircleCrop = intent.getBooleanExtra(CROP_CIRCLE_KEY, false);
		try {
			// The decode is bounded by the screen's pixel size; an out-of-memory here leaves
			// mBitmap null, so the placeholder below is used.
			mBitmap = BitmapUtil.decodeBitmap(mFilePath, getResources().getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().heightPixels);
			if (mBitmap != null) {
				// Without size extras the crop size equals the decoded bitmap, so the default
				// highlight covers the whole image.
				mCropWidth = intent.getIntExtra(CROP_WIDTH_KEY, mBitmap.getWidth());
				mCropHeight = intent.getIntExtra(CROP_HEIGHT_KEY, mBitmap.getHeight());
			}
		} catch (OutOfMemoryError e) {
		}

		// With the placeholder image the crop size stays 0, so the default highlight is empty and
		// save has nothing to crop.
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_image_failed);
			mImageView.setImageBitmap(mBitmap);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void setupListeners() {
		View.OnClickListener click = createClickListener();
		mLeftBarIcon.setOnClickListener(click);
		findViewById(R.id.save).setOnClickListener(click);
		findViewById(R.id.discard).setOnClickListener(click);
	}

	private View.OnClickListener createClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.save) {
					onSaveClicked();
				} else if (id == R.id.common_action_icon) {
					// Finishes without calling setResult, so the caller gets Android's default
					// cancelled result.
					finish();
				} else if (id == R.id.discard) {
					setResult(RESULT_CANCELED);
					if ((mBitmap != null) && !mBitmap.isRecycled()) {
						// The view lets go of the bitmap first, so no redraw while finishing uses it.
						mImageView.setImageBitmap(null);
						mBitmap.recycle();
						mBitmap = null;
					}
					finish();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs after a discard, where the null check stops a second recycle.
		if ((mBitmap != null) && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		for (LifeCycleListener listener : mListeners) {
			listener.onActivityDestroyed(this);
		}
	}

	Runnable mRunFaceDetection = new Runnable() {
		Matrix mImageMatrix;

		// Creates the default crop highlight, fitted into and centred on the image.
		private void makeDefault() {
			HighlightView hv = new HighlightView(mImageView);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);
			// Requested sizes larger than the image are shrunk to fit while keeping their ratio.
			// For example, an 800x600 bitmap with a 1000x500 request gives scaleX 1.25 > scaleY
			// 0.83, so height becomes 500*800/1000 = 400 and width 800. If both sides already fit,
			// neither branch changes them.
			float scaleX = mCropWidth / (float) width;
			float scaleY = mCropHeight / (float) height;
			if (scaleX > scaleY) {
				if (mCropWidth >= width) {
					mCropHeight = (mCropHeight * width) / mCropWidth;
					mCropHeight = mCropHeight > height ? height : mCropHeight;
					mCropWidth = width;
				} else if (mCropHeight >= height) {
					mCropWidth = (mCropWidth * height) / mCropHeight;
					mCropWidth = mCropWidth > width ? width : mCropWidth;
					mCropHeight = height;
				}
			} else {
				if (mCropHeight >= height) {
					mCropWidth = (mCropWidth * height) / mCropHeight;
					mCropWidth = mCropWidth > width ? width : mCropWidth;
					mCropHeight = height;
				} else if (mCropWidth >= width) {
					mCropHeight = (mCropHeight * width) / mCropWidth;
					mCropHeight = mCropHeight > height ? height : mCropHeight;
					mCropWidth = width;
				}
			}

			// Centres the crop, using integer division: a 200x200 crop on 800x600 gives left 300
			// and top 200.
			int cropLeft = (width - mCropWidth) / 2;
			int cropTop = (height - mCropHeight) / 2;

			RectF cropRect = new RectF(cropLeft, cropTop, cropLeft + mCropWidth, cropTop + mCropHeight);
			hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, false, isZoom);
			mImageView.add(hv);
		}

		public void run() {
			// The matrix is read after startFaceDetection's latch has let the centring step
			// finish, so it reflects the centred image.
			mImageMatrix = mImageView.getImageMatrix();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					makeDefault();
					mImageView.invalidate();
					// mCrop is set only when exactly one highlight exists; otherwise it keeps its
					// old value.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	private void startFaceDetection() {
		// Shows the bitmap before the job starts, so centring and the matrix read work on this
		// image.
		mImageView.setImageBitmapResetBase(mBitmap, true);
		Util.startBackgroundJob(this, null, getString(R.string.crop_please_waite), new Runnable() {
			public void run() {
				final CountDownLatch latch = new CountDownLatch(1);
				// b is the bitmap at job start; the swap below runs only if mBitmap was replaced
				// in the meantime.
				final Bitmap b = mBitmap;
				mHandler.post(new Runnable() {
					public void run() {
						if (b != mBitmap && b != null) {
							mImageView.setImageBitmapResetBase(b, true);
							mBitmap.recycle();
							mBitmap = b;
						}
						// Centres only at unit scale, leaving a zoomed view as it is.
						if (mImageView.getScale() == 1F) {
							mImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					// Blocks the job until the posted step has run; because of this the runnable
					// must not run on mHandler's own thread, or it would wait forever.
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				mRunFaceDetection.run();
			}
		}, mHandler);
	}

	private void onSaveClicked() {
		// mSaving blocks taps while a save runs. It is cleared again after an out-of-memory or a
		// failed write, so the user can retry.
		if (mSaving)
			return;

		// Null until mRunFaceDetection has posted its highlight, so an early tap is ignored
		// without a message.
		if (mCrop == null) {
			return;
		}
		if (mCrop.getCropRect().isEmpty()) {
			Toaster.toast(R.string.crop_image_deal_fail);
			return;
		}

		mSaving = true;

		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		Bitmap croppedImage;
		try {
			// Circle crops need ARGB_8888 so the cleared corners can be transparent; RGB_565 has
			// no alpha channel.
			croppedImage = Bitmap.createBitmap(width, height, mCircleCrop ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			mSaving = false;
			return;
		}

		Canvas canvas = new Canvas(croppedImage);
		Rect dstRect = new Rect(0, 0, width, height);
		// The destination is the same size as r, so the region is copied at 1:1 scale.
		canvas.drawBitmap(mBitmap, r, dstRect, null);

		if (mCircleCrop) {
			final Canvas c = new Canvas(croppedImage);
			final Path p = new Path();
			// The circle is centred in the crop and its radius is half the crop width.
			p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
			// Clipping to everything outside the circle and then clearing makes those pixels
			// transparent.
			c.clipPath(p, Region.Op.DIFFERENCE);
			c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}
		// Names the file by the current time in milliseconds, inside the app's private files
		// directory.
		String newPath = getFilesDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
		if (ImageUtils.saveBitmap2file(croppedImage, newPath)) {
			Bundle extra = new Bundle();
			// PhotoView reads this same "data" key for PHOTO_PICKED_WITH_FRAGMENT results.
			extra.putString("data", newPath);
			setResult(RESULT_OK, new Intent().putExtras(extra));
			finish();
		} else {
			mSaving = false;
			Toaster.toast(R.string.crop_image_deal_fail);
		}
	}

}
