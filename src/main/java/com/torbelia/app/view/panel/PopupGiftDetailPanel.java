/*
 * Shows a PopupWindow with a white background that hosts one caller-chosen layout inside a shell;
 * two specific layouts get their own shell instead of the default popup_panel. addContent swaps
 * the shell first when needed, then inflates the content into the shell's container. show and
 * showWrapContent configure the window and display it at the top-left of the parent's window.
 * Selection notification, outside touches and dismiss close it, and the shell chosen last stays in
 * place for later calls.
 */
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

public class PopupGiftDetailPanel {

    private static final String TAG = "PopupPanel";

    private Context mContext;
    private PopupWindow mPopupWindow;
    private WindowManager mWindowManager;
    private LayoutInflater mInflater;
    private View mContentView;
    private RelativeLayout rlPopupContent;
    private ScrollView slDialogMain;
    private FrameLayout mContentContainer;
    private TextView mHeaderTitleView;

    /**
     * Closes the popup by default when notifyContentSelected runs, until a listener set through
     * the setter replaces it.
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
    public PopupGiftDetailPanel(Context context) {

        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        mPopupWindow = new PopupWindow(context);

        // Consumes ACTION_OUTSIDE, which is delivered because the window is outside-touchable, and
        // dismisses; other events pass on untouched.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();

                    return true;
                }

                return false;
            }

        });

        // Starts with the shared popup_panel shell; addContent may replace it with a dedicated
        // one.
        setContentView(mInflater.inflate(R.layout.popup_panel, null));
    }

    public void addContent(int contentLayoutId, OnAddedPopupContentCallback onAddedPopupContentCallback) {

        try {

            // The shell swap must come before the content is inflated, so that mContentContainer
            // already points into the new shell; for these two ids the previous shell and its
            // content are discarded.
            if (contentLayoutId == R.layout.popup_gift_detail_get_and_check) {
                setContentView(mInflater.inflate(R.layout.popup_gift_detail_get_and_check_panel, null));
            }

            if (contentLayoutId == R.layout.popup_gift_detail_wash_number) {
                setContentView(mInflater.inflate(R.layout.popup_gift_detail_wash_number_panel, null));
            }

            // Any other id keeps whatever shell is current, which may be a dedicated one left by
            // an earlier call rather than popup_panel.
            View contentView = mInflater.inflate(contentLayoutId, null);

            if (contentView != null) {
                mContentContainer.removeAllViews();
                // The container holds one view at a time; earlier content is removed first.
                mContentContainer.addView(contentView);

                if (onAddedPopupContentCallback != null) {
                    onAddedPopupContentCallback.onAddedContent(contentView);
                }
            }
        } catch (Exception e) {
            // Failures, including a shell without the container, are logged and dropped, and the
            // callback is skipped.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }

    }

    public void addContentToMatchParent(int contentLayoutId, OnAddedPopupContentCallback onAddedPopupContentCallback) {

        try {
            View contentView = mInflater.inflate(contentLayoutId, null);

            if (contentView != null) {
                mContentContainer.removeAllViews();

                // Gives the view WRAP_CONTENT on both axes and, unlike addContent, never swaps the
                // shell.
                ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(lParams);

                mContentContainer.addView(contentView);

                if (onAddedPopupContentCallback != null) {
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
     * Passes the view to the current listener; with the default listener this closes the popup,
     * and with null it does nothing.
     */
    public void notifyContentSelected(View contentView) {
        if (onContentSelectedListener != null) {
            onContentSelectedListener.onContentSelected(contentView);
        }
    }

    /**
     * Acts on the header view of the current shell, so a title set before a shell swap is lost
     * with the old shell.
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

        // show pairs the window settings from preShow with WRAP_CONTENT params on the shell; the
        // window itself still spans MATCH_PARENT.
        preShow();

        mContentView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // UNSPECIFIED specs let the shell measure to its natural size before it is placed at
        // offsets 0, 0.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Same placement as show, but the shell gets MATCH_PARENT params and the window layout mode is
     * also set to MATCH_PARENT.
     */
    public void showWrapContent(View parent) {

        preShowWrapContent();

        mContentView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

    }

    private void preShow() {
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // A new white ColorDrawable background is applied on every show, with the color read from
        // the context's resources.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void preShowWrapContent() {
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        mPopupWindow.setOutsideTouchable(true);
        // The window layout mode of MATCH_PARENT in both directions is the only setting that
        // differs from preShow.
        mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * Swaps the whole window content and re-caches the container and title from the new shell;
     * every shell must contain popup_panel_contents and popup_panel_header_title.
     */
    private void setContentView(View contentView) {
        mContentView = contentView;
        mContentView.setAlpha(100);

        mContentContainer = contentView.findViewById(R.id.popup_panel_contents);
        mHeaderTitleView = contentView.findViewById(R.id.popup_panel_header_title);

        mPopupWindow.setContentView(contentView);
    }

}
