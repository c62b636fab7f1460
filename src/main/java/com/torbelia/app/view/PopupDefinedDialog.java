package com.torbelia.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Small message box of a fixed size, centred over the window of the activity it was made with.
 * The callers show it without an anchor and close it after a delay.
 */
public class PopupDefinedDialog {

	private static final String TAG = "PopupDefinedDialog";

	private final Context mContext;
	private final Dialog mDialog;

	/**
	 * Width and height of the box, in dip.
	 */
	private final int mWidth;
	private final int mHeight;

	public interface AddedPopupContentCallback {

		void onAddedContent(View contentView);

	}

	public PopupDefinedDialog(Context context, int width, int height) {
		mContext = context;
		mWidth = width;
		mHeight = height;

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * The layout becomes the whole box. The callback runs once the view is in the box, so it can
	 * look up the views inside it. Failures are logged, and the callback is then not called.
	 */
	@SuppressLint("InflateParams")
	public void addContent(int layoutId, AddedPopupContentCallback callback) {
		try {
			View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
			mDialog.setContentView(contentView);

			if (callback != null) {
				callback.onAddedContent(contentView);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The anchor is not used: the box always appears in the middle of the window, without
	 * dimming what is behind it.
	 */
	public void show(View anchor) {
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		mDialog.show();

		float density = mContext.getResources().getDisplayMetrics().density;
		window.setLayout((int) (mWidth * density + 0.5f), (int) (mHeight * density + 0.5f));
	}

	/**
	 * May be called from any thread: off the main thread it is handed to the main thread. A box
	 * that is already closed, or whose activity has gone, is left as it is.
	 */
	public void dismiss() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			return;
		}

		if (mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The activity's window went first, taking the box with it.
				Log.e(TAG, e.toString());
			}
		}
	}

}
