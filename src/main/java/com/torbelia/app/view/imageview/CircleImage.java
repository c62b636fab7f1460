package com.torbelia.app.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import com.meg7.widget.CircleImageView;

/**
 * An ImageView whose picture is cut to the largest circle that fits in the view.
 */
public class CircleImage extends CircleImageView {

	public CircleImage(Context context) {
		super(context);
	}

	public CircleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
