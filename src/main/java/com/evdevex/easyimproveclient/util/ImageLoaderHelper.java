/*
 * Shows an image from a URI in an ImageView through Universal Image Loader. Four public entry
 * points pass different flags to one private loader: whether to use the avatar or the general
 * placeholder, whether the view's height is set from its width, and whether a placeholder is shown
 * while loading, on failure or for an empty URI. A single eagerly created instance serves all
 * callers.
 */
package com.evdevex.easyimproveclient.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.constants.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载辅助类
 */
public class ImageLoaderHelper {

    /**
     * The instance is created when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static ImageLoaderHelper sInstance = new ImageLoaderHelper();

    private ImageLoaderHelper(){
    }

    public static ImageLoaderHelper getInstance(){
        return sInstance;
    }

    public void loadCoverImage(String uri, final ImageView imageView){
        loadImage(uri, imageView, false, true,true);
    }

    public void loadHeaderImage(String uri, final ImageView imageView){
        loadImage(uri,imageView,true,false,true);
    }

    public void loadImage(String uri, final ImageView imageView){
        loadImage(uri, imageView, false, false,true);
    }

    public void loadNoShowDefaultImage(String uri, final ImageView imageView){
        loadImage(uri, imageView, true, false,false);
    }

    private void loadImage(String uri, final ImageView imageView, final boolean isHeader, final boolean isCover, final boolean isShowDefault){
        // Clearing the view first keeps a reused view from showing its previous picture while the
        // new one loads.
        imageView.setImageBitmap(null);
        if(isCover){
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int width = imageView.getWidth();
            // A cover takes a height proportional to its current width: with a proportion of 0.5,
            // a view 300 pixels wide becomes 150 pixels tall.
            params.height = (int)(width * Constants.IMAGE_PROPORTION);
            imageView.setLayoutParams(params);
        }
        // An empty or null URI skips the loader entirely and only shows the placeholder, if that
        // is allowed.
        if(!TextUtils.isEmpty(uri)){
            ImageLoader.getInstance().displayImage(uri, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if(isShowDefault) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The placeholder is stretched to fill the view; avatars get the head icon
                        // and all other images get the common default image.
                        imageView.setImageResource(isHeader ? R.drawable.user_head_icon_default : R.drawable.common_image_default);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if(isShowDefault) {
                        imageView.setImageResource(isHeader ? R.drawable.user_head_icon_default : R.drawable.common_image_default);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(isHeader){
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // The placeholder drawable is dropped before the bitmap is set, so the loaded
                    // picture replaces it.
                    imageView.setImageDrawable(null);
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            if(isShowDefault) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(isHeader ? R.drawable.user_head_icon_default : R.drawable.common_image_default);
            }
        }
    }
}
