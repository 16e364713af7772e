/*
 * Shows a swipeable, zoomable set of images whose URLs arrive in the launching Intent, one
 * ImageDetailFragment per URL, with an "n of total" indicator kept current by a page-change
 * listener. Buttons step the pager back or forward, close the screen, or save the current picture.
 * Saving checks storage, builds a file name from the URL, skips the download if that file already
 * exists, then loads the bitmap through ImageLoader, writes it with FileUtil and asks the media
 * scanner to index it. The current page survives recreation through onSaveInstanceState and
 * onCreate. statrAnimation fades the top and bottom bars in or out.
 */
package com.evdevex.easyimproveclient.previewpicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.constants.Constants;

import java.io.File;
import java.util.List;

import org.quatetix.derive.util.DeviceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import org.quatetix.library.util.FileUtil;
import org.quatetix.library.util.StringUtil;
import org.quatetix.library.views.Toaster;

/**
 * 图片查看 可以放大Activity
 *
 * @category Activity
 */
public class ImagePagerActivity extends FragmentActivity {
    /**
     * Bundle key for the page index that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_LIST = "image_list";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private LinearLayout ll_top, ll_down;
    private TextView tv_collect;
    /**
     * Holds the list from EXTRA_IMAGE_LIST; the adapter gets the same reference. It may be null,
     * which gives zero pages.
     */
    private List<String> imageUrl;
    private String currentUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_down = (LinearLayout) findViewById(R.id.ll_down);

        ll_top.setOnClickListener(CreatClickListener());
        ll_down.setOnClickListener(CreatClickListener());
        findViewById(R.id.tv_pre).setOnClickListener(CreatClickListener());
        findViewById(R.id.tv_save).setOnClickListener(CreatClickListener());
        findViewById(R.id.tv_next).setOnClickListener(CreatClickListener());
        findViewById(R.id.iv_back).setOnClickListener(CreatClickListener());
        findViewById(R.id.iv_share).setOnClickListener(CreatClickListener());

        // Starting page defaults to 0 when the extra is absent; saved state below takes precedence
        // over it.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        imageUrl = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);

        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrl);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // The text always starts at page 1. Because the listener is registered before
        // setCurrentItem, a nonzero start position fires onPageSelected and replaces this text.
        CharSequence text = getString(R.string.viewpager_indicator,
                1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // position is zero-based. For example, position = 1 of 5 pages shows page 2 of 5.
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator,
                        position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // After a rotation or process restore, the saved page wins over the index from the Intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each call returns a new listener, and all of them dispatch on the clicked view's id. Ids
     * without a case, including the bars and the share icon, reach default and do nothing.
     */
    public View.OnClickListener CreatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_pre:
                        // ViewPager clamps the target index, so pressing previous on page 0 or
                        // next on the last page leaves the pager where it is.
                        mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                        break;
                    case R.id.tv_next:
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                        break;
                    case R.id.tv_save:
                        savePicture();
                        break;
                    case R.id.iv_back:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 分享
     *
     * @param url 分享的文本
     */
    public void doShare(String url ) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url );
        startActivity(Intent.createChooser(shareIntent, "分享到..."));

    }

    public void savePicture() {
        // Returns early when external storage is not available, because the save directory lives
        // there.
        if (!DeviceUtil.SDEnable()) {
            Toaster.toast("SD卡不存在");
            return;
        }
        String path = Constants.PICTURE_SAVE_FILE_PATH;

        int currentItem = mPager.getCurrentItem();
        // The bounds check turns a null list or an index past the end into null, which takes the
        // failure toast below.
        String currentUrl = imageUrl != null && currentItem < imageUrl.size() ? imageUrl.get(currentItem) : null;
        if (StringUtil.isNULL(currentUrl)) {
            Toaster.toast("保存失败");
            return;
        }
        final String filename = currentUrl.replaceAll("/", "").replaceAll(":", "").replaceAll("\\.", "").replaceAll("=", "").replaceAll("-", "").replaceAll("&", "").replaceAll("\\?", "") + ".jpg";
        //文件夹是否存在
        File file = new File(path);
        // The duplicate check runs only when the directory already exists. If it is missing, the
        // code goes straight to downloading.
        if (file.exists()) {
            File data = new File(file, filename);
            if (data.exists()) {
                Toaster.toast("已保存");
                return;
            }
        }
        // Loading is asynchronous, so the outcome is reported only through these callbacks after
        // savePicture has returned.
        ImageLoader.getInstance().loadImage(currentUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Toaster.toast("保存失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Uses the same stripping rules on the URI the loader reports, so it names the
                // file the pre-check looked for when that URI equals currentUrl.
                final String filename = imageUri.replaceAll("/", "").replaceAll(":", "").replaceAll("\\.", "").replaceAll("=", "").replaceAll("-", "").replaceAll("&", "").replaceAll("\\?", "") + ".jpg";
                if (loadedImage == null) {
                    Toaster.toast("保存失败");
                    return;
                }
                // A null return from saveFile is treated as a failed write.
                File file = FileUtil.saveFile(path, filename, loadedImage);
                if (file != null) {
                    sendBroad(file);
                    Toaster.toast("保存成功");
                    return;
                } else {
                    Toaster.toast("保存失败");
                    return;
                }


            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    public void sendBroad(File file) {
        // The scan broadcast makes the new file appear in gallery apps without waiting for the
        // next full media scan.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * State-saving adapter that builds one ImageDetailFragment per URL on demand and destroys the
     * fragments of far-away pages.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        List<String> imageUrl;

        public ImagePagerAdapter(FragmentManager fm, List<String> imageUrl) {
            super(fm);
            this.imageUrl = imageUrl;
        }

        @Override
        public int getCount() {
            return imageUrl == null ? 0 : imageUrl.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrl.get(position);
            return ImageDetailFragment.newInstance(url);
        }

        /**
         * Replaces both the adapter's list and the activity's list so that savePicture indexes the
         * same data the pager shows. It does not notify the pager itself.
         */
        public void setIndexBeans(List<String> imageUrl) {
            this.imageUrl = imageUrl;
            ImagePagerActivity.this.imageUrl = imageUrl;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every ImageDetailFragment makes notifyDataSetChanged
            // drop and recreate all pages, so a replaced URL list is actually displayed.
            if (object.getClass().getName().equals(ImageDetailFragment.class.getName())) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

    public void setShowViewTopDown() {
        statrAnimation(ll_top);
        statrAnimation(ll_down);
    }

    /**
     * Visibility changes immediately, and the 1.6-second alpha animation plays on top of it. A
     * GONE view fades in and becomes VISIBLE; a VISIBLE or INVISIBLE view fades out and becomes
     * GONE.
     */
    public void statrAnimation(View v) {
        if (v.getVisibility() == View.GONE) {
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);// 构造函数，从完全透明到不透明
            aa.setDuration(1600);// 设置动画执行时间1.6秒
            v.startAnimation(aa);// 动画和图片绑定
            v.setVisibility(View.VISIBLE);

        } else {
            AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);// 构造函数，从不透明到完全透明
            aa.setDuration(1600);// 设置动画执行时间
            v.startAnimation(aa);// 动画和图片绑定
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page being shown so that onCreate can restore it.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
}
