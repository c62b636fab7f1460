// Stand-in for SimonVT's MenuDrawer library (no served version has the API the app calls), written from the app's calls.
package net.simonvt.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A drawer that fills the ViewGroup it is attached to. It shows its content view; when opened,
 * the content moves aside by the menu size and uncovers the menu view lying behind it at the
 * given side. It opens and closes only through openMenu and closeMenu, at once, and reports each
 * change to its listener.
 */
public class MenuDrawer extends ViewGroup {

    /**
     * How the menu is shown: BEHIND lays it under the content, which moves aside.
     */
    public enum Type {
        BEHIND
    }

    /**
     * The menu cannot be dragged open or closed.
     */
    public static final int TOUCH_MODE_NONE = 0;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    public interface OnDrawerStateChangeListener {

        void onDrawerStateChange(int oldState, int newState);

        /**
         * openRatio is 0 when closed and 1 when open; offsetPixels is how far the content has
         * moved.
         */
        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    public interface MenuContentSetListener {

        /**
         * Called with the root of each menu view set with setMenuView.
         */
        void OnMenuContentSet(View contentView);
    }

    private static final int DEFAULT_MENU_SIZE_DIP = 240;

    private final FrameLayout menuContainer;
    private final FrameLayout contentContainer;
    private final Position position;
    private int menuSize;
    private int state = STATE_CLOSED;
    private OnDrawerStateChangeListener onDrawerStateChangeListener;
    private MenuContentSetListener menuContentSetListener;

    /**
     * Adds a new drawer to parent, filling it, over any views already in it.
     */
    public static MenuDrawer attach(Activity activity, ViewGroup parent, Type type, Position position) {
        MenuDrawer drawer = new MenuDrawer(activity, position);
        parent.addView(drawer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return drawer;
    }

    private MenuDrawer(Context context, Position position) {
        super(context);
        this.position = position;
        menuSize = (int) (DEFAULT_MENU_SIZE_DIP * context.getResources().getDisplayMetrics().density);

        // The menu is added first, so the content is drawn over it.
        menuContainer = new FrameLayout(context);
        menuContainer.setVisibility(GONE);
        addView(menuContainer);
        contentContainer = new FrameLayout(context);
        addView(contentContainer);
    }

    /**
     * Only TOUCH_MODE_NONE exists here: the menu moves only through openMenu and closeMenu.
     */
    public void setTouchMode(int mode) {
    }

    /**
     * No shadow is drawn here; the only caller turns it off.
     */
    public void setDropShadowEnabled(boolean enabled) {
    }

    public void setContentView(int layoutResId) {
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
    }

    /**
     * Replaces the menu view, then tells the MenuContentSetListener.
     */
    public void setMenuView(int layoutResId) {
        menuContainer.removeAllViews();
        View menuView = LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, false);
        menuContainer.addView(menuView);

        if (menuContentSetListener != null) {
            menuContentSetListener.OnMenuContentSet(menuView);
        }
    }

    /**
     * The width of the menu, in pixels.
     */
    public void setMenuSize(int size) {
        menuSize = size;
        requestLayout();
    }

    public void openMenu() {
        if (state == STATE_OPEN) {
            return;
        }
        menuContainer.setVisibility(VISIBLE);
        changeState(STATE_OPEN, 1f, menuSize);
    }

    public void closeMenu() {
        if (state == STATE_CLOSED) {
            return;
        }
        menuContainer.setVisibility(GONE);
        changeState(STATE_CLOSED, 0f, 0);
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener listener) {
        onDrawerStateChangeListener = listener;
    }

    public void setMenuContentSetListener(MenuContentSetListener listener) {
        menuContentSetListener = listener;
    }

    private void changeState(int newState, float openRatio, int offsetPixels) {
        int oldState = state;
        state = newState;
        requestLayout();

        if (onDrawerStateChangeListener != null) {
            onDrawerStateChangeListener.onDrawerSlide(openRatio, offsetPixels);
            onDrawerStateChangeListener.onDrawerStateChange(oldState, newState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        contentContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        menuContainer.measure(MeasureSpec.makeMeasureSpec(menuSize, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int offset = state == STATE_OPEN ? menuSize : 0;

        if (position == Position.RIGHT) {
            menuContainer.layout(width - menuSize, 0, width, height);
            contentContainer.layout(-offset, 0, width - offset, height);
        } else {
            menuContainer.layout(0, 0, menuSize, height);
            contentContainer.layout(offset, 0, width + offset, height);
        }
    }
}
