/*
 * Shows a full-screen PopupWindow built from the popup_full_panel layout, whose content container
 * holds one caller-chosen layout at a time. The constructor inflates that shell and caches its
 * container and header title view, so addContent, addContentToMatchParent and setHeaderTitle work
 * only after it. Callers add content, optionally set a title, then call show. A touch outside the
 * window, dismiss, or the default selection listener closes it.
 */
package com.torbelia.app.view.panel;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class PopupFullPanel {

    private static final String TAG = "PopupFullPanel";

    private Context mContext;
    private PopupWindow mPopupWindow;
    private WindowManager mWindowManager;
    private LayoutInflater mInflater;
    private View mContentView;

    private FrameLayout mContentContainer;
    private TextView mHeaderTitleView;

    /**
     * The default listener closes the popup when notifyContentSelected runs; replacing it through
     * the setter drops that behavior unless the new listener calls dismiss.
     */
    private OnContentSelectedListener onContentSelectedListener = new OnContentSelectedListener() {
        @Override
        public void onContentSelected(View contentView) {
            mPopupWindow.dismiss();
        }
    };

    public interface OnAddedPopupContentCallback {

        void onAddedContent(View contentView);

    }

    public interface OnContentSelectedListener {

        void onContentSelected(View contentView);

    }

    @SuppressLint("InflateParams")
    public PopupFullPanel(Context context) {

        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        mPopupWindow = new PopupWindow(context);

        // ACTION_OUTSIDE arrives because preShow makes the window outside-touchable. That event is
        // consumed and closes the popup, while every other event returns false and reaches the
        // window normally.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();

                    return true;
                }

                return false;
            }

        });

        // Must run last in the constructor: it needs mPopupWindow, and it sets mContentContainer
        // and mHeaderTitleView, which later calls rely on.
        setContentView(mInflater.inflate(R.layout.popup_full_panel, null));

    }

    public void addContent(int contentLayoutId, OnAddedPopupContentCallback onAddedPopupContentCallback) {

        try {
            // Inflating with a null root drops the layout_ attributes of the XML root; addView
            // then gives the view the container's default params.
            View contentView = mInflater.inflate(contentLayoutId, null);

            if (contentView != null) {
                // Clearing first keeps exactly one content view in the container, so a second call
                // replaces the content rather than stacking it.
                mContentContainer.removeAllViews();
                mContentContainer.addView(contentView);

                if(onAddedPopupContentCallback != null) {
                    onAddedPopupContentCallback.onAddedContent(contentView);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, and the callback then does not run;
            // String.valueOf turns a null message into the text null.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }

    }

    public void addContentToMatchParent(int contentLayoutId, OnAddedPopupContentCallback onAddedPopupContentCallback) {

        try {
            View contentView = mInflater.inflate(contentLayoutId, null);

            if (contentView != null) {
                mContentContainer.removeAllViews();

                // Unlike addContent, the view gets explicit MATCH_PARENT on both axes so it fills
                // the container.
                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                contentView.setLayoutParams(lParams);

                mContentContainer.addView(contentView);

                if(onAddedPopupContentCallback != null) {
                    onAddedPopupContentCallback.onAddedContent(contentView);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }

    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Forwards the view to the current listener; with the default listener this just closes the
     * popup, and after the listener is set to null it does nothing.
     */
    public void notifyContentSelected(View contentView) {
        if(onContentSelectedListener !=null) {
            onContentSelectedListener.onContentSelected(contentView);
        }
    }

    /**
     * Relies on the header view that setContentView found in the shell; each call makes the title
     * visible and gives it focus.
     */
    public void setHeaderTitle(CharSequence title) {
        mHeaderTitleView.setText(title);
        mHeaderTitleView.setVisibility(View.VISIBLE);
        mHeaderTitleView.requestFocus();
    }

    public void setOnContentSelectedListener(OnContentSelectedListener onContentSelectedListener) {
        this.onContentSelectedListener = onContentSelectedListener;
    }

    public void show(View parent) {

        preShow();

        mContentView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        // Measuring with UNSPECIFIED on both axes lets the shell report its natural size before
        // the window lays it out.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // NO_GRAVITY with offsets 0, 0 anchors the popup at the top-left of the parent's window;
        // with MATCH_PARENT size it covers that window.
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

    }

    private void preShow() {

        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        // Outside-touchable is what lets the interceptor set in the constructor receive
        // ACTION_OUTSIDE.
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    /**
     * Both lookups are scoped to the given layout. If the layout lacks these ids, the fields
     * become null: addContent then only logs the resulting exception, and setHeaderTitle throws.
     */
    private void setContentView(View contentView) {
        mContentView = contentView;
        mContentView.setAlpha(100);

        mContentContainer = contentView.findViewById(R.id.popup_full_panel_contents);
        mHeaderTitleView = contentView.findViewById(R.id.popup_full_panel_header_title);

        mPopupWindow.setContentView(contentView);
    }

}
