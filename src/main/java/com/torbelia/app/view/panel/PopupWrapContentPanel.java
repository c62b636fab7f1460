package com.torbelia.app.view.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbelia.app.R;

/**
 * Popup panel that shows a layout inside a popup window and closes on
 * touches outside of it.
 */

public class PopupWrapContentPanel  {

	/** TAG for logging */
	@SuppressWarnings("unused")
	private static final String TAG = "PopupWrapContetnPanel";

	// ----------------------------------------------------------------------
	// Fields
	// ----------------------------------------------------------------------

	/**
	 * The desired content
	 */
	private View mContentView;

	/** The context in which the popup dialog shall run */
	private Context mContext;

	/** Inflater to fill the popup window */
	private LayoutInflater mInflater;

	/** The window manager in order to get the screen dimensions */
	private WindowManager mWindowManager;

	/** The popup window in which is placed */
	private PopupWindow mPopupWindow;

	/** Popupwindow - Content Container */
	private FrameLayout mContentContainer;

	/**
	 * Set once from the layout inflated in the constructor. Unlike PopupSysPanel, addContent keeps
	 * this layout and its header.
	 */
	private TextView mHeaderTitleView;

	/** Listener which detects if a content has been selected in the panel */
	private OnContentSelectedListener onContentSelectedListener = new OnContentSelectedListener() {
		// Default behaviour: any selection closes the popup. setOnContentSelectedListener replaces
		// this.
		@Override
		public void onContentSelected(View view) {
			mPopupWindow.dismiss();
		}
	};

	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------

	@SuppressLint("InflateParams")
	public PopupWrapContentPanel(Context context) {

		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Retrieve from the window manager the dimensions of the screen
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// initialize the size of the displayed panel
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		this.mPopupWindow = new PopupWindow(context);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			// Only ACTION_OUTSIDE dismisses. Other touches return false and reach the content
			// normally.
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					ret = true;
				}
				return ret;
			}
		});

		View popup_panel_v = mInflater.inflate(R.layout.popup_wrap_content_panel,
				null);
		setContentView(popup_panel_v);

	}

	// ----------------------------------------------------------------------
	// Public Members
	// ----------------------------------------------------------------------
	public void addContent(int layoutId,
			final OnAddedPopupContentCallback callback) {
		try {
			// Inflated with no parent, so the root's layout_* attributes are dropped and
			// FrameLayout's default of MATCH_PARENT on both sides applies.
			View content = mInflater.inflate(layoutId, null);

			if (content != null) {
				// The container holds one content at a time, and each call replaces the previous
				// one.
				mContentContainer.removeAllViews();
				mContentContainer.addView(content);

				// The callback runs only after the content is attached, so it can look up views
				// inside it.
				if (callback != null) {
					callback.onAddedContent(content);
				}
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed. Callers get no signal and the callback is not
			// invoked.
			Log.e("PopupWrapContetnPanel", String.valueOf(e.getMessage()), e);
		}

	}

	/**
	 * Set the Content for the panel as View. The View must inflate the layout
	 * 
	 * @param layoutId
	 * @param callback
	 */

	public void addContentToMatchParent(int layoutId,
			final OnAddedPopupContentCallback callback) {
		try {
			View content = mInflater.inflate(layoutId, null);

			if (content != null) {
				mContentContainer.removeAllViews();

				// Explicit MATCH_PARENT params give the same size FrameLayout would apply by
				// default.
				ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
				lParams.width = android.widget.FrameLayout.LayoutParams.MATCH_PARENT;
				lParams.height = android.widget.FrameLayout.LayoutParams.MATCH_PARENT;
				content.setLayoutParams(lParams);
				mContentContainer.addView(content);
				if (callback != null) {
					callback.onAddedContent(content);
				}

			}
		} catch (Exception e) {
			Log.e("PopupWrapContetnPanel", String.valueOf(e.getMessage()), e);
		}

	}

	/**
	 * Dismiss the panel
	 */
	public void dismiss() {
		// Only acts when the window exists and is showing, so repeated calls are harmless.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Method that has to be invoked, whenever a content/menu item has been
	 * selected.<br/>
	 * By default this closes the popup window.
	 */
	public void notifyContentSelected(View view) {
		// A null listener makes this a no-op.
		if (this.onContentSelectedListener != null) {
			this.onContentSelectedListener.onContentSelected(view);
		}
	}

	/**
	 * Set the title for the popup menu
	 * 
	 * @param title
	 */
	public void setHeaderTitle(CharSequence title) {
		// Requires the constructor's layout to define popup_panel_header_title. The view is kept
		// for the panel's lifetime.
		this.mHeaderTitleView.setText(title);
		this.mHeaderTitleView.setVisibility(View.VISIBLE);
		this.mHeaderTitleView.requestFocus();
	}

	/**
	 * Set the listener that is notified when a content has been selected
	 * 
	 * @param onContentSelectedListener
	 */
	public void setOnContentSelectedListener(
			OnContentSelectedListener onContentSelectedListener) {
		this.onContentSelectedListener = onContentSelectedListener;
	}

	/**
	 * Show the panel in the window of the given anchor
	 * 
	 * @param anchor
	 */

	public void show(View anchor) {
		// Size, focus and touch settings are taken by the window when it is shown, so they must be
		// applied before showAtLocation.
		preShow();

		mContentView.setLayoutParams(new ViewGroup.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		mContentView
				.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The anchor only supplies the window token. NO_GRAVITY with offset 0,0 pins the popup to
		// the top-left of that window.
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}

	public void showWrapContent(View anchor) {
		preShowWrapContent();
		mContentView
				.setLayoutParams(new ViewGroup.LayoutParams(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
		mContentView
				.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}

	// ----------------------------------------------------------------------
	// Private Members
	// ----------------------------------------------------------------------

	/**
	 * Responsible for setting background etc...
	 */
	private void preShow() {
		mPopupWindow.setWidth(android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow
				.setHeight(android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		Drawable d = new ColorDrawable(mContext.getResources().getColor(R.color.white));
		mPopupWindow.setBackgroundDrawable(d);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// The touch interceptor's ACTION_OUTSIDE check only fires while this is set.
		mPopupWindow.setOutsideTouchable(true);

		// Uses the input-method slide animation, whereas PopupSysPanel uses the dialog animation.
		mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	private void preShowWrapContent() {
		mPopupWindow.setWidth(android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow
				.setHeight(android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		Drawable d = new ColorDrawable(mContext.getResources().getColor(R.color.white));
		mPopupWindow.setBackgroundDrawable(d);
		mPopupWindow
				.setWindowLayoutMode(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
	}

	/**
	 * Sets the content view of the popup window.
	 * 
	 * @param contentView
	 */
	private void setContentView(View contentView) {

		mContentView = contentView;

		mContentView.setAlpha(100);

		// Both lookups assume the layout defines these ids. Otherwise the fields become null and
		// later calls on them throw.
		mContentContainer = (FrameLayout) contentView
				.findViewById(R.id.popup_panel_contents);
		mHeaderTitleView = (TextView) contentView
				.findViewById(R.id.popup_panel_header_title);

		mPopupWindow.setContentView(contentView);
	}

	// ----------------------------------------------------------------------
	// Public Interfaces
	// ----------------------------------------------------------------------

	// Callback invoked after a content has been added
	public interface OnAddedPopupContentCallback {
		void onAddedContent(View view);
	}

	public interface OnContentSelectedListener {
		void onContentSelected(View view);
	}

}
