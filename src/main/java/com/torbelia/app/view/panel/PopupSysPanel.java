package com.torbelia.app.view.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbelia.app.R;

/**
 * Full-screen popup panel that shows a layout inside a popup window.
 */
public class PopupSysPanel {

	/** TAG for logging */
	@SuppressWarnings("unused")
	private static final String TAG = "PopupPanel";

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

	private TextView mHeaderTitleView;

	private RelativeLayout rlPopupContent;
	private ScrollView slDialogMain;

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
	public PopupSysPanel(Context context) {
		// 获取上下文对象
		mContext = context;
		// 由layout文件创建一个View对象
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Retrieve from the window manager the dimensions of the screen
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 获取屏幕信息
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// 获取PopupWindow实例
		this.mPopupWindow = new PopupWindow(context);
		// 任意触摸时，返回True,关闭popupwindow
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			// This runs before the content sees the event. Returning true consumes every touch,
			// inside or outside, so the content's own views never receive it and any touch closes
			// the panel.
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.dismiss();
				return true;
			}
		});

		// 取得当前view
		View popup_panel_v = mInflater.inflate(R.layout.popup_panel, null);
		// Installs the plain popup_panel layout. addContent swaps it for popup_sys_panel.
		setContentView(popup_panel_v);
	}

	// ----------------------------------------------------------------------
	// Public Members
	// ----------------------------------------------------------------------
	public void addContent(int layoutId,
			final OnAddedPopupContentCallback callback) {
		try {
			// A fresh popup_sys_panel layout replaces the current one on each call. Afterwards the
			// container and header fields point at new views, so a title set earlier is lost.
			View contentView = mInflater.inflate(R.layout.popup_sys_panel,
					null);
			setContentView(contentView);

			// Inflated with no parent, so the root's layout_* attributes are dropped and
			// FrameLayout's default of MATCH_PARENT on both sides applies. If this throws, the new
			// empty layout above is already installed.
			View content = mInflater.inflate(layoutId, null);

			if (content != null) {
				// 移除所有View
				mContentContainer.removeAllViews();
				// 增加新添加的View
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
			Log.e("PopupPanel", String.valueOf(e.getMessage()), e);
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
			// 由layout文件创建一个View对象
			View content = mInflater.inflate(layoutId, null);

			if (content != null) {
				// 移除所有View
				mContentContainer.removeAllViews();
				// Unlike addContent, the content here is laid out at WRAP_CONTENT instead of
				// filling the container.
				ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
						android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
						android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
				lParams.width = android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
				lParams.height = android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
				// 设置参数
				content.setLayoutParams(lParams);
				// 增加新添加的View
				mContentContainer.addView(content);
				if (callback != null) {
					callback.onAddedContent(content);
				}

			}

		} catch (Exception e) {
			Log.e("PopupPanel", String.valueOf(e.getMessage()), e);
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
		// Uses the header view from the most recently installed layout, so call this after
		// addContent, which replaces it.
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
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT));
		mContentView
				.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// The anchor only supplies the window token. NO_GRAVITY with offset 0,0 pins the popup to
		// the top-left of that window.
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
	}

	public void showWrapContent(View anchor) {

		// Here both the window and the content view are set to MATCH_PARENT, in contrast to
		// show().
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
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
		mPopupWindow.setTouchable(true);
		// Focusable lets the popup take key events, including Back, which dismisses it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	private void preShowWrapContent() {
		mPopupWindow.setWidth(android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow
				.setHeight(android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
		mPopupWindow
				.setWindowLayoutMode(
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
						android.widget.FrameLayout.LayoutParams.MATCH_PARENT);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}

	/**
	 * Sets the content view of the popup window.
	 * 
	 * @param contentView
	 */
	private void setContentView(View contentView) {

		mContentView = contentView;

		mContentView.setAlpha(100);

		// Both lookups assume the given layout defines these ids. Otherwise the fields become null
		// and later calls on them throw.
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
