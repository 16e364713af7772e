/*
 * Plain ImageView subclass that adds no behaviour; its constructors pass straight through to
 * ImageView.
 */
package com.evdevex.easyimproveclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of photo cells; the local file path of a picked photo is kept in its tag.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
