package com.torbelia.app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message in a band laid over the activity's content, at its top or bottom, for a while;
 * then the band is removed again.
 */
public class AppMsg {

	/**
	 * The look of a message: the colour of its band.
	 */
	public static class Style {

		private final int background;

		private Style(int background) {
			this.background = background;
		}
	}

	public static final Style STYLE_INFO = new Style(Color.rgb(51, 181, 229));

	private static final int DEFAULT_DURATION = 3000;

	private final Activity activity;
	private final CharSequence text;
	private final Style style;

	private int layoutGravity = Gravity.TOP;
	private int alpha = 255;
	private int duration = DEFAULT_DURATION;

	private AppMsg(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return new AppMsg(activity, text, style);
	}

	/**
	 * Gravity.TOP or Gravity.BOTTOM of the content area.
	 */
	public void setLayoutGravity(int gravity) {
		this.layoutGravity = gravity;
	}

	/**
	 * Opacity of the band, 0 (clear) to 255 (solid). The text stays solid.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * How long the message stays, in milliseconds.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * May be called from any thread: the band is added on the activity's UI thread.
	 */
	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final TextView view = new TextView(activity);
				int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
				view.setPadding(padding, padding, padding, padding);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(Color.WHITE);
				view.setText(text);

				ColorDrawable background = new ColorDrawable(style.background);
				background.setAlpha(alpha);
				view.setBackgroundDrawable(background);

				activity.addContentView(view, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, layoutGravity));

				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewGroup parent = (ViewGroup) view.getParent();
						if (parent != null) {
							parent.removeView(view);
						}
					}
				}, duration);
			}
		});
	}
}
