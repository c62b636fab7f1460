/*
 * Null-tolerant setters: each applies an image resource or text to its view and does nothing when
 * the view is null.
 */
package com.torbelia.app.activties.common;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ViewUtils {
	public static void setImgBtnDrawable(ImageButton imgBtn, int drawable) {
		if (imgBtn != null) {
			imgBtn.setImageResource(drawable);
		}
	}

	public static void setBtnText(Button button, String text) {
		if (button != null) {
			button.setText(text);
		}
	}

	public static void setTvText(TextView tv, String text) {
		if (tv != null) {
			tv.setText(text);
		}
	}

}
