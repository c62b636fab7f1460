/*
 * Shared PopupWindow helper that shows one caller-chosen layout inside a shell with a white
 * background. addContent first picks a shell by content id: several ids share popup_dialog_panel
 * and others get a dedicated shell. It then inflates the content into that shell's container and
 * hands it to an optional callback. Callers then show the window with show or showWrapContent at
 * the parent's top-left. The current shell persists across calls, and an outside touch, dismiss or
 * the default selection listener closes the window.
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

public class PopupPanel {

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
     * The default listener dismisses the window when notifyContentSelected runs; a listener set
     * later replaces it, and null silences selection.
     */
    private OnContentSelectedListener onContentSelectedListener = new OnContentSelectedListener() {
        @Override
        public void onContentSelected(View contentView) {
            mPopupWindow.dismiss();
        }
    };

    /**
     * Receives the newly inflated content view after it joins the container, so the caller can
     * find and bind its child views.
     */
    public interface OnAddedPopupContentCallback {

        void onAddedContent(View contentView);

    }

    public interface OnContentSelectedListener {

        void onContentSelected(View contentView);

    }

    @SuppressLint("InflateParams")
    public PopupPanel(Context context) {

        mContext = context;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();

        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        mPopupWindow = new PopupWindow(context);

        // Outside touches arrive as ACTION_OUTSIDE because preShow sets outside-touchable. They
        // are consumed and close the window, and all other events go through.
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

        // popup_panel is the starting shell; ids that are not listed later keep whichever shell is
        // current, which is not necessarily this one.
        setContentView(mInflater.inflate(R.layout.popup_panel, null));
    }

    public void addContent(int contentLayoutId, OnAddedPopupContentCallback onAddedPopupContentCallback) {

        try {
            // Each check is independent, and at most one can match because distinct layout
            // resources have distinct ids; a match replaces the window content before the content
            // itself is inflated.
            if (contentLayoutId == R.layout.dialog_main) {
                // dialog_main, dialog_amount, dialog_one_guide and dialog_main_answer all share
                // popup_dialog_panel.
                setContentView(mInflater.inflate(R.layout.popup_dialog_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_is_withdraw) {
                setContentView(mInflater.inflate(R.layout.popup_panel_action, null));
            }

            if (contentLayoutId == R.layout.popup_update) {
                setContentView(mInflater.inflate(R.layout.popup_splash_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_amount) {
                setContentView(mInflater.inflate(R.layout.popup_dialog_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_one_guide) {
                setContentView(mInflater.inflate(R.layout.popup_dialog_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_answer_wong) {
                setContentView(mInflater.inflate(R.layout.popup_dialog_answer_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_main_answer) {
                setContentView(mInflater.inflate(R.layout.popup_dialog_panel, null));
            }

            if (contentLayoutId == R.layout.popup_manage_copy) {
                setContentView(mInflater.inflate(R.layout.popup_manage_copy_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_feek_back) {
                setContentView(mInflater.inflate(R.layout.popup_feek_back_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_register_choose) {
                setContentView(mInflater.inflate(R.layout.popup_register_panel, null));
            }

            if (contentLayoutId == R.layout.dialog_main_sys) {
                setContentView(mInflater.inflate(R.layout.popup_sys_panel, null));
            }

            if (contentLayoutId == R.layout.popup_gift_detail_get_and_check) {
                setContentView(mInflater.inflate(R.layout.popup_gift_detail_get_and_check_panel, null));
            }

            if (contentLayoutId == R.layout.popup_gift_detail_wash_number) {
                setContentView(mInflater.inflate(R.layout.popup_gift_detail_wash_number_panel, null));
            }

            // Example: addContent(R.layout.main, cb) swaps in popup_webview_panel, inflates main
            // into its container, then calls cb with that view.
            if (contentLayoutId == R.layout.main) {
                setContentView(mInflater.inflate(R.layout.popup_webview_panel, null));
            }

            // Inflated after any shell swap, so mContentContainer already refers to the new
            // shell's container; a shell without that container makes the next step throw, which
            // the catch below logs.
            View contentView = mInflater.inflate(contentLayoutId, null);

            if (contentView != null) {
                // Removing the old children keeps a single content view, even when the shell was
                // not swapped.
                mContentContainer.removeAllViews();
                mContentContainer.addView(contentView);

                if (onAddedPopupContentCallback != null) {
                    onAddedPopupContentCallback.onAddedContent(contentView);
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed. The callback does not run, and the window keeps its
            // previous state apart from any shell already swapped in.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }

    }

    /**
     * Never consults the shell table: the content goes into the current shell's container with
     * WRAP_CONTENT on both axes.
     */
    public void addContentToMatchParent(int contentLayoutId, OnAddedPopupContentCallback onAddedPopupContentCallback) {

        try {
            View contentView = mInflater.inflate(contentLayoutId, null);

            if (contentView != null) {
                mContentContainer.removeAllViews();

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
        // Checks isShowing first, so calling dismiss on a hidden popup does nothing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void notifyContentSelected(View contentView) {
        if (onContentSelectedListener != null) {
            onContentSelectedListener.onContentSelected(contentView);
        }
    }

    /**
     * Writes to the current shell's header view; after a later shell swap, the title remains only
     * in the discarded shell.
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

        // The shell gets WRAP_CONTENT params while preShow keeps the window itself at
        // MATCH_PARENT.
        mContentView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measuring with UNSPECIFIED on both axes yields the shell's natural size before
        // showAtLocation places it.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Offsets 0, 0 with NO_GRAVITY place the window at the top-left of the parent's window.
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

    }

    /**
     * Differs from show only in giving the shell MATCH_PARENT params and in calling
     * preShowWrapContent, which also sets the window layout mode to MATCH_PARENT.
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
        // Background, size, touch flags and the dialog animation are reapplied on every show, so
        // changes made to them between shows are overwritten.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void preShowWrapContent() {
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        // The extra window layout mode is the only step that sets this method apart from preShow.
        mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    }

    /**
     * Replaces the whole window content and re-caches the container and header from the new shell,
     * which must contain popup_panel_contents and popup_panel_header_title.
     */
    private void setContentView(View contentView) {
        mContentView = contentView;
        mContentView.setAlpha(100);

        mContentContainer = contentView.findViewById(R.id.popup_panel_contents);
        mHeaderTitleView = contentView.findViewById(R.id.popup_panel_header_title);

        mPopupWindow.setContentView(contentView);
    }

}
